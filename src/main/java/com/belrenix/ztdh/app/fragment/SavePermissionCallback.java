/*
 * Receives the storage-permission result for the share popup. When permission is granted, it saves
 * an image of the popup's content layout to the gallery and shows a toast; when denied, it shows a
 * no-permission toast.
 */
package com.belrenix.ztdh.app.fragment;

import android.graphics.Bitmap;

import com.belrenix.ztdh.app.app.PermissionHelper;

import app.helper.ImageSaveUtils;
import app.helper.ToastUtil;

public class SavePermissionCallback implements PermissionHelper.PermissionCallback {
  public final SharePopup sharePopup;

  public SavePermissionCallback(SharePopup sharePopup) {
    this.sharePopup = sharePopup;
  }

  @Override
  public void onGranted() {
    // PNG is lossless, so the quality value of 50 has no effect.
    ImageSaveUtils.saveBitmapToGallery(SharePopup.getActivityForToast(sharePopup), sharePopup.fragment.getViewBitmap(SharePopup.getContentLayout(sharePopup)),
            Bitmap.CompressFormat.PNG, 50, true);
    ToastUtil.showCenterToast(SharePopup.getActivityForSave(sharePopup), "已保存");
  }

  @Override
  public void onDenied() {
    ToastUtil.showToast(SharePopup.getActivityForDenied(sharePopup), "无存储权限，该功能无法使用");
  }
}
