/*
 * OK handler for BindTipDialog; it acts like the cancel handler, dismissing the popup and then
 * finishing its stored WxBindPasswordActivity.
 */
package com.belrenix.ztdh.app.activity.login;

import android.view.View;

import app.helper.OnSingleClickListener;

public class ConfirmClickListener extends OnSingleClickListener {
    public final BindTipDialog dialog;

    public ConfirmClickListener(BindTipDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        dialog.dismiss();
        dialog.activity.finish();
    }
}
