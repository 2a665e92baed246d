/*
 * Bottom sheet that shows a share card, with a thumbnail image and a QR code for the share URL,
 * and hosts the actions on it. onCreate finds the views, wires close, both WeChat share buttons,
 * the download button and a long press on the QR code, then binds data. The listeners read
 * contentLayout, thumbImage, shareInfo and activity back through package-private fields.
 * captureView turns a view into a bitmap for saving or as a share thumbnail, and requestPermission
 * starts the save path through ShareTaskPermissionCallback.
 */
package com.belrenix.ztdh.app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.app.PermissionHelper;
import com.lxj.xpopup.core.BottomPopupView;

import app.helper.QrCodeUtil;
import app.helper.ScreenUtils;

class ShareTaskPopup extends BottomPopupView {

    final WeChatHelper.ShareInfo shareInfo;
    final Activity activity;
    LinearLayout contentLayout;
    ImageView thumbImage;
    private final DialogManager dialogManager;
    ImageView codeImage;

    ShareTaskPopup(DialogManager dialogManager, Context context, WeChatHelper.ShareInfo shareInfo, Activity activity) {
        super(context);
        this.dialogManager = dialogManager;
        this.shareInfo = shareInfo;
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_sharetask;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentLayout = findViewById(R.id.ll_content);
        thumbImage = findViewById(R.id.iv_thumb);
        codeImage = findViewById(R.id.iv_code);
        findViewById(R.id.iv_close).setOnClickListener(new ShareTaskCloseListener(this));
        findViewById(R.id.iv_code).setOnLongClickListener(this::onCodeLongClick);
        findViewById(R.id.wxCircle).setOnClickListener(new ShareTaskWxCircleListener(this));
        findViewById(R.id.wxFriend).setOnClickListener(new ShareTaskWxFriendListener(this));
        findViewById(R.id.downloadImg).setOnClickListener(new ShareTaskDownloadListener(this));
        bindData();
    }

    /**
     * Returning false leaves the long press unconsumed, while the permission request still starts.
     */
    private boolean onCodeLongClick(View v) {
        requestPermission();
        return false;
    }

    public void bindData() {
        Glide.with(getContext()).load(shareInfo.imageUrl).into(thumbImage);
        // Without a URL no QR code is drawn, and codeImage keeps whatever its layout gives it.
        if (!TextUtils.isEmpty(shareInfo.url)) {
            Bitmap qrCode = QrCodeUtil.createQrBitmap(shareInfo.url, ScreenUtils.dp2px(getContext(), 90.0F));
            Glide.with(getContext()).load(qrCode).into(codeImage);
        }
    }

    public Bitmap captureView(View view) {
        if (view == null) {
            return null;
        }

        try {
            int width = view.getWidth();
            int height = view.getHeight();

            // A view not yet laid out has zero size, so it is measured without limits and laid out
            // at its natural size; for example, a measured 300 x 500 view becomes a 300 x 500
            // ARGB_8888 bitmap of 600,000 bytes.
            if (width <= 0 || height <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                if (width > 0 && height > 0) {
                    view.layout(0, 0, width, height);
                }
            }

            // A size still empty after measuring means there is nothing to draw, so null is
            // returned, and callers treat that as failure.
            if (width <= 0 || height <= 0) {
                return null;
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            DialogManager.LOG.warn("生成分享图片失败", e);
            return null;
        }
    }

    public final void requestPermission() {
        PermissionHelper.getInstance().request(activity, 11, new ShareTaskPermissionCallback(this));
    }
}
