/*
 * Click handler for the box view that asks the owning fragment to open the box once the login
 * check passes; it reaches the fragment through the countdown timer that installed it.
 */
package com.belrenix.ztdh.app.fragment;

import android.view.View;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;

public class BoxClickListener extends OnSingleClickListener {
    public final BoxCountDownTimer boxCountDownTimer;

    public BoxClickListener(BoxCountDownTimer boxCountDownTimer) {
        this.boxCountDownTimer = boxCountDownTimer;
    }

    @Override
    public void onSingleClick(View v) {
        // A logged-out user is sent to the login screen instead.
        if (!VideoEntryHelper.isLoggedIn()) return;
        boxCountDownTimer.fragment.openBox();
    }
}
