/*
 * Shares the video ShareInfo to WeChat with false as the second argument of shareWebpage, after
 * setting the thumbnail from the thumbnail image for mini programs or from the whole card
 * otherwise.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 视频分享 - 微信朋友圈分享监听器
 */
class VideoShareWxCircleListener extends OnSingleClickListener {
    private final VideoShareTaskPopup popup;

    VideoShareWxCircleListener(VideoShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        if (popup.shareInfo.isMiniProgram) {
            popup.shareInfo.thumbnail = popup.captureView(popup.thumbImage);
        } else {
            popup.shareInfo.thumbnail = popup.captureView(popup.contentLayout);
        }
        WeChatHelper.getInstance().shareWebpage(popup.activity, false, popup.shareInfo);
    }
}
