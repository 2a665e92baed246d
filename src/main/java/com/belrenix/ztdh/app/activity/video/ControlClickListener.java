/*
 * Forwards each click accepted by OnSingleClickListener to VideoDetailActivity.invokeShowRewardAd,
 * passing the activity this listener holds.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class ControlClickListener extends OnSingleClickListener{
    private final VideoDetailActivity activity;

    public ControlClickListener(VideoDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View v) {
        VideoDetailActivity.invokeShowRewardAd(activity);
    }
}
