/*
 * A DKPlayer control component that only shows or hides itself: setInTP switches it, and the exit
 * button hands control back to the hosting activity. Every IControlComponent callback is empty, so
 * changes of play state, player state, progress or lock never alter it. It is built entirely in
 * code, with no layout resource.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

/**
 * Cast overlay: while the video plays on a cast device it covers the local player with a dark
 * layer, "投屏中" and an "退出投屏" button that returns playback to the phone at the device's
 * position. Only the button takes touches, so the controls stay usable.
 */
public class YJTPView extends FrameLayout implements IControlComponent {

    public YJTPView(@NonNull Context context) {
        super(context);
        // The alpha byte 0xCC is 204 of 255, so the black layer is about 80 percent opaque and the
        // video still shows faintly through it.
        setBackgroundColor(0xCC000000);
        TextView label = new TextView(context);
        label.setText("投屏中");
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView exit = new TextView(context);
        exit.setText("退出投屏");
        exit.setTextColor(Color.WHITE);
        exit.setTextSize(14);
        // 8dp in pixels, e.g. density 3 gives pad 24, so the button gets 48px side and 24px
        // vertical padding and sits 144px below the centred label.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        exit.setPadding(pad * 2, pad, pad * 2, pad);
        exit.setOnClickListener(v -> {
            // Only a VideoDetailActivity context can resume playback; in any other host the click
            // does nothing.
            if (getContext() instanceof VideoDetailActivity) {
                ((VideoDetailActivity) getContext()).resumeFromTp();
            }
        });
        LayoutParams exitParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        exitParams.topMargin = pad * 6;
        addView(exit, exitParams);
        // Hidden until the first setInTP(true).
        setVisibility(GONE);
    }

    public void setInTP(boolean inTP) {
        if (inTP) {
            // Moves this view to the end of its parent's children so it draws over the other
            // controller components added after it.
            bringToFront();
        }
        setVisibility(inTP ? VISIBLE : GONE);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        // Returning itself lets the controller add this very view to its layout.
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
