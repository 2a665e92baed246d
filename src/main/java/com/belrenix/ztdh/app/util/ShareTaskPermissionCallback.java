/*
 * Runs the share-task popup's save flow once the permission request answers. When permission is
 * granted, it reports a share to the server with fixed parameters, renders the popup's content
 * layout into a bitmap and saves it to the gallery; when denied, it only shows a toast. It reads
 * the popup's fields directly, so the popup must already be created when the callback fires.
 */
package com.belrenix.ztdh.app.util;

import android.graphics.Bitmap;

import com.belrenix.ztdh.app.app.PermissionHelper;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BaseResponse;

import app.helper.ImageSaveUtils;
import app.helper.ToastUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 权限回调处理
 */
class ShareTaskPermissionCallback implements PermissionHelper.PermissionCallback {
    private final ShareTaskPopup popup;

    ShareTaskPermissionCallback(ShareTaskPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGranted() {
        // The request always carries typeId "M16" and movieId 0, whatever the ShareInfo holds.
        Map<String, Object> params = new HashMap<>();
        params.put("typeId", "M16");
        params.put("movieId", 0);
        new StringBuilder().append("share bean: typeId->").append(popup.shareInfo.miniPath).append(" movieId->")
                .append(popup.shareInfo.userName);

        AppRepository.getInstance().getApiService().addShare(params)
                .subscribeOn(Schedulers.io())
                .subscribe(ShareTaskPermissionCallback::onShareSuccess, ShareTaskPermissionCallback::onShareError)
                .isDisposed();

        Bitmap bitmap = popup.captureView(popup.contentLayout);
        if (bitmap == null) {
            ToastUtil.showCenterToast(popup.activity, "图片生成失败，请稍后重试");
            return;
        }

        ImageSaveUtils.saveBitmapToGallery(popup.activity, bitmap, Bitmap.CompressFormat.PNG, 50, true);
        ToastUtil.showCenterToast(popup.activity, "已保存");
    }

    @Override
    public void onDenied() {
        ToastUtil.showToast(popup.activity, "无存储权限，该功能无法使用");
    }

    private static void onShareSuccess(BaseResponse response) {
    }

    private static void onShareError(Throwable throwable) {
    }
}
