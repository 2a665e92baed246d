/*
 * Overlay that covers the player with a watch-ad prompt. showWatchAd() sets adVisible, the tip
 * text and the button's click handler. Every play-state change re-applies adVisible, so the
 * overlay is shown and kept on top while the flag is set. The back button forwards to the
 * Activity's back handling, and the other player callbacks do nothing.
 */
package com.belrenix.ztdh.app.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.controller.IControlComponent;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

import utils.ActivityUtils;

/**
 * 看广告
 */
public class YJWatchAdView extends FrameLayout
        implements IControlComponent {

    public ControlWrapper controlWrapper;

    public final View watchAdView;
    public TextView tipView;
    // 是否可见
    public boolean adVisible = false;

    public YJWatchAdView(@NonNull Context context) {
        this(context, null);
    }

    public YJWatchAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YJWatchAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.video_watch_ad_view, this, true);
        tipView = findViewById(R.id.tip);
        watchAdView = findViewById(R.id.watch_ad);
        View backView = findViewById(R.id.back);
        backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        // Hidden until showWatchAd(true) is called, or until a play-state change arrives while
        // adVisible is set.
        setVisibility(GONE);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        this.controlWrapper = controlWrapper;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        if (adVisible) {
            setVisibility(VISIBLE);
            // bringToFront() lifts the overlay above sibling components, including ones added
            // after it.
            bringToFront();
        } else {
            setVisibility(GONE);
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    @Override
    public void setProgress(int duration, int position) {

    }

    /**
     * 是否可见
     *
     * @param isShow       true显示
     * @param adInterval   广告间隔，单位分钟
     * @param clickListener 按钮事件
     */
    public void showWatchAd(boolean isShow, int adInterval,
                            OnClickListener clickListener) {
        adVisible = isShow;
        if (isShow) {
            // adInterval is divided by 60 with integer division, so 120 shows 2, 90 shows 1, and
            // any value below 60 shows 0.
            tipView.setText("观看广告后可播放" +
                    "视频(" + adInterval / 60 + "小时一次)");
            // The caller's listener replaces any earlier one. Hiding the overlay does not clear
            // it.
            watchAdView.setOnClickListener(clickListener);
            setVisibility(VISIBLE);
            bringToFront();
        } else {
            setVisibility(GONE);
        }
    }
}
