/*
 * Handles clicks on the 0.75x speed button in MovieSettingPopup. It highlights speed1Button,
 * resets the other five buttons, sets the player's speed to 0.75 and stores index 1 in the
 * activity.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

public class Speed075ClickListener extends OnSingleClickListener {
    private final MovieSettingPopup popup;

    public Speed075ClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        // All six backgrounds are set on every click, so only this button keeps the highlight
        // whichever button was selected before.
        popup.getSpeed1Button().setBackgroundResource(R.drawable.shape_impr_6dp);
        popup.getSpeed2Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed3Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed4Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed5Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getSpeed6Button().setBackgroundResource(R.drawable.shape_default_6dp);
        VideoDetailActivity.getBindingForSpeed075(popup.activity).player.setSpeed(0.75f);
        // Index 1 is the value MovieSettingPopup.onCreate compares with getSwitchAction to
        // highlight speed1Button when the popup is built again.
        VideoDetailActivity.setSwitchAction(popup.activity, 1);
    }
}
