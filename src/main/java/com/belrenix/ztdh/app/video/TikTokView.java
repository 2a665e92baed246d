/*
 * An overlay for a video player that shows a cover image, a loading spinner, a play button and a
 * seek bar, plus a column of action buttons and text fields for the current item. The player
 * library first hands it a ControlWrapper through attach, then drives it through
 * onPlayStateChanged, setProgress and onVisibilityChanged. Taps and seek-bar drags go back to the
 * player through that wrapper. Business decisions such as the lock state, the preview limit and
 * the action clicks are delegated to an optional ShortVideoInterface. The managedExternally flag
 * turns off the view's own fading and hides the playback indicators after every state change.
 */
package com.belrenix.ztdh.app.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import xyz.doikki.videoplayer.controller.IControlComponent;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.controller.ControlWrapper;

import com.bumptech.glide.Glide;
import com.belrenix.ztdh.app.R;
import com.alvotix.expandabletextview.widget.ExpandableTextView;
import com.library.net.view.DYLoadingView;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import app.helper.VipTagUtils;

import logging.Logger2;

import shortvideo.ShortVideoInterface;

/**
 * 抖音风格的播放器
 */
public class TikTokView extends FrameLayout implements IControlComponent, SeekBar.OnSeekBarChangeListener {

    /**
     * Null until attach runs. The click listener checks for null, but the PLAYING and BUFFERING
     * states, onVisibilityChanged and the seek callbacks call it directly, so attach must come
     * before any of those.
     */
    public ControlWrapper playerControl;
    /**
     * Index of the item this view currently shows; the update methods drop any call whose where
     * argument differs from it.
     */
    public int currentPosition;
    /**
     * True from the start to the end of a user drag, so that setProgress does not move the thumb
     * while the finger is on it.
     */
    public boolean seeking;
    /**
     * When true, the view stays visible, never schedules its own hide, and hideAllControls hides
     * the play button, the seek bar and the spinner.
     */
    public boolean managedExternally;

    /**
     * Touch-down coordinates, compared against the release point in onTouchEvent.
     */
    public int downX;
    public int downY;
    public final int touchSlop;

    /**
     * Both fades last 300 ms; they are started alongside setVisibility calls and do not change
     * visibility themselves.
     */
    public Animation showAnimation;
    public Animation hideAnimation;

    public DYLoadingView loadingView;
    public final ImageView thumbView;//封面

    public final ImageView playButton;//播放暂停按钮
    public final SeekBar seekBar;//播放器进度条
    /**
     * Shown only while setVipMessage holds non-empty text.
     */
    public final TextView vipNoticeView;

    public View zanLayout;//赞
    public ImageView zanIcon;
    public TextView zanCountView;
    public View collectLayout;//收藏
    public ImageView collectIcon;
    public TextView collectCountView;
    public View forwardLayout;//转发
    public ImageView forwardIcon;
    public TextView forwardCountView;

    public TextView titleView;//标题
    public TextView fillingView;//备案
    public TextView totalNumView;//几集
    public TextView typeView;//标签
    public TextView type2View;
    public TextView type3View;

    public ExpandableTextView descView;//资源描述
    public TextView moreView;//更多

    //热点
    public View hotLayout;
    public TextView hotView;


    public View rowView;
    /**
     * Receives action clicks and supplies the lock state and the preview limit; every use checks
     * for null, so the view still works when none is set.
     */
    public ShortVideoInterface shortVideoInterface;

