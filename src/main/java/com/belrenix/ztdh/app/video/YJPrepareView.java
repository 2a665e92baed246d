/*
 * Loading overlay for the doikki video player. While a video prepares, buffers or aborts a start,
 * it shows a rotating icon and the network speed. When changeSourceMode is on, or the player is
 * idle, it shows a change-source view and a back button instead. onPlayStateChanged decides what
 * is visible for each player state, while a Handler loop refreshes the speed text every 200 ms
 * from the attached ControlWrapper. setChangeSourceMode starts or stops that loop depending on
 * whether the overlay is visible, and the attach and detach callbacks pause and resume it.
 */
package com.belrenix.ztdh.app.video;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.controller.IControlComponent;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

import utils.ActivityUtils;

import java.text.DecimalFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YJPrepareView extends FrameLayout implements IControlComponent {
    public View backView;
    public ObjectAnimator loadingAnimator;
    public TextView speedText;
    public final ImageView loadingIcon;
    public final View changeSourceView;
    /**
     * Chooses between the spinner with speed text and the change-source view with back button in
     * the preparing, buffering and start-abort states.
     */
    public boolean changeSourceMode;
    /**
     * Carries only message code 0; each handled message refreshes the speed text and posts the
     * next one.
     */
    public Handler speedHandler;
    /**
     * While set, the error, prepared, playing and paused states leave the overlay as it is instead
     * of hiding it.
     */
    public boolean userHidden;
    public ControlWrapper playbackController;
    public String title;
    public AppCompatActivity currentActivity;
    /** Set when a detach stopped the speed loop, so the next attach starts it again. */
    private boolean speedLoopDetached;

    public static final Logger LOG = LoggerFactory.getLogger(YJPrepareView.class);

    /**
     * Each constructor runs the same setup. It binds the handler to the constructing thread's
     * Looper, inflates the layout and wires the back button. It also creates a spinner that turns
     * 360 degrees every 2000 ms with no end.
     */
    public YJPrepareView(@NonNull Context context) {
        super(context);
        speedHandler = new Handler(message -> onSpeedMessage(message));
        LayoutInflater.from(getContext()).inflate(R.layout.video_prepare_view, this, true);
        speedText = findViewById(R.id.speed);
        loadingIcon = findViewById(R.id.loading);
        changeSourceView = findViewById(R.id.change_source);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(2000);
        // Starting here means the spinner already turns before any state arrives;
        // onPlayStateChanged later cancels or restarts it.
        loadingAnimator.start();
    }

    public YJPrepareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        speedHandler = new Handler(message -> onSpeedMessage(message));
        LayoutInflater.from(getContext()).inflate(R.layout.video_prepare_view, this, true);
        speedText = findViewById(R.id.speed);
        loadingIcon = findViewById(R.id.loading);
        changeSourceView = findViewById(R.id.change_source);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(2000);
        loadingAnimator.start();
    }

    public YJPrepareView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        speedHandler = new Handler(message -> onSpeedMessage(message));

        LayoutInflater.from(getContext()).inflate(R.layout.video_prepare_view, this, true);
        speedText = findViewById(R.id.speed);
        loadingIcon = findViewById(R.id.loading);
        changeSourceView = findViewById(R.id.change_source);
        backView = findViewById(R.id.back);
        backView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.findActivity(getContext());
                if (activity != null) {
                    activity.onBackPressed();
                }
            }
        });
        loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
        loadingAnimator.setInterpolator(new LinearInterpolator());
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(2000);
        loadingAnimator.start();
    }

    /**
     * Takes bytes per second and picks the unit with strict thresholds. 1572864 gives "1.50Mb/s",
     * and exactly 1048576 falls to the next branch as "1024Kb/s". 2047 gives "1Kb/s" by integer
     * division, 500 gives "500B/s", and zero or negative gives an empty string.
     */
    public static String formatSpeed(long bytes) {
        if (bytes > 1024 * 1024L) {
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            return decimalFormat.format(bytes / (1024 * 1024.)) + "Mb/s";
        } else if (bytes > 1024L) {
            return (bytes / 1024L) + "Kb/s";
        } else if (bytes > 0) {
            return bytes + "B/s";
        } else {
            return "";
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void attach(ControlWrapper controlWrapper) {
        this.playbackController = controlWrapper;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {

    }

    @Override
    public void onPlayStateChanged(int playState) {
        // These five states only ever hide the overlay, and only when userHidden is clear.
        switch (playState) {
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_BUFFERED:
                // A buffered state always clears userHidden first, so the overlay is hidden then
                // even if the flag was set.
                if (playState == VideoView.STATE_BUFFERED) {
                    userHidden = false;
                }
                if (!userHidden) {
                    setVisibility(GONE);
                    loadingAnimator.cancel();
                }
                break;
            // Idle shows the overlay with only the change-source view and back button, whatever
            // changeSourceMode holds.
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                loadingIcon.setVisibility(GONE);
                if (loadingAnimator.isRunning()) {
                    loadingAnimator.cancel();
                }
                speedText.setVisibility(GONE);
                changeSourceView.setVisibility(VISIBLE);
                backView.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARING:
                // Brought in front of its sibling views so the loading state covers them.
                bringToFront();
                setVisibility(VISIBLE);
                // In change-source mode the spinner is stopped and hidden and the back button
                // shows; otherwise the spinner runs, the speed shows and back is hidden.
                if (changeSourceMode) {
                    loadingIcon.setVisibility(GONE);
                    if (loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                    }
                    speedText.setVisibility(GONE);
                    changeSourceView.setVisibility(VISIBLE);
                    backView.setVisibility(VISIBLE);
                } else {
                    loadingIcon.setVisibility(VISIBLE);
                    backView.setVisibility(GONE);
                    if (!loadingAnimator.isRunning()) {
                        loadingAnimator.start();
                    }
                    speedText.setVisibility(VISIBLE);
                    changeSourceView.setVisibility(GONE);
                }
                if (playState == VideoView.STATE_BUFFERING) {
                    userHidden = true;
                }
                break;
            // Completion hides the overlay without consulting userHidden.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                setVisibility(GONE);
                loadingAnimator.cancel();
                break;
            // Buffering shows the overlay without bringing it to the front; in normal mode the
            // back button is hidden.
            case VideoView.STATE_BUFFERING:
                setVisibility(VISIBLE);
                if (changeSourceMode) {
                    loadingIcon.setVisibility(GONE);
                    if (loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                    }
                    speedText.setVisibility(GONE);
                    changeSourceView.setVisibility(VISIBLE);
                    backView.setVisibility(VISIBLE);
                    break;
                }
                loadingIcon.setVisibility(VISIBLE);
                backView.setVisibility(GONE);
                if (!loadingAnimator.isRunning()) {
                    loadingAnimator.start();
                }
                speedText.setVisibility(VISIBLE);
                changeSourceView.setVisibility(GONE);
                break;
            // Same as buffering, except the back button stays visible alongside the spinner in
            // normal mode.
            case VideoView.STATE_START_ABORT:
                setVisibility(VISIBLE);
                if (changeSourceMode) {
                    loadingIcon.setVisibility(GONE);
                    if (loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                    }
                    speedText.setVisibility(GONE);
                    changeSourceView.setVisibility(VISIBLE);
                    backView.setVisibility(VISIBLE);
                    break;
                }
                loadingIcon.setVisibility(VISIBLE);
                backView.setVisibility(VISIBLE);
                if (!loadingAnimator.isRunning()) {
                    loadingAnimator.start();
                }
                speedText.setVisibility(VISIBLE);
                changeSourceView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void setProgress(int duration, int position) {

    }

    @Override
    public void onPlayerStateChanged(int screenMode) {

    }

    /**
     * Handler callback for every speed message; returning false lets the Handler's own
     * handleMessage run as well.
     */
    private boolean onSpeedMessage(Message message) {
        refreshSpeed();
        return false;
    }

    /**
     * When visible, the mode is applied to the widgets at once and a speed refresh is queued for
     * 200 ms later. When hidden, the three indicators are hidden and backView is left as it was.
     */
    public void setChangeSourceMode(boolean on) {
        changeSourceMode = on;
        if (getVisibility() == VISIBLE) {
            speedHandler.sendEmptyMessageDelayed(0, 200);
            if (on) {
                loadingIcon.setVisibility(GONE);
                loadingAnimator.cancel();
                speedText.setVisibility(GONE);
                changeSourceView.setVisibility(VISIBLE);
                backView.setVisibility(VISIBLE);
            } else {
                loadingIcon.setVisibility(VISIBLE);
                if (!loadingAnimator.isRunning()) {
                    loadingAnimator.start();

                }
                speedText.setVisibility(VISIBLE);
                changeSourceView.setVisibility(GONE);
            }
        } else {
            // The self-reposting refresh loop is stopped here and while the view is detached.
            speedHandler.removeMessages(0);
            loadingIcon.setVisibility(GONE);
            loadingAnimator.cancel();
            speedText.setVisibility(GONE);
            changeSourceView.setVisibility(GONE);
        }
    }

    // shows the current download speed and schedules the next refresh
    public final void refreshSpeed() {
        // The text changes only when speedText exists, but the next tick is posted regardless, so
        // the loop keeps running until message 0 is removed.
        if (speedText != null) {
            speedText.setText(formatSpeed(playbackController.getTcpSpeed()));
        }
        speedHandler.sendEmptyMessageDelayed(0, 200);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop only if it was pending at detach; the first refresh comes 200 ms after
        // attach.
        if (speedLoopDetached) {
            speedLoopDetached = false;
            speedHandler.sendEmptyMessageDelayed(0, 200);
        }
    }

    /**
     * The loop holds this view through its handler, so a detach (the screen closing, or the
     * player moving to or from full screen) stops it until the next attach.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The pending check must come before removeMessages, or the flag would always read false
        // and the loop would never resume.
        speedLoopDetached = speedHandler.hasMessages(0);
        speedHandler.removeMessages(0);
    }

    public void setCurrentActivity(AppCompatActivity activity) {
        this.currentActivity = activity;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
