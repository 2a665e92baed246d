/*
 * Plays a provider's short-drama series in a full-screen activity whose whole view tree is built
 * in code, with vertical flings, a seek bar and an episode picker for moving between episodes. The
 * launcher packs a VideoBack into intent extras, and onCreate reads them, builds the layout, sets
 * up a VIP trial gate for VIP titles, then either plays the passed episode list or plays the
 * passed URL while fetching the list over the network. Player state changes drive the spinner,
 * cover, play icon, a 250 ms progress loop, a single history report per episode and an automatic
 * advance after completion. A URL requested while the activity is not resumed is parked in
 * pendingUrl and started from onResume. Praise, collect, share and history calls go through
 * AppRepository, running on the io scheduler and delivering results on the main thread.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.DramaVipGate;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.belrenix.ztdh.app.video.TikTokController;
import com.belrenix.ztdh.app.video.TikTokView;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CountBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.ProviderVodHistoryRequestBean;
import com.library.net.bean.ProviderVodInteractionRequestBean;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VideoBack;

import app.callback.IndexCallback;

import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import app.helper.VipHintUtils;
import app.helper.VipTagUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import shortvideo.ShortVideoInterface;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

import render.TikTokRenderViewFactory;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Implements ShortVideoInterface so the TikTokView overlay can forward play, praise, collect,
 * share and episode-list clicks to this activity.
 */
public class ProviderVodPlaybackActivity extends AppCompatActivity implements ShortVideoInterface {
    /**
     * Main-thread handler for all delayed UI work: the progress loop, auto-next, the end of the
     * swipe animation and overlay reordering. releasePlayer clears every callback on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public VideoView videoView;
    public TikTokView tikTokView;
    public FrameLayout container;
    public LinearLayout controlBar;
    public SeekBar seekBar;
    public TextView currentTimeView;
    public TextView durationView;
    public TextView titleView;
    public TextView fullscreenButton;
    public FrameLayout topBar;
    public ImageView coverView;
    public ImageView playIcon;
    public ProgressBar loadingView;
    public GestureDetector gestureDetector;
    public DramaVipGate vipGate;
    public String title;
    public String url;
    /**
     * Last URL handed to the player, kept so togglePlayback can reload it after an error.
     */
    public String currentUrl;
    public String classify;
    public String description;
    public String cover;
    public String providerBookId;
    /**
     * URL parked by playUrl while the activity is not resumed; a later call overwrites an earlier
     * one.
     */
    public String pendingUrl;
    /**
     * Requested start episode, clamped once the list is known; playEpisodeAt keeps it equal to
     * playingIndex.
     */
    public int episodeIndex;
    /**
     * Index of the episode actually playing, used for swipes, the picker selection and history.
     */
    public int playingIndex;
    public int totalEpisodes;
    /**
     * Down time and position of the current touch, compared on ACTION_UP to detect a short tap.
     */
    public long touchDownTime;
    public long lastTapTime;
    /**
     * Last positive duration from the player, used when the player briefly reports 0 (for example
     * right after setUrl).
     */
    public long lastKnownDuration;
    public float touchDownX;
    public float touchDownY;
    public boolean isVip;
    public boolean seeking;
    /**
     * True from the start of a swipe animation until 200 ms after the new episode slides in;
     * blocks further switches and auto-next.
     */
    public boolean switchingEpisode;
    /**
     * When true, setLoadingVisible keeps the cover image hidden; playUrl clears it so each new
     * episode shows the cover until frames arrive.
     */
    public boolean coverHidden;
    /**
     * Set once by releasePlayer; afterwards playEpisodeAt ignores requests.
     */
    public boolean released;
    public boolean resumed;
    public boolean hasPendingUrl;
    /**
     * Set after the first setUrl/start. playUrl only releases an earlier player when this is true,
     * and togglePlayback ignores taps until then.
     */
    public boolean playerStarted;
    public boolean fullscreen;
    public boolean isPraised;
    public boolean isCollected;
    /**
     * Reset by playEpisodeAt so each episode is reported once, on its first PLAYING state.
     */
    public boolean historyReported;
    /**
     * Guards against overlapping detail requests; a second loadEpisodes call while one is in
     * flight only records its openPanel wish.
     */
    public boolean loadingEpisodes;
    /**
     * Set when the user asked for the picker before the list was loaded, so the picker opens (or a
     * failure toast shows) when the response arrives.
     */
    public boolean pendingEpisodesReload;
    public int praiseCount;
    public int collectCount;
    /**
     * Raw list of VideoBack.ProviderEpisodeBack items, cast at each use.
     */
    public ArrayList episodes;

    /**
     * History reporting is fire-and-forget; a failed request does not affect playback or the UI.
     */
    public static void onHistoryError(Throwable throwable) {
    }

    public static void onHistoryReported(BaseResponse response) {
        if (response != null) {
            response.getCode();
        }
    }

    /**
     * A failed praise-state fetch leaves the current counts and icons as they were.
     */
    public static void onPraiseError(Throwable throwable) {
    }
    /**
     * Refreshes the seek bar and time labels, then reposts itself every 250 ms while the player is
     * in the playing or buffered state and reports isPlaying. Once playback stops, the loop ends
     * until onPlayerStateChanged or the end of a seek posts it again.
     */
    public final Runnable progressUpdater = new Runnable() { @Override public void run() {
        if (videoView == null || seekBar == null) return;
        updateProgress();
        int state = videoView.getCurrentPlayState();
        if ((state == VideoView.STATE_PLAYING || state == VideoView.STATE_BUFFERED)
                && videoView.isPlaying()) {
            handler.postDelayed(this, 250);
        }
    }};
    public final Runnable autoNextRunnable = this::playNextIfFinished;

