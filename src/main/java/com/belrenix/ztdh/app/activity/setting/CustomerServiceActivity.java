/*
 * Shows the customer-service contact, with a copy button for the contact ID and a QR code that can
 * be saved to the gallery. bodyMethod calls loadPlatForm, which asks AppRepository for platform
 * info in two ways: through the value returned at once and through a later callback. platForm,
 * customer and qrBitmap hold the state that showPlatForm fills and that the copy and save actions
 * use.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.belrenix.ztdh.app.app.PermissionHelper;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcCustomerserviceBinding;
import com.library.net.bean.PlatFormBack;

import util.ClipboardUtil;

import config.ConfigProvider;
import config.ResourceConfigurator;

import app.helper.ImageSaveUtils;
import app.helper.OnSingleClickListener;
import app.helper.QrCodeUtil;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

public class CustomerServiceActivity extends BaseActivity<AcCustomerserviceBinding> {

    /**
     * Set both from the return value of getPlatform2 and from the callback, whichever supplies
     * data.
     */
    public PlatFormBack platForm;
    public Bitmap qrBitmap;
    /**
     * Copied to the clipboard by tvCopy; it stays null until showPlatForm has run.
     */
    public String customer;
    /**
     * Cleared once a platform value is already on screen, so later callback errors no longer show
     * a toast.
     */
    public boolean showError = true;


    public final void loadPlatForm() {

        // The returned value, when not null, is displayed at once below. The callback redraws only
        // when it reports isInit.
        platForm = AppRepository.getInstance().getPlatform2(new AppRepository.SimpleResultCallback() {
            @Override
            public void onError(Exception e) {
                if (showError) {
                    ToastUtil.showCenterToast(mContext, e.getMessage());
                }
            }

            @Override
            public void onSuccess(boolean isInit, Object data) {
                handlePlatForm(isInit, (PlatFormBack) data);
            }

            public void handlePlatForm(boolean isInit, PlatFormBack data) {
                super.onSuccess(isInit, data);
                platForm = data;
                if (isInit) {
                    refreshQrCode();
                }
            }
        },false);
        if (platForm != null) {
            showError = false;
            showPlatForm();
        }
    }

    public final void showPlatForm() {
        mViewBinding.tvWechat.setText("客服微信    " + platForm.customer);
        customer = platForm.customer;
        if (platForm.customerImg != null) {
            // Builds a 250-pixel QR bitmap from customerImg; without it, the code view keeps its
            // previous image.
            qrBitmap = QrCodeUtil.createQrBitmap(platForm.customerImg, 250);
            mViewBinding.ivCode.setImageBitmap(qrBitmap);
        }
    }

    private void refreshQrCode() {
        showPlatForm();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("联系客服");
        mViewBinding.tvCopy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ClipboardUtil.copyText(mContext, customer);
                ToastUtil.showCenterToast(mContext, "复制成功");
            }
        });
        mViewBinding.codeLl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Request code 11 identifies this permission request. The save only runs in
                // onGranted.
                PermissionHelper.getInstance().requestPermission(CustomerServiceActivity.this, 11, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Enabling the drawing cache first makes getDrawingCache return a bitmap
                        // of the whole codeLl layout, so the saved image is the rendered view
                        // rather than just qrBitmap.
                        mViewBinding.codeLl.setDrawingCacheEnabled(true);
                        ImageSaveUtils.saveBitmapToGallery(CustomerServiceActivity.this, mViewBinding.codeLl.getDrawingCache(), Bitmap.CompressFormat.PNG, 50, true);
                        ToastUtil.showCenterToast(CustomerServiceActivity.this, "已保存");
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.showToast(CustomerServiceActivity.this, "无存储权限，该功能无法使用");
                    }
                });
                // Returning false leaves the long-click unconsumed.
                return false;
            }
        });
        new ResourceConfigurator(mContext.getResources()).apply(ConfigProvider.get());
    }

    @Override
    public void initView() {

    }

    @Override
    public void bodyMethod() {
        loadPlatForm();
    }
}
