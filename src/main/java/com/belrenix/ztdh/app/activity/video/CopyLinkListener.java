/*
 * Copies the share URL from the dialog's owning activity's platform info to the clipboard when the
 * copy-link view is clicked, and shows a toast either way.
 */
package com.belrenix.ztdh.app.activity.video;

import android.text.TextUtils;
import android.view.View;

import util.ClipboardUtil;
import app.helper.ToastUtil;
import app.helper.OnSingleClickListener;

public class CopyLinkListener extends OnSingleClickListener {
    private final ShareDialog shareDialog;
    public CopyLinkListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }
    @Override
    public void onSingleClick(View v) {
        // A null or empty shareUrl shows a retry toast and returns before anything reaches the
        // clipboard.
        if (TextUtils.isEmpty(shareDialog.videoActivity.platformBack.shareUrl)) {
            ToastUtil.showToast(shareDialog.getContext(), "链接为空,请稍后重试");
            return;
        }
        ClipboardUtil.copyToClipboard(shareDialog.getContext(), shareDialog.videoActivity.platformBack.shareUrl);
        ToastUtil.showToast(shareDialog.getContext(), "已复制");
    }
}
