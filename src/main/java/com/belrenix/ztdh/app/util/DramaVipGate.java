/*
 * Limits users who are not VIP to a 15-second trial of a video, then opens a login page or a VIP
 * purchase page. The gate observes the activity lifecycle: onResume starts a 250 ms tick that
 * feeds the player's position into a PlaybackProgress countdown, and onPause stops it and saves.
 * Remaining time is stored in SharedPreferences, so a new gate with the same key resumes the old
 * budget. The player state listener and the tick both call handleTrialEnd. On return from the
 * paywall page, onResume refreshes the user and either resumes playback or reopens the paywall.
 */
package com.belrenix.ztdh.app.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.UserInfoBean;

import app.helper.PlaybackProgress;
import app.helper.ToastUtil;

import xyz.doikki.videoplayer.player.BaseVideoView;

public final class DramaVipGate implements DefaultLifecycleObserver {

    private static final long TRIAL_DURATION_MS = 15_000L;

    public final AppCompatActivity activity;
    public final BaseVideoView videoView;
    public final SharedPreferences prefs;
    public final Handler handler = new Handler(Looper.getMainLooper());

    // remaining trial time is persisted per drama under this key
    public final String key;
    public boolean enabled = true;
    public boolean resumed;
    public boolean trialActive;
    public boolean paywallShown;
    public boolean skipped;
    public boolean loginRequired;
    public boolean trialEndNotified;
    public PlaybackProgress countdown;
    public Runnable onStartCallback;
    public Runnable onEndCallback;

