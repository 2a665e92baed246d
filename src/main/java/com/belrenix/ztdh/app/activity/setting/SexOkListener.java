/*
 * OK handler for the sex popup: it writes the choice into the activity's sex box and field, then
 * closes.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.view.View;

import app.helper.OnSingleClickListener;

public class SexOkListener extends OnSingleClickListener {
    private final SexPopup popup;

    public SexOkListener(SexPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        // 0 shows 男 and any other value shows 女, the same mapping bindUserInfo uses.
        popup.activity.getBinding().etSex.setText(popup.getSex() == 0 ? "男" : "女");
        popup.activity.sex = popup.getSex();
        popup.dismiss();

    }
}
