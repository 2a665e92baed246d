/*
 * Drives a video detail screen: it loads a movie's detail for the chosen source and episode,
 * resolves a play URL and plays it in an embedded player whose controller also carries cast,
 * error, gesture and watch-ad components. Each change of episode or source goes through
 * requestDetail; its response rebuilds the episode items, marks the current source and episode,
 * then asks for the play URL. onPlayUrlLoaded either starts playback or, once the ad interval has
 * passed, adds a watch-ad overlay that a granted reward removes. Per-episode positions are kept as
 * VideoRecord rows written in onStop and read in startPlay, and head/tail skip seconds are kept in
 * settings under recordKey. Playback only starts while the activity is resumed; otherwise
 * pendingPlay defers it to onResume.
 */
package com.belrenix.ztdh.app.activity.video;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.AcVideodetailBinding;
import com.belrenix.ztdh.app.dialog.CancelCollectDialog;
import com.belrenix.ztdh.app.dialog.CollectDialog;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.belrenix.ztdh.app.video.YJErrorView;
import com.belrenix.ztdh.app.video.YJPrepareView;
import com.belrenix.ztdh.app.video.YJStandardVideoController;
import com.belrenix.ztdh.app.video.YJTPView;
import com.belrenix.ztdh.app.video.YJVodControlView;
import com.belrenix.ztdh.app.video.YJWatchAdView;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.HistoryRequestBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.OtherTopBean;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoDetailRecommendBack;
import com.library.net.bean.VideoIntroduceBack;
import com.library.net.bean.WatchAdRequestBean;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.core.DrawerPopupView;
import com.lxj.xpopup.impl.FullScreenPopupView;
import com.rxjava.rxlife.RxLife;
import com.tencent.mmkv.MMKV;

import ad.AdConfig;
import ad.AdConfigReader;
import ad.AdPlacementUtil;


import helper.DensityUtil;
import app.helper.LongMemoryCache;
import app.helper.OnSingleClickListener;
import app.helper.ScreenUtils;
import app.helper.ToastUtil;

import cache.CacheStore;

import cast.CastManager;
import cast.DeviceListener;

import castcontrol.CastCallback;
import castcontrol.CastConnectListener;
import castcontrol.CastController;

import castinfo.PositionInfo;

import device.CastDevice;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import dialog.LoadingDialog;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.lxj.xpopup.enums.PopupPosition;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

import com.lxj.xpopup.XPopup;

import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.TitleView;
import xyz.doikki.videoplayer.player.BaseVideoView;

public class VideoDetailActivity extends BaseActivity<AcVideodetailBinding> {

    public static final Logger LOGGER = LoggerFactory.getLogger(VideoDetailActivity.class);

    /**
     * Movie id read from the "vid" extra, 0 when absent; sent with typeId in the detail,
     * introduce, collect and history requests.
     */
    public int movieId;
    public String typeId;
    public CastDevice castDevice;
    /**
     * Selected player kernel, PF_EXO or PF_KSY; togglePlayerFactory flips it and reaching
     * STATE_PLAYING stores it with CacheStore.putPlayerType.
     */
    public int playerFactoryType = 0;
    /**
     * Display items for the horizontal episode strip, rebuilt from detail.episodeList on each
     * detail response; the item flagged selected marks the playing episode, and the full-screen
     * popup uses these same objects.
     */
    public List<OtherTopBean> episodeList = new ArrayList<>();
    /**
     * Filled from the first successful detail response only and afterwards just re-flagged, so the
     * activity and both popups show the same source objects.
     */
    public List<VideoDetailBack.SourceDTO> sourceList = new ArrayList<>();
    public List<VideoDetailRecommendBack> recommendList = new ArrayList<>();
    public VideoIntroduceBack introduce;
    public BasePopupView sidePopup;
    public BasePopupView sourceBottomPopup;
    public BasePopupView sourceFullPopup;
    /**
     * Whether the bottom popup lists episodes in reverse; kept on the activity, so it outlives a
     * single opening of that popup.
     */
    public boolean reversed = false;
    /**
     * Set in initView from the reward switch config: false for "-1", otherwise true with
     * adIntervalMinutes parsed from the same value.
     */
    public boolean adEnabled;
    /**
     * Becomes true after the first successful detail response; until then a failed detail request
     * still calls showSuccess, which clears the loading state.
     */
    public boolean episodeListLoaded = false;
    /**
     * Minutes that must pass since the last granted reward, stamped as movie_ad_time, before
     * playback is held behind the watch-ad overlay again.
     */
    public long adIntervalMinutes;
    public VideoDetailBack detail;
    public SourceAdapter sourceAdapter;
    public EpisodeAdapter adapter;
    public RecommendAdapter recommendAdapter;
    public BasePopupView introducePopup;
    public CollectDialog collectDialog;
    public CancelCollectDialog cancelCollectDialog;
    public LoadService loadingHelper;
    /**
     * Selected source id; -1 until a detail arrives and then sent as an empty playerId, afterwards
     * taken from each detail response or from selectSource.
     */
    public int playerId = -1;
    /**
     * Last reported playback position in milliseconds; saved per episode in onStop, cleared when
     * moving to another episode, and replaced by a stored record in startPlay.
     */
    public int playPosition;
    /**
     * 当前播放的集数位置
     */
    public int episodeIndex = -1;
    /**
     * 当前播放的集数
     */
    public String currentEpisode;
    /**
     * Whether the movie is in the user's collection; set from getPraise and flipped after each
     * successful collect request.
     */
    public boolean collected;
    public BasePopupView topPopup;
    /**
     * Set when startPlay runs while the activity is not resumed; onResume clears it and calls
     * startPlay again.
     */
    public boolean pendingPlay;
    /**
     * True between onResume and onPause; startPlay and playCurrentEpisode only start the player
     * while it holds.
     */
    public boolean resumed;
    /**
     * Seconds to skip at the start and end of each episode, loaded by loadEpisodeRecord, written
     * by saveSkipRecord and applied in onProgressChanged.
     */
    public int skipHeadSec;
    public int skipTailSec;
    /***
     * 用来存储记录片头、片尾时间
     */
    public String recordKey;
    /**
     * Pending detail request; requestDetail disposes it before sending another, so an older
     * response cannot overwrite a newer selection.
     */
    public Disposable requestDisposable;
    public String playUrl;
    /**
     * Set in initView; commitHistory reports the seconds since then as the watch duration.
     */
    public long startTime;
    public YJStandardVideoController videoController;
    public YJPrepareView prepareView;
    public TitleView titleView;
    public YJTPView tpView;
    public YJErrorView errorView;
    /**
     * Controller of the connected cast device, set by bindDeviceSearch; null until a device has
     * been chosen.
     */
    public CastController tpController;
    /**
     * True while the episode plays on a cast device and the local player is paused; volume keys
     * are then forwarded to the device.
     */
    public boolean inTp;
    /**
     * Position read from the device when casting ends, used to seek the local player.
     */
    public int seekTarget;
    public int watchAdUserAction = 1;
    /**
     * Overlay asking for a rewarded ad; added by onPlayUrlLoaded when the interval has passed and
     * removed once a reward has arrived and the ad closes.
     */
    public YJWatchAdView watchAdView;
    /**
     * Reward ad unit id from the cached code config, an empty string when none is configured.
     */
    public String adCodeId;
    public String fullScreenCodeId;
    public TTRewardVideoAd rewardVideoAd;
    public TTFullScreenVideoAd fullScreenVideoAd;
    public TTNativeExpressAd bannerExpressAd;
    /**
     * Both listeners are built anew by createRewardListeners before each load, so the
     * rewardArrived flag inside the interaction listener starts false every time.
     */
    public TTAdNative.RewardVideoAdListener rewardVideoListener;
    public TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;
    public int switchAction = 2;
    /**
     * Values for playerFactoryType, also the values stored with CacheStore.putPlayerType.
     */
    private static final int PF_EXO = 0;
    private static final int PF_KSY = 1;

    /**
     * Carries the delayed kernel switch for a player stuck in the preparing state.
     */
    public ActivityHandler handler = new ActivityHandler(this);

