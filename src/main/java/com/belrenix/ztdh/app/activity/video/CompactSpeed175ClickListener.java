/*
 * Applies the 1.75x speed choice from MovieSettingPopup. On a click it resets all six speed
 * buttons' backgrounds, highlights the fifth, sets the player's speed through the activity's
 * binding, and stores the choice in the activity.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

/**
 * Marks speed5Button and clears the other five so exactly one speed shows as selected, then plays
 * at 1.75x.
 */
public class CompactSpeed175ClickListener extends OnSingleClickListener {
    private final MovieSettingPopup popup;

    public CompactSpeed175ClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.getSpeed1Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed2Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed3Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed4Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed5Button().setBackgroundResource(R.drawable.shape_impr_6dp);
        popup.getSpeed6Button().setBackgroundResource(R.drawable.shape_default_6dp);
        VideoDetailActivity.getBinding(popup.activity).player.setSpeed(1.75f);
        // 5 is the 1-based position of 1.75 among the six speeds; SettingPopup subtracts one from
        // the stored value to highlight its matching button.
        VideoDetailActivity.setSwitchAction(popup.activity, 5);
    }
}
