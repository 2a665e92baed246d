/*
 * Closes the episode picker it was built with when tapped; no selection is reported through the
 * callback.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 关闭分集弹窗监听器
 */
class VideoCountCloseListener extends OnSingleClickListener {
    private final VideoCountPopup popup;

    VideoCountCloseListener(VideoCountPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.dismiss();
    }
}
