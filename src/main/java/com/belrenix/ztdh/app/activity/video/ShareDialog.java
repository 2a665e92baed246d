/*
 * Bottom popup that shows a thumbnail and a QR code for the share URL taken from the owning
 * VideoTypeListActivity's platform info, and lets the user close it, copy the link or save the
 * content area as an image. onCreate binds the views and listeners, then calls loadShareImages,
 * which reads videoActivity.platformBack, so that info must be set before the popup is first
 * created. Saving starts from the save button or a long press on the QR code and goes through
 * requestSharePermission. SharePermissionCallback then captures contentLayout through the
 * activity's screenShot, which is why these views are public fields.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.app.PermissionHelper;
import com.lxj.xpopup.core.BottomPopupView;

import app.helper.OnSingleClickListener;
import app.helper.QrCodeUtil;
import app.helper.ScreenUtils;

/**
 * 说明：分享弹窗
 */
public class ShareDialog extends BottomPopupView {
    // Views
    public ImageView thumbView;
    public ImageView codeView;

    public LinearLayout contentLayout;
    /**
     * Supplies platformBack for the images and link, and the screenShot helper used when saving.
     */
    public final VideoTypeListActivity videoActivity;

    public ShareDialog(VideoTypeListActivity videoActivity, Context context ) {
        super(context);
        this.videoActivity = videoActivity;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_sharetask;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        contentLayout = findViewById(R.id.ll_content);
        thumbView = findViewById(R.id.iv_thumb);
        codeView = findViewById(R.id.iv_code);
        //绑定views
        //关闭按钮
        findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        dismiss();
                    }
                }
        );
        //分享码
        findViewById(R.id.iv_code).setOnLongClickListener(this::onCodeLongClick);
        //复制链接
        findViewById(R.id.tv_copy).setOnClickListener(new CopyLinkListener(this));
        //保存图片
        findViewById(R.id.tv_share).setOnClickListener(new ShareClickListener(this));
        loadShareImages();
    }

    /**
     * 加载用于分享的图片
     */
    public void loadShareImages() {
        // Uses the share image when it is non-empty, otherwise falls back to the platform logo.
        Glide.with(getContext())
                .load(TextUtils.isEmpty(videoActivity.platformBack.shareImg) ? videoActivity.platformBack.logo:videoActivity.platformBack.shareImg)
                .into(thumbView);
        thumbView.requestLayout();
        // With no share URL no QR bitmap is built, and the code view keeps whatever the layout
        // gives it.
        if (!TextUtils.isEmpty(videoActivity.platformBack.shareUrl)) {
            // The QR size is 90dp converted to pixels, so the bitmap matches the view's density.
            int width = ScreenUtils.dp2px(getContext(), 90.0F);
            Bitmap bitmap = QrCodeUtil.createQrBitmap(videoActivity.platformBack.shareUrl, width);
            Glide.with(getContext()).load(bitmap).into(codeView);
        }
    }

    private boolean onCodeLongClick(View v) {
        requestSharePermission();
        return false;
    }

    public final void requestSharePermission() {
        // The callback keeps a reference to this dialog so it can reach the activity, the content
        // layout and the screenshot helper once permission is decided.
        PermissionHelper.getInstance().requestPermission(getActivity(),
                11, new SharePermissionCallback(ShareDialog.this));
    }
}
