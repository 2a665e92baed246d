/*
 * Shares the video ShareInfo to WeChat with true as the second argument of shareWebpage; the
 * thumbnail comes from the thumbnail image for mini programs and from the whole card otherwise,
 * and is null if capture fails.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 视频分享 - 微信好友分享监听器
 */
class VideoShareWxFriendListener extends OnSingleClickListener {
    private final VideoShareTaskPopup popup;

    VideoShareWxFriendListener(VideoShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        if (popup.shareInfo.isMiniProgram) {
            popup.shareInfo.thumbnail = popup.captureView(popup.thumbImage);
        } else {
            popup.shareInfo.thumbnail = popup.captureView(popup.contentLayout);
        }
        WeChatHelper.getInstance().shareWebpage(popup.activity, true, popup.shareInfo);
    }
}
