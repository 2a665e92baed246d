/*
 * Cancel handler for BindTipDialog: it dismisses the popup first, then finishes the stored
 * WxBindPasswordActivity, which closes the code-entry screen.
 */
package com.belrenix.ztdh.app.activity.login;

import android.view.View;

import app.helper.OnSingleClickListener;

public class CancelClickListener extends OnSingleClickListener {
    public final BindTipDialog dialog;

    public CancelClickListener(BindTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
