/*
 * Bottom control bar of the on-demand player. It inflates two bars, one for the inline player and
 * one for full screen, plus a thin progress bar that can stay visible while the controls are
 * hidden. The player framework drives it through the IControlComponent callbacks once attach() has
 * stored the ControlWrapper, which the callbacks and click handlers then use. Play-state and
 * player-state callbacks decide which bar is shown. setProgress() pushes position and buffer state
 * into both seek bars and the thin bar, and a seek-bar drag holds those updates back through the
 * dragging flag until the seek is issued.
 */
package com.belrenix.ztdh.app.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.controller.IControlComponent;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;

import app.helper.OnSingleClickListener;

import utils.ActivityUtils;

/**
 * 点播底部控制栏
 */
public class YJVodControlView extends FrameLayout
        implements IControlComponent,
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    /**
     * Null until attach() runs; the state callbacks, drag handlers and button handlers below all
     * dereference it.
     */
    public ControlWrapper controlWrapper;

    public final ImageView fullScreenButton;
    public final LinearLayout bottomContainer;
    public final SeekBar seekBar;
    public final TextView totalTimeView;
    public final TextView currTimeView;
    public final ImageView playButton;
    public final ProgressBar bottomProgressBar;

    public final TextView totalTimeFullView;
    public final TextView currTimeFullView;
    public final LinearLayout bottomContainerFull;
    public final SeekBar seekBarFull;
    public final ImageView playButtonFull;
    public final ImageView playNextButtonFull;
    public final TextView speedSettingView;
    public final TextView skipStartEndView;
    public final TextView selectIdView;

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; setProgress() returns early
     * meanwhile, so a progress tick cannot pull the thumb back under the finger.
     */
    public boolean dragging;
    /** 是否一直显示底部进度条 */
    public boolean showBottomProgress = false;

    /**
     * Receives each progress tick that passes the dragging check in setProgress(), with the same
     * duration and position values.
     */
    public interface ProgressChangeListener {
        void onProgress(int duration, int position);
    }

    public ProgressChangeListener progressChangeListener;

    public YJVodControlView(@NonNull Context context) {
        this(context, null);
    }

    public YJVodControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YJVodControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts hidden; onPlayStateChanged makes it visible once playback reaches STATE_PLAYING.
        setVisibility(GONE);
        // The layout is inflated into this view, so the findViewById calls below resolve ids from
        // it. A subclass that overrides getLayoutId() must still provide every id looked up here,
        // because listeners are set on the results without null checks.
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        fullScreenButton = findViewById(R.id.fullscreen);
        fullScreenButton.setOnClickListener(this);
        bottomContainer = findViewById(R.id.bottom_container);
        seekBar = findViewById(R.id.seekBar);
        // Both seek bars share this view as their listener, so the drag handlers below run for
        // either bar.
        seekBar.setOnSeekBarChangeListener(this);
        totalTimeView = findViewById(R.id.total_time);
        currTimeView = findViewById(R.id.curr_time);
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
        bottomProgressBar = findViewById(R.id.bottom_progress);

        totalTimeFullView = findViewById(R.id.total_time_full);
        currTimeFullView = findViewById(R.id.curr_time_full);
        bottomContainerFull = findViewById(R.id.bottom_container_full);
        seekBarFull = findViewById(R.id.seekBar_full);
        seekBarFull.setOnSeekBarChangeListener(this);
        playButtonFull = findViewById(R.id.iv_play_full);
        playButtonFull.setOnClickListener(this);
        playNextButtonFull = findViewById(R.id.iv_play_next_full);
        speedSettingView = findViewById(R.id.speedSetting);

        // The next five handlers act only when the host activity is a VideoDetailActivity. They
        // need attach() to have run before any click.
        playNextButtonFull.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity != null && activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).playNextEpisode(controlWrapper.isFullScreen());
                }
            }
        });
        skipStartEndView = findViewById(R.id.skip_start_end);
        skipStartEndView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity != null && activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).showMoviePopup(controlWrapper.isFullScreen());
                }
            }
        });
        speedSettingView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity != null && activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).showMoviePopup(controlWrapper.isFullScreen());
                }
            }
        });
        // The cast button opens the device list of the detail screen.
        findViewById(R.id.tp_screen).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).showTpPopup(controlWrapper.isFullScreen());
                }
            }
        });
        selectIdView = findViewById(R.id.select_id);
        selectIdView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Activity activity = ActivityUtils.getActivity(getContext());
                if (activity != null && activity instanceof VideoDetailActivity) {
                    ((VideoDetailActivity) activity).showSourceFullPopup(controlWrapper.isFullScreen());
                }
            }
        });
    }

    /**
     * Called from the constructor, before any subclass fields are initialised.
     */
    public int getLayoutId() {
        return R.layout.video_layout_vod_control_view;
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
        // Only the bar for the current mode (full screen or inline) is shown or hidden; the other
        // bar keeps its visibility. The same anim is started in both directions, so the caller
        // supplies the enter or exit animation. With showBottomProgress set, the thin bar swaps
        // with the control bar: it is hidden when the bar appears and fades in over 300 ms when
        // the bar goes away.
        if (controlWrapper.isFullScreen()) {
            if (isVisible) {
                // 底部控制阑显示
                bottomContainerFull.setVisibility(VISIBLE);
                if (anim != null) {
                    bottomContainerFull.startAnimation(anim);
                }
                if (showBottomProgress) {
                    // 如果一直显示进度条，则隐藏
                    bottomProgressBar.setVisibility(GONE);
                }
            } else {
                // 底部控制阑隐藏
                bottomContainerFull.setVisibility(GONE);
                if (anim != null) {
                    bottomContainerFull.startAnimation(anim);
                }
                if (showBottomProgress) {
                    // 如果一直显示进度条，则显示
                    bottomProgressBar.setVisibility(VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(300);
                    bottomProgressBar.startAnimation(alphaAnimation);
                }
            }
        } else {
            // 非全屏
            if (isVisible) {
                // 底部控制阑显示
                bottomContainer.setVisibility(VISIBLE);
                if (anim != null) {
                    bottomContainer.startAnimation(anim);
                }
                if (showBottomProgress) {
                    // 如果一直显示进度条，则隐藏
                    bottomProgressBar.setVisibility(GONE);
                }
            } else {
                // 底部控制阑隐藏
                bottomContainer.setVisibility(GONE);
                if (anim != null) {
                    bottomContainer.startAnimation(anim);
                }
                if (showBottomProgress) {
                    // 如果一直显示进度条，则显示
                    bottomProgressBar.setVisibility(VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                    alphaAnimation.setDuration(300);
                    bottomProgressBar.startAnimation(alphaAnimation);
                }
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // playState 为播放器的播放状态值
        switch (playState) {
            // These states hide the whole component and leave the progress values untouched.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_START_ABORT:
                // 隐藏自己
                setVisibility(GONE);
                break;
            // Idle and completed also zero the progress and buffer of all three bars, so the next
            // video starts from an empty bar.
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // 隐藏自己，重置进度
                setVisibility(GONE);
                bottomProgressBar.setProgress(0);
                bottomProgressBar.setSecondaryProgress(0);
                seekBar.setProgress(0);
                seekBar.setSecondaryProgress(0);
                seekBarFull.setProgress(0);
                seekBarFull.setSecondaryProgress(0);
                break;
            case VideoView.STATE_PLAYING:
                // 正在播放，更新播放按钮
                playButton.setSelected(true);
                playButtonFull.setSelected(true);
                // Picks the bar for the current mode. With showBottomProgress set, the control bar
                // and the thin bar are mutually exclusive, depending on whether the controls are
                // currently showing. Without it, the control bar is set to hidden here.
                if (controlWrapper.isFullScreen()){
                    if (showBottomProgress) {
                        if (controlWrapper.isShowing()) {
                            bottomProgressBar.setVisibility(GONE);
                            bottomContainerFull.setVisibility(VISIBLE);
                        } else {
                            bottomContainerFull.setVisibility(GONE);
                            bottomProgressBar.setVisibility(VISIBLE);
                        }
                    } else {
                        bottomContainerFull.setVisibility(GONE);
                    }

                }else {
                    if (showBottomProgress) {
                        if (controlWrapper.isShowing()) {
                            bottomProgressBar.setVisibility(GONE);
                            bottomContainer.setVisibility(VISIBLE);
                        } else {
                            bottomContainer.setVisibility(GONE);
                            bottomProgressBar.setVisibility(VISIBLE);
                        }
                    } else {
                        bottomContainer.setVisibility(GONE);
                    }
                }
                // Visibility is restored before show() so that the control bar can actually
                // appear. Progress updates (and the listener's head/tail skip) run from here on.
                setVisibility(VISIBLE);
                controlWrapper.show();
                controlWrapper.startProgress();
                break;
            case VideoView.STATE_PAUSED:
                // 暂停播放，更新播放按钮
                playButton.setSelected(false);
                playButtonFull.setSelected(false);
                break;
            // Buffering hides the controls and buffered shows them again. In both cases the play
            // buttons follow the actual playing flag rather than a fixed value.
            case VideoView.STATE_BUFFERING:
                playButton.setSelected(controlWrapper.isPlaying());
                playButtonFull.setSelected(controlWrapper.isPlaying());
                controlWrapper.hide();
                break;
            case VideoView.STATE_BUFFERED:
                playButton.setSelected(controlWrapper.isPlaying());
                playButtonFull.setSelected(controlWrapper.isPlaying());
                controlWrapper.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // A mode switch toggles the two bars. In full screen while locked, both bars keep their
        // current visibility, so a locked screen does not reveal the controls.
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                // 非全屏，取消全屏按钮选中，隐藏全屏布局，按需显示非全屏布局
                fullScreenButton.setSelected(false);
                bottomContainerFull.setVisibility(GONE);
                bottomContainer.setVisibility(controlWrapper.isShowing() ?
                        VISIBLE : GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                // 全屏，选中全屏按钮，按需显示全屏布局，隐藏非全屏布局
                fullScreenButton.setSelected(true);
                if (!controlWrapper.isLocked()) {
                    // 没有锁定
                    bottomContainerFull.setVisibility(controlWrapper.isShowing() ?
                            VISIBLE : GONE);
                    bottomContainer.setVisibility(GONE);
                }
                break;
        }

        // 适配刘海屏
        Activity activity = ActivityUtils.getActivity(getContext());
        // Padding is applied only on devices with a display cutout. In both modes, landscape pads
        // the left edge by the cutout height and reverse landscape pads the right edge; for
        // example, an 80 px cutout in landscape gives a left padding of 80. Portrait clears the
        // padding, and any other requested orientation leaves it unchanged.
        if (activity != null && controlWrapper.hasCutout()) {

            int orientation = activity.getRequestedOrientation();
            int cutoutHeight = controlWrapper.getCutoutHeight();
            if (controlWrapper.isFullScreen()) {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    bottomContainerFull.setPadding(0, 0, 0, 0);
                    bottomProgressBar.setPadding(0, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    bottomContainerFull.setPadding(cutoutHeight, 0, 0, 0);
                    bottomProgressBar.setPadding(cutoutHeight, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    bottomContainerFull.setPadding(0, 0, cutoutHeight, 0);
                    bottomProgressBar.setPadding(0, 0, cutoutHeight, 0);
                }
            } else {
                if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    bottomContainer.setPadding(0, 0, 0, 0);
                    bottomProgressBar.setPadding(0, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    bottomContainer.setPadding(cutoutHeight, 0, 0, 0);
                    bottomProgressBar.setPadding(cutoutHeight, 0, 0, 0);
                } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    bottomContainer.setPadding(0, 0, cutoutHeight, 0);
                    bottomProgressBar.setPadding(0, 0, cutoutHeight, 0);
                }
            }
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and unlocking shows it, both without animation. Reusing the
        // visibility logic means the thin progress bar swaps too.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void setProgress(int duration, int position) {
        // During a drag nothing is updated, including the time labels and the listener.
        if (dragging) {
            return;
        }

        if (seekBar != null) {
            // Position is scaled to the bar's range. With a max of 1000, position 30000 of
            // duration 120000 gives 0.25 * 1000 = 250. A duration of 0 or less disables seeking
            // and keeps the previous progress.
            if (duration > 0) {
                seekBar.setEnabled(true);
                int pos = (int) (position * 1.0 / duration
                        * seekBar.getMax());
                seekBar.setProgress(pos);
                // The thin bar gets the same value here, and the full-screen block below sets it
                // again, so it ends up with the seekBarFull value.
                bottomProgressBar.setProgress(pos);
            } else {
                seekBar.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            // Buffering of 95% or more fills the buffer track to the bar's max. Below that the
            // percentage is multiplied by ten, so 42% gives a secondary progress of 420.
            if (percent >= 95) {
                seekBar.setSecondaryProgress(seekBar.getMax());
                bottomProgressBar.setSecondaryProgress(bottomProgressBar.getMax());
            } else {
                seekBar.setSecondaryProgress(percent * 10);
                bottomProgressBar.setSecondaryProgress(percent * 10);
            }
        }
        if (seekBarFull != null) {
            if (duration > 0) {
                seekBarFull.setEnabled(true);
                int pos = (int) (position * 1.0 / duration
                        * seekBarFull.getMax());
                seekBarFull.setProgress(pos);
                bottomProgressBar.setProgress(pos);
            } else {
                seekBarFull.setEnabled(false);
            }
            int percent = controlWrapper.getBufferedPercentage();
            if (percent >= 95) {
                seekBarFull.setSecondaryProgress(seekBarFull.getMax());
                bottomProgressBar.setSecondaryProgress(bottomProgressBar.getMax());
            } else {
                seekBarFull.setSecondaryProgress(percent * 10);
                bottomProgressBar.setSecondaryProgress(percent * 10);
            }
        }
        if (totalTimeView != null)
            totalTimeView.setText(ActivityUtils.formatTime(duration));
        if (currTimeView != null)
            currTimeView.setText(ActivityUtils.formatTime(position));
        if (totalTimeFullView != null)
            totalTimeFullView.setText(ActivityUtils.formatTime(duration));
        if (currTimeFullView != null)
            currTimeFullView.setText(ActivityUtils.formatTime(position));

        // Runs on every tick that is not during a drag, after all views have been updated.
        if (progressChangeListener != null) {
            progressChangeListener.onProgress(duration, position);
        }
    }

    public final void toggleFullScreen() {
        // Resolves the hosting Activity from this view's context and hands it to the wrapper's
        // full-screen toggle.
        Activity activity = ActivityUtils.getActivity(getContext());
        controlWrapper.toggleFullScreen(activity);
    }

    @Override
    public void onClick(View v) {
        // Only the full-screen button and the two play buttons use this listener; the other
        // buttons have their own handlers.
        int id = v.getId();
        if (id == R.id.fullscreen) {
            toggleFullScreen();
        } else if (id == R.id.iv_play || id == R.id.iv_play_full) {
            controlWrapper.togglePlay();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates made by setProgress() are ignored; only a user drag previews the target time.
        if (!fromUser) {
            return;
        }

        // The target time is duration times progress divided by the inline bar's max. For example,
        // duration 120000, progress 250 and max 1000 give 30000. The result is written to the
        // inline current-time label.
        long newPosition = (controlWrapper.getDuration() * progress) / this.seekBar.getMax();
        if (currTimeView != null)
            currTimeView.setText(ActivityUtils.formatTime((int) newPosition));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Hides the controls and stops progress ticks. Setting dragging also makes setProgress()
        // return early for the duration of the drag.
        dragging = true;
        controlWrapper.hide();
        controlWrapper.stopProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Computes the target the same way as onProgressChanged, using the released bar's progress
        // and the inline bar's max. It seeks first, then clears dragging and restarts the controls
        // and progress ticks that onStartTrackingTouch stopped.
        long newPosition = (controlWrapper.getDuration() * seekBar.getProgress()) / this.seekBar.getMax();
        controlWrapper.seekTo((int) newPosition);
        dragging = false;
        controlWrapper.show();
        controlWrapper.startProgress();
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops the callbacks.
     */
    public void setProgressChangeListener(ProgressChangeListener progressChangeListener) {
        this.progressChangeListener = progressChangeListener;
    }
}
