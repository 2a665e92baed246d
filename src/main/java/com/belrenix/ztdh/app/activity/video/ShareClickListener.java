/*
 * Routes a click on the save-image view to ShareDialog.requestSharePermission, so saving starts
 * only through the permission callback.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class ShareClickListener extends OnSingleClickListener {

    private final ShareDialog shareDialog;
    public ShareClickListener(ShareDialog shareDialog) {
        this.shareDialog = shareDialog;
    }
    @Override
    public void onSingleClick(View v) {
        shareDialog.requestSharePermission();
    }

}
