/*
 * Counts down until the box can be claimed, writing the remaining time into the fragment's time
 * label on each tick. On finish it swaps in the claim label, makes the box clickable and starts an
 * endless spin on the box image.
 */
package com.belrenix.ztdh.app.fragment;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.belrenix.ztdh.app.view.CustomRotateAnim;

public class BoxCountDownTimer extends CountDownTimer {
    public final MoneyFragment fragment;

    public BoxCountDownTimer(MoneyFragment fragment, long def, long j) {
        super(def, j);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Milliseconds are floored to whole seconds before formatting, so 4,999 ms remaining is
        // shown as 4 seconds.
        fragment.binding.tvTime.setText(fragment.formatTime(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
        fragment.binding.tvTime.setText("立即领取");
        fragment.binding.rlBox.setOnClickListener(new BoxClickListener(BoxCountDownTimer.this));
        Animation customRotateAnim = CustomRotateAnim.getCustomRotateAnim();
        // Each turn takes 500 ms, and the linear interpolator keeps the spin at a constant speed.
        customRotateAnim.setDuration(500);
        customRotateAnim.setRepeatCount(Animation.INFINITE); // 循环
        LinearInterpolator lin = new LinearInterpolator();
        customRotateAnim.setInterpolator(lin);
        fragment.binding.ivBox.startAnimation(customRotateAnim);
    }
}
