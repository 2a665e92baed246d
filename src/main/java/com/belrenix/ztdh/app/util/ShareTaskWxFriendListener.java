/*
 * Shares to WeChat with true as the second argument of shareWebpage; the thumbnail is captured
 * from the thumbnail image for mini-program shares and from the whole content layout otherwise,
 * and is null if capture fails.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 微信好友分享监听器
 */
class ShareTaskWxFriendListener extends OnSingleClickListener {
    private final ShareTaskPopup popup;

    ShareTaskWxFriendListener(ShareTaskPopup popup) {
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