    /**
     * Re-checks for the completed state when the runnable fires, because a tap (replay) or a
     * manual switch during the 800 ms delay changes the state and must win.
     */
    private void playNextIfFinished() {
        if (isFinishing() || switchingEpisode || videoView == null) return;
        if (videoView.getCurrentPlayState() != VideoView.STATE_PLAYBACK_COMPLETED) return;
        switchEpisode(true);
    }

    public static void start(Context context, VideoBack back) {
        context.startActivity(buildIntent(context, back, ProviderVodPlaybackActivity.class));
    }

    /**
     * Alias of start, kept for callers that use this name.
     */
    public static void launch(Context context, VideoBack back) {
        start(context, back);
    }

    /**
     * The extras this player and its twin RedfruitPlaybackActivity read.
     */
    static Intent buildIntent(Context context, VideoBack back, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.putExtra("title", back.name);
        intent.putExtra("vip", VipTagUtils.isVipVideo(back));
        intent.putExtra("url", back.url);
        // A negative index from the VideoBack becomes 0, so -1 starts at the first episode.
        intent.putExtra("episodeIndex", Math.max(0, back.episodeIndex));
        intent.putExtra("providerBookId", back.providerBookId);
        intent.putExtra("cover", back.cover);
        intent.putExtra("classify", back.classify);
        intent.putExtra("description", back.desc);
        intent.putExtra("totalEpisode", back.totalEpisode);
        List providerEpisodes = back.providerEpisodes;
        // Always stores a fresh ArrayList, never null, so onCreate's instanceof ArrayList check
        // succeeds; a missing list arrives as an empty one.
        intent.putExtra("episodes", new ArrayList(providerEpisodes == null ? new ArrayList() : providerEpisodes));
        return intent;
    }

