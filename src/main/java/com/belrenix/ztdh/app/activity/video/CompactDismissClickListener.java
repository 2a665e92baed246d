/*
 * Dismisses the MovieSettingPopup it was built with when its base listener reports a single click.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

/**
 * Closes the setting popup.
 */
public class CompactDismissClickListener extends OnSingleClickListener {
    /**
     * The popup to close, fixed when the listener is built.
     */
    private final MovieSettingPopup popup;

    public CompactDismissClickListener(MovieSettingPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.dismiss();
    }
}
