/*
 * Turns touches on a video view into episode navigation and play/pause toggling. Every touch first
 * calls show() on the inherited control wrapper, then goes to a gesture detector that each
 * constructor builds. Flings that pass a distance, direction and speed check go to an optional
 * episode swipe listener. Single taps toggle playback unless an optional interceptor consumes the
 * toggle. Both callbacks are public fields read at gesture time, so they can be swapped at any
 * moment; while the listener is null flings are ignored, and while the interceptor is null taps
 * toggle directly.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.BaseVideoController;

public class TikTokController extends BaseVideoController {
    /**
     * Built once per constructor, so every instance has its own detector whose listener reads this
     * instance's callback fields.
     */
    public final GestureDetector gestureDetector;
    public EpisodeSwipeListener episodeSwipeListener;
    public PlaybackToggleInterceptor playbackToggleInterceptor;

    public TikTokController(@NonNull Context context) {
        super(context);
        gestureDetector = createGestureDetector(context);
    }

    public TikTokController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = createGestureDetector(context);
    }

    public TikTokController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = createGestureDetector(context);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public boolean showNetWarning() {
        return false;
    }

    /**
     * Receives true for the next episode and false for the previous; its return value becomes the
     * fling's handled result.
     */
    public interface EpisodeSwipeListener {
        boolean onEpisodeSwipe(boolean next);
    }

    /**
     * Receives the state playback would move to; returning true means the tap is handled and the
     * player is not toggled.
     */
    public interface PlaybackToggleInterceptor {
        boolean onPlaybackToggle(boolean toPlaying);
    }

    public final GestureDetector createGestureDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event lets the rest of the gesture reach the detector, without
                // which flings and taps would never be reported.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (episodeSwipeListener == null || e1 == null || e2 == null) {
                    return false;
                }
                float dy = e1.getY() - e2.getY();
                float dx = e1.getX() - e2.getX();
                // Only a long, mostly vertical and fast enough fling counts as an episode swipe
                if (Math.abs(dy) < 120F || Math.abs(dy) < Math.abs(dx) * 1.2F || Math.abs(velocityY) < 300F) {
                    return false;
                }
                // Swiping up (finger moved upwards) means the next episode
                return episodeSwipeListener.onEpisodeSwipe(dy > 0);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mControlWrapper == null) {
                    return false;
                }
                mControlWrapper.show();
                // Read before any toggle, so the interceptor sees the target state, not the
                // current one.
                boolean toPlaying = !mControlWrapper.isPlaying();
                if (playbackToggleInterceptor != null && playbackToggleInterceptor.onPlaybackToggle(toPlaying)) {
                    return true;
                }
                mControlWrapper.togglePlay();
                // The tap counts as handled whether or not playback actually changed.
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mControlWrapper != null) {
            mControlWrapper.show();
        }
        // The base class sees the event only when the detector does not report it handled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    public void setEpisodeSwipeListener(EpisodeSwipeListener episodeSwipeListener) {
        this.episodeSwipeListener = episodeSwipeListener;
    }

    public void setPlaybackToggleInterceptor(PlaybackToggleInterceptor playbackToggleInterceptor) {
        this.playbackToggleInterceptor = playbackToggleInterceptor;
    }
}
