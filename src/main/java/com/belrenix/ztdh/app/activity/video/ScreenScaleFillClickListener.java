package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

import xyz.doikki.videoplayer.player.VideoView;

/**
 * Marks screen2Button and clears screen1Button so only one scale shows as selected, then applies
 * the centre-crop scale to the player.
 */
public class ScreenScaleFillClickListener extends OnSingleClickListener{
    private final MovieSettingPopup popup;

    public ScreenScaleFillClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.getScreen1Button().setBackgroundResource(R.drawable.shape_default_6dp);
        popup.getScreen2Button().setBackgroundResource(R.drawable.shape_impr_6dp);
        VideoDetailActivity.getBindingForFillScale(popup.activity).player.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
    }
}
