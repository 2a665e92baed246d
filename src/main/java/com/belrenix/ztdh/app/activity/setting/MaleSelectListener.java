/*
 * Click handler for the male option of the sex popup: it marks the male radio, clears the female
 * one and records 0 in the popup.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

public class MaleSelectListener extends OnSingleClickListener {
    private final SexPopup popup;

    public MaleSelectListener(SexPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        ((ImageView) popup.findViewById(R.id.iv_male)).setImageResource(R.drawable.ic_radio_select);
        ((ImageView) popup.findViewById(R.id.iv_female)).setImageResource(R.drawable.ic_radio_unselect);
        // The activity shows 0 as 男 once OK copies the value across.
        popup.setSex(0);
    }
}
