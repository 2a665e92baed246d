/*
 * Handles a tap on one episode cell of the episode picker: it reports the episode's position in
 * the caller's original list through the popup's callback, then closes the popup.
 */
package com.belrenix.ztdh.app.util;

import android.view.View;

import com.library.net.bean.CountBean;

import app.helper.OnSingleClickListener;

/**
 * 分集Tab点击监听器
 */
class CountTabClickListener extends OnSingleClickListener {
    private final VideoCountPopup.CountTabAdapter adapter;
    private final CountBean countBean;

    CountTabClickListener(VideoCountPopup.CountTabAdapter adapter, CountBean countBean) {
        this.adapter = adapter;
        this.countBean = countBean;
    }

    @Override
    public void onSingleClick(View v) {
        // A tap on the episode that is already selected does nothing, and the popup stays open.
        if (countBean.isSelect) {
            return;
        }
        if (adapter.popup.callback != null) {
            adapter.popup.callback.onIndexSelected(adapter.popup.sourceList.indexOf(countBean));
        }
        adapter.popup.dismiss();
    }
}
