/*
 * Applies the 2x speed choice from MovieSettingPopup. On a click it resets all six speed buttons'
 * backgrounds, highlights the sixth, sets the player's speed through the activity's binding, and
 * stores the choice in the activity.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

/**
 * Marks speed6Button and clears the other five so exactly one speed shows as selected, then plays
 * at 2x.
 */
public class CompactSpeed2xClickListener extends OnSingleClickListener {
    private final MovieSettingPopup popup;

    public CompactSpeed2xClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.getSpeed1Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed2Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed3Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed4Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed5Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed6Button().setBackgroundResource(R.drawable.shape_impr_6dp);
        VideoDetailActivity.getBinding(popup.activity).player.setSpeed(2f);
        // 6 is the 1-based position of 2x, the last of the six speeds; SettingPopup reads the
        // stored value back minus one to highlight its sixth button.
        VideoDetailActivity.setSwitchAction(popup.activity, 6);
    }
}
