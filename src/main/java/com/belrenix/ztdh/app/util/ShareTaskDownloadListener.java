/*
 * Starts the save-image flow of the share-task popup: a tap only asks the popup to request
 * permission, and the permission callback does the rest.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 下载图片监听器
 */
class ShareTaskDownloadListener extends OnSingleClickListener {
    private final ShareTaskPopup popup;

    ShareTaskDownloadListener(ShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.requestPermission();
    }
}
