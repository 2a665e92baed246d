/*
 * Dismisses the LatestVersionDialog it was built with when its ok view is clicked.
 */
package com.belrenix.ztdh.app.base;

import android.view.View;

import app.helper.OnSingleClickListener;

class OkClickListener extends OnSingleClickListener {
    final LatestVersionDialog dialog;
    public OkClickListener(LatestVersionDialog latestVersionDialog) {
        this.dialog = latestVersionDialog;
    }
    @Override
    public void onSingleClick(View v) {
        dialog.dismiss();
    }
}
