/*
 * Handles the outcome of the permission request started by ShareDialog. On grant it captures the
 * dialog's content layout as a bitmap, saves it to the gallery as PNG and confirms with a toast.
 * On denial it only shows a toast.
 */
package com.belrenix.ztdh.app.activity.video;

import android.graphics.Bitmap;

import com.belrenix.ztdh.app.app.PermissionHelper;

import app.helper.ImageSaveUtils;
import app.helper.ToastUtil;

public class SharePermissionCallback implements PermissionHelper.PermissionCallback {
    private final ShareDialog shareDialog ;
    public SharePermissionCallback(ShareDialog shareDialog){
        this.shareDialog = shareDialog;
    }

    @Override
    public void onGranted() {
        ImageSaveUtils.saveBitmapToGallery(shareDialog.getActivity(), shareDialog.videoActivity.screenShot(shareDialog.contentLayout), Bitmap.CompressFormat.PNG, 50, true);
        ToastUtil.showCenterToast(shareDialog.getActivity(), "已保存");
    }

    @Override
    public void onDenied() {
        ToastUtil.showToast(shareDialog.getActivity(), "无存储权限，该功能无法使用");
    }
}
