package com.belrenix.ztdh.app.fragment;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * Handles the close icon in the share popup, bound in SharePopup.onCreate.
 */
public class CloseClickListener extends OnSingleClickListener {
  public final SharePopup sharePopup;

  public CloseClickListener(SharePopup sharePopup) {
    this.sharePopup = sharePopup;
  }

  @Override
  public void onSingleClick(final View v) {
    sharePopup.dismiss();
  }
}