    // Accessors for the setting popups and their listeners in this package.
    static AcVideodetailBinding getBinding(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForSpeed075(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForNormalSpeed(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForSpeed125(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForSpeed15(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForDefaultScale(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    static AcVideodetailBinding getBindingForFillScale(VideoDetailActivity act) {
        return act.mViewBinding;
    }

    /** The selected screen scale button (1 default, 2 fill). */
    static int getWatchAdUserAction(VideoDetailActivity act) {
        return act.watchAdUserAction;
    }

    /** The selected speed button, 1 to 6. */
    static int getSwitchAction(VideoDetailActivity act) {
        return act.switchAction;
    }

    static void setSwitchAction(VideoDetailActivity act, int action) {
        act.switchAction = action;
    }

    static int getSkipHeadSec(VideoDetailActivity act) {
        return act.skipHeadSec;
    }

    static int getSkipTailSec(VideoDetailActivity act) {
        return act.skipTailSec;
    }

    /** Applies the head/tail skip seconds and stores them under recordKey as "head&tail". */
    static void saveSkipRecord(VideoDetailActivity act, int headSec, int tailSec) {
        act.skipHeadSec = headSec;
        act.skipTailSec = tailSec;
        // Without a key nothing is persisted, but the fields still change for the current visit.
        if (act.recordKey != null) {
            act.mSetting.edit().putString(act.recordKey, headSec + "&" + tailSec).apply();
        }
    }

    /** The watch-ad overlay's button: reports userAction 1, then loads and shows the reward ad. */
    static void invokeShowRewardAd(VideoDetailActivity act) {
        // The loading dialog is dismissed in onWatchAdResponse or onWatchAdError; the ad itself is
        // only loaded after the server accepts the report.
        LoadingDialog.showLoading(act);
        act.requestWatchAd(1);
    }

    /**
     * Turns the delayed message from the play-state listener into a kernel switch. The weak
     * reference lets a queued message outlive the activity; once the activity is collected the
     * message does nothing. Any message triggers the switch, since its what is not checked.
     */
    public static class ActivityHandler extends Handler {
        public final WeakReference<VideoDetailActivity> activityRef;

        public ActivityHandler(VideoDetailActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            final VideoDetailActivity act = activityRef.get();
            if (act != null) {
                act.togglePlayerFactory();
            }
        }
    }

    /**
     * Counts player errors: the first error switches kernel and retries, the second falls back to
     * PF_EXO without retrying and resets the count to 0.
     */
    public int playerRetryCount = 0;

    /**
     * Ends casting and resumes locally. With a controller it first asks the device for its
     * position so the local player continues from there, then stops remote playback and
     * disconnects whether or not the position arrived. Without a controller the local player just
     * starts and any chosen device is disconnected.
     */
    public void resumeFromTp() {
        inTp = false;
        tpView.setInTP(false);
        if (tpController != null) {
            tpController.getPositionInfo(new CastCallback<PositionInfo>() {
                @Override
                public void onSuccess(PositionInfo obj) {
                    seekTarget = obj.getPosition();
                    // A paused player resumes without preparing again, so it is moved to the
                    // remote position here; the skip covers a player that still has to prepare.
                    mViewBinding.player.skipPositionWhenPlay(seekTarget);
                    mViewBinding.player.seekTo(seekTarget);
                    mViewBinding.player.resume();
                    stopTpPlay();
                }

                @Override
                public void onFailure(String error) {
                    mViewBinding.player.start();
                    stopTpPlay();
                }
            });
        } else {
            mViewBinding.player.start();
            if (castDevice != null) {
                CastManager.INSTANCE.disconnect(castDevice);
            }
        }
    }

    /**
     * Stops remote playback and disconnects the device whatever the stop outcome. tpController
     * must be non-null; it is called only from that controller's callbacks.
     */
    public final void stopTpPlay() {
        tpController.stop(new CastCallback<Unit>() {
            @Override
            public void onSuccess(Unit obj) {
                if (castDevice != null) {
                    CastManager.INSTANCE.disconnect(castDevice);
                }
            }

            @Override
            public void onFailure(String error) {
                if (castDevice != null) {
                    CastManager.INSTANCE.disconnect(castDevice);
                }
            }
        });
    }

    /**
     * Runs once the device accepts the play command: the local player pauses and the cast view
     * switches to its in-cast state.
     */
    public final void pauseForTp() {
        inTp = true;
        tpView.setInTP(true);
        mViewBinding.player.pause();
    }

    /**
     * Reads the reward and full-screen unit ids from the cached code config; null or empty results
     * become empty strings.
     */
    public final void loadAdCodeIds() {
        adCodeId = AdConfig.getCodeId(AdConfig.REWARD_TYPE, AdConfig.REWARD_KEY, CacheStore.getAdCodeConfig(mSetting));
        fullScreenCodeId = AdConfig.getCodeId(AdConfig.FULL_SCREEN_TYPE, AdConfig.FULL_SCREEN_KEY,
                CacheStore.getAdCodeConfig(mSetting));
        if (TextUtils.isEmpty(adCodeId)) adCodeId = "";
        if (TextUtils.isEmpty(fullScreenCodeId)) fullScreenCodeId = "";
    }

    /**
     * Shows a loading dialog, builds a slot for the reward unit with orientation 1 and loads it.
     * The listeners are recreated first, so each load starts with a fresh rewardArrived flag.
     */
    public final void loadRewardAd() {
        LoadingDialog.showLoading(this);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(adCodeId).setOrientation(1).build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        createRewardListeners();
        adNative.loadRewardVideoAd(adSlot, rewardVideoListener);
    }

    /**
     * Load callbacks dismiss the loading dialog; a completed load stores the ad and shows it at
     * once, while the cached callbacks only store it. The interaction listener grants playback: a
     * valid reward reports userAction 0 and stamps movie_ad_time, and closing the ad after that
     * removes the overlay and starts play.
     */
    public final void createRewardListeners() {
        rewardVideoListener = new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LOGGER.debug("reward load fail: errCode: {}, errMsg: {}", errorCode, errorMsg);
                LoadingDialog.dismiss();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                rewardVideoAd = ad;
                LoadingDialog.dismiss();
                showRewardVideo();
            }

            @Override
            public void onRewardVideoCached() {
                LoadingDialog.dismiss();
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                LoadingDialog.dismiss();
                rewardVideoAd = ad;
            }
        };

        rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
            // Per-listener flag; closing the ad without a valid reward leaves the overlay in place
            // and nothing plays.
            public boolean rewardArrived;

            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdVideoBarClick() {

            }

            @Override
            public void onAdClose() {
                if (rewardArrived) {
                    watchAdView.showWatchAd(false, 0, null);
                    videoController.removeControlComponent(watchAdView);
                    watchAdView = null;
                    startPlay();
                }
            }

            @Override
            public void onVideoComplete() {
            }

            @Override
            public void onVideoError() {
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg
            ) {
            }

            @Override
            public void onSkippedVideo() {
            }

            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                if (isRewardValid) {
                    rewardArrived = true;
                    ToastUtil.showCenterToast(mContext, "奖励已领取");
                    // Action 0 only reports the reward; onWatchAdResponse loads another ad only
                    // for action 1.
                    requestWatchAd(0);
                    // Restarts the interval that onPlayUrlLoaded and onResume compare against
                    // adIntervalMinutes.
                    MMKV.defaultMMKV().putLong("movie_ad_time", System.currentTimeMillis());
                }
            }
        };
    }

    /**
     * Does nothing until an ad has loaded; the interaction listener is attached before showing so
     * the reward and close events reach it.
     */
    public final void showRewardVideo() {
        if (rewardVideoAd == null) {
            return;
        }
        rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
        rewardVideoAd.showRewardVideoAd(this);
    }

    public final void loadEpisodeRecord() {
        // The record is stored under "id:<movieId>-movieType:<typeId>" as "<head>&<tail>" in
        // seconds, so "30&90" gives a 30 s head skip and a 90 s tail skip. The value must be two
        // integers joined by "&"; anything else throws. A missing key sets both fields to 0.
        recordKey = "id:" + movieId + "-movieType:" + typeId;
        String record = mSetting.getString(recordKey, "");
        if (!TextUtils.isEmpty(record)) {
            String[] times = record.split("&");
            int sh = Integer.parseInt(times[0]);
            int st = Integer.parseInt(times[1]);
            skipHeadSec = sh;
            skipTailSec = st;
        } else {
            skipHeadSec = 0;
            skipTailSec = 0;
        }
    }


    /**
     * Lists discovered cast devices; the row whose device matches castDevice by id and name gets
     * the highlighted background, every other row the outlined one.
     */
    public class DeviceAdapter extends BaseQuickAdapter<CastDevice,
            BaseViewHolder> {
        public DeviceAdapter(
                ArrayList<CastDevice> deviceList) {
            super(R.layout.item_tp_device, deviceList);
        }

        @Override
        public void convert(BaseViewHolder helper,
                            CastDevice item) {
            helper.setText(R.id.name, item.getInfo().getName());
            if (castDevice != null && castDevice.getInfo().getId() == item.getInfo().getId()
                    && castDevice.getInfo().getName().equals(item.getInfo().getName())) {
                helper.setBackgroundResource(R.id.ll_content, R.drawable.shape_r8_red);

            } else {
                helper.setBackgroundResource(R.id.ll_content, R.drawable.shape_r8_line_35);

            }
        }
    }

    /**
     * Reads the collect state for the loaded detail's episode index, id and type, so detail must
     * already be set; onDetailLoaded calls it after assigning detail. The subscription is not tied
     * to the lifecycle.
     */
    public final void getPraise() {
        Map<String, Object> params = new HashMap<>();
        params.put("episodeIndex", detail.episodeIndex);
        params.put("movieId", detail.id);
        params.put("typeId", detail.typeId);
        getApiService().totalPraise(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onPraiseLoaded(response), err -> onPraiseError
                        (err));
    }

    /**
     * Loads recommendations for the current typeId into the grid; the subscription is tied to the
     * activity lifecycle.
     */
    public final void loadMoreLike() {
        Map<String, Object> params = new HashMap<>();
        params.put("typeId", typeId);
        getApiService().moreLike(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this)).subscribe(response -> onMoreLikeLoaded(response), err -> onMoreLikeError(err));
    }

    /**
     * Builds the controller with prepare, title, cast, error, progress and gesture components,
     * picks a player factory for the stored kernel type and attaches LongMemoryCache as progress
     * manager. The state listener then drives three paths: a 10 s watchdog while preparing,
     * auto-advance on completion, and kernel switching on errors.
     */
    public final void initPlayer() {
        videoController = new YJStandardVideoController(this);
        videoController.setEnableOrientation(false);
        prepareView = new YJPrepareView(this);
        prepareView.setCurrentActivity(this);
        videoController.addControlComponent(prepareView);
        titleView = new TitleView(this);
        videoController.addControlComponent(titleView);
        tpView = new YJTPView(this);
        videoController.addControlComponent(tpView);
        errorView=new YJErrorView(this);
        videoController.addControlComponent(errorView);
        YJVodControlView controlView = new YJVodControlView(this);
        // Progress callbacks feed onProgressChanged, which applies head/tail skipping and records
        // playPosition.
        controlView.setProgressChangeListener((duration, position) -> {
            onProgressChanged(duration, position);
        });
        videoController.addControlComponent(controlView);
        GestureView gestureView = new GestureView(this);
        videoController.addControlComponent(gestureView);
        videoController.setCanChangePosition(true);
        videoController.setEnableInNormal(true);
        playerFactoryType = CacheStore.getPlayerType(PreferenceManager.getDefaultSharedPreferences(mContext));
        switch (playerFactoryType) {
            case PF_EXO:
                mViewBinding.player.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
            case PF_KSY:
                mViewBinding.player.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
        }
        videoController.setGestureEnabled(true);
        mViewBinding.player.setVideoController(videoController);
        LongMemoryCache cache = new LongMemoryCache();
        mViewBinding.player.setProgressManager(cache);
        mViewBinding.player.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {

            @Override
            public void onPlayStateChanged(int playState) {
                LOGGER.debug("aaaa onPlayStateChanged:{}", playState);

                // 准备超过10秒仍未开始则切换播放内核
                handler.removeMessages(0);
                // Every state change cancels the pending switch first, so the switch fires only if
                // preparing lasts 10000 ms with no further state change.
                if (playState == BaseVideoView.STATE_PREPARING) {
                    handler.sendEmptyMessageDelayed(0, 10000);
                }

                if (playState == BaseVideoView.STATE_PLAYBACK_COMPLETED) {
                    // episodeIndex is one past the playing episode, so
                    // episodeList.get(episodeIndex) is the next one. Example: 10 episodes with
                    // episode 3 playing gives episodeIndex 3; index 3 (episode 4) is selected,
                    // episodeIndex becomes 4 and the request asks for index 3. When episodeIndex
                    // equals the list size the last episode was playing and nothing follows.
                    if (episodeIndex != detail.episodeList.size()) {
                        for (OtherTopBean item : episodeList) {
                            item.setSelected(false);
                        }
                        episodeList.get(episodeIndex).setSelected(true);
                        adapter.notifyDataSetChanged();
                        mViewBinding.recyclerview.getLayoutManager().scrollToPosition(episodeIndex);
                        currentEpisode = detail.episodeList.get(episodeIndex).episode;
                        episodeIndex += 1;
                        LOGGER.debug("currentIndex==={}", episodeIndex);
                        playPosition = 0;
                        requestDetail(2, false);
                    }
                } else if (playState == BaseVideoView.STATE_ERROR) {
                    LOGGER.debug("aaaa player ChangeFactory currentTryTime: {}", playerRetryCount);
                    // Example: the first error makes the count 1 and switches kernel with a
                    // restart; the second makes it 2, falls back to PF_EXO without a restart and
                    // resets the count to 0.
                    playerRetryCount++;
                    if (playerRetryCount < 2) {
                        togglePlayerFactory();
                    } else {
                        playerFactoryType = PF_EXO;
                        mViewBinding.player.setPlayerFactory(AndroidMediaPlayerFactory.create());
                        playerRetryCount = 0;
                    }
                } else if (playState == BaseVideoView.STATE_PLAYING) {
                    // Remembers the kernel that actually reached playback.
                    CacheStore.putPlayerType(mSetting, playerFactoryType);
                }
            }

            @Override
            public void onPlayerStateChanged(int playState) {
                super.onPlayerStateChanged(playState);
            }
        });

    }


