/*
 * Click handler for the female option of the sex popup: it marks the female radio, clears the male
 * one and records 1 in the popup.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.view.View;
import android.widget.ImageView;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

public class FemaleSelectListener extends OnSingleClickListener {
    private final SexPopup popup;

    public FemaleSelectListener(SexPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        ((ImageView) popup.findViewById(R.id.iv_male)).setImageResource(R.drawable.ic_radio_unselect);
        ((ImageView) popup.findViewById(R.id.iv_female)).setImageResource(R.drawable.ic_radio_select);
        // Only the popup's field changes here; the activity gets the value when OK is pressed.
        popup.setSex(1);
    }
}
