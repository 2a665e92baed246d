/*
 * Receives the update APK's download events and reflects them in UpdateDialog through its static
 * accessors. Progress fills the bar. An error restores the buttons, and since the ok button still
 * starts a download, this allows a retry. Completion retitles the dialog and rewires ok to install
 * the downloaded file.
 */
package com.belrenix.ztdh.app.base;

import android.view.View;

import download.DownloadListener;

import java.io.File;

class DownloadCallback implements DownloadListener {
    final DownloadClickListener clickListener;
    public DownloadCallback(DownloadClickListener downloadClickListener) {
        this.clickListener = downloadClickListener;
    }
    @Override
    public void onStart(String message) {

    }

    @Override
    public void onProgress(long progress, long max, boolean download) {
        if (download) {
            // Percent is computed in long before the int cast: 512 of 2048 gives 51200 / 2048 =
            // 25. max must be non-zero.
            UpdateDialog.getProgressBar(clickListener.dialog).setProgress((int) ((progress * 100L) / max));
        }

    }

    @Override
    public void onStateChanged(boolean isPause) {

    }

    @Override
    public void onError(Exception e) {
        UpdateDialog.getUploadGroup(clickListener.dialog).setVisibility(View.VISIBLE);
        UpdateDialog.getProgressLayout(clickListener.dialog).setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFinish(File file) {
        UpdateDialog.getUploadGroup(clickListener.dialog).setVisibility(View.VISIBLE);
        UpdateDialog.getProgressLayout(clickListener.dialog).setVisibility(View.GONE);
        UpdateDialog.getTitleView(clickListener.dialog).setText("确认安装新版本？");
        UpdateDialog.getOkButton(clickListener.dialog).setText("立即安装");
        UpdateDialog.getOkButton(clickListener.dialog).setOnClickListener(new InstallClickListener(this,file));
    }
}
