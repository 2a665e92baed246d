/*
 * Bottom sheet for sharing the ranking, built from the owning fragment's platform data. It shows a
 * share image, falling back to the platform logo, and a QR code of the share link. Close, copy and
 * share use separate listener classes. The share button and a long press on the QR code both
 * request permission and then save the content layout as an image. The static accessors let those
 * listeners reach the popup's layout and activity.
 */
package com.belrenix.ztdh.app.fragment;

import android.app.Activity;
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

import app.helper.QrCodeUtil;
import app.helper.ScreenUtils;

public class SharePopup extends BottomPopupView {
  public final RankContentFragment fragment;

  public SharePopup(RankContentFragment fragment, Context context) {
    super(context);
    this.fragment = fragment;
  }

  public ImageView thumbImage, qrImage;
  public LinearLayout llContent;

  public static LinearLayout getContentLayout(SharePopup sharePopup) {
    return sharePopup.llContent;
  }

  public static void onShareTap(SharePopup sharePopup) {
    sharePopup.saveImageWithPermission();
  }

  public static Activity getActivityForToast(SharePopup sharePopup) {
    return sharePopup.getActivity();
  }

  public static Activity getActivityForSave(SharePopup sharePopup) {
    return sharePopup.getActivity();
  }

  public static Activity getActivityForDenied(SharePopup sharePopup) {
    return sharePopup.getActivity();
  }

  @Override
  public int getImplLayoutId() {
    return R.layout.dialog_sharetask;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    llContent = findViewById(R.id.ll_content);

    thumbImage = findViewById(R.id.iv_thumb);
    qrImage = findViewById(R.id.iv_code);


    findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener(this));
    findViewById(R.id.iv_code).setOnLongClickListener(this::onQrLongClick);
    findViewById(R.id.tv_copy).setOnClickListener(new CopyClickListener(this));
    findViewById(R.id.tv_share).setOnClickListener(new ShareClickListener(this));


    loadShareImages();

  }

  public void loadShareImages() {
    // A null or empty shareImg falls back to logo. Platform must already be set, because every
    // read here dereferences it.
    Glide.with(getContext()).load(TextUtils.isEmpty(RankContentFragment.getPlatform(fragment).shareImg) ?
            RankContentFragment.getPlatform(fragment).logo : RankContentFragment.getPlatform(fragment).shareImg).into(thumbImage);
    thumbImage.requestLayout();
    // No QR code is drawn when the link is empty. The code is rendered at 90 dp converted to
    // pixels, for example 270 px at a density of 3.
    if (!TextUtils.isEmpty(RankContentFragment.getPlatform(fragment).shareUrl)) {
      Bitmap bitmap = QrCodeUtil.createQrBitmap(RankContentFragment.getPlatform(fragment).shareUrl,
              ScreenUtils.dp2px(getContext(), 90.0F));
      Glide.with(getContext()).load(bitmap).into(qrImage);
    }
  }

  public final void saveImageWithPermission() {
    PermissionHelper.getInstance().requestPermission(getActivity(), 11, new SavePermissionCallback(this));
  }

  private boolean onQrLongClick(View view) {
    saveImageWithPermission();
    // Returning false leaves the long press unconsumed, so it is not marked as handled.
    return false;
  }
}