    /**
     * The listener reports (duration, position) in milliseconds while the skip fields are in
     * seconds, hence the * 1000. playPosition keeps the position, which onStop saves.
     */
    private void onProgressChanged(int duration, int position) {
        // Example with skipHeadSec 30: position 12000 is below 30000, so the player seeks to
        // 30000. A value of 0 or 1 leaves the head untouched.
        playPosition = position;
        // 跳过片头
        if (skipHeadSec > 1) {
            if (position < skipHeadSec * 1000) {
                mViewBinding
                        .player.seekTo(skipHeadSec * 1000);
            }
        }
        // 到达片尾时直接播放下一集
        if (position + skipTailSec * 1000 >= duration && position != 0 && duration !=
                0) {
            // The tail test fires once fewer than skipTailSec seconds remain: with skipTailSec 90
            // and duration 1800000 it fires from position 1710000. With skipTailSec 0 it fires at
            // the end; a zero position or duration never fires it.
            mViewBinding
                    .player.release();
            playNextEpisode(false);
        }

    }

    /**
     * true opens the half-width setting popup on the right, false the full-width movie setting
     * popup.
     */
    public void showMoviePopup(boolean showIntroduce) {
        if (showIntroduce) {
            showTopMoviePopup();
        } else {
            showSidePopup();
        }
    }

    public void showSourceFullPopup(boolean notify) {
        showSourceFullPopup();
    }

    /**
     * A new cast popup is built on each call.
     */
    public void showTpPopup(boolean notify) {
        showTpFullScreenPopup();
    }

    /**
     * Advances to the following episode by the same index rule as the completion handler, with the
     * prepare view in change-source mode; does nothing while the last episode plays.
     */
    public void playNextEpisode(boolean playNext) {
        {
            // 判断当前正在播放的是否是最后一集
            if (episodeIndex != detail.episodeList.size()) {
                mViewBinding.player.release();
                prepareView.setChangeSourceMode(true);
                for (OtherTopBean item : episodeList) {
                    item.setSelected(false);
                }
                episodeList.get(episodeIndex).setSelected(true);
                adapter.notifyDataSetChanged();
                mViewBinding.recyclerview.getLayoutManager()
                        .scrollToPosition(episodeIndex);
                LOGGER.debug("currentIndex==={}", episodeIndex);
                currentEpisode = detail.episodeList.get(episodeIndex).episode;
                episodeIndex += 1;
                playPosition = 0;
                requestDetail(2, false);
            }
        }
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        loadingHelper =
                LoadServiceHelper.getInstance().register(
                        mViewBinding.scrollContent,
                        view -> onHeadViewClick(view));
    }

    private void onHeadViewClick(View view) {
        loadingHelper.showCallback(LoadingState.class);
        bodyMethod();
    }

