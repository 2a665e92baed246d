/*
 * Close-button handler for the sex popup; it dismisses the popup without copying the choice to the
 * activity.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.view.View;

import app.helper.OnSingleClickListener;

public class SexCloseListener extends OnSingleClickListener {
    private final SexPopup popup;

    public SexCloseListener(SexPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onSingleClick(View v) {
        popup.dismiss();
    }
}
