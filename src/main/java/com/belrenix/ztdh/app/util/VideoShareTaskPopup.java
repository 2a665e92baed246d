/*
 * Bottom sheet showing a video share card with a title, a rounded thumbnail and a QR code for the
 * share URL, plus close, WeChat friend, WeChat circle and download actions. onCreate finds the
 * views, wires the listeners and a long press on the QR code, then binds data; the listeners read
 * the package-private view and shareInfo fields back. captureView renders a view to a bitmap for
 * sharing or saving, and dismiss clears the DialogManager's shareBean so it no longer points at
 * this share.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.app.PermissionHelper;
import com.lxj.xpopup.core.BottomPopupView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import helper.DensityUtil;
import app.helper.QrCodeUtil;
import app.helper.ScreenUtils;

class VideoShareTaskPopup extends BottomPopupView {

    final WeChatHelper.ShareInfo shareInfo;
    final Activity activity;
    LinearLayout contentLayout;
    ImageView thumbImage;
    TextView titleView;
    private final DialogManager dialogManager;
    ImageView codeImage;

    VideoShareTaskPopup(DialogManager dialogManager, Context context, WeChatHelper.ShareInfo shareInfo, Activity activity) {
        super(context);
        this.dialogManager = dialogManager;
        this.shareInfo = shareInfo;
        this.activity = activity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_video_sharetask;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentLayout = findViewById(R.id.ll_content);
        thumbImage = findViewById(R.id.iv_thumb);
        codeImage = findViewById(R.id.iv_code);
        titleView = findViewById(R.id.title);
        findViewById(R.id.iv_close).setOnClickListener(new VideoShareCloseListener(this));
        findViewById(R.id.iv_code).setOnLongClickListener(this::onCodeLongClick);
        findViewById(R.id.wxCircle).setOnClickListener(new VideoShareWxCircleListener(this));
        findViewById(R.id.wxFriend).setOnClickListener(new VideoShareWxFriendListener(this));
        findViewById(R.id.downloadImg).setOnClickListener(new VideoShareDownloadListener(this));
        bindData();
    }

    /**
     * Returning false leaves the long press unconsumed; the permission request starts either way.
     */
    private boolean onCodeLongClick(View v) {
        requestPermission();
        return false;
    }

    public void bindData() {
        // The title view gets the title before the prefix below is added, so the card shows the
        // plain title while the shared ShareInfo carries the prefixed one.
        titleView.setText(shareInfo.title);
        Glide.with(getContext())
                .load(shareInfo.imageUrl)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(activity, 10.0F)))
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(thumbImage);
        shareInfo.title = "天啊！太好看了！！" + shareInfo.title;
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

            // Unmeasured views report zero size, so they are measured without limits and laid out
            // at their natural size; a 300 x 500 result gives a 600,000-byte ARGB_8888 bitmap,
            // while a size that stays empty returns null.
            if (width <= 0 || height <= 0) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                width = view.getMeasuredWidth();
                height = view.getMeasuredHeight();
                if (width > 0 && height > 0) {
                    view.layout(0, 0, width, height);
                }
            }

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
        PermissionHelper.getInstance().request(activity, 11, new VideoSharePermissionCallback(this));
    }

    @Override
    public void dismiss() {
        // Clearing shareBean on each dismiss call, including from the close button, keeps
        // DialogManager from returning this share through getShareBean afterwards.
        super.dismiss();
        dialogManager.shareBean = null;
    }
}