    /**
     * In fullscreen, back only leaves fullscreen; otherwise it releases the player and finishes.
     */
    @Override public void onBackPressed() { if (fullscreen) setFullscreen(false); else exit(); }
    /**
     * Layout is built before the VIP gate because the gate needs videoView; the trial key is
     * trialKeyPrefix plus the book id, or the title when the id is empty. With no episode list, it
     * plays the passed URL if any and fetches the list when a book id exists, and finishes only
     * when both are missing. With a list, an out-of-range index falls back to 0, so index 5 with 3
     * episodes starts at the first episode.
     */
    @Override public void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); title = getIntent().getStringExtra("title"); isVip = getIntent().getBooleanExtra("vip", false); url = getIntent().getStringExtra("url"); classify = getIntent().getStringExtra("classify"); description = getIntent().getStringExtra("description"); playingIndex = episodeIndex = Math.max(0, getIntent().getIntExtra("episodeIndex", 0)); providerBookId = getIntent().getStringExtra("providerBookId"); cover = getIntent().getStringExtra("cover"); totalEpisodes = Math.max(0, getIntent().getIntExtra("totalEpisode", 0)); Serializable en=getIntent().getSerializableExtra("episodes"); episodes= en instanceof ArrayList? (ArrayList) en:new ArrayList(); buildLayout(); if(isVip) { vipGate=new DramaVipGate(this, videoView, trialKeyPrefix()+(TextUtils.isEmpty(providerBookId)?title:providerBookId)); vipGate.setOnStartCallback(() -> refreshPlaybackUi()); vipGate.setOnEndCallback(this::updateSeekBarEnabled); } fetchPraiseState(); if (episodes.isEmpty()) { if(!TextUtils.isEmpty(url)) playUrl(url); if(!TextUtils.isEmpty(providerBookId)) loadEpisodes(false); else if(TextUtils.isEmpty(url)) finishNoEpisodes(); } else { if(episodeIndex>=episodes.size()) episodeIndex=0; playEpisodeAt(episodeIndex); }}
    /**
     * The parked fields are cleared before calling playUrl; since resumed is now true, playUrl
     * starts the URL instead of parking it again.
     */
    @Override public void onResume() { super.onResume(); resumed=true; updateTitle(); if(hasPendingUrl) { hasPendingUrl=false; String u=pendingUrl; pendingUrl=null; if(u!=null) playUrl(u); }}
    @Override public void onPause() { super.onPause(); resumed=false; }
    /**
     * Stops the progress loop. It releases only when finishing; otherwise it pauses, and returning
     * to the activity does not resume playback by itself.
     */
    @Override public void onStop() { super.onStop(); handler.removeCallbacks(progressUpdater); if(isFinishing()) releasePlayer(); else if(videoView!=null&&!released) videoView.pause(); }
    /**
     * releasePlayer is idempotent through the released flag, so a call here after exit does
     * nothing.
     */
    @Override public void onDestroy() { releasePlayer(); super.onDestroy(); }
    /**
     * Reapplies the immersive flags when focus returns in fullscreen, since the system may have
     * shown the bars again.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if(hasFocus&&fullscreen) hideSystemUi(); }
    // A short tap inside the video area toggles playback.
    @Override public boolean dispatchTouchEvent(MotionEvent event) { int action=event.getActionMasked(); if(action==MotionEvent.ACTION_DOWN) { touchDownX=event.getX(); touchDownY=event.getY(); touchDownTime=SystemClock.elapsedRealtime(); } else if(action==MotionEvent.ACTION_UP&&SystemClock.elapsedRealtime()-touchDownTime<350&&Math.abs(event.getX()-touchDownX)<dp(20)&&Math.abs(event.getY()-touchDownY)<dp(20)&&isInVideoArea(event.getX(), event.getY())) onTapDebounced(); return super.dispatchTouchEvent(event); }
    /**
     * Excludes the top 84 dp (top bar), the bottom 58 dp (control bar) and the right 100 dp
     * (action column), using the screen size before layout. On a 1080x2340 screen at density 3,
     * taps count for y between 252 and 2166 and x below 780.
     */
    public final boolean isInVideoArea(float x,float y) { int h=container!=null&&container.getHeight()!=0?container.getHeight():getResources().getDisplayMetrics().heightPixels; int w=container!=null&&container.getWidth()!=0?container.getWidth():getResources().getDisplayMetrics().widthPixels; return y>dp(84)&&y<h-dp(58)&&x<w-dp(100); }
    /**
     * Sticky immersive mode hides the status and navigation bars while letting a swipe reveal them
     * briefly.
     */
    public final void hideSystemUi() { getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE); }
    public final void exit() { releasePlayer(); finish(); }
    /**
     * Clears every pending handler callback, including auto-next and the swipe animation's final
     * step, before pausing and releasing the player.
     */
    public final void releasePlayer() { if(released) return; released=true; playerStarted=false; handler.removeCallbacksAndMessages(null); if(videoView!=null){ videoView.pause(); videoView.release(); }}

    /**
     * Children are added in z-order: video, TikTok overlay, cover, spinner, play icon, VIP hint,
     * control bar, top bar. bringOverlaysToFront later restores this order.
     */
    public final void buildLayout() {
        container = new FrameLayout(this); container.setBackgroundColor(Color.BLACK);
        videoView=new VideoView(this); videoView.setPlayerFactory(AndroidMediaPlayerFactory.create()); videoView.setRenderViewFactory(TikTokRenderViewFactory.create());
        // The toggle interceptor lets the VIP gate veto starting playback, swipes go to
        // switchEpisode, and controller orientation handling is off because setFullscreen manages
        // rotation.
        TikTokController controller=new TikTokController(this); controller.setPlaybackToggleInterceptor(this::onPlaybackToggleRequested); controller.setEpisodeSwipeListener(this::switchEpisode); controller.setEnableOrientation(false); videoView.setVideoController(controller);
        // The overlay's play indicators are managed here, and it is not clickable, so taps reach
        // the tap detection in dispatchTouchEvent.
        tikTokView=new TikTokView(this); tikTokView.setShortVideoViewInterface(this); tikTokView.setCurrentPosition(0); tikTokView.setThumb(cover); tikTokView.setName(title); tikTokView.setClassyType(classify); tikTokView.setTotalNum(totalEpisodes+"集"); tikTokView.setDes("第"+(episodeIndex+1)+"集 | "+(TextUtils.isEmpty(description)?"暂无简介":description)); tikTokView.setTvMore("选集"); tikTokView.setHotVisible(false); tikTokView.setVipMessage(""); tikTokView.setPlaybackIndicatorsManagedExternally(true); tikTokView.setOnClickListener(null); tikTokView.setClickable(false);
        // History is reported after the UI update, and only once playing.
        videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener(){ @Override public void onPlayStateChanged(int state){ ProviderVodPlaybackActivity.this.onPlayerStateChanged(state); if(state==VideoView.STATE_PLAYING) reportHistory(); }});
        container.addView(videoView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // The 56 dp bottom margin keeps the overlay clear of the control bar.
        FrameLayout.LayoutParams tikLp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); tikLp.bottomMargin=dp(56); container.addView(tikTokView,tikLp);
        coverView=new ImageView(this); coverView.setScaleType(ImageView.ScaleType.CENTER_CROP); coverView.setClickable(false); Glide.with(this).load(cover).placeholder(R.drawable.drama_cover_default).error(R.drawable.drama_cover_default).into(coverView); container.addView(coverView,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // A fling counts as an episode swipe only with at least 120 px of vertical travel,
        // vertical travel at least 1.2 times the horizontal and at least 300 px/s vertical speed.
        // An upward drag of 200 px with 100 px sideways at 500 px/s passes and moves to the next
        // episode.
        gestureDetector=new GestureDetector(this,new GestureDetector.SimpleOnGestureListener(){ @Override public boolean onDown(MotionEvent e){return true;} @Override public boolean onFling(MotionEvent e1,MotionEvent e2,float vx,float vy){ if(e1==null||e2==null) return false; float dy=e1.getY()-e2.getY(); float dx=e1.getX()-e2.getX(); if(Math.abs(dy)<120||Math.abs(dy)<Math.abs(dx)*1.2f||Math.abs(vy)<300) return false; return switchEpisode(dy>0); }});
        // Touches are only fed to the gesture detector; onVideoTouch returns false so the views
        // still handle them.
        tikTokView.setOnTouchListener(this::onVideoTouch); videoView.setOnTouchListener(this::onVideoTouch);
        loadingView=new ProgressBar(this); loadingView.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE)); container.addView(loadingView,new FrameLayout.LayoutParams(dp(48),dp(48),Gravity.CENTER));
        playIcon=new ImageView(this); playIcon.setImageResource(R.drawable.ic_short_video_play); playIcon.setBackground(createRoundedBackground(0x99000000)); playIcon.setPadding(dp(16),dp(16),dp(16),dp(16)); playIcon.setVisibility(View.GONE); playIcon.setOnClickListener(this::onPlayIconClick); container.addView(playIcon,new FrameLayout.LayoutParams(dp(64),dp(64),Gravity.CENTER));
        titleView=new TextView(this); titleView.setGravity(Gravity.CENTER); titleView.setSingleLine(true); titleView.setEllipsize(TextUtils.TruncateAt.END); titleView.setTextSize(13); titleView.setTextColor(0xFFFFD979); titleView.setTypeface(null, Typeface.BOLD); titleView.setPadding(dp(12),dp(8),dp(12),dp(8)); titleView.setBackground(createTitleBackground()); FrameLayout.LayoutParams tlp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM); tlp.setMargins(dp(16),0,dp(16),dp(50)); container.addView(titleView,tlp);
        // The seek bar uses a 0..1000 scale. During the trial, dragging is refused and the bar
        // snaps back. On release, the target is duration*progress/1000 (120000 ms at 250 gives
        // 30000). If the gate refuses it, the target is the current position while the trial runs,
        // or otherwise the remaining trial millis with a toast.
        seekBar=new SeekBar(this); seekBar.setMax(1000); seekBar.setProgressDrawable(getDrawable(R.drawable.video_layer_progress_bar)); seekBar.setThumb(getDrawable(R.drawable.video_short_seekbar_thumb)); seekBar.setBackgroundColor(Color.TRANSPARENT); seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){ @Override public void onProgressChanged(SeekBar sb,int p,boolean u){ if(u&&videoView!=null&&videoView.getDuration()>0&&currentTimeView!=null) currentTimeView.setText(formatTime(videoView.getDuration()*p/sb.getMax())); } @Override public void onStartTrackingTouch(SeekBar sb){ if(!canSeek()){sb.setProgress(toProgress(videoView==null?0:videoView.getCurrentPosition()));return;} seeking=true; handler.removeCallbacks(progressUpdater); } @Override public void onStopTrackingTouch(SeekBar sb){ if(!seeking) return; long d=videoView==null?0:videoView.getDuration(); if(d>0){ long target=d*sb.getProgress()/sb.getMax(); if(vipGate!=null&&!vipGate.canPlay(target)){ if(vipGate.isTrialRunning()) target=videoView.getCurrentPosition(); else { target=vipGate.getRemainingMillis(); ToastUtil.showCenterToast(ProviderVodPlaybackActivity.this, "试看仅支持前15秒拖动"); }} if(!isVipRestricted()) videoView.seekTo(target); sb.setProgress(toProgress(target)); } seeking=false; handler.removeCallbacks(progressUpdater); updateProgress(); if(videoView!=null&&videoView.isPlaying()) handler.post(progressUpdater); }});
        // Both time labels are 42 dp wide and the seek bar takes the remaining width through
        // weight 1.
        controlBar=new LinearLayout(this); controlBar.setGravity(Gravity.CENTER_VERTICAL); controlBar.setOrientation(LinearLayout.HORIZONTAL); controlBar.setPadding(dp(16),0,dp(16),0); currentTimeView=new TextView(this); currentTimeView.setText("00:00"); currentTimeView.setTextSize(11); currentTimeView.setTextColor(Color.WHITE); currentTimeView.setGravity(Gravity.CENTER_VERTICAL|Gravity.START); controlBar.addView(currentTimeView,new LinearLayout.LayoutParams(dp(42),ViewGroup.LayoutParams.MATCH_PARENT)); controlBar.addView(seekBar,new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1)); durationView=new TextView(this); durationView.setText("00:00"); durationView.setTextSize(11); durationView.setTextColor(Color.WHITE); durationView.setGravity(Gravity.CENTER_VERTICAL|Gravity.END); controlBar.addView(durationView,new LinearLayout.LayoutParams(dp(42),ViewGroup.LayoutParams.MATCH_PARENT)); FrameLayout.LayoutParams cbLp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(48),Gravity.BOTTOM); cbLp.setMargins(0,0,0,dp(4)); container.addView(controlBar,cbLp); updateSeekBarEnabled();
        // Top bar with back, centred title (a fixed fallback when the title is null) and the
        // fullscreen toggle. The title's side margins keep it clear of both buttons. Loading
        // starts visible until the first state change.
        topBar=new FrameLayout(this); topBar.setPadding(dp(4),0,dp(14),0); topBar.setBackgroundColor(0x55000000); ImageView back=new ImageView(this); back.setImageResource(R.drawable.icon_back_white); back.setScaleType(ImageView.ScaleType.CENTER_INSIDE); back.setPadding(dp(9),dp(9),dp(9),dp(9)); back.setOnClickListener(this::onBackClick); topBar.addView(back,new FrameLayout.LayoutParams(dp(44),dp(44),Gravity.CENTER_VERTICAL|Gravity.START)); TextView name=new TextView(this); name.setText(title==null?"优选":title); name.setTextColor(Color.WHITE); name.setTextSize(16); name.setGravity(Gravity.CENTER); name.setSingleLine(true); name.setEllipsize(TextUtils.TruncateAt.END); FrameLayout.LayoutParams nlp=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(44),Gravity.CENTER); nlp.setMargins(dp(52),0,dp(70),0); topBar.addView(name,nlp); LinearLayout fullWrap=new LinearLayout(this); fullWrap.setOrientation(LinearLayout.HORIZONTAL); fullWrap.setGravity(Gravity.CENTER_VERTICAL); fullscreenButton=new TextView(this); fullscreenButton.setText("全屏"); fullscreenButton.setTextColor(Color.WHITE); fullscreenButton.setTextSize(14); fullscreenButton.setGravity(Gravity.CENTER); fullscreenButton.setOnClickListener(this::onFullscreenClick); fullWrap.addView(fullscreenButton,new LinearLayout.LayoutParams(dp(56),dp(44))); topBar.addView(fullWrap,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,dp(44),Gravity.CENTER_VERTICAL|Gravity.END)); container.addView(topBar,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dp(56),Gravity.TOP)); setContentView(container); setLoadingVisible(true); updateTitle(); }

    private void onPlayIconClick(View v){ onTapDebounced(); }
    private void onBackClick(View v){ onBackPressed(); }
    private void onFullscreenClick(View v){ setFullscreen(!fullscreen); }

    /**
     * While the VIP trial runs, the seek bar is disabled and dimmed to 55% alpha; the gate's end
     * callback re-enables it.
     */
    public final void updateSeekBarEnabled(){ if(seekBar==null) return; boolean enabled=canSeek(); seekBar.setEnabled(enabled); seekBar.setAlpha(enabled?1f:.55f); }
    /**
     * The hint comes from VipHintUtils for this title and user, and the bar is hidden when the
     * hint is empty.
     */
    public final void updateTitle(){ String hint= VipHintUtils.getVipHint(isVip,isVipUser()); if(titleView!=null){titleView.setText(hint); titleView.setVisibility(TextUtils.isEmpty(hint)?View.GONE:View.VISIBLE);} }
    public final void updatePlayIconVisibility(){ if(playIcon!=null&&videoView!=null){ int s=videoView.getCurrentPlayState(); boolean show=s==VideoView.STATE_PAUSED||s==VideoView.STATE_ERROR||s==VideoView.STATE_PLAYBACK_COMPLETED; playIcon.setVisibility(show?View.VISIBLE:View.GONE);} }
    /**
     * The user counts as VIP only when logged-in user info exists with a nonzero userType and
     * isVip equal to 1.
     */
    public final boolean isVipUser(){ UserInfoBean ui=AppRepository.getInstance().getUserInfo2(); return ui!=null&&ui.userType!=0&&ui.isVip==1; }
    public final boolean isVipRestricted(){ return vipGate!=null&&vipGate.isTrialRunning(); }
    public final boolean canSeek(){ return vipGate==null||!vipGate.isTrialRunning(); }

    /**
     * Returning true tells the overlay the request was consumed by the paywall and playback must
     * not start.
     */
    @Override public boolean onPlayRequest(boolean start) { return onPlaybackToggleRequested(start); }
    @Override public void onZanClick() { submitInteraction(true); }
    @Override public void onCollectClick() { submitInteraction(false); }
    public void onEpisodeClick() { showEpisodePicker(); }
    @Override public void onMoreClick() { showEpisodePicker(); }
    /**
     * Fetches platform share info first; a null result shows a toast instead of the dialog.
     * Otherwise it builds a mini-program share carrying this title, cover and book id.
     */
    @Override public void onForwardClick() { AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() { @Override public void onSuccess(boolean isSuccess, Object data) { showShareDialog(isSuccess,(PlatFormBack)data); } @Override public void onError(Exception exception) { ToastUtil.showCenterToast(ProviderVodPlaybackActivity.this,"信息获取失败！"); } public void showShareDialog(boolean isSuccess, PlatFormBack back) { if(back==null){ ToastUtil.showCenterToast(ProviderVodPlaybackActivity.this,"分享信息暂不可用"); return; } WeChatHelper.ShareInfo info=new WeChatHelper.ShareInfo(); info.url=back.shareUrl; info.title=title; info.description="边看短剧还能边赚钱，赶紧来~"; info.imageUrl=cover; info.isMiniProgram=true; info.miniPath="S1"; info.userName=providerBookId; DialogManager.getInstance().showVideoShareDialog(ProviderVodPlaybackActivity.this,info); } }, false); }
    @Override public void onTitleClick() { }

    /**
     * Returns true only when a start is requested and the VIP gate shows its paywall, meaning the
     * caller must not start playback.
     */
    public final boolean onPlaybackToggleRequested(boolean start){
        if(start&&vipGate!=null&&vipGate.triggerPaywall()) return true;
        return false;
    }

    /**
     * Always returns true, so the fling is consumed even when nothing switches. It cancels pending
     * auto-next, opens or loads the picker when there is no list, and toasts at either end:
     * playingIndex 0 with a backward swipe gives -1 and the first-episode toast.
     */
    public final boolean switchEpisode(boolean next){
        if(switchingEpisode) return true;
        handler.removeCallbacks(autoNextRunnable);
        if(episodes==null||episodes.isEmpty()){ showEpisodePicker(); return true; }
        int target=playingIndex+(next?1:-1);
        if(target<0){ ToastUtil.showCenterToast(this,"已经是第一集"); return true; }
        if(target>=episodes.size()){ ToastUtil.showCenterToast(this,"已经是最后一集"); return true; }
        animateOutAndRun(next,()->onEpisodeSelected(target));
        return true;
    }

    private void onEpisodeSelected(int index){
        playEpisodeAt(index);
    }

    /**
     * Slides the video, overlay and cover off in the swipe direction over 180 ms, locking further
     * switches, then runs the action at 185 ms, just after the slide finishes.
     */
    public final void animateOutAndRun(boolean next,Runnable action){
        View[] views=new View[]{videoView,tikTokView,coverView}; float h=container!=null&&container.getHeight()>0?container.getHeight():getResources().getDisplayMetrics().heightPixels; float end=next?-h:h; switchingEpisode=true; for(View v:views) if(v!=null) v.animate().translationY(end).setDuration(180).start(); handler.postDelayed(()->finishSwitchAnimation(action,next,h,views),185);
    }
    /**
     * Places the views on the opposite side and slides them back in; the lock clears at 200 ms,
     * after the 180 ms animation.
     */
    private void finishSwitchAnimation(Runnable action,boolean next,float h,View[] views){ action.run(); float start=next?h:-h; for(View v:views) if(v!=null){ v.setTranslationY(start); v.animate().translationY(0).setDuration(180).start(); } handler.postDelayed(()->switchingEpisode=false,200); }

    /**
     * Invalid indices and calls after release are ignored. An episode without a URL still becomes
     * the current index and updates the label, but only shows a toast.
     */
    public void playEpisodeAt(int index){
        if(released||episodes==null||index<0||index>=episodes.size()) return;
        playingIndex=index; episodeIndex=index; historyReported=false;
        VideoBack.ProviderEpisodeBack ep=(VideoBack.ProviderEpisodeBack)episodes.get(index);
        String label=episodeTitle(ep==null?null:ep.title,index);
        if(tikTokView!=null) tikTokView.setDes(label+" | "+(TextUtils.isEmpty(description)?"暂无简介":description));
        if(ep!=null&&!TextUtils.isEmpty(ep.url)) playUrl(ep.url); else { Toast.makeText(this,"该剧集暂时无法播放",Toast.LENGTH_SHORT).show(); }
    }

    // Plays right away while resumed; otherwise keeps the URL until onResume.
    public final void playUrl(String videoUrl){
        if(TextUtils.isEmpty(videoUrl)||videoView==null) return;
        if(resumed&&!isFinishing()&&!isDestroyed()){
            currentUrl=videoUrl; coverHidden=false; if(seekBar!=null) seekBar.setProgress(0); setLoadingVisible(true); handler.removeCallbacks(progressUpdater);
            // The first playUrl has nothing to release; later calls pause and release the previous
            // stream before loading the new one.
            if(playerStarted){ videoView.pause(); videoView.release(); }
            videoView.setUrl(videoUrl); videoView.start(); playerStarted=true; return;
        }
        // Not resumed: keep only the latest URL for onResume to play.
        pendingUrl=videoUrl; hasPendingUrl=true;
    }

    private void onEpisodesLoaded(BaseResponse response){
        if(isFinishing()||isDestroyed()) return;
        loadingEpisodes=false;
        showEpisodes(response==null?null:(VideoBack)response.getData());
    }
    final void showEpisodes(VideoBack data){
        // Drops responses whose book id differs from this activity's. providerBookId is non-empty
        // here because loadEpisodes refuses to request without it.
        if(data==null||!providerBookId.equals(data.providerBookId)){ onEpisodesUnavailable(); return; }
        episodes=data.providerEpisodes==null?new ArrayList<>():new ArrayList<>(data.providerEpisodes);
        boolean noInitialUrl=TextUtils.isEmpty(url);
        // When no URL was passed in, the detail's URL is adopted so onEpisodesUnavailable does not
        // finish the activity.
        if(noInitialUrl) url=data.url;
        if(totalEpisodes<=0) totalEpisodes=data.totalEpisode;
        if(tikTokView!=null&&totalEpisodes>0) tikTokView.setTotalNum(totalEpisodes+"集");
        if(episodes.isEmpty()){ onEpisodesUnavailable(); return; }
        // Clamps the requested index to the list, so index 7 with 5 episodes becomes 4.
        int index=episodeIndex=Math.min(episodeIndex,episodes.size()-1);
        // Auto-plays only when nothing was passed in and the player has not started; if a URL was
        // passed, it is already playing and the list is just stored.
        if(!playerStarted&&noInitialUrl) playEpisodeAt(index);
        // Opens the picker the user asked for while the list was loading.
        if(pendingEpisodesReload){ pendingEpisodesReload=false; showEpisodePicker(); }
    }
    /**
     * After a user request, a failure only shows a toast; otherwise the activity finishes only
     * when there is no URL to play.
     */
    public final void onEpisodesUnavailable(){ boolean r=pendingEpisodesReload; pendingEpisodesReload=false; if(r) Toast.makeText(this,"剧集列表加载失败，请稍后重试",Toast.LENGTH_SHORT).show(); else if(TextUtils.isEmpty(url)) finishNoEpisodes(); }
    void onEpisodesError(Throwable t){ loadingEpisodes=false; if(!isFinishing()&&!isDestroyed()) onEpisodesUnavailable(); }

    /**
     * The openPanel wish is recorded before the in-flight check, so one response can serve both
     * the initial load and a later picker request.
     */
    public final void loadEpisodes(boolean openPanel){
        pendingEpisodesReload=pendingEpisodesReload||openPanel;
        if(loadingEpisodes) return;
        if(TextUtils.isEmpty(providerBookId)){ onEpisodesUnavailable(); return; }
        loadingEpisodes=true;
        if(openPanel) Toast.makeText(this,"正在加载剧集",Toast.LENGTH_SHORT).show();
        requestEpisodes();
    }
    /** The provider's detail holds the episode list; the twin asks its own endpoint. */
    void requestEpisodes(){ AppRepository.getInstance().getApiService().providerVodDetail(providerBookId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onEpisodesLoaded,this::onEpisodesError); }
    /** Prefix of the VIP trial key ("provider:<bookId or title>"). */
    String trialKeyPrefix(){ return "provider:"; }
    /**
     * With no list, it loads one and opens the picker on arrival when a book id exists. Otherwise
     * it builds one CountBean per episode, a VideoBack summary with the total (the list size when
     * no total is known) and the current index clamped into the list.
     */
    public final void showEpisodePicker(){
        if(episodes==null||episodes.isEmpty()){ if(TextUtils.isEmpty(providerBookId)) Toast.makeText(this,"暂无可选剧集",Toast.LENGTH_SHORT).show(); else loadEpisodes(true); return; }
        ArrayList list=new ArrayList(); for(int i=0;i<episodes.size();i++){ VideoBack.ProviderEpisodeBack e=(VideoBack.ProviderEpisodeBack)episodes.get(i); String label=episodeTitle(e==null?null:e.title,i); CountBean c=new CountBean(); c.setTitle(label); c.setIndex(i); list.add(c); } VideoBack vb=new VideoBack(); vb.name=title; vb.cover=cover; vb.desc=description; vb.classify=classify; vb.totalEpisode=totalEpisodes<=0?episodes.size():totalEpisodes; int current=Math.max(0,Math.min(playingIndex,list.size()-1)); DialogManager.getInstance().showCountDialog(this,list,current,vb,new IndexCallback(){@Override public void onIndexSelected(int index){onEpisodeSelected(index);}});
    }
    /**
     * Empty labels become a 1-based episode number (index 2 gives episode 3). Others are trimmed,
     * and the two placeholder labels map to one fixed label.
     */
    public final String episodeTitle(String value,int index){ if(TextUtils.isEmpty(value)) return "第"+(index+1)+"集"; String t=value.trim(); if("第正片集".equals(t)||"正片集".equals(t)) return "正片"; return t; }
    public final void finishNoEpisodes(){ Toast.makeText(this,"暂无可播放剧集",Toast.LENGTH_SHORT).show(); finish(); }

    /**
     * Skipped without a book id, since every interaction endpoint is keyed by it.
     */
    public final void fetchPraiseState(){ if(TextUtils.isEmpty(providerBookId)) return; AppRepository.getInstance().getApiService().providerVodTotalPraise(providerBookId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::applyPraiseResponse,ProviderVodPlaybackActivity::onPraiseError); }
    /**
     * Applies only a 200 response carrying data; anything else keeps the current state.
     */
    private void applyPraiseResponse(BaseResponse response){ PraiseBack data=response==null?null:(PraiseBack)response.getData(); if(response==null||response.getCode()!=200||data==null) return; isPraised=data.isPraise; isCollected=data.isCollect; praiseCount=data.total; collectCount=data.collectNum; updatePraiseAndCollectUi(); }
    public final void updatePraiseAndCollectUi(){ if(tikTokView==null) return; tikTokView.updateZanState(isPraised,praiseCount,0); tikTokView.updateCollectState(isCollected,collectCount,0); }
    /**
     * Silently ignored when not logged in. The action is 0 when already praised or collected
     * (undo) and 1 otherwise, and the flag decides between the praise and collect endpoints.
     */
    public final void submitInteraction(boolean praise){ if(!VideoEntryHelper.isLoggedIn()) return; if(TextUtils.isEmpty(providerBookId)){ ToastUtil.showCenterToast(this,"作品信息缺失，暂时无法操作"); return; } boolean active=praise?isPraised:isCollected; ProviderVodInteractionRequestBean body=new ProviderVodInteractionRequestBean(); body.providerBookId=providerBookId; body.action=active?0:1; Observable<? extends BaseResponse> o=praise?AppRepository.getInstance().getApiService().providerVodPraise(body):AppRepository.getInstance().getApiService().providerVodCollect(body); o.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response->onInteractionResult(praise,active,response),throwable->onInteractionError(throwable)); }
    /**
     * Success requires code 200 and data equal to Boolean.TRUE. Counts are then refetched from the
     * server rather than adjusted locally, and a failure shows the server's message.
     */
    private void onInteractionResult(boolean praise,boolean wasActive,BaseResponse response){ if(response!=null&&response.getCode()==200&&Boolean.TRUE.equals(response.getData())){ ToastUtil.showCenterToast(this,praise?(wasActive?"取消点赞":"点赞成功"):(wasActive?"取消收藏":"收藏成功")); fetchPraiseState(); } else ToastUtil.showCenterToast(this,response==null?"操作失败，请稍后重试":response.getMsg()); }
    private void onInteractionError(Throwable throwable){ ToastUtil.showCenterToast(this,"操作失败，请稍后重试"); }
    /**
     * Runs once per episode. The episode label comes from the list entry's title when the index is
     * in range, else a 1-based number.
     */
    public final void reportHistory(){ if(historyReported||TextUtils.isEmpty(providerBookId)) return; historyReported=true; ProviderVodHistoryRequestBean body=new ProviderVodHistoryRequestBean(); body.providerBookId=providerBookId; body.name=title; body.cover=cover; body.totalEpisode=totalEpisodes; body.episodeIndex=Math.max(0,playingIndex); if(episodes!=null&&playingIndex>=0&&playingIndex<episodes.size()){ VideoBack.ProviderEpisodeBack ep=(VideoBack.ProviderEpisodeBack)episodes.get(playingIndex); body.historyEpisode=episodeTitle(ep==null?null:ep.title,playingIndex); } else body.historyEpisode="第"+(playingIndex+1)+"集"; AppRepository.getInstance().getApiService().providerVodHistory(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(ProviderVodPlaybackActivity::onHistoryReported,ProviderVodPlaybackActivity::onHistoryError); }

    private boolean onVideoTouch(View view, MotionEvent event){ if(gestureDetector!=null) gestureDetector.onTouchEvent(event); return false; }
    /**
     * Tap and play-icon paths share lastTapTime, so two toggles within 400 ms count once.
     */
    public final void onTapDebounced(){ long now=SystemClock.elapsedRealtime(); if(now-lastTapTime<400) return; lastTapTime=now; togglePlayback(); }
    /**
     * Cancels auto-next so a tap after completion replays instead of advancing. Playing,
     * buffering, or buffered while playing pauses. Otherwise the gate may veto, an error reloads
     * currentUrl, completion replays, and anything else resumes.
     */
    public final void togglePlayback(){ if(!playerStarted||videoView==null) return; handler.removeCallbacks(autoNextRunnable); int state=videoView.getCurrentPlayState(); if(state==VideoView.STATE_PLAYING||state==VideoView.STATE_BUFFERING||(state==VideoView.STATE_BUFFERED&&videoView.isPlaying())) videoView.pause();
        else {
            if(onPlaybackToggleRequested(true)) return;
            if (state == VideoView.STATE_ERROR && !TextUtils.isEmpty(currentUrl)) {
                coverHidden = false;
                setLoadingVisible(true);
                videoView.setUrl(currentUrl);
                videoView.start();
            } else if (state == VideoView.STATE_PLAYBACK_COMPLETED) videoView.replay(true);
            else videoView.resume();
        } updatePlayIconVisibility(); }
    /**
     * Switches between landscape and portrait and toggles the compact action column. Overlays are
     * re-raised at 400 and 900 ms, after the rotation's relayout may have reordered them.
     */
    public final void setFullscreen(boolean enable){ fullscreen=enable; if(fullscreenButton!=null) fullscreenButton.setText(enable?"退出全屏":"全屏"); if(tikTokView!=null) tikTokView.setCompactActionColumn(enable); if(enable){hideSystemUi();setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);} else {getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);} handler.postDelayed(this::bringOverlaysToFront,400); handler.postDelayed(this::bringOverlaysToFront,900); }
    /**
     * Resets the cover to match the parent, then raises each overlay in turn so the top bar ends
     * topmost, matching buildLayout's order.
     */
    public final void bringOverlaysToFront(){ if(container==null) return; if(coverView!=null){ FrameLayout.LayoutParams p=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT); coverView.setLayoutParams(p); } if(tikTokView!=null) tikTokView.bringToFront(); if(playIcon!=null) playIcon.bringToFront(); if(loadingView!=null) loadingView.bringToFront(); if(titleView!=null) titleView.bringToFront(); if(controlBar!=null) controlBar.bringToFront(); if(topBar!=null) topBar.bringToFront(); container.requestLayout(); }

    // Auto-advances to the next episode shortly after playback completes.
    public final void scheduleAutoNext(){ if(switchingEpisode) return; if(episodes!=null&&playingIndex<episodes.size()-1){ handler.removeCallbacks(autoNextRunnable); handler.postDelayed(autoNextRunnable,800); } }

    /**
     * Maps player states to the spinner, cover, play icon and progress loop; states not listed
     * only refresh the progress labels.
     */
    public final void onPlayerStateChanged(int state){
        if(state==VideoView.STATE_IDLE||state==VideoView.STATE_BUFFERING){
            setLoadingVisible(true);
            // The overlay thumbnail shows while idle but not while buffering, so a rebuffer
            // mid-episode keeps the last frame visible.
            if(tikTokView!=null) tikTokView.setThumbVisible(state==VideoView.STATE_IDLE);
            if(playIcon!=null) playIcon.setVisibility(View.GONE);
            updateProgress(); handler.removeCallbacks(progressUpdater);
        } else if(state==VideoView.STATE_PLAYING||state==VideoView.STATE_BUFFERED){
            coverHidden=true;
            if(tikTokView!=null) tikTokView.setThumbVisible(false);
            setLoadingVisible(false);
            // A buffered state while not actually playing shows the play icon so the user can
            // resume.
            if(playIcon!=null) playIcon.setVisibility(videoView==null||!videoView.isPlaying()?View.VISIBLE:View.GONE);
            updateProgress(); handler.removeCallbacks(progressUpdater);
            if(videoView!=null&&videoView.isPlaying()) handler.post(progressUpdater);
        } else if(state==VideoView.STATE_PAUSED||state==VideoView.STATE_ERROR||state==VideoView.STATE_PLAYBACK_COMPLETED){
            setLoadingVisible(false);
            if(playIcon!=null) playIcon.setVisibility(View.VISIBLE);
            handler.removeCallbacks(progressUpdater); updateProgress();
            // Completion schedules auto-next only when a later episode exists.
            if(state==VideoView.STATE_PLAYBACK_COMPLETED) scheduleAutoNext();
        } else updateProgress();
    }

    /**
     * Called when the VIP trial starts, refreshing the hint and the seek bar's enabled state.
     */
    public final void refreshPlaybackUi(){ updateTitle(); updateSeekBarEnabled(); }
    /**
     * The cover and spinner are hidden once the position passes 0. The duration falls back to
     * lastKnownDuration, and the bar is not moved while the user is dragging.
     */
    public final void updateProgress(){ if(videoView==null||seekBar==null)return; if(coverView!=null&&coverView.getVisibility()==View.VISIBLE&&videoView.getCurrentPosition()>0){ coverHidden=true; coverView.setVisibility(View.GONE); if(loadingView!=null) loadingView.setVisibility(View.GONE); } if(tikTokView!=null&&videoView.getCurrentPosition()>0) tikTokView.setThumbVisible(false); long d=Math.max(0,videoView.getDuration()); if(d>0) lastKnownDuration=d; else if(lastKnownDuration>0) d=lastKnownDuration; long p=Math.max(0,videoView.getCurrentPosition()); if(currentTimeView!=null)currentTimeView.setText(formatTime(p)); if(durationView!=null)durationView.setText(formatTime(d)); if(!seeking&&d>0)seekBar.setProgress(toProgress(p)); }
    /**
     * Maps a position onto 0..1000 using the live or last known duration, so 45000 ms of 180000
     * gives 250. It returns 0 when no duration is known.
     */
    public final int toProgress(long p){long d=videoView==null?0:videoView.getDuration(); if(d<=0)d=lastKnownDuration; return d<=0?0:(int)Math.max(0,Math.min(1000,p*1000/d));}
    /**
     * 65000 ms formats as 01:05 and 3725000 ms as 1:02:05. setLoadingVisible also keeps the cover
     * hidden once coverHidden is set.
     */
    public final String formatTime(long ms){long s=Math.max(0,ms/1000);long sec=s%60;long min=(s/60)%60;long h=s/3600;return h>0?String.format(Locale.US,"%d:%02d:%02d",h,min,sec):String.format(Locale.US,"%02d:%02d",min,sec);}   public final void setLoadingVisible(boolean v){ if(loadingView!=null) loadingView.setVisibility(v?View.VISIBLE:View.GONE); if(coverView!=null) coverView.setVisibility(coverHidden?View.GONE:View.VISIBLE); }
    /**
     * dp rounds to the nearest pixel: 20 dp at density 2.75 gives 55.5, truncated to 55.
     */
    public final GradientDrawable createRoundedBackground(int color){GradientDrawable d=new GradientDrawable();d.setShape(GradientDrawable.OVAL);d.setColor(color);return d;} public final GradientDrawable createTitleBackground(){GradientDrawable d=new GradientDrawable();d.setShape(GradientDrawable.RECTANGLE);d.setColor(0xD91A1408);d.setCornerRadius(dp(8));d.setStroke(dp(1),0xB3F4C45E);return d;} public final int dp(int dp){return (int)(dp*getResources().getDisplayMetrics().density+.5f);}
}
