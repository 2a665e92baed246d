/*
 * Copies the share link from the rank fragment's platform data to the clipboard and confirms with
 * a toast. When the link is missing it shows a retry-later toast instead.
 */
package com.belrenix.ztdh.app.fragment;

import android.text.TextUtils;
import android.view.View;

import app.helper.OnSingleClickListener;

import util.ClipboardUtil;
import app.helper.ToastUtil;

public class CopyClickListener extends OnSingleClickListener {
    public final SharePopup sharePopup;

    public CopyClickListener(SharePopup sharePopup) {
        this.sharePopup = sharePopup;
    }

    @Override
    public void onSingleClick(final View v) {
        // TextUtils.isEmpty treats null and "" alike, so both take the retry-later branch.
        if (TextUtils.isEmpty(RankContentFragment.getPlatform(sharePopup.fragment).shareUrl)) {
            ToastUtil.show(sharePopup.getContext(), "链接为空,请稍后重试");
        } else {
            ClipboardUtil.copy(sharePopup.getContext(), RankContentFragment.getPlatform(sharePopup.fragment).shareUrl);
            ToastUtil.show(sharePopup.getContext(), "已复制");
        }
    }
}
