/*
 * Starts the APK download from versionBack.loadUrl when the update dialog's ok button is clicked,
 * swapping the buttons for the progress bar.
 */
package com.belrenix.ztdh.app.base;

import android.view.View;

import app.download.Downloader;
import app.helper.OnSingleClickListener;

import pool.ThreadPools;

class DownloadClickListener extends OnSingleClickListener {

    final UpdateDialog dialog;

    public DownloadClickListener(UpdateDialog updateDialog) {
        this.dialog = updateDialog;
    }

    @Override
    public void onSingleClick(View v) {
        // INVISIBLE keeps the group's space in the layout, unlike GONE.
        UpdateDialog.getUploadGroup(dialog).setVisibility(View.INVISIBLE);
        UpdateDialog.getProgressLayout(dialog).setVisibility(View.VISIBLE);
        new Downloader.Builder(dialog.getContext())
                .url(dialog.versionBack.loadUrl)
                .showNotification(false)
                .build()
                .threadPool(ThreadPools.getDefault())
                .listener(new DownloadCallback(this)).start();
    }
}