    /**
     * Reads the movie id and type from the intent, wires the three lists and the action buttons,
     * then reads the reward switch. initPlayer runs before loadEpisodeRecord, and the cast manager
     * is bound and begins searching for devices here.
     */
    @Override
    public void initView() {
        this.startTime = System.currentTimeMillis();
        movieId = getIntent().getIntExtra("vid", 0);
        typeId = getIntent().getStringExtra("movieType");
        loadAdCodeIds();
        sourceAdapter = new SourceAdapter(sourceList);
        mViewBinding.source.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.HORIZONTAL, false));
        mViewBinding.source.setAdapter(sourceAdapter);
        sourceAdapter.setOnItemClickListener((adapter, view, position) -> onSourceItemClick(adapter, view, position));
        adapter = new EpisodeAdapter(false, episodeList);
        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext,
                RecyclerView.HORIZONTAL, false));
        mViewBinding.recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> onEpisodeItemClick(adapter, view, position));
        recommendAdapter = new VideoDetailActivity.RecommendAdapter();
        mViewBinding.recommendRecyclerview.setLayoutManager(new GridLayoutManager(
                mContext, 3));
        mViewBinding.recommendRecyclerview.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> onRecommendItemClick(adapter, view, position));
        mViewBinding.llIntroduce.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Uses the cached introduce when present; otherwise loads it with a dialog and
                // opens the popup when it arrives.
                if (introduce != null) {
                    showIntroducePopupView();
                } else {
                    loadIntroduce(true);
                }
            }
        });
        mViewBinding.llCount.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showSourceBottomPopup();
            }
        });
        mViewBinding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mViewBinding.content.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);

            }
        });
        mViewBinding.llCollect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog shown follows the current state; confirming either one calls
                // requestCollect, which toggles it.
                if (collected) {
                    showCancelCollectDialog();
                } else {
                    showCollectDialog();
                }
            }
        });
        mViewBinding.llShare.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                shareVideo();
            }
        });
        String adconfig = AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(), AdConfigReader.REWARD_TYPE,
                AdConfigReader.REWARD_KEY, CacheStore.getAdSwitchConfig(mSetting));
        // The switch value "-1" means off; any other value must parse as an integer, the interval
        // in minutes, so "30" gives a 30-minute gap between reward gates.
        if ("-1".equals(adconfig)) {
            adEnabled = false;
        } else {
            adEnabled = true;
            adIntervalMinutes = Integer.parseInt(adconfig);
        }
        initPlayer();

        loadEpisodeRecord();
        CastManager.INSTANCE.bindActivity(this);
        CastManager.INSTANCE.searchDevices(null);

    }

    @Override
    public void bodyMethod() {
        requestDetail(1, false);
        loadIntroduce(false);
        loadMoreLike();
        setBanner();
    }


    /**
     * 分享视频
     */
    public final void shareVideo() {
        // Fetches the platform info, then fills the share info from it and the loaded detail: the
        // platform share URL, the movie name as title, the cover from introduce or "" when not
        // loaded, detail.typeId as mini program path and the id as user name. detail must be set
        // when the callback runs.
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback<PlatFormBack>() {
            @Override
            public void onSuccess(boolean fromCache, PlatFormBack platFormBack) {
                WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                shareInfo.url = platFormBack.shareUrl;
                shareInfo.title = detail.name;
                shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                shareInfo.imageUrl = introduce == null ? "" : introduce.cover;
                shareInfo.isMiniProgram = true;
                shareInfo.miniPath = detail.typeId;
                shareInfo.userName = "" + detail.id;
                DialogManager.getInstance().showVideoShareDialog(VideoDetailActivity.this, shareInfo);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(VideoDetailActivity.this, "信息获取失败！");
            }
        }, false);
    }

    public final void showCancelCollectDialog() {
        // Created once and reused; confirming sends the collect toggle.
        if (cancelCollectDialog == null) {
            cancelCollectDialog = new CancelCollectDialog();
            cancelCollectDialog.setOnActionListener(new CancelCollectDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    requestCollect();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        cancelCollectDialog.show(getSupportFragmentManager(), "cancleCollect");
    }

    public final void showCollectDialog() {
        // Created once and reused; confirming sends the collect toggle.
        if (collectDialog == null) {
            collectDialog = new CollectDialog();
            collectDialog.setOnActionListener(new CollectDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    requestCollect();
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onDismiss() {
                }
            });
        }
        collectDialog.show(getSupportFragmentManager(), "collect");
    }

    public final void requestCollect() {
        LoadingDialog.show(mContext);
        CollectRequestBean request = new CollectRequestBean();
        // Action 1 adds to the collection when not collected, 0 removes it; the icon and flag
        // change only in onCollectResponse after the server succeeds.
        request.setAction(!collected ? 1 : 0);
        request.setId(movieId);
        request.setTypeId(typeId);
        getApiService().collectMovie(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this)).subscribe(response -> onCollectResponse(response), err -> onCollectError(err));
    }

    public void loadIntroduce(boolean showDialog) {
        // With showDialog a loading dialog is shown and the introduce popup opens when the data
        // arrives; without it only the type label is filled.
        if (showDialog) {
            LoadingDialog.show(this);
        }
        IntroduceBodyBean request = new IntroduceBodyBean();
        request.id = movieId;
        request.typeId = typeId;
        getApiService().movieDesc(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this)).subscribe(response -> onIntroduceLoaded(showDialog, response),
                        err -> onIntroduceError(showDialog, err)).isDisposed();
    }

    public final void showSourceBottomPopup() {
        // Built once and sized to the scroll content's height at that moment; later calls reuse it
        // and refresh its lists first. The cast works because asCustom returns the custom popup
        // view itself.
        if (sourceBottomPopup == null) {
            XPopup.Builder popupBuilder = new XPopup.Builder(this);
            sourceBottomPopup = popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).popupWidth(DensityUtil.getScreenWidth(this))
                    .hasStatusBar(false).hasShadowBg(false)
                    .popupHeight(mViewBinding.scrollContent.getHeight())
                    .maxHeight(mViewBinding.scrollContent.getHeight())
                    .navigationBarColor(getColor(R.color.main_color_night)).asCustom(new SourceBottomPopupView(this));

        }
        ((SourceBottomPopupView) sourceBottomPopup).refreshAdapters();
        sourceBottomPopup.show();
    }

    /**
     * Bottom sheet with source and episode grids. Its episode grid shows dialogEpisodes, a copy of
     * episodeList holding the same objects, which can be reversed without reordering the main
     * strip.
     */
    public class SourceBottomPopupView extends BottomPopupView {

        public EpisodeAdapter dialogEpisodeAdapter;
        public SourceAdapter sourceAdapter;
        public List<OtherTopBean> dialogEpisodes = new ArrayList<>();

        public SourceBottomPopupView(Context context) {
            super(context);
        }


        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_movie_source_detaile;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            View ll_dao = findViewById(R.id.ll_dao);
            TextView tv_dao = findViewById(R.id.tv_dao);
            ImageView iv_dao = findViewById(R.id.iv_dao);
            View iv_counts_close = findViewById(R.id.iv_dialogcountsclose);
            RecyclerView recyclerviewSource =
                    findViewById(R.id.sourceRecyclerview);
            RecyclerView recyclerviewCount = findViewById(R.id.dialogcountRecyclerview);
            TextView tv_date = findViewById(R.id.tv_date);
            TextView tv_introduce = findViewById(R.id.tv_introduce);
            iv_counts_close.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });

            ll_dao.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Reverses the copy in place and flips reversed; the order of episodeList
                    // itself never changes.
                    Collections.reverse(dialogEpisodes);
                    dialogEpisodeAdapter.notifyDataSetChanged();
                    if (reversed) {
                        iv_dao.setImageResource(R.drawable.icon_count_zheng);
                        tv_dao.setText("正序");
                    } else {
                        iv_dao.setImageResource(R.drawable.icon_count_dao);
                        tv_dao.setText("倒序");
                    }
                    reversed = !reversed;
                }
            });

            // The initial label and icon follow the stored reversed flag.
            if (reversed) {
                iv_dao.setImageResource(R.drawable.icon_count_zheng);
                tv_dao.setText("正序");
            } else {
                iv_dao.setImageResource(R.drawable.icon_count_dao);
                tv_dao.setText("倒序");
            }

            // A separate adapter over the shared sourceList, so selection flags set by
            // selectSource show here after refreshAdapters.
            sourceAdapter = new SourceAdapter(sourceList);
            recyclerviewSource.setLayoutManager(new LinearLayoutManager(getContext(),
                    RecyclerView.HORIZONTAL, false));
            recyclerviewSource.setAdapter(sourceAdapter);
            sourceAdapter.setOnItemClickListener((adapter, view, position) -> onSourceClick(adapter, view, position));

            dialogEpisodes.clear();
            // Filled from episodeList at creation; refreshAdapters rebuilds it on later updates.
            dialogEpisodes.addAll(episodeList);
            dialogEpisodeAdapter = new EpisodeAdapter(true, dialogEpisodes);
            recyclerviewCount.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerviewCount.setAdapter(dialogEpisodeAdapter);
            dialogEpisodeAdapter.setOnItemClickListener((adapter, view, position) -> onEpisodeClick(adapter, view, position));

        }

        private void onSourceClick(BaseQuickAdapter adapter, View view, int position) {
            VideoDetailBack.SourceDTO item = sourceList.get(position);
            prepareView.setChangeSourceMode(true);
            selectSource(item);
        }

        private void onEpisodeClick(BaseQuickAdapter adapter, View view, int position) {
            OtherTopBean item = dialogEpisodes.get(position);
            prepareView.setChangeSourceMode(true);
            // 列表可能已倒序，按原列表中的位置切换
            int i = episodeList.indexOf(item);
            // An item not found in episodeList gives -1 and the click is ignored.
            if (i != -1) {
                selectEpisode(i, item);
            }
        }

        /**
         * Rebuilds the copy from episodeList and reapplies the reversal, so after a new detail
         * response the grid shows the new items in the chosen order. Before onCreate both adapters
         * are null and nothing happens.
         */
        public void refreshAdapters() {
            if (dialogEpisodeAdapter != null) {
                dialogEpisodes.clear();
                dialogEpisodes.addAll(episodeList);
                if (reversed) {
                    Collections.reverse(dialogEpisodes);
                }
                dialogEpisodeAdapter.notifyDataSetChanged();
            }
            if (sourceAdapter != null) {
                sourceAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void showSourceFullPopup() {
        if (sourceFullPopup == null) {
            XPopup.Builder popupBuilder = new XPopup.Builder(this);
            sourceFullPopup =
                    popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).popupPosition(PopupPosition.Right)
                            .hasShadowBg(false).hasStatusBar(false)
                            .navigationBarColor(getColor(R.color.main_color_night))
                            .asCustom(new SourceFullPopupView(this));
        }
        sourceFullPopup.show();
    }

    /**
     * Right-side drawer with the same source and episode grids; it uses episodeList directly, so a
     * clicked position maps straight to selectEpisode.
     */
    public class SourceFullPopupView extends DrawerPopupView {

        public EpisodeAdapter episodeAdapter;
        public SourceAdapter sourceAdapter;

        public SourceFullPopupView(Context context) {
            super(context);
        }


        @Override
        public int getImplLayoutId() {
            return R.layout.dialog_movie_source_detaile_full;
        }


        @Override
        public void onCreate() {
            super.onCreate();
            RecyclerView recyclerviewSource =
                    findViewById(R.id.sourceRecyclerview);
            RecyclerView recyclerviewCount = findViewById(R.id.dialogcountRecyclerview);
            sourceAdapter = new SourceAdapter(sourceList);
            recyclerviewSource.setLayoutManager(new LinearLayoutManager(getContext(),
                    RecyclerView.HORIZONTAL, false));
            recyclerviewSource.setAdapter(sourceAdapter);
            sourceAdapter.setOnItemClickListener((adapter, view, position) -> onSourceClick(adapter, view, position));
            // Backed by episodeList itself, so selection flags set elsewhere show after
            // refreshAdapters.
            episodeAdapter = new EpisodeAdapter(true, episodeList);
            recyclerviewCount.setLayoutManager(new GridLayoutManager(getContext(), 4));
            recyclerviewCount.setAdapter(episodeAdapter);
            episodeAdapter.setOnItemClickListener((adapter, view, position) -> onEpisodeClick(adapter, view, position));

        }

        private void onSourceClick(BaseQuickAdapter adapter, View view, int position) {
            VideoDetailBack.SourceDTO item = sourceList.get(position);
            prepareView.setChangeSourceMode(true);
            selectSource(item);
        }

        private void onEpisodeClick(BaseQuickAdapter adapter, View view, int position) {
            OtherTopBean item = episodeList.get(position);
            prepareView.setChangeSourceMode(true);
            selectEpisode(position, item);
        }

        /**
         * Only notifies, since both adapters read the activity's own lists.
         */
        public void refreshAdapters() {
            if (episodeAdapter != null) {
                episodeAdapter.notifyDataSetChanged();
            }
            if (sourceAdapter != null) {
                sourceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Full-screen picker for cast devices. While shown it listens for devices; picking one
     * disconnects any previous device, connects the new one and starts the current play URL on it.
     */
    public class MovieTPFullScreenPopupView extends FullScreenPopupView {

        public TextView titleView;

        public TextView tipView;
        public RecyclerView deviceRecyclerView;
        public DeviceAdapter deviceAdapter;
        public ArrayList<CastDevice> devices = new ArrayList<>();
        public DeviceListener
                deviceListener = new DeviceListener() {

                    private void addDevice(CastDevice device) {
                        if (!devices.contains(device)) {
                            devices.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    private void removeDevice(CastDevice device) {
                        if (devices.contains(device)) {
                            devices.remove(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onDeviceRemoved(CastDevice device) {
                        // List changes run on the UI thread via runOnUiThread; the contains checks
                        // keep each device listed once.
                        getActivity().runOnUiThread(() -> removeDevice(device));
                    }

                    @Override
                    public void onDeviceAdded(CastDevice device) {
                        getActivity().runOnUiThread(() -> addDevice(device));
                    }
                };

        public MovieTPFullScreenPopupView(Context context) {
            super(context);
        }


        @Override
        public int getImplLayoutId() {
            return R.layout.ac_movie_tp;
        }


        @Override
        public void onCreate() {
            super.onCreate();
            findViewById(R.id.leftIv).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    dismiss();
                }
            });
            // Spins the progress view one full turn every 2000 ms, repeating endlessly.
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(findViewById(R.id.progress), "rotation",
                            0.0F, 360.0F);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setDuration(2000L);
            objectAnimator.start();
            titleView = findViewById(R.id.title);
            titleView.setText("投屏");
            tipView = findViewById(R.id.tip);
            // The tip text is HTML from the SCREEN_TIPS protocol entry; a failed load leaves the
            // tip as laid out.
            AppRepository.getInstance().getProtocol2("SCREEN_TIPS", new AppRepository.ResultCallback<ProtocolBack>() {
                @Override
                public void onSuccess(boolean b, ProtocolBack protocolBack) {
                    if (tipView != null) {
                        tipView.setText(Html.fromHtml(protocolBack.content,
                                Html.FROM_HTML_MODE_COMPACT));
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            }, false);
            deviceRecyclerView = findViewById(R.id.recyclerview);
            deviceAdapter = new DeviceAdapter(devices);
            deviceRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            deviceRecyclerView.setAdapter(deviceAdapter);
            deviceAdapter.setOnItemClickListener((adapter, view, position) -> onDeviceClick(adapter, view, position));
            // Unregistering first keeps the listener from being registered twice; onDismiss
            // removes it again.
            CastManager.INSTANCE.unregisterListener(deviceListener);
            CastManager.INSTANCE.registerDeviceListener(deviceListener);
            CastManager.INSTANCE.searchDevices(null);

        }

        @Override
        public void onDismiss() {
            super.onDismiss();
            CastManager.INSTANCE.unregisterListener(deviceListener);
        }

        /**
         * Disconnects the previous device before replacing castDevice, redraws the list so the
         * highlight moves, then connects.
         */
        private void onDeviceClick(BaseQuickAdapter adapter, View view, int position) {
            if (castDevice != null) {
                CastManager.INSTANCE.disconnect(castDevice);
            }
            castDevice = (CastDevice) adapter.getData().get(position);

            adapter.notifyDataSetChanged();
            bindDeviceSearch();
        }

        /**
         * On connection the label of the first selected episode item (or "" if none) is sent along
         * with playUrl; once the device accepts, the local player pauses through pauseForTp.
         */
        public final void bindDeviceSearch() {
            tpController = CastManager.INSTANCE.connect(castDevice, new CastConnectListener() {
                @Override
                public void onConnected(CastDevice device) {

                    String currentEpisode = "";
                    for (OtherTopBean item : episodeList) {
                        if (item.isSelected()) {
                            currentEpisode = item.getType();
                            break;
                        }
                    }

                    tpController.play(playUrl, currentEpisode, new CastCallback<Unit>() {
                        @Override
                        public void onSuccess(Unit obj) {
                            pauseForTp();
                        }

                        @Override
                        public void onFailure(String error) {

                        }
                    });
                }

                @Override
                public void onDisconnected(CastDevice device) {

                }
            });
        }


    }

    /**
     * Episode cells; the dialog flag picks the grid cell layout used by the popups or the strip
     * layout, and a selected item shows the tag image.
     */
    public class EpisodeAdapter extends BaseQuickAdapter<OtherTopBean,
            BaseViewHolder> {
        public EpisodeAdapter(boolean dialog, List<OtherTopBean> moviesDTOS) {
            super(dialog ? R.layout.item_count_dialog_tab : R.layout.item_count_tab,
                    moviesDTOS);
        }

        @Override
        public void convert(BaseViewHolder helper,
                            OtherTopBean item) {
            TextView tv_type = (TextView) helper.getView(R.id.tv_type);
            ImageView iv_tag = (ImageView) helper.getView(R.id.iv_tag);
            tv_type.setText(item.getType());
            if (item.isSelected()) {
                iv_tag.setVisibility(View.VISIBLE);
                Glide.with(VideoDetailActivity.this.mContext).asDrawable()
                        .load(R.drawable.selected)
                        .into(iv_tag);
            } else {
                iv_tag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Source chips with name and episode total; the selected source gets the highlighted
     * background, the check mark and the brighter count color.
     */
    public class SourceAdapter extends BaseQuickAdapter<VideoDetailBack.SourceDTO,
            BaseViewHolder> {
        public SourceAdapter(List<VideoDetailBack.SourceDTO> moviesDTOS) {
            super(R.layout.item_source, moviesDTOS);
        }

        @Override
        public void convert(BaseViewHolder helper,
                            VideoDetailBack.SourceDTO item) {
            RelativeLayout ll_content = helper.getView(R.id.ll_content);
            TextView tv_count = (TextView) helper.getView(R.id.tv_count);
            TextView tv_type = (TextView) helper.getView(R.id.tv_type);
            ImageView iv_gou = (ImageView) helper.getView(R.id.iv_gou);
            tv_type.setText(item.moviePlayerName);
            tv_count.setText(item.episodeTotal + "个视频");
            if (item.isSelect()) {
                tv_count.setTextColor(VideoDetailActivity.this.getColor(R.color.main_text_color_night));
                iv_gou.setVisibility(View.VISIBLE);
                ll_content.setBackgroundResource(R.drawable.shape_r8_red);
            } else {
                tv_count.setTextColor(VideoDetailActivity.this.getColor(R.color.main_text_detail_color_night));
                iv_gou.setVisibility(View.GONE);
                ll_content.setBackgroundResource(R.drawable.shape_r8_line_35);
            }
        }
    }

    /**
     * Recommendation cards whose covers are center-cropped with 6 dp corners and cross-fade in
     * over 300 ms.
     */
    public class RecommendAdapter extends BaseQuickAdapter<VideoDetailRecommendBack,
            BaseViewHolder> {
        public RecommendAdapter() {
            super(R.layout.item_other_recommed_video);
        }

        @Override
        public void convert(BaseViewHolder helper,
                            VideoDetailRecommendBack item) {
            ImageView iv_video = helper.getView(R.id.iv_video);
            Glide.with(mContext).load(item.cover).override(iv_video.getWidth(),
                    iv_video.getHeight()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.shape_default_6dp).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                    new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300)).into(iv_video);
            helper.setText(R.id.tv_name, item.name);
        }
    }

    /**
     * Fetches detail for a recommended short video only to learn its source;
     * onRecommendDetailLoaded opens LocalShortVideoActivity for source 0 and
     * CSJShortVideoDetailActivity otherwise. userId is the logged-in user's id, or empty without a
     * user.
     */
    public final void loadRecommendDetail(String sourceTypeId, int sourceId) {
        int id = sourceId;
        String type = sourceTypeId;
        LoadingDialog.show(mContext);

        DetailBodyBean request = new DetailBodyBean();
        request.id = id;
        request.typeId = type;
        request.userId = AppRepository.getInstance().getUserInfo2() != null ? "" + AppRepository.getInstance().getUserInfo2().id : "";
        LOGGER.debug("request bean: {}", request);
        getApiService().videoDetail(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(RxLife.as(this)).subscribe(response -> onRecommendDetailLoaded(id, type, response), err -> onRecommendDetailError(err));
    }


    /**
     * 显示简介弹窗
     */
    public final void showIntroducePopupView() {
        // Built once per movie, since the in-place reload drops it, and reads introduce at
        // creation, so introduce must be loaded first; an empty classify shows the same default
        // type label as the main screen.
        if (introducePopup == null) {
            XPopup.Builder popupBuilder = new XPopup.Builder(this);
            introducePopup = popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).popupWidth(DensityUtil.getScreenWidth(this))
                    .hasStatusBar(false)
                    .popupHeight(mViewBinding.scrollContent.getHeight())
                    .maxHeight(mViewBinding.scrollContent.getHeight())
                    .navigationBarColor(getColor(R.color.main_color_night)).asCustom(new BottomPopupView(this) {
                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_movie_detaile;
                        }

                        @Override
                        public void onCreate() {
                            super.onCreate();
                            TextView tv_introduce_name = findViewById(R.id.tv_introduce_name);
                            TextView tv_daoyan = findViewById(R.id.tv_daoyan);
                            TextView tv_zhuyan = findViewById(R.id.tv_zhuyan);
                            TextView tv_leixing = findViewById(R.id.tv_leixing);
                            TextView tv_area = findViewById(R.id.tv_area);
                            TextView tv_date = findViewById(R.id.tv_date);
                            TextView tv_introduce = findViewById(R.id.tv_introduce);
                            tv_introduce_name.setText(introduce.name);
                            tv_daoyan.setText(introduce.director);
                            tv_zhuyan.setText(introduce.star);
                            if (TextUtils.isEmpty(introduce.classify)) {
                                tv_leixing.setText("都市");
                            } else {
                                tv_leixing.setText(introduce.classify);
                            }
                            tv_area.setText(introduce.area);
                            tv_date.setText(introduce.year);
                            tv_introduce.setText(introduce.introduce);
                            findViewById(R.id.iv_close).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });
                        }
                    });
        }
        introducePopup.show();
    }

    /**
     * A new popup every call, so each opening starts with an empty device list and its own
     * listener.
     */
    public final void showTpFullScreenPopup() {
        XPopup.Builder popupBuilder = new XPopup.Builder(this);
        popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).navigationBarColor(getColor(R.color.main_color_night)).popupWidth(DensityUtil.getScreenWidth(this))
                .asCustom(new MovieTPFullScreenPopupView(this)).show();
    }

    /**
     * Setting popup on the right at half the screen width; built once per movie and reused.
     */
    public final void showTopMoviePopup() {
        if (topPopup == null) {
            XPopup.Builder popupBuilder = new XPopup.Builder(this);
            topPopup = popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).popupPosition(PopupPosition.Right)
                    .popupWidth(DensityUtil.getScreenWidth(this) / 2).hasStatusBar(false).popupHeight(DensityUtil.getScreenHeight(this)).maxHeight(mViewBinding.scrollContent.getHeight())
                    .navigationBarColor(getColor(R.color.main_color_night)).asCustom(new SettingPopup(this, this));
        }
        topPopup.show();
    }

    /**
     * Full-width setting popup sized to the scroll content; built once per movie and reused.
     */
    public final void showSidePopup() {
        if (sidePopup == null) {
            XPopup.Builder popupBuilder = new XPopup.Builder(this);
            sidePopup = popupBuilder.dismissOnTouchOutside(true).dismissOnBackPressed(true).popupWidth(DensityUtil.getScreenWidth(this))
                    .hasStatusBar(false)
                    .popupHeight(mViewBinding.scrollContent.getHeight())
                    .maxHeight(mViewBinding.scrollContent.getHeight())
                    .navigationBarColor(getColor(R.color.main_color_night)).asCustom(new MovieSettingPopup(this, this));
        }
        sidePopup.show();
    }

    /**
     * Switches to the episode at list position index; a click on the already selected item does
     * nothing. Otherwise the player is released, the selection moves, all lists refresh and
     * episodeIndex becomes index + 1, so requestDetail asks for index: tapping the fifth cell
     * (index 4) sets episodeIndex 5 and requests index 4. playPosition is cleared so only a stored
     * record sets the new start.
     */
    public final void selectEpisode(int index, OtherTopBean item) {
        if (item.isSelected()) {
            return;
        }
        mViewBinding.player.release();
        for (OtherTopBean episode : episodeList) {
            episode.setSelected(false);
        }
        item.setSelected(true);
        adapter.notifyDataSetChanged();
        if (sourceBottomPopup != null)
            ((SourceBottomPopupView) sourceBottomPopup).refreshAdapters();
        if (sourceFullPopup != null)
            ((SourceFullPopupView) sourceFullPopup).refreshAdapters();

        episodeIndex = index + 1;
        LOGGER.debug("currentIndex==={}", episodeIndex);
        currentEpisode = detail.episodeList.get(index).episode;

        playPosition = 0;

        ToastUtil.showCenterToast(mContext, "正在切换...");
        requestDetail(2, false);
    }

    private void onEpisodeItemClick(BaseQuickAdapter adapter, View
            view, int position) {
        // Change-source mode on the prepare view stays on until onDetailLoaded or onDetailError
        // clears it.
        if (prepareView != null) {
            prepareView.setChangeSourceMode(true);
        }
        OtherTopBean
                item = episodeList.get(position);
        selectEpisode(position, item);
    }

    private void onSourceItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (prepareView != null) {
            prepareView.setChangeSourceMode(true);
        }
        selectSource(sourceList.get(position));
    }

    /**
     * Flips between the two kernel types, sets a player factory for the new type and restarts
     * through startPlay, so the resumed and record checks still apply.
     */
    public final void togglePlayerFactory() {
        if (playerFactoryType == PF_EXO) {
            playerFactoryType = PF_KSY;
        } else {
            playerFactoryType = PF_EXO;
        }
        switch (playerFactoryType) {
            case PF_EXO:
                mViewBinding.player.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
            case PF_KSY:
                mViewBinding.player.setPlayerFactory(AndroidMediaPlayerFactory.create());
                break;
        }
        startPlay();
    }

    /**
     * Entry point for playing playUrl. While the activity is not resumed it only sets pendingPlay.
     * Otherwise a stored VideoRecord for the current episode id sets playPosition, and a non-zero
     * position is handed to the player as a start skip. The player is then released and
     * playCurrentEpisode runs 600 ms later, which checks resumed again because the activity may
     * pause meanwhile.
     */
    public final void startPlay() {
        LOGGER.debug("aaaa startPlay:{}", playUrl);
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (!resumed) {
            pendingPlay = true;
            return;
        }
        // The whole table is scanned; the first row for the current episode id wins.
        Iterator<VideoRecord> iterator =
                LitePal.findAll(VideoRecord.class).iterator();
        while (iterator.hasNext()) {
            VideoRecord videoRecord = iterator.next();
            if (videoRecord.getVideoId() == detail.currentEpisode.id) {
                playPosition = (int) videoRecord.getDuration();
                LOGGER.debug("playDuration------{}", playPosition);
                break;
            }
        }

        if (playPosition != 0) {
            mViewBinding.player.skipPositionWhenPlay(playPosition);
        }
        mViewBinding.player.release();
        mViewBinding
                .player.postDelayed(() -> playCurrentEpisode(), 600);
    }

    /**
     * Reports a reward-ad action with the config id and unit id: 1 when the user asks to watch, 0
     * once the reward arrives. The response handler loads an ad only for 1.
     */
    public final void requestWatchAd(int action) {
        WatchAdRequestBean req = new WatchAdRequestBean();
        req.adConfigId = AdConfigReader.getConfigId(AppRepository.getInstance().getUserInfo2(),
                AdConfigReader.REWARD_TYPE, AdConfigReader.REWARD_KEY, CacheStore.getAdSwitchConfig(mSetting));
        req.adId = adCodeId;
        req.userAction = action;
        LOGGER.debug(req.toString());
        getApiService().watchAd(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(RxLife.as(this)).subscribe(response -> onWatchAdResponse(action, response), err -> onWatchAdError(err));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While casting, a volume key sends the phone's media volume as a percentage to the
        // device: volume 7 of max 15 gives 700 / 15 = 46 in integer division. The key still goes
        // on to the default handling.
        if (inTp && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            if (tpController != null) {
                int volume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                tpController.setVolume((volume * 100 / maxVolume), null);
            }


        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads detail for movieId, the selected source and the requested episode. playerId -1 and
     * episodeIndex -1 are sent as empty strings; otherwise episodeIndex - 1 is the zero-based
     * episode. The previous request is disposed first, and this one ends at ON_STOP, so a response
     * arriving after stop is dropped.
     */
    public final void requestDetail(int flag, boolean dialog) {

        // 取消尚未结束的请求
        if (requestDisposable != null) {
            requestDisposable.dispose();
            requestDisposable = null;
        }

        int id = movieId;
        String type = typeId;
        if (dialog) {
            LoadingDialog.show(this);
        }
        DetailBodyBean request = new DetailBodyBean();
        request.id = id;
        request.playerId = playerId == -1 ? "" : ("" + playerId);
        request.episodeIndex = episodeIndex == -1 ? "" : ("" + (episodeIndex - 1));
        request.typeId = type;
        request.userId = AppRepository.getInstance().getUserInfo2() != null ? "" + AppRepository.getInstance().getUserInfo2().id : "";
        LOGGER.debug(request.toString());
        requestDisposable =
                getApiService().videoDetail(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).as(RxLife.as(this, Lifecycle.Event.ON_STOP)).subscribe(response -> onDetailLoaded(response), err -> onDetailError(err));
    }

    /**
     * Applies a detail response: sets detail and playerId, flags the matching source, rebuilds the
     * episode items, selects the current episode, refreshes every list and the header, then
     * resolves the play URL and loads the collect state. Change-source mode and the loading dialog
     * are cleared whatever the outcome.
     */
    private void onDetailLoaded(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            detail = (VideoDetailBack) response.getData();
            playerId = detail.playerId;
            // The source list comes from the first response only; later responses just move the
            // selection.
            if (sourceList.size() == 0) {
                sourceList.addAll(detail.moviePlayerList);
            }
            for (VideoDetailBack.SourceDTO source : sourceList) {
                if (source.id == playerId) {
                    source.setSelect(true);
                    continue;
                }
                source.setSelect(false);
            }
            sourceAdapter.notifyDataSetChanged();
            currentEpisode = detail.currentEpisode.episode;
            episodeList.clear();
            for (int i = 0; i < detail.episodeList.size(); i++) {
                // Items carry only the episode label and a selected flag; their positions match
                // detail.episodeList one to one.
                OtherTopBean bean = new OtherTopBean();
                bean.setType(detail.episodeList.get(i).episode);
                bean.setSelected(false);
                episodeList.add(bean);
            }
            // A stored index beyond the new list, such as 12 after switching to a source with 8
            // episodes, is clamped to 8 with the last item selected; the loop below then selects
            // the episode the server reports as current and sets episodeIndex to its position plus
            // one.
            if (episodeIndex > episodeList.size()) {
                episodeIndex = episodeList.size();
                episodeList.get(episodeList.size() - 1).setSelected(true);
            }
            for (int i = 0; i < detail.episodeList.size(); i++) {
                if (detail.currentEpisode.id == detail.episodeList.get(i).id) {
                    episodeIndex = i + 1;
                    episodeList.get(i).setSelected(true);
                }
            }
            adapter.notifyDataSetChanged();
            if (sourceFullPopup != null) {
                ((SourceFullPopupView) sourceFullPopup).refreshAdapters();
            }
            if (sourceBottomPopup != null) {
                ((SourceBottomPopupView) sourceBottomPopup).refreshAdapters();
            }
            // Scrolls to the zero-based position of the current episode.
            mViewBinding.recyclerview.getLayoutManager().scrollToPosition(episodeIndex - 1);
            mViewBinding.tvName.setText(detail.name);
            mViewBinding.tvCount.setText(detail.episodeList.size() + "集");
            loadingHelper.showSuccess();
            episodeListLoaded = true;
            // The URL lookup is not tied to the lifecycle; its result goes to onPlayUrlLoaded.
            getApiService().analysisMovieUrl(detail.url, detail.playerId).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> onPlayUrlLoaded(result), err -> onPlayUrlError(err)).isDisposed();
            getPraise();
        } else {
            if (!episodeListLoaded) {
                loadingHelper.showSuccess();
            }
            mErrorManager.handleError(response);
        }
        if (prepareView != null) {
            prepareView.setChangeSourceMode(false);
        }
        LoadingDialog.dismiss();
    }

    private void onDetailError(Throwable throwable) {
        if (prepareView != null) {
            prepareView.setChangeSourceMode(false);
        }
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        if (!episodeListLoaded) {
            loadingHelper.showSuccess();
        }
        LoadingDialog.dismiss();
    }

    /**
     * Only code 200 is acted on. Example with adIntervalMinutes 30: a reward stamp less than
     * 1800000 ms old lets playback start; an older or absent stamp (0) with ads enabled adds the
     * watch-ad overlay and hides the prepare view instead. The overlay is added once, and while it
     * exists a further URL neither adds another nor starts play.
     */
    private void onPlayUrlLoaded(BaseResponse response) {
        if (response.getCode() == 200) {
            playUrl = (String) response.getData();
            long adStartAt = MMKV.defaultMMKV().getLong("movie_ad_time", 0L);
            boolean adTimePassed = System.currentTimeMillis() - adStartAt >= adIntervalMinutes * 60L * 1000L;
            // 超过广告间隔时先展示看广告界面
            if (adEnabled && adTimePassed) {
                if (watchAdView == null) {
                    watchAdView = new YJWatchAdView(this);
                    watchAdView.showWatchAd(true, (int) adIntervalMinutes, new ControlClickListener(this));
                    videoController.addControlComponent(watchAdView);
                    prepareView.setVisibility(View.GONE);
                }
            } else {
                startPlay();
            }
        }
    }

    public static void onPlayUrlError(Throwable throwable) {
        LOGGER.debug("aaaa analysisMovieUrl error:{}", throwable.getMessage());
    }

    @Override
    public void onBackPressed() {
        // The player gets the back key first; the activity closes only when the player does not
        // consume it.
        if (mViewBinding.player == null || !mViewBinding.player.onBackPressed()) {
            super.onBackPressed();
        }

    }

    /**
     * Sends the play history before tearing down, cancels the pending kernel switch, destroys
     * loaded ads, stops the device search, disconnects and unbinds the cast manager, and finally
     * releases the player.
     */
    @Override
    public void onDestroy() {
        // 退出时提交播放记录
        commitHistory(currentEpisode);
        // Removing message 0 keeps a queued kernel switch from running during teardown.
        handler.removeMessages(0);
        if (bannerExpressAd != null) {
            bannerExpressAd.destroy();
        }
        if (rewardVideoAd != null && rewardVideoAd.getMediationManager() != null) {
            rewardVideoAd.getMediationManager().destroy();
        }
        if (fullScreenVideoAd != null && fullScreenVideoAd.getMediationManager() != null) {
            fullScreenVideoAd.getMediationManager().destroy();
        }
        super.onDestroy();
        CastManager.INSTANCE.stopSearch();
        if (castDevice != null) {
            CastManager.INSTANCE.disconnect(castDevice);
        }
        CastManager.INSTANCE.unbindActivity(this);
        if (mViewBinding.player != null) {
            mViewBinding.player.pause();
            mViewBinding.player.release();
        }
    }

    /**
     * 提交历史播放记录
     */
    public final void commitHistory(String currentEpisode) {
        // watchDuration is whole seconds since initView, e.g. 125400 ms gives 125; playerId is
        // left unset when it is 0.
        HistoryRequestBean req = new HistoryRequestBean();
        req.id = movieId;
        req.typeId = typeId;
        if (playerId != 0) {
            req.playerId = playerId;
        }
        req.episode = currentEpisode;
        if (startTime != 0) {
            req.watchDuration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        }
        LOGGER.debug(req.toString());
        // Not bound to the lifecycle: onDestroy sends this when the screen is already destroyed.
        getApiService().commitHistotyMovie(req).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onHistoryCommitted(response), err -> onHistoryError(err));
    }

    @Override
    public void onStop() {
        // Works only once a detail has loaded, since the record is keyed by
        // detail.currentEpisode.id.
        super.onStop();
        if (detail != null) {
            // Keeps one VideoRecord per current episode id with the position reached: matching rows
            // are updated, otherwise a new row is saved.
            boolean notExist = true;
            Iterator<VideoRecord> iterator = LitePal.findAll(VideoRecord.class).iterator();
            while (iterator.hasNext()) {
                VideoRecord videoRecord = iterator.next();
                if (videoRecord.getVideoId() == detail.currentEpisode.id) {
                    VideoRecord update = new VideoRecord();
                    update.setVideoId(detail.currentEpisode.id);
                    update.setDuration(playPosition);
                    // updateAll rewrites every row with this video id, so duplicate rows all
                    // receive the same position.
                    update.updateAll("videoId = ?", "" + detail.currentEpisode.id);
                    notExist = false;
                }
            }
            if (notExist) {
                VideoRecord record = new VideoRecord();
                record.setVideoId(detail.currentEpisode.id);
                record.setDuration(playPosition);
                record.save();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing resumed makes startPlay and the delayed playCurrentEpisode hold off until
        // onResume.
        resumed = false;
        if (mViewBinding.player != null) {
            mViewBinding.player.pause();
            if (mViewBinding.player.getCurrentPlayState() == BaseVideoView.STATE_PREPARING) {
                mViewBinding.player.release();
            }
        }
    }

    /**
     * A deferred play takes priority and returns early. Otherwise the player resumes unless the
     * reward gate applies, i.e. ads are enabled and the interval since movie_ad_time has passed.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (pendingPlay) {
            pendingPlay = false;
            startPlay();
            return;
        }
        long adStartAt = MMKV.defaultMMKV().getLong("movie_ad_time", 0);
        // Same gate as onPlayUrlLoaded: with a 30-minute interval, a stamp 20 minutes old lets the
        // player resume and one 40 minutes old keeps it paused.
        boolean adTimePassed = System.currentTimeMillis() - adStartAt >= adIntervalMinutes * 60 * 1000;
        if (!adEnabled || !adTimePassed) {
            if (mViewBinding.player != null) {
                mViewBinding.player.resume();
            }
        }
    }

    /**
     * Switches to another source: the selected one is ignored; otherwise the player is released,
     * the selection and playerId move, all source lists refresh and detail is requested with the
     * current episodeIndex, asking for the same episode on the new source.
     */
    public final void selectSource(VideoDetailBack.SourceDTO
                                           item) {
        if (item.isSelect()) {
            return;
        }
        mViewBinding.player.release();
        for (VideoDetailBack.SourceDTO source : sourceList) {
            source.setSelect(false);
        }
        this.playerId = item.id;
        item.setSelect(true);
        sourceAdapter.notifyDataSetChanged();
        if (sourceFullPopup != null) {
            ((SourceFullPopupView) sourceFullPopup).refreshAdapters();
        }
        if (sourceBottomPopup != null) {
            ((SourceBottomPopupView) sourceBottomPopup).refreshAdapters();
        }
        mViewBinding.scrollContent.setVisibility(View.VISIBLE);

        ToastUtil.showCenterToast(mContext, "正在切换...");
        requestDetail(3, false);
    }

    /**
     * A banner switch value other than "1" shows a picture ad from the cached picture config, or
     * hides the banner row when there is none. With "1" an express banner is loaded for the banner
     * unit, sized to the screen width less 32 dp by 170 dp, and the first returned ad is shown.
     */
    public final void setBanner() {
        if (!"1".equals(AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),
                AdConfigReader.BANNER_TYPE, AdConfigReader.BANNER_KEY, CacheStore.getAdSwitchConfig(mSetting)))) {
            PicParamsBean ad = AdPlacementUtil.getPicAd(AppRepository.getInstance().getUserInfo2(), AdPlacementUtil.BANNER_TYPE, CacheStore.getPicAdConfig(mSetting));
            if (ad != null) {
                showBannerImage(ad);
            } else {
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
            return;
        }
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mContext);
        String codeId = AdConfig.getCodeId(AdConfig.BANNER_TYPE, AdConfig.BANNER_KEY, CacheStore.getAdCodeConfig(mSetting));

        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext,
                        32.0F), DensityUtil.dp2px(mContext,
                        170.0F)).build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LOGGER.debug("banner load fail: errCode: {}, errMsg: {}", errorCode,
                        errorMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List ads) {
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                bannerExpressAd = (TTNativeExpressAd) ads.get(0);
                showBanner();
            }
        });
    }

    /**
     * Attaches the listeners, then puts the ad view into the content frame and renders it; a
     * dislike choice empties and hides the banner row.
     */
    public final void showBanner() {
        if (bannerExpressAd == null) {
            return;
        }
        bannerExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int errCode) {
                LOGGER.debug("banner renderFail, errCode{}, errMsg: {}", errCode, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        bannerExpressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                mViewBinding.rlBanner.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onCancel() {
            }
        });
        View bannerView = bannerExpressAd.getExpressAdView();
        if (bannerView != null && mViewBinding.content != null) {
            mViewBinding.content.removeAllViews();
            mViewBinding.content.addView(bannerView);
            bannerExpressAd.render();
        }
    }

    /**
     * Fixes the content frame to a 792:304 ratio and fills it with the ad image. Showing reports
     * the ad with 0 and each tap with 1; a tap opens the ad's params as a URI only when some
     * activity can handle it.
     */
    public final void showBannerImage(PicParamsBean ad) {
        mViewBinding.rlBanner.setVisibility(View.VISIBLE);
        mViewBinding.ivClosead.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams lm = (ConstraintLayout.LayoutParams) mViewBinding.content.getLayoutParams();
        lm.dimensionRatio = "792:304";
        mViewBinding.content.setLayoutParams(lm);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        iv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.params));

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAdsWatch(1, ad.ad.id);

            }
        });
        AppRepository.getInstance().reportAdsWatch(0, ad.ad.id);
        Glide.with(this).load(ad.ad.url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.shape_default_6dp).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F))).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300)).into(iv);
        mViewBinding.content.removeAllViews();
        mViewBinding.content.addView(iv);
    }

    /**
     * Fills the type label, using the default label when classify is empty, and opens the popup
     * only for the dialog-driven load.
     */
    private void onIntroduceLoaded(boolean showDialog, BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            introduce = (VideoIntroduceBack) response.getData();
            if (TextUtils.isEmpty(introduce.classify)) {
                mViewBinding.tvType.setText("都市");
            } else {
                mViewBinding.tvType.setText(introduce.classify);
            }
            if (showDialog) {
                showIntroducePopupView();
            }
        } else {
            mErrorManager.handleError(response);
        }
        if (showDialog) {
            LoadingDialog.dismiss();
        }
    }

    private void onIntroduceError(boolean showDialog, Throwable throwable) {
        if (showDialog) {
            LoadingDialog.dismiss();
        }
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    private void onHistoryCommitted(BaseResponse response) {
        if (!mErrorManager.isSuccess(response)) {
            mErrorManager.handleError(response);
        }
    }

    public static void onHistoryError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Flips collected and its icon only when the server reports success.
     */
    private void onCollectResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            if (collected) {
                mViewBinding.ivCollect.setImageResource(
                        R.drawable.icon_video_uncollect);
                collected = false;
            } else {
                mViewBinding.ivCollect.setImageResource(R.drawable.icon_video_collected);
                collected = true;
            }

        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onCollectError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * collected comes from the server's isCollect, so it is reset on every detail load.
     */
    private void onPraiseLoaded(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                collected = ((PraiseBack) response.getData()).isCollect;
                mViewBinding.ivCollect.setImageResource(collected ?
                        R.drawable.icon_video_collected : R.drawable.icon_video_uncollect);
            }
        } else {
            mErrorManager.handleError(response);
        }
    }

    public static void onPraiseError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Replaces the grid list and sets the footer view after each success.
     */
    private void onMoreLikeLoaded(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            recommendList = (List<VideoDetailRecommendBack>) response.getData();
            recommendAdapter.setList(recommendList);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
            recommendAdapter.setFooterView(view);
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onMoreLikeError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The loading dialog goes away first; a success wrapper whose code is not 200 shows the server
     * message instead of opening a screen.
     */
    private void onRecommendDetailLoaded(int id, String type, BaseResponse response) {
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                if (((VideoDetailBack) response.getData()).source == 0) {
                    LocalShortVideoActivity.start(mContext, id, type);
                } else {
                    CSJShortVideoDetailActivity.startActivity(mContext, type, id,
                            DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
                }
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onRecommendDetailError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The typeId prefix picks the target: "S" asks for the short-video detail, "N" opens the book
     * screen and "C" the comic screen, both with the parsed id. Any other prefix is treated as
     * another movie and reloads this screen in place.
     */
    private void onRecommendItemClick(BaseQuickAdapter adapter, View
            view, int position) {
        VideoDetailRecommendBack item = (VideoDetailRecommendBack) adapter.getData().get(position);
        if (item.typeId.startsWith("S")) {
            loadRecommendDetail(item.typeId, Integer.parseInt(item.movieId));
        } else if (item.typeId.startsWith("N")) {
            Intent intent = new Intent(mContext, BookDetailActivity.class);
            intent.putExtra("id", Integer.parseInt(item.movieId));
            intent.putExtra("typeId", item.typeId);
            startActivity(intent);
        } else if (item.typeId.startsWith("C")) {
            Intent intent = new Intent(mContext, ComicDetailActivity.class);
            intent.putExtra("id", Integer.parseInt(item.movieId));
            intent.putExtra("typeId", item.typeId);
            startActivity(intent);
        } else {
            LoadingDialog.showLoading(mContext);
            // For an in-place reload, ids, skip times and the source and episode lists are reset
            // before bodyMethod requests everything again. sourceFullPopup, introducePopup and the
            // two setting popups are dropped so they are rebuilt for the new movie. playerId 0 is
            // sent as "0", not as the empty value used for -1.
            movieId = Integer.parseInt(item.movieId);
            typeId = item.typeId;
            loadEpisodeRecord();
            playerId = 0;
            sourceFullPopup = null;
            introducePopup = null;
            introduce = null;
            topPopup = null;
            sidePopup = null;
            sourceList.clear();
            sourceAdapter.notifyDataSetChanged();
            episodeList.clear();
            this.adapter.notifyDataSetChanged();
            bodyMethod();
        }
    }

    /**
     * Runs 600 ms after startPlay. Nothing starts if the activity paused or is finishing meanwhile
     * or the title view is missing; otherwise the title is the movie name plus the label at
     * episodeIndex - 1, the playing episode.
     */
    private void playCurrentEpisode() {

        if (resumed) {
            if (!this.isFinishing() && !this.isDestroyed()) {
                if (titleView == null) {
                    return;
                }
                titleView.setTitle(detail.name + " " +
                        detail.episodeList.get(episodeIndex - 1).episode);
                mViewBinding.player.setUrl(playUrl);
                mViewBinding.player.start();
            }
        }
    }

    /**
     * The loading dialog is dismissed in both branches; only action 1 goes on to load the reward
     * ad.
     */
    private void onWatchAdResponse(int action, BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            LoadingDialog.dismiss();
            if (action == 1)
                loadRewardAd();
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    private void onWatchAdError(Throwable throwable) {
        LoadingDialog.dismiss();
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

}
