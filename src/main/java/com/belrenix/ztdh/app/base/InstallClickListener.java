/*
 * Installs the downloaded APK when the rewired ok button is clicked. It uses the host context
 * stored in UpdateDialog and the authority ApkInstaller.getAuthority returns for that context.
 */
package com.belrenix.ztdh.app.base;

import android.content.Context;
import android.view.View;

import apk.ApkInstaller;
import app.helper.OnSingleClickListener;

import java.io.File;

class InstallClickListener extends OnSingleClickListener {
    final DownloadCallback callback;
    final File apkFile;
    public InstallClickListener(DownloadCallback downloadCallback, File file) {
        this.callback = downloadCallback;
        this.apkFile = file;
    }
    @Override
    public void onSingleClick(View v) {
        Context context = callback.clickListener.dialog.hostContext;
        ApkInstaller.install(context,apkFile, ApkInstaller.getAuthority(context));
    }
}
