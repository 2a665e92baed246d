/*
 * Runs one permission request for PermissionHelper, reports the outcome through the helper's
 * callback, then closes without a transition. With the "boolean_rejectForever" extra set, it shows
 * a dialog offering the app's system settings page. Returning from there (request code 2)
 * re-checks the permissions, while Cancel reports denial. Otherwise it requests the helper's
 * permissions through PermissionRequest, stores the denied list and reports granted only when all
 * were granted. The helper's optional tip fills the top banner.
 */
package com.belrenix.ztdh.app.activity;

import callback.DeniedCallback;
import callback.PermissionResultCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import permission.Permission;

import cache.CacheStore;

import com.belrenix.ztdh.app.app.PermissionHelper;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcRequestPermissionsBinding;
import com.belrenix.ztdh.app.view.AlertDialog;

import app.helper.StatusBarUtil;

import java.util.List;

import request.PermissionRequest;

public class RequestPermissionsActivity extends BaseActivity<AcRequestPermissionsBinding> {

    /**
     * Supplies the permissions, banner tip and result callback; it is created in initView and must
     * exist before bodyMethod or any result handler uses it.
     */
    public PermissionHelper permissionHelper;
    public boolean isRejectedForever;

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the screen close without the default exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarLight(getWindow(), true);
        isRejectedForever = getIntent().getBooleanExtra("boolean_rejectForever", false);
    }

    @Override
    public void initView() {
        permissionHelper = PermissionHelper.create();
        PermissionHelper.PermissionTip tip = permissionHelper.getTip();
        if (tip == null) {
            // INVISIBLE rather than GONE keeps the banner's space in the layout when there is no
            // tip.
            mViewBinding.layoutTopTips.setVisibility(View.INVISIBLE);
        } else {
            mViewBinding.layoutTopTips.setVisibility(View.VISIBLE);
            mViewBinding.txtTitle.setText(tip.title);
            mViewBinding.txtContent.setText(tip.content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the settings page opened from the dialog. Its result code is not consulted;
        // the permissions are checked directly, the callback fires once, and the screen closes.
        if (requestCode == 2) {
            String[] permissions = permissionHelper.getPermissions();
            if (permissionHelper.hasPermissions(permissions)) {
                permissionHelper.getCallback().onGranted();
            } else {
                permissionHelper.getCallback().onDenied();
            }
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // The system's answer to requestPermissions below goes to the pending PermissionRequest.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void bodyMethod() {
        if (isRejectedForever) {
            // 前往设置页面
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            // Both cancel paths are turned off, so the outcome comes from the two buttons.
            builder.setCancelable(false);
            builder.setCanceledOnTouchOutside(false);
            builder.setMessage("您永久拒绝了该功能的使用权限，如想正常使用此功能，请前往设置页面授予权限，是否前往设置页面？");
            builder.setPositiveButton("前往设置", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(AlertDialog dialog, int which) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 2);
                }
            });
            builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(AlertDialog dialog, int which) {
                    permissionHelper.getCallback().onDenied();
                    finish();
                }
            });
            builder.create().show();
        } else {
            // 正常申请权限
            requestPermissions();
        }
    }

    public final void requestPermissions() {
        String[] permissions = permissionHelper.getPermissions();
        PermissionRequest.with(this)
                .permissions(permissions)
                .onDenied(new DeniedCallback() {
                    @Override
                    public void onDenied(Permission permission, List deniedList) {
                        new StringBuilder().append("deniedList : ").append(deniedList.toString());
                        // Stores the denied list in settings through CacheStore.
                        CacheStore.saveDeniedList(mSetting, deniedList);
                    }
                })
                .onResult(new PermissionResultCallback() {
                    @Override
                    public void onResult(boolean hasAllPermission, List grantedList, List deniedList) {
                        new StringBuilder().append("deniedList : ").append(deniedList.toString());
                        new StringBuilder().append("grantedList : ").append(grantedList.toString());
                        // A partial grant counts as denial; the screen closes after reporting
                        // either way.
                        if (hasAllPermission) {
                            permissionHelper.getCallback().onGranted();
                        } else {
                            permissionHelper.getCallback().onDenied();
                        }
                        finish();
                    }
                });
    }
}
