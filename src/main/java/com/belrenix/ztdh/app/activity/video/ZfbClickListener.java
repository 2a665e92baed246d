/*
 * Handles a tap on the Zfb row of PaySelectDialog. It records a user choice so refreshSelection
 * stops overriding it, and it leaves only the Zfb check selected, which ConfirmPayClickListener
 * sends as ALI.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class ZfbClickListener extends OnSingleClickListener {
    public final PaySelectDialog dialog;

    public ZfbClickListener(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        PaySelectDialog.setUserChose(dialog, true);
        PaySelectDialog.getIvCheckWx(dialog).setSelected(false);
        PaySelectDialog.getIvCheckZfb(dialog).setSelected(true);
        PaySelectDialog.getIvCheckBaihe(dialog).setSelected(false);
    }
}
