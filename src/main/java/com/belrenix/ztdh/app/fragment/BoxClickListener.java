package com.belrenix.ztdh.app.fragment;

import android.view.View;

import app.helper.OnSingleClickListener;
import helper.UserSession;

/**
 * The box becomes clickable only after the countdown finishes, via BoxCountDownTimer.onFinish.
 */
public class BoxClickListener extends OnSingleClickListener {
    public final BoxCountDownTimer boxCountDownTimer;

    public BoxClickListener(BoxCountDownTimer boxCountDownTimer) {
        this.boxCountDownTimer = boxCountDownTimer;
    }

    @Override
    public void onSingleClick(View v) {
        // Taps from logged-out users do nothing.
        if (!UserSession.isLoggedIn()) return;
        MoneyFragment.callOpenBox(boxCountDownTimer.fragment);
    }
}
