/*
 * Starts saving the video share card: a tap asks the popup for permission, and
 * VideoSharePermissionCallback does the save when permission is granted.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 视频分享 - 下载图片监听器
 */
class VideoShareDownloadListener extends OnSingleClickListener {
    private final VideoShareTaskPopup popup;

    VideoShareDownloadListener(VideoShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.requestPermission();
    }
}