    public DramaVipGate(@NonNull AppCompatActivity activity, @NonNull BaseVideoView videoView, @Nullable String key) {
        this.activity = activity;
        this.videoView = videoView;
        this.prefs = activity.getSharedPreferences("vip_playback_trials", Context.MODE_PRIVATE);
        // Without a caller key, every gate for the same activity class shares one trial budget.
        this.key = "owned:" + (TextUtils.isEmpty(key) ? activity.getClass().getName() : key);
        // The remaining time is read back, and the expired flag overrides it; e.g. 6000 ms left
        // gives PlaybackProgress a second argument of 9000, and an expired entry gives 15000.
        long cachedRemaining = prefs.getLong(this.key, TRIAL_DURATION_MS);
        if (prefs.getBoolean(this.key + ":expired", false)) {
            cachedRemaining = 0L;
        }
        this.countdown = new PlaybackProgress(TRIAL_DURATION_MS, TRIAL_DURATION_MS - cachedRemaining);
        activity.getLifecycle().addObserver(this);
        videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int state) {
                // Playback started while the trial is already used up
                if (state == BaseVideoView.STATE_PLAYING && enabled && countdown.isCompleted()) {
                    if (!isVipUser()) {
                        handleTrialEnd();
                    }
                }
            }
        });
    }

    /**
     * True when the gate does not apply (disabled or VIP), or when the trial still has time and
     * the position is within the trial length; once the countdown completes, every position is
     * refused.
     */
    public boolean isPositionAllowed(long position) {
        return !enabled
                || isVipUser()
                || (!countdown.isCompleted() && position <= countdown.getDuration());
    }

    public long getSeekLimit(long position) {
        if (!enabled || isVipUser()) {
            return Long.MAX_VALUE;
        }
        // After the trial, the limit is the current position clamped at zero, so seeking cannot
        // move past it; e.g. at 9000 ms the limit is 9000, and at -1 it is 0.
        if (countdown.isCompleted()) {
            return Math.max(0L, position);
        }
        return countdown.getDuration();
    }

    public long getTrialDuration() {
        return countdown.getDuration();
    }

    /**
     * The tick calls this on every pass after completion. Each call pauses and saves, but the end
     * callback fires once per gate because trialEndNotified is never cleared, and the paywall
     * opens here only until showPaywall has once set paywallShown.
     */
    public final void handleTrialEnd() {
        if (!enabled || isVipUser()) {
            return;
        }
        videoView.pause();
        saveProgress();
        if (!trialEndNotified) {
            trialEndNotified = true;
            runEndCallback();
        }
        if (!paywallShown) {
            showPaywall();
        }
    }

    public final boolean isVipUser() {
        // Reads the cached user without a refresh; a missing user or userType 0 counts as not VIP
        // even when isVip is 1.
        UserInfoBean user = AppRepository.getInstance().getUserInfo2();
        return user != null && user.userType != 0 && user.isVip == 1;
    }

    public boolean interceptIfTrialEnded() {
        if (!enabled || isVipUser() || !countdown.isCompleted()) {
            return false;
        }
        // A paywall page is already out, so showPaywall will return early; skipped asks onResume
        // to show it again once the user comes back.
        if (trialActive) {
            skipped = true;
        }
        showPaywall();
        // Returns true even when showPaywall declined to open a page, so the caller still must not
        // play.
        return true;
    }

    public boolean isTrialActive() {
        return trialActive;
    }

    /** True while the login or VIP page opened by the paywall is out; the gate resumes on return. */
    public boolean isStarted() {
        return trialActive;
    }

    /** Shows the paywall if the trial is used up; true means the caller must not play. */
    public boolean triggerPaywall() {
        return interceptIfTrialEnded();
    }

    public boolean canPlay(long position) {
        return isPositionAllowed(position);
    }

    /** Seeking is limited whenever the gate applies: enabled and the user is not VIP. */
    public boolean isSeekLimited() {
        return enabled && !isVipUser();
    }

    public long getPlayableMillis(long position) {
        return getSeekLimit(position);
    }

    /** The 15 s trial is counting down: the gate applies and time is left. */
    public boolean isTrialRunning() {
        return isSeekLimited() && !countdown.isCompleted();
    }

    public long getRemainingMillis() {
        return countdown.getRemaining();
    }

    public boolean isTrialExpired() {
        return enabled && !isVipUser() && countdown.isCompleted();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setOnStartCallback(@Nullable Runnable callback) {
        onStartCallback = callback;
    }

    public void setOnEndCallback(@Nullable Runnable callback) {
        onEndCallback = callback;
    }

    public void setEnabled(boolean value) {
        enabled = value;
        // Disabling stops the tick, and saveProgress writes nothing while disabled, so the stored
        // time stays frozen.
        if (!value) {
            handler.removeCallbacks(tickRunnable);
            runEndCallback();
            runStartCallback();
            return;
        }
        if (resumed) {
            handler.removeCallbacks(tickRunnable);
            handler.post(tickRunnable);
        }
        if (countdown.isCompleted() && !isVipUser()) {
            handleTrialEnd();
        }
        runEndCallback();
        runStartCallback();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        resumed = true;
        // trialActive means a paywall page was opened; the user may have logged in or bought VIP
        // there.
        if (trialActive) {
            // back from login / VIP page: refresh the user and decide whether to continue
            videoView.pause();
            AppRepository.getInstance().refreshUserInfo(new AppRepository.ResultCallback() {
                @Override
                public void onSuccess(boolean z, Object data) {
                    handleUserInfo(z, (UserInfoBean) data);
                }

                @Override
                public void onError(Exception e) {
                    trialActive = false;
                    runStartCallback();
                    videoView.pause();
                    if (skipped) {
                        skipped = false;
                        showPaywall();
                    }
                }

                public void handleUserInfo(boolean z, UserInfoBean user) {
                    // trialActive is cleared first because showPaywall refuses while it is set.
                    trialActive = false;
                    runStartCallback();
                    if (isVipUser()) {
                        skipped = false;
                        videoView.resume();
                    } else {
                        videoView.pause();
                        // The user came back logged in but still not VIP: reopen the paywall,
                        // which recomputes loginRequired from the cached user and can now lead to
                        // the VIP page.
                        if (loginRequired && user != null && user.userType != 0) {
                            loginRequired = false;
                            showPaywall();
                        } else if (skipped) {
                            skipped = false;
                            showPaywall();
                        }
                    }
                }
            }, true);
        }
        handler.removeCallbacks(tickRunnable);
        if (enabled) {
            handler.post(tickRunnable);
        }
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        resumed = false;
        handler.removeCallbacks(tickRunnable);
        // Passes position 0 and not-playing to the countdown, the same call the tick makes with
        // live values, before saving.
        countdown.updateProgress(0L, false);
        saveProgress();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        resumed = false;
        // Drops the tick and any other queued work, so nothing runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        owner.getLifecycle().removeObserver(this);
    }

    public final void runStartCallback() {
        if (onStartCallback != null) {
            onStartCallback.run();
        }
    }

    public final void runEndCallback() {
        if (onEndCallback != null) {
            onEndCallback.run();
        }
    }

    public final void showPaywall() {
        // Refuses while disabled, paused, already showing a page, finishing, or for VIP; because
        // of the resumed check, a call made in the background does nothing.
        if (!enabled || !resumed || trialActive || activity.isFinishing() || isVipUser()) {
            return;
        }
        trialActive = true;
        paywallShown = true;
        skipped = false;
        UserInfoBean user = AppRepository.getInstance().getUserInfo2();
        // A missing user or userType 0 means not logged in, so login comes before the VIP page.
        loginRequired = user == null || user.userType == 0;
        ToastUtil.showCenterToast(activity, loginRequired ? "试看结束，请先登录" : "试看结束，开通VIP继续观看");
        activity.startActivity(new Intent(activity, loginRequired ? LoginCenterActivity.class : ChargeVipActivity.class));
    }

    /**
     * elapsedRealtime of the last save; starting at 0 makes the first tick save at once.
     */
    public long lastTick;

    // polls playback every 250 ms and saves the remaining trial time at most once a second
    public final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;

            if (enabled && !isVipUser()) {
                long now = SystemClock.elapsedRealtime();
                countdown.updateProgress(videoView.getCurrentPosition(), videoView.isPlaying());
                // Saves once a full second has passed, or at once when the trial completes, so
                // that the expired flag is stored.
                if (now - lastTick >= 1000 || countdown.isCompleted()) {
                    saveProgress();
                    lastTick = now;
                }
                if (countdown.isCompleted()) {
                    handleTrialEnd();
                }
            }
            handler.postDelayed(this, 250);
        }
    };

    public final void saveProgress() {
        if (!enabled) return;

        // A remaining value of 0 or below also sets the :expired flag, which the constructor uses
        // to force remaining time to 0 on the next load.
        long remaining = countdown.getRemaining();
        prefs.edit()
                .putLong(key, remaining)
                .putBoolean(key + ":expired", remaining <= 0L)
                .apply();
    }
}
