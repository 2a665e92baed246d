/*
 * Handles a tap on the BAIHE row of PaySelectDialog. It records that the user has chosen, so later
 * config loads keep the choice, and it leaves only the BAIHE check selected.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class BaihePayClickListener extends OnSingleClickListener {
    public final PaySelectDialog dialog;

    public BaihePayClickListener(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        PaySelectDialog.setUserChose(dialog, true);
        PaySelectDialog.getIvCheckWx(dialog).setSelected(false);
        PaySelectDialog.getIvCheckZfb(dialog).setSelected(false);
        PaySelectDialog.getIvCheckBaihe(dialog).setSelected(true);
    }
}
