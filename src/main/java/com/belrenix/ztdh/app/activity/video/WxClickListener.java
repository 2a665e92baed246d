/*
 * Handles a tap on the Wx row of PaySelectDialog. It records a user choice so refreshSelection
 * stops overriding it, and it leaves only the Wx check selected, which ConfirmPayClickListener
 * sends as WECHAT.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class WxClickListener extends OnSingleClickListener {
    public final PaySelectDialog dialog;

    public WxClickListener(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        PaySelectDialog.setUserChose(dialog, true);
        PaySelectDialog.getIvCheckWx(dialog).setSelected(true);
        PaySelectDialog.getIvCheckZfb(dialog).setSelected(false);
        PaySelectDialog.getIvCheckBaihe(dialog).setSelected(false);
    }
}
