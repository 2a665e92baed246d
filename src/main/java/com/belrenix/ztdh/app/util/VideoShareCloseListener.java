/*
 * Closes the video share popup on a tap; that popup's dismiss override also clears the manager's
 * stored shareBean.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 视频分享弹窗关闭监听器
 */
class VideoShareCloseListener extends OnSingleClickListener {
    private final VideoShareTaskPopup popup;

    VideoShareCloseListener(VideoShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.dismiss();
    }
}
