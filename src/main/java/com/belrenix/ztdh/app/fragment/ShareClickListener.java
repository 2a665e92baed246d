/*
 * Share-button handler that forwards the tap to the popup's save-image flow, which first requests
 * storage permission.
 */
package com.belrenix.ztdh.app.fragment;

import android.view.View;

import app.helper.OnSingleClickListener;

public class ShareClickListener extends OnSingleClickListener {
    public final SharePopup sharePopup;

    public ShareClickListener(SharePopup sharePopup) {
        this.sharePopup = sharePopup;
    }

    @Override
    public void onSingleClick(final View v) {
        SharePopup.onShareTap(sharePopup);
    }
}
