package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Marks screen1Button and clears screen2Button so only one scale shows as selected, then applies
 * the default scale to the player.
 */
public class ScreenScaleDefaultClickListener extends OnSingleClickListener{
    private final MovieSettingPopup popup;

    public ScreenScaleDefaultClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.getScreen1Button().setBackgroundResource(R.drawable.shape_impr_6dp);
        popup.getScreen2Button().setBackgroundResource(R.drawable.shape_default_6dp);
        VideoDetailActivity.getBindingForDefaultScale(popup.activity).player.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
    }
}
