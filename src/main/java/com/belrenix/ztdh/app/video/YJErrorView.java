/*
 * Error overlay for the doikki video player. It is hidden from construction, comes to the front
 * when the player reports STATE_ERROR, and hides again on STATE_IDLE. Its retry button hides it
 * and asks the attached ControlWrapper to replay, and its back button forwards to the hosting
 * activity's onBackPressed. Touches stay with the overlay until a move passes the touch slop, so
 * it takes taps but lets the parent scroll.
 */
package com.belrenix.ztdh.app.video;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.ControlWrapper;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.controller.IControlComponent;

import com.belrenix.ztdh.app.R;

import app.helper.OnSingleClickListener;

import utils.ActivityUtils;

public class YJErrorView extends LinearLayout implements IControlComponent {

  /**
   * Set by attach and read by the retry button, so attach must run before a retry tap.
   */
  public ControlWrapper playbackController;
  public float           downX;
  public float           downY;

  public YJErrorView(Context context) {
    this(context, null);
  }

  public YJErrorView(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public YJErrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setVisibility(GONE);
    LayoutInflater.from(getContext()).inflate(R.layout.video_layout_error_view, this, true);
    findViewById(xyz.doikki.videocontroller.R.id.status_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setVisibility(GONE);
        // replay(false) is requested only after the overlay hides itself, so a fresh error can
        // show it again.
        controllerOf(YJErrorView.this).replay(false);
      }
    });
    findViewById(R.id.back).setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        Activity activity = ActivityUtils.findActivity(getContext());
        if (activity != null) {
          activity.onBackPressed();
        }
      }
    });
    // Being clickable makes the overlay consume touches instead of letting them reach the views
    // below it.
    setClickable(true);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downX = ev.getX();
        downY = ev.getY();
        // On touch down the parent is told not to intercept, so a tap stays with this view.
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
      case MotionEvent.ACTION_MOVE:
        float moveX = Math.abs(ev.getX() - downX);
        float moveY = Math.abs(ev.getY() - downY);
        // Once the finger moves beyond the touch slop on either axis, for example 10 px against a
        // slop of 8 px, interception is allowed again so the parent can take over the gesture.
        if (moveX > ViewConfiguration.get(getContext()).getScaledTouchSlop() ||
            moveY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
          getParent().requestDisallowInterceptTouchEvent(false);
        }
        break;
      default:
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void attach(ControlWrapper controlWrapper) {
    this.playbackController = controlWrapper;
  }

  /**
   * Static accessor that the retry listener uses to reach the controller of the enclosing view.
   */
  public static ControlWrapper controllerOf(YJErrorView view) {
    return view.playbackController;
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void onVisibilityChanged(boolean isVisible, Animation anim) {

  }


  @Override
  public void setProgress(int duration, int position) {

  }

  @Override
  public void onPlayStateChanged(int playState) {
    // Only the error and idle states change visibility; every other state leaves the overlay as it
    // is.
    if (playState == VideoView.STATE_ERROR) {
      bringToFront();
      setVisibility(VISIBLE);
    } else if (playState == VideoView.STATE_IDLE) {
      setVisibility(GONE);
    }
  }

  @Override
  public void onLockStateChanged(boolean isLocked) {

  }

  @Override
  public void onPlayerStateChanged(int screenMode) {

  }
}
