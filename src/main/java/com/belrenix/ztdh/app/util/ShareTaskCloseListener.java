/*
 * Closes the share-task popup it was built with when its view is tapped, with no other effect.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * 关闭按钮点击监听器
 */
class ShareTaskCloseListener extends OnSingleClickListener {
    private final ShareTaskPopup popup;

    ShareTaskCloseListener(ShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.dismiss();
    }
}