    public TikTokView(@NonNull Context context) {
        this(context, null);
    }

    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TikTokView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 加载布局
        LayoutInflater.from(getContext()).inflate(R.layout.video_layout_tiktok_controller, this, true);
        loadingView = findViewById(R.id.dy);
        thumbView = findViewById(R.id.iv_thumb);
        playButton = findViewById(R.id.play_btn);
        seekBar = findViewById(R.id.seekBar);
        vipNoticeView = findViewById(R.id.tv_vip_notice);
        seekBar.setOnSeekBarChangeListener(this);
        // A tap on the overlay toggles playback. The interface is asked first with the intended
        // state (true when currently paused), and returning true consumes the tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerControl!=null){
                    if(shortVideoInterface!=null&&shortVideoInterface.onPlayRequest(!playerControl.isPlaying())){
                        return;
                    }
                    playerControl.togglePlay();
                }
            }
        });
        // 初始化按钮
        zanLayout = findViewById(R.id.rlZan);
        zanIcon = findViewById(R.id.iv_zan);
        zanCountView = findViewById(R.id.tv_zan_count);
        collectLayout = findViewById(R.id.rlCollect);
        collectIcon = findViewById(R.id.iv_collect);
        collectCountView = findViewById(R.id.tv_collect_count);
        forwardLayout = findViewById(R.id.rlForward);
        forwardIcon = findViewById(R.id.iv_forward);
        forwardCountView = findViewById(R.id.tv_forward_count);

        // 初始化信息显示区
        titleView = findViewById(R.id.tv_title);
        fillingView = findViewById(R.id.beian);
        totalNumView = findViewById(R.id.totleNum);
        typeView = findViewById(R.id.type);
        type2View = findViewById(R.id.type2);
        type3View = findViewById(R.id.type3);

        descView = findViewById(R.id.tv_desc);
        moreView = findViewById(R.id.tv_more);

        hotLayout=findViewById(R.id.hotLl);
        hotView = findViewById(R.id.hotTv);


        rowView = findViewById(R.id.row);
        // 设置按钮点击事件
        zanLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onZanClick();
                }
            }
        });

        collectLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onCollectClick();
                }
            }
        });

        forwardLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onForwardClick();
                }
            }
        });
        hotLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onHotClick();
                }
            }
        });

        moreView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onMoreClick();
                }
            }
        });

        titleView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if(shortVideoInterface!=null){
                    shortVideoInterface.onTitleClick();
                }
            }
        });


        // 计算触摸误差范围
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // 初始化动画
        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(300);
        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setDuration(300);
        // Starts with the cover and spinner showing, so something is visible before the first
        // state callback arrives.
        thumbView.setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        loadingView.start();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Kept as a single field so that removeCallbacks cancels the same instance that
     * scheduleAutoHide posted.
     */
    public final Runnable hideRunnable = this::fadeOutControls;

    /**
     * Does nothing when managed externally or already hidden, so a stray posted run never replays
     * the fade-out.
     */
    private void fadeOutControls() {
        if (managedExternally) {
            return;
        }
        if (getVisibility() == VISIBLE) {
            setVisibility(INVISIBLE);
            startAnimation(hideAnimation);
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {
        // Every state change brings the overlay back with a fade-in and cancels any pending hide.
        if (getVisibility() != VISIBLE) {
            cancelAutoHide();
            setVisibility(VISIBLE);
            startAnimation(showAnimation);
        }
        cancelAutoHide();
        // The seek bar is shown again here; the hideAllControls call at the end hides it again if
        // the view is managed externally.
        seekBar.setVisibility(VISIBLE);


        new StringBuilder().append("aaaa playState:").append(playState);
        switch (playState) {
            case VideoView.STATE_IDLE:
                Logger2.log("STATE_IDLE " + hashCode());
                // Back to the initial look: cover and spinner visible, progress reset.
                thumbView.setVisibility(VISIBLE);
                loadingView.start();
                loadingView.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
                seekBar.setProgress(0);
                break;
            // Starts the wrapper's fade-out timer and, unless managed externally, this view's own
            // 4-second hide.
            case VideoView.STATE_PLAYING:
                Logger2.log("STATE_PLAYING " + hashCode());
                thumbView.setVisibility(GONE);
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                playButton.setVisibility(GONE);
                playerControl.startFadeOut();
                if (!managedExternally) {
                    scheduleAutoHide();
                }
                break;
            // No hide is scheduled here, so the overlay and its play button stay up while paused.
            case VideoView.STATE_PAUSED:
                Logger2.log("STATE_PAUSED " + hashCode());
                thumbView.setVisibility(GONE);
                loadingView.stop();
                loadingView.setVisibility(View.GONE);
                playButton.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PREPARED:
                Logger2.log("STATE_PREPARED " + hashCode());
                break;
            // Leaves the cover's visibility as it was and shows the play button so the user can
            // retry by tapping.
            case VideoView.STATE_ERROR:
                Logger2.log("STATE_ERROR " + hashCode());
                loadingView.stop();
                loadingView.setVisibility(GONE);
                playButton.setVisibility(VISIBLE);
                Toast.makeText(getContext(), "视频加载失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            // Stops the wrapper's fade-out so that the controls stay up while loading.
            case VideoView.STATE_BUFFERING:
                Logger2.log("STATE_BUFFERING " + hashCode());
                playerControl.stopFadeOut();
                loadingView.setVisibility(VISIBLE);
                loadingView.start();
                playButton.setVisibility(GONE);
                break;
            case VideoView.STATE_BUFFERED:
                // 缓冲结束
                playerControl.startFadeOut();
                loadingView.stop();
                loadingView.setVisibility(GONE);
                break;
            // The thumb is reset to 0 on completion.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // 播放完成
                loadingView.stop();
                loadingView.setVisibility(GONE);
                seekBar.setProgress(0);
                break;
            default:
                break;
        }

        // Runs after every state so that external management wins over whatever the switch just
        // showed.
        hideAllControls();

    }

    @Override
    public void onPlayerStateChanged(int screenMode) {

    }

    @Override
    public void onVisibilityChanged(boolean visible, Animation anim) {
        // The visible flag is ignored, so both show and hide requests leave this view visible. In
        // external mode there is no fade and no timer; otherwise it fades in if hidden and, while
        // playing, restarts the 4-second hide.
        if (managedExternally) {
            cancelAutoHide();
            setVisibility(VISIBLE);
            return;
        }
        if (getVisibility() != VISIBLE) {
            cancelAutoHide();
            setVisibility(VISIBLE);
            startAnimation(showAnimation);
        }
        if (playerControl.isPlaying()) {
            scheduleAutoHide();
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }


    @Override

    public void setProgress(int duration, int position) {
        // Skipped during a drag. The bar is enabled only when the duration is positive and the
        // item is not locked, and it is dimmed to 0.55 alpha while locked.
        if (seeking) return;
        if (seekBar != null) {
            boolean locked = shortVideoInterface != null && shortVideoInterface.isLocked();
            seekBar.setEnabled(duration > 0 && !locked);
            seekBar.setAlpha(locked ? 0.55f : 1f);
            if (duration > 0) {
                // Double arithmetic avoids integer division truncating to 0. Example: position
                // 30000 of a duration of 120000 with a max of 1000 gives 250.
                int pos = (int) (position * 1.0 / duration * seekBar.getMax());
                seekBar.setProgress(pos);
            }
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While locked, the bar is refreshed and seeking stays false, so the guard in
        // onStopTrackingTouch turns the drag into a no-op.
        if (shortVideoInterface != null && shortVideoInterface.isLocked()) {
            updateSeekBarEnabled();
            return;
        }
        seeking = true;
        playerControl.stopFadeOut();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (!seeking) return;
        long duration = playerControl.getDuration();
        // The multiplication is done in long before dividing, to keep precision. Example: duration
        // 120000, progress 500 of max 1000, gives 60000. The listener is registered only on the
        // field, so both seekBar references here are the same bar.
        long newPosition = (duration * seekBar.getProgress()) / this.seekBar.getMax();
        if (shortVideoInterface != null) {
            // Locked mid-drag keeps the current position. Otherwise the target is clamped to the
            // preview limit: with a limit of 30000, a target of 60000 seeks to 30000 and reports
            // onPreviewLimitReached.
            if (shortVideoInterface.isLocked()) {
                newPosition = playerControl.getCurrentPosition();
            } else {
                long maxPreviewPosition = shortVideoInterface.getMaxPreviewPosition();
                if (newPosition > maxPreviewPosition) {
                    newPosition = maxPreviewPosition;
                    shortVideoInterface.onPreviewLimitReached();
                }
            }
        }
        // With a duration of 0 or less, no seek happens. Otherwise the thumb is snapped to the
        // clamped position, so it never rests past the limit.
        if (duration > 0) {
            playerControl.seekTo((int) newPosition);
            this.seekBar.setProgress((int) (newPosition * 1.0 / duration * this.seekBar.getMax()));
        }
        // Cleared and the fade-out restarted on every path, so the next setProgress calls resume
        // normally.
        seeking = false;
        playerControl.startFadeOut();
    }


    @Override
    public void attach(ControlWrapper playerController) {
        this.playerControl = playerController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = (int) event.getX();
            downY = (int) event.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_UP) {
            int upX = (int) event.getX();
            int upY = (int) event.getY();
            // 抬起位置在误差范围内视为点击
            if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                performClick();
            }
        }
        return false;
    }

    public void setDes(String type) {

        // Empty or null text is replaced with a fixed placeholder.
        descView.B((TextUtils.isEmpty(type) ? "暂无简介" : type),false,null);

    }

    /**
     * The label goes through VipTagUtils.replaceTypeLabel, then is split on the ASCII comma or, if
     * there is none, the full-width comma. Up to three parts are shown and empty parts are
     * skipped. Example: "A,,C" shows A and C with type2View hidden. A string with both comma kinds
     * splits only on the ASCII one.
     */
    public void setClassyType(String type) {
        String processedType = VipTagUtils.replaceTypeLabel(type);
        // Hidden first so that labels from a previously shown item do not linger.
        type2View.setVisibility(GONE);
        type3View.setVisibility(GONE);
        if(TextUtils.isEmpty(processedType)){
            typeView.setVisibility(GONE);

        }else {
            typeView.setVisibility(VISIBLE);
            if(processedType.contains(",")){
                String[] split = processedType.split(",");
                typeView.setText(split[0]);
                if(split.length>1&&!TextUtils.isEmpty(split[1])){
                    type2View.setVisibility(VISIBLE);
                    type2View.setText(split[1]);
                }
                if(split.length>2&&!TextUtils.isEmpty(split[2])){
                    type3View.setVisibility(VISIBLE);
                    type3View.setText(split[2]);
                }
            } else if (processedType.contains("，")) {
                String[] split = processedType.split("，");
                typeView.setText(split[0]);
                if(split.length>1&&!TextUtils.isEmpty(split[1])){
                    type2View.setVisibility(VISIBLE);
                    type2View.setText(split[1]);
                }
                if(split.length>2&&!TextUtils.isEmpty(split[2])){
                    type3View.setVisibility(VISIBLE);
                    type3View.setText(split[2]);
                }

            }else {
                typeView.setText(processedType);
            }

        }
    }

    public void setFilling(String name) {
        // Null or empty input becomes "", clearing the previous item's text; the next three
        // setters do the same.
        fillingView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setName(String name) {
        titleView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setTotalNum(String name) {
        totalNumView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setTvMore(String name) {
        moreView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setVipMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            vipNoticeView.setVisibility(View.GONE);

        } else {
            vipNoticeView.setText(message);
            vipNoticeView.setVisibility(View.VISIBLE);
        }


    }

    public void setCurrentPosition(int currentPositions) {
        currentPosition = currentPositions;
    }

    /**
     * Ignored unless where matches currentPosition, so late results for another item cannot
     * overwrite this one. The icon reflects the liked state and the count goes through
     * VideoEntryHelper.formatCount.
     */
    public void updateZanState(boolean isZan, int count,int where) {
        if(currentPosition!=where){
            return;
        }
        if (isZan) {
            zanIcon.setImageResource(R.drawable.icon_home_zan);
        } else {
            zanIcon.setImageResource(R.drawable.icon_home_zan_default);
        }
        zanCountView.setText(VideoEntryHelper.formatCount(count));
    }

    /**
     * Same position guard and formatting as updateZanState.
     */
    public void updateCollectState(boolean isCollect, int count,int where) {
        if(currentPosition!=where){
            return;
        }
        collectCountView.setText(VideoEntryHelper.formatCount(count));
        if (isCollect) {
            collectIcon.setImageResource(R.drawable.icon_video_collected);
        } else {
            collectIcon.setImageResource(R.drawable.icon_video_uncollect);
        }
    }

    /**
     * The lock state comes from the interface, so the bar's enabled state is recomputed as soon as
     * it is set.
     */
    public void setShortVideoViewInterface(ShortVideoInterface viewInterface) {
        this.shortVideoInterface = viewInterface;
        updateSeekBarEnabled();
    }

    /**
     * Same position guard as the other count updates.
     */
    public void updateForwardCount(int count, int where) {
        if(currentPosition!=where){
            return;
        }
        forwardCountView.setText(VideoEntryHelper.formatCount(count));
    }

    /**
     * A no-op unless managed externally. The cover image is not touched.
     */
    public final void hideAllControls() {
        if (!managedExternally) {
            return;
        }
        playButton.setVisibility(GONE);
        seekBar.setVisibility(GONE);
        loadingView.stop();
        loadingView.setVisibility(GONE);
    }

    public void updateSeekBarEnabled() {
        boolean locked = shortVideoInterface != null && shortVideoInterface.isLocked();
        // Disabled while locked, before attach, or while the duration is not positive.
        seekBar.setEnabled(!locked && playerControl != null && playerControl.getDuration() > 0);
        seekBar.setAlpha(locked ? 0.55f : 1f);
    }

    /**
     * Turning it on keeps the overlay visible with no pending hide. Turning it off restores
     * nothing; the seek bar comes back on the next onPlayStateChanged.
     */
    public void setPlaybackIndicatorsManagedExternally(boolean isManaged) {
        managedExternally = isManaged;
        if (isManaged) {
            cancelAutoHide();
            setVisibility(VISIBLE);
        }
        hideAllControls();
    }


    public void cancelAutoHide() {
        removeCallbacks(hideRunnable);
    }

    /**
     * Cancelling first ensures only one hide is pending; it fires after 4000 ms.
     */
    public void scheduleAutoHide() {
        cancelAutoHide();
        postDelayed(hideRunnable, 4000);
    }

    public void setHotVisible(boolean hotVisible) {
        hotLayout.setVisibility(hotVisible?VISIBLE:GONE);
    }

    /**
     * A true flag gives bottom margins of 6, 8 and 20 dp for the three action rows; false gives
     * 18, 20 and 90 dp.
     */
    public void setCompactActionColumn(boolean fullVerticalVideo) {
        setViewBottomMargin(R.id.rlZan, fullVerticalVideo ? 6 : 18);
        setViewBottomMargin(R.id.rlCollect, fullVerticalVideo ? 8 : 20);
        setViewBottomMargin(R.id.rlForward, fullVerticalVideo ? 20 : 90);
    }

    /**
     * Skips views that are missing or lack margin params. The dp value is rounded to pixels: 18 dp
     * at a density of 2.75 gives 49.5 + 0.5, which is 50 px.
     */
    public final void setViewBottomMargin(int viewId, int dp) {
        View target = findViewById(viewId);
        if (target == null || !(target.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) target.getLayoutParams();
        int bottom = (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
        params.bottomMargin = bottom;
        target.setLayoutParams(params);
    }

    /**
     * An empty URL leaves the current cover as it is. Glide uses the same default drawable for
     * both the placeholder and the error image, and center-crops the result.
     */
    public void setThumb(String thumbUrl) {
        if (TextUtils.isEmpty(thumbUrl)) {
            return;
        }
        thumbView.setVisibility(VISIBLE);
        Glide.with(getContext()).load(thumbUrl).placeholder(R.drawable.drama_cover_default).
                error(R.drawable.drama_cover_default).centerCrop().into(thumbView);
    }

    /**
     * Shows or hides the cover directly, independent of the playback state.
     */
    public void setThumbVisible(boolean b) {
        if(null!=thumbView){
            thumbView.setVisibility(b?VISIBLE:GONE);
        }

    }
}
