/*
 * Handles the update dialog's cancel button: when isForce is 0 it just closes the dialog; any
 * other value ends the app.
 */
package com.belrenix.ztdh.app.base;

import android.view.View;

import com.belrenix.ztdh.app.read.YoungModeManager;

import app.helper.OnSingleClickListener;

class CancelUpdateListener extends OnSingleClickListener {

    final UpdateDialog dialog;

    public CancelUpdateListener(UpdateDialog updateDialog) {
        this.dialog = updateDialog;
    }

    @Override
    public void onSingleClick(View v) {
        // UpdateDialog hides this button only for isForce 1, so other non-zero values leave it
        // visible and reach the exit path.
        if (dialog.versionBack.isForce == 0) {
            dialog.dismiss();
            return;
        }
        YoungModeManager.INSTANCE.onAppExit();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
