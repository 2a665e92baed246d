/*
 * Shows a vertically paged feed of short videos. One shared VideoView plays the current page, and
 * trial items are gated behind a 15-second countdown for each title. loadVideoList fetches pages,
 * and onVideoListLoaded filters and de-duplicates them into videoBacks, then rebuilds models with
 * ad placeholders inserted between them. The page listener calls playItemAt, which either requests
 * a missing URL (redfruit, provider or detail endpoint, whose callbacks call playItemAt again) or
 * moves videoView into the selected holder's container and starts it. When playback reaches
 * STATE_PLAYING, the state listener runs startCountdown, preloadNextVideos and recordHistory.
 * Remaining trial time is kept in remainingByKey and in the "vip_playback_trials" preferences, and
 * expiry goes through handleTrialEnd to the login or VIP screen. initFragment must run first
 * because it builds the adapter and the player and opens the preferences that the other methods
 * read.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.activity.video.ProviderVodPlaybackActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.FragemntLocalShortVideoBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.belrenix.ztdh.app.video.TikTokController;
import com.belrenix.ztdh.app.video.TikTokView;
import com.belrenix.ztdh.app.video.Tiktok2Adapter;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.CountBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.bean.ProviderVodHistoryRequestBean;
import com.library.net.bean.ProviderVodInteractionRequestBean;
import com.library.net.bean.RedfruitEpisodesBack;
import com.library.net.bean.RedfruitPlayBack;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoModel;

import helper.DensityUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import app.helper.VipHintUtils;
import app.helper.VipTagUtils;

import logging.Logger2;

import shortvideo.ShortVideoInterface;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import preload.PreloadManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import render.TikTokRenderViewFactory;

import cache.CacheStore;

import ad.AdConfig;
import ad.AdConfigReader;

import dialog.LoadingDialog;

import org.litepal.LitePal;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import ad.AdManager;

import xyz.doikki.videoplayer.player.AndroidMediaPlayerFactory;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

public class LocalShortVideoFragment extends LazyViewPager2BaseFragment<FragemntLocalShortVideoBinding> implements ShortVideoInterface {
    /**
     * Sent as the typeId of the local praise, praise-total, collect and detail requests made here.
     * buildModelKey uses the same literal "S1" as its fallback type.
     */
    public static String defaultTypeId = "S1";
    public String tag = getClass().getSimpleName();
    /**
     * Read from the "mode" argument, which is 0 when the argument is absent. Mode 0 turns on the
     * VIP first-page request, trial gating and the hot button.
     */
    public int mode;
    /**
     * Raw items from every page loaded so far. models is rebuilt in full from this list after each
     * page.
     */
    public ArrayList<VideoBack> videoBacks = new ArrayList<>();
    /**
     * Keys from buildVideoBackKey for items already accepted. Set.add returns false for a repeat,
     * which drops duplicates across pages.
     */
    public final Set<String> seenKeys = new HashSet<>();
    public VideoDetailBack videoDetail;
    /**
     * Last page applied successfully. At 0 nothing has loaded yet, and initFragment and
     * setUserVisible use that to start the first load.
     */
    public int currentPage;
    /**
     * Taken from the page-1 response and sent with every later page. It is cleared when the VIP
     * first page comes back empty, so the free list starts without it.
     */
    public String snapshotToken;
    /**
     * loadingPage stops overlapping list requests. noMoreData stops further requests once the end
     * test in onVideoListLoaded passes.
     */
    public volatile boolean loadingPage;
    public volatile boolean noMoreData;
    /**
     * Set only when page 1 of the VIP request returns no records. While it is false in mode 0,
     * every request asks for providerTypeId "4", and isVideoAllowed keeps only items of that type
     * or with no type.
     */
    public boolean firstPageDone;
    /**
     * A list response or error is applied only if this still equals the value captured when the
     * request was sent.
     */
    public int requestSeq;
    public Disposable listDisposable;
    public Disposable historyDisposable;
    public ArrayList<VideoModel> models = new ArrayList<>();
    /**
     * userVisible and resumed are two of the conditions in isPlaybackAllowed. setUserVisible and
     * setPageActive set them.
     */
    public boolean userVisible = false;
    public boolean resumed = true;
    /**
     * Set when the controller asks to pause. While it is set, playItemAt and resumeIfReady do
     * nothing, until a page change or a play request clears it.
     */
    public boolean skipAutoPlay;
    /**
     * Set when playItemAt ran while playback was not allowed, so that resumeIfReady replays the
     * current item instead of just resuming the player.
     */
    public boolean resumePending;
    /**
     * A single player view that playItemAt detaches and re-adds to whichever holder is current.
     */
    public BaseVideoView videoView;
    public TikTokView currentTikTokView;
    public TikTokController controller;
    /**
     * Start offset in ms for local items, read from VideoRecord in playItemAt. onStop overwrites
     * it with the current position before saving it.
     */
    public long playDuration;
    public Tiktok2Adapter adapter;

    /**
     * Supplies the proxied play URL for local items and the pause/resume hooks during scrolling.
     * Both this field and preloader are taken from PreloadManager.getInstance.
     */
    public PreloadManager adManager;

    /**
     * Used for source-3 lookahead preloading. It is released whenever the page is hidden, paused
     * or made inactive.
     */
    public PreloadManager preloader;
    public PraiseBack praiseInfo;
    /**
     * Book and episode key plus the time of the last history upload, used by recordHistory to
     * throttle repeat uploads.
     */
    public String lastHistoryKey;
    public long lastHistoryTime;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Remaining trial ms for each model key, kept in memory. It is merged with the persisted value
     * in startCountdown, and the smaller of the two wins.
     */
    public final Map<String, Long> remainingByKey = new HashMap<>();
    /**
     * Keys whose trial reached zero in this session. isTrialEnded also checks the persisted
     * ":expired" flag, so expiry survives a restart.
     */
    public final Set<String> expiredKeys = new HashSet<>();
    /**
     * Stores remaining ms under ownedKey(key) and an expired boolean under ownedKey(key) +
     * ":expired".
     */
    public SharedPreferences trialPreferences;
    /**
     * Key whose countdown is running, or null when no countdown runs. While a countdown runs,
     * remainingTime was the remaining ms at timerStartTime (elapsedRealtime), and each tick or
     * flush subtracts the elapsed time.
     */
    public String trackingKey;
    public long remainingTime;
    public long timerStartTime;
    public Runnable countdownTask;
    public boolean trialMode;
    /**
     * Set when handleTrialEnd opens the login or VIP screen. It blocks a second launch, and
     * onResume uses it to recheck VIP status on return.
     */
    public boolean trialEnded;
    /**
     * Local flag set after a purchase event or a refreshed profile reports VIP. isVipUser ORs it
     * with the profile's isVip.
     */
    public boolean vipPurchased;
    /**
     * Set when the trial ended for a user who was not logged in. checkVipStatus then reruns
     * handleTrialEnd once the user turns out to be logged in but not VIP.
     */
    public boolean loginRequired;
    public boolean userInfoLoading;
    /**
     * Key of the trial item whose time ran out. While it is set and the user is not VIP, onResume
     * and resumeIfReady do not resume playback. playItemAt clears it when a different item plays.
     */
    public String pendingKey;

    /**
     * Interceptor the controller calls on play or pause. A pause request sets skipAutoPlay and
     * returns false. A play request returns true only when the current item is an expired trial
     * item for a non-VIP user: in that case it pauses the player itself and starts the trial-end
     * flow.
     */
    public final boolean handlePlaybackToggle(boolean shouldPlay) {
        if (!shouldPlay) {
            skipAutoPlay = true;
            return false;
        }
        skipAutoPlay = false;
        if (binding == null) return false;
        int pos = binding.viewPager2.getCurrentItem();
        if (pos < 0 || pos >= models.size() || !isTrialItem(models.get(pos)) || isVipUser()
                || !isTrialEnded(models.get(pos))) {
            return false;
        }
        if (videoView != null) videoView.pause();
        handleTrialEnd();
        return true;
    }

    /**
     * Pushes the hint text to the adapter for holders bound later, to the current TikTokView
     * (whose seek bar state may depend on it), and to the holder on screen for the current item.
     */
    public final void refreshVipMessage() {
        String vipMessage = buildVipMessage();
        if (adapter != null) adapter.setVipMessage(vipMessage);
        if (currentTikTokView != null) {
            currentTikTokView.setVipMessage(vipMessage);
            currentTikTokView.updateSeekBarEnabled();
        }
        if (binding != null) refreshItemView(binding.viewPager2.getCurrentItem());
    }

    /**
     * On the mode-0 first page, only type "4" or untyped items pass. Elsewhere, items that
     * VipTagUtils flags, and items of type "4", are rejected. For example, empty providerTypeId
     * with typeId "12" falls back to "12", which is rejected on the first page and allowed
     * afterwards. typeId "S1" is not all digits, so the type stays empty and the item passes.
     */
    public final boolean isVideoAllowed(VideoBack videoBack) {
        boolean firstPage = mode == 0 && !firstPageDone;
        if (!firstPage && VipTagUtils.isVipVideo(videoBack)) return false;
        String providerTypeId = videoBack.providerTypeId;
        if (TextUtils.isEmpty(providerTypeId)
                && !TextUtils.isEmpty(videoBack.typeId)
                && videoBack.typeId.matches("\\d+")) {
            providerTypeId = videoBack.typeId;
        }
        if (TextUtils.isEmpty(providerTypeId)) return true;

        boolean vipVideo = "4".equals(providerTypeId.trim());
        return firstPage ? vipVideo : !vipVideo;
    }

    public final String buildVipMessage() {
        return VipHintUtils.getVipHint(trialMode, isVipUser());
    }

    /**
     * True only for a trial item watched by a non-VIP user whose key is in expiredKeys or has the
     * persisted expired flag set.
     */
    public final boolean isTrialEnded(VideoModel model) {
        String key = buildModelKey(model);
        return isTrialItem(model) && !isVipUser()
                && (expiredKeys.contains(key)
                || (trialPreferences != null && trialPreferences.getBoolean(ownedKey(key) + ":expired", false)));
    }

    /**
     * Key that groups trial time per title. Source 2 or 3 prefers providerBookId, for example
     * "provider:88". Other items use typeId:id, for example an empty typeId with id "57" gives
     * "S1:57". The title is used when no id is available, and a null model gives "unknown".
     */
    public final String buildModelKey(VideoModel model) {
        if (model == null) return "unknown";
        String id = model.getId();
        if (model.getSource() == 2 || model.getSource() == 3) {
            String providerBookId = model.getProviderBookId();
            if (!TextUtils.isEmpty(providerBookId)) id = providerBookId;
            String prefix = model.getSource() == 2 ? "redfruit:" : "provider:";
            return prefix + (TextUtils.isEmpty(id) ? model.getTitle() : id);
        }
        if (TextUtils.isEmpty(id)) id = String.valueOf(model.getEspId());
        String typeId = TextUtils.isEmpty(model.getTypeId()) ? "S1" : model.getTypeId();
        return typeId + ":" + (TextUtils.isEmpty(id) ? model.getTitle() : id);
    }

    /**
     * The view pager and player are built before any list load, because onVideoListLoaded notifies
     * the adapter and playItemAt uses videoView and controller.
     */
    @Override
    public void initFragment() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mode = getArguments().getInt("mode");

        // Opened before anything reads trial state, because isTrialEnded, saveRemainingTime and
        // startCountdown skip their persisted part while this is null.
        trialPreferences = getContext().getApplicationContext()
                .getSharedPreferences("vip_playback_trials",
                        Context.MODE_PRIVATE);
        initViewPager();
        initPlayer();
        adManager = PreloadManager.getInstance(getContext());
        // 获取预加载实例
        preloader = PreloadManager.getInstance(getContext());
        // A page made visible before its view existed (the default tab) starts its list here.
        if (userVisible && currentPage == 0) loadVideoList();
    }

    /**
     * Trial gating applies only when trialMode is on, in mode 0, and to real items; ad
     * placeholders are never trial items.
     */
    public final boolean isTrialItem(VideoModel model) {
        return trialMode && mode == 0 && model != null && !model.isAd();
    }

    // 监听来自 TikTokView 的事件
    @Override
    public void onTitleClick() {
        VideoModel model = models.get(binding.viewPager2.getCurrentItem());
        if (model.getSource() == 2) {
            requestRedfruitEpisodes(binding.viewPager2.getCurrentItem());
            return;
        }
        if (model.getSource() == 3) {
            VideoBack videoBack = new VideoBack();
            videoBack.name = model.getTitle();
            videoBack.cover = model.getThumb();
            videoBack.classify = model.getClassify();
            videoBack.desc = model.getDesc();
            videoBack.url = model.getUrl();
            videoBack.providerBookId = model.getProviderBookId();
            videoBack.totalEpisode = model.getTotalEpisode();
            videoBack.episodeIndex = model.getProviderEpisodeIndex();
            videoBack.providerEpisodes = model.getProviderEpisodes();
            ProviderVodPlaybackActivity.launch(getActivity(), videoBack);
            return;
        }
        VideoBack selectedVideo = findVideoBack(Integer.parseInt(model.getId()));
        if (selectedVideo == null) return;
        VideoEntryHelper.openVideoByType(getActivity(), selectedVideo);
    }

    /**
     * Silently returns when VideoEntryHelper reports the user is not logged in.
     */
    @Override
    public void onCollectClick() {
        if (!VideoEntryHelper.isLoggedIn()) return;
        toggleCollect();
    }

    /**
     * Same test as the play-request branch of handlePlaybackToggle, without pausing or launching
     * anything.
     */
    @Override
    public boolean isLocked() {
        if (binding == null) return false;
        int pos = binding.viewPager2.getCurrentItem();
        return pos >= 0 && pos < models.size() && isTrialItem(models.get(pos)) && !isVipUser() && isTrialEnded(models.get(pos));
    }

    /**
     * Action 0 removes an existing like and 1 adds one. Source 2 is refused. Source 3 needs
     * providerBookId and uses the provider endpoint. Local items are praised by espId with episode
     * 0 and defaultTypeId.
     */
    @Override
    public void onZanClick() {
        if (!VideoEntryHelper.isLoggedIn()) return;
        VideoModel model = models.get(binding.viewPager2.getCurrentItem());
        if (model.getSource() == 2) {
            ToastUtil.showCenterToast(context, "该来源内容暂不支持点赞");
            return;
        }
        if (model.getSource() == 3) {
            if (TextUtils.isEmpty(model.getProviderBookId())) {
                ToastUtil.showCenterToast(context, "作品信息缺失，暂时无法点赞");
                return;
            }
            LoadingDialog.show(context);
            ProviderVodInteractionRequestBean requestBean = new ProviderVodInteractionRequestBean();
            requestBean.providerBookId = model.getProviderBookId();
            requestBean.action = model.isZan() ? 0 : 1;
            getApiService().providerVodPraise(requestBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(back -> onZanResult(model, back),
                            throwable -> onZanError(throwable));
            return;
        }
        LoadingDialog.show(context);
        PraiseRequestBean paseBean = new PraiseRequestBean();
        paseBean.action = model.isZan() ? 0 : 1;
        paseBean.episodeIndex = 0;
        paseBean.id = model.getEspId();
        paseBean.source = 0;
        paseBean.typeId = defaultTypeId;
        paseBean.toString();
        getApiService().doPraise(paseBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoBaseBack -> onPraiseResult(videoBaseBack),
                        throwable -> onPraiseError(throwable));
    }

    /**
     * The toast is chosen from isZan before refreshing, so it reflects the action just sent.
     * loadPraiseTotals then fetches the new state from the server.
     */
    private void onZanResult(VideoModel model, BaseResponse back) {
        if (ResponseChecker.isSuccess(back)) {
            ToastUtil.showCenterToast(context, model.isZan() ? "取消点赞" : "点赞成功");
            loadPraiseTotals();
        } else {
            ResponseChecker.showError(back);
        }
        LoadingDialog.dismiss();
    }

    private void onZanError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "操作失败！请稍后重试");
        LoadingDialog.dismiss();
    }

    /**
     * Posts "排行榜:" followed by the mode, for example ending in ":1" for mode 1, under the
     * "watch_task" tag.
     */
    @Override
    public void onHotClick() {
        EventBus.getDefault().post("排行榜:" + mode, "watch_task");
    }

    @Override
    public void onPreviewLimitReached() {
        ToastUtil.showCenterToast(context, "试看仅支持前15秒拖动");
    }

    @Override
    public void onLoadMore() {
        loadVideoList();
    }

    /**
     * 15000 ms matches the countdown's initial 15000 ms budget, so non-VIP viewers of trial items
     * cannot seek past the trial window. All other items are unlimited.
     */
    @Override
    public long getMaxPreviewPosition() {
        return binding != null && binding.viewPager2.getCurrentItem() >= 0
                && binding.viewPager2.getCurrentItem() < models.size()
                && isTrialItem(models.get(binding.viewPager2.getCurrentItem()))
                && !isVipUser() ? 15000L : Long.MAX_VALUE;
    }

    /**
     * Same routing as onTitleClick.
     */
    @Override
    public void onMoreClick() {
        VideoModel model = models.get(binding.viewPager2.getCurrentItem());
        if (model.getSource() == 2) {
            requestRedfruitEpisodes(binding.viewPager2.getCurrentItem());
            return;
        }
        if (model.getSource() == 3) {
            VideoBack videoBack = new VideoBack();
            videoBack.name = model.getTitle();
            videoBack.cover = model.getThumb();
            videoBack.classify = model.getClassify();
            videoBack.desc = model.getDesc();
            videoBack.url = model.getUrl();
            videoBack.providerBookId = model.getProviderBookId();
            videoBack.totalEpisode = model.getTotalEpisode();
            videoBack.episodeIndex = model.getProviderEpisodeIndex();
            videoBack.providerEpisodes = model.getProviderEpisodes();
            ProviderVodPlaybackActivity.launch(getActivity(), videoBack);
            return;
        }
        VideoBack selectedVideo = findVideoBack(Integer.parseInt(model.getId()));
        if (selectedVideo == null) return;
        VideoEntryHelper.openVideoByType(getActivity(), selectedVideo);
    }

    @Override
    public boolean onPlayRequest(boolean shouldPlay) {
        return handlePlaybackToggle(shouldPlay);
    }

    /**
     * Guarded by trialEnded so that repeated expiry paths open only one screen until onResume
     * clears the flag. Users with no profile or userType 0 go to login and are marked
     * loginRequired; other users go to the VIP purchase screen.
     */
    public final void handleTrialEnd() {
        if (!trialMode || isVipUser() || trialEnded || getActivity() == null) return;
        UserInfoBean userInfo = AppRepository.getInstance().getUserInfo2();
        trialEnded = true;
        if (userInfo == null || userInfo.userType == 0) {
            loginRequired = true;
            ToastUtil.showCenterToast(context, "试看结束，请先登录");
            startActivity(new Intent(context, LoginCenterActivity.class));
        } else {
            loginRequired = false;
            ToastUtil.showCenterToast(context, "试看结束，开通VIP继续观看");
            startActivity(new Intent(context, ChargeVipActivity.class));
        }
    }

    /**
     * Stops the running countdown and stores what is left. For example, remainingTime 9000 started
     * 4000 ms ago stores 5000. If 12000 ms had passed, it stores 0 and expires the trial for a
     * non-VIP user. The pending tick is removed before trackingKey is cleared, so no tick runs on
     * the cleared state.
     */
    public final void flushRemainingTime() {
        if (trackingKey == null || countdownTask == null) return;
        mainHandler.removeCallbacks(countdownTask);
        long elapsed = SystemClock.elapsedRealtime() - timerStartTime;
        long latest = Math.max(0L, remainingTime - elapsed);
        String key = trackingKey;
        countdownTask = null;
        trackingKey = null;
        remainingByKey.put(key, latest);
        saveRemainingTime(key, latest);
        if (latest == 0 && !isVipUser()) expireTrial(key);
    }

    /**
     * Negative times are stored as 0, and the expired flag is written true exactly when time is 0
     * or less.
     */
    public final void saveRemainingTime(String key, long time) {
        if (trialPreferences == null) return;
        trialPreferences.edit()
                .putLong(ownedKey(key), Math.max(0L, time))
                .putBoolean(ownedKey(key) + ":expired", time <= 0L)
                .apply();
    }

    /**
     * Called from the episode picker. It resolves the chosen episode's videoId into a play URL for
     * the item at position.
     */
    public final void requestRedfruitEpisode(int position, int episodeIndex,
                                             RedfruitEpisodesBack.Record episode) {
        if (episode == null || TextUtils.isEmpty(episode.videoId)) return;
        getApiService().redfruitParse(episode.videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onRedfruitPlayLoaded(position, episodeIndex, episode, back),
                        throwable -> onEpisodePlayError(throwable));
    }

    /**
     * Updates the model in place and plays it only if the pager still shows that position. A
     * missing title falls back to the episode number, for example episodeIndex 2 gives "第3集".
     */
    private void onRedfruitPlayLoaded(int position, int episodeIndex,
                                      RedfruitEpisodesBack.Record episode,
                                      BaseResponse<RedfruitPlayBack> back) {
        RedfruitPlayBack playBack = back == null ? null : back.getData();
        if (back == null || back.getCode() != 200 || playBack == null
                || TextUtils.isEmpty(playBack.url)) {
            ToastUtil.showCenterToast(context, "该剧集暂时无法播放");
            return;
        }
        VideoModel model = models.get(position);
        model.setUrl(playBack.url);
        model.setProviderEpisodeIndex(episodeIndex);
        model.setProviderEpisodeTitle(TextUtils.isEmpty(episode.title)
                ? "第" + (episodeIndex + 1) + "集" : episode.title);
        if (position == binding.viewPager2.getCurrentItem()) {
            playItemAt(position);
        }
    }

    private void onEpisodePlayError(Throwable throwable) {
        ToastUtil.showCenterToast(context, "该剧集暂时无法播放");
    }

    /**
     * Namespace for persisted trial values. For example "provider:88" is stored as
     * "owned:provider:88", with the flag under "owned:provider:88:expired".
     */
    public final String ownedKey(String key) {
        return "owned:" + key;
    }

    /**
     * Collects up to 3 URLs from the items after position, skipping ads, non-source-3 items, and
     * URLs that canPreload rejects. The list passed to preload may be empty.
     */
    public final void preloadNextVideos(int position) {
        if (!userVisible || isHidden() || preloader == null) return;
        ArrayList<String> preloadUrls = new ArrayList<>(3);
        for (int index = position + 1; index < models.size(); index++) {
            VideoModel item = models.get(index);
            if (item.isAd() || item.getSource() != 3
                    || !PreloadManager.canPreload(item.getUrl())) {
                continue;
            }
            preloadUrls.add(item.getUrl());
            if (preloadUrls.size() == 3) break;
        }
        preloader.preload(preloadUrls);
    }

    @Override
    public void onForwardClick() {
        shareVideo();
    }

    /**
     * Uploads watch history for source-3 items that have a providerBookId.
     */
    public final void recordHistory(int position) {
        if (position < 0 || position >= models.size()) return;
        VideoModel model = models.get(position);
        if (model.isAd() || model.getSource() != 3 || TextUtils.isEmpty(model.getProviderBookId())) {
            return;
        }
        int episodeIndex = Math.max(0, model.getProviderEpisodeIndex());
        // For example, key "88|0" sent at t is skipped again at t+5s but sent at t+25s, because
        // the same key is throttled for 20 s.
        String key = model.getProviderBookId() + "|" + episodeIndex;
        long now = System.currentTimeMillis();
        if (key.equals(lastHistoryKey) && now - lastHistoryTime < 20000) {
            return;
        }
        lastHistoryKey = key;
        lastHistoryTime = now;
        ProviderVodHistoryRequestBean body = new ProviderVodHistoryRequestBean();
        body.providerBookId = model.getProviderBookId();
        body.name = model.getTitle();
        body.cover = model.getThumb();
        body.totalEpisode = model.getTotalEpisode();
        body.historyEpisode = model.getProviderEpisodeTitle();
        body.episodeIndex = episodeIndex;
        // A request still in flight is disposed, so only the newest history request delivers its
        // result.
        if (historyDisposable != null && !historyDisposable.isDisposed()) {
            historyDisposable.dispose();
        }
        historyDisposable = getApiService().providerVodHistory(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onHistorySaved(back),
                        throwable -> onHistoryError(throwable));
    }

    private void onHistorySaved(BaseResponse back) {
        if (back != null) back.getCode();
    }

    private void onHistoryError(Throwable throwable) {
    }

    /**
     * userInfoLoading keeps one profile refresh running at a time. If the profile is VIP, the
     * trial state is cleared and playback resumes. If the user is logged in but not VIP and
     * loginRequired was set after a login prompt, the purchase screen follows.
     */
    public final void checkVipStatus() {
        if (userInfoLoading || getActivity() == null) return;
        userInfoLoading = true;
        AppRepository.getInstance().refreshUserInfo(new AppRepository.ResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(boolean isSuccess, UserInfoBean userInfoBean) {
                LocalShortVideoFragment.this.userInfoLoading = false;
                // With no profile, or userType 0, the flag is dropped and nothing else happens.
                if (userInfoBean == null || userInfoBean.userType == 0) {
                    loginRequired = false;
                    return;
                }
                if (userInfoBean.isVip == 1) {
                    vipPurchased = true;
                    refreshVipMessage();
                    pendingKey = null;
                    loginRequired = false;
                    resumePlayback();
                } else if (loginRequired) {
                    loginRequired = false;
                    handleTrialEnd();
                }
            }

            @Override
            public void onError(Exception e) {
                LocalShortVideoFragment.this.userInfoLoading = false;
            }
        }, true);
    }

    /**
     * Unlike resumeIfReady, this ignores pendingKey and resumePending. Its callers clear
     * pendingKey just before calling it.
     */
    public final void resumePlayback() {
        if (videoView != null && userVisible && resumed && !skipAutoPlay && !isHidden()) {
            videoView.resume();
        }
    }

    public final boolean isPlaybackAllowed() {
        return isAdded() && isResumed() && !isHidden() && resumed && userVisible;
    }

    /**
     * Blocked by skipAutoPlay, by an expired trial awaiting VIP, or by a failed visibility check.
     * A deferred playItemAt is replayed in full; otherwise the player just resumes.
     */
    public final void resumeIfReady() {
        if (skipAutoPlay || binding == null) return;
        if (pendingKey != null && !isVipUser()) return;
        if (!isPlaybackAllowed()) return;
        if (resumePending) {
            resumePending = false;
            int index = binding.viewPager2.getCurrentItem();
            if (index >= 0 && index < models.size()) {
                playItemAt(index);
            }
            return;
        }
        if (videoView != null) videoView.resume();
    }

    /**
     * Marks the key expired in memory and in preferences, stops its timer, and sets pendingKey so
     * the resume paths stay blocked. It then pauses playback and starts the login or purchase
     * flow.
     */
    public final void expireTrial(String key) {
        if (countdownTask != null) mainHandler.removeCallbacks(countdownTask);
        countdownTask = null;
        trackingKey = null;
        remainingByKey.put(key, 0L);
        expiredKeys.add(key);
        saveRemainingTime(key, 0L);
        if (trialPreferences != null) {
            trialPreferences.edit().putBoolean(ownedKey(key) + ":expired", true).apply();
        }
        pendingKey = key;
        if (videoView != null) videoView.pause();
        if (currentTikTokView != null) currentTikTokView.updateSeekBarEnabled();
        handleTrialEnd();
    }

    /**
     * Host-driven active state. Deactivating stops preloading, saves trial time and pauses;
     * activating goes through resumeIfReady.
     */
    public void setPageActive(boolean active) {
        resumed = active;
        if (!active) {
            releasePreloader();
            flushRemainingTime();
            if (videoView != null) videoView.pause();
        } else {
            resumeIfReady();
        }
    }

    // 查找选中的视频
    public final VideoBack findVideoBack(int index) {
        for (VideoBack videoBack : videoBacks) {
            if (videoBack.id == index) {
                return videoBack;
            }
        }
        return null;
    }

    public void setTrialEnabled(boolean trialEnabled) {
        trialMode = trialEnabled;
        refreshVipMessage();
    }

    /**
     * Source 2 makes no request. Source 3 asks the provider endpoint by book id. Local items send
     * movieId, episode 0, defaultTypeId, and the source from the last loaded videoDetail when
     * there is one.
     */
    public final void loadPraiseTotals() {
        int position = binding.viewPager2.getCurrentItem();
        VideoModel model = models.get(position);
        if (model.getSource() == 2) {
            return;
        }
        if (model.getSource() == 3) {
            if (TextUtils.isEmpty(model.getProviderBookId())) {
                ToastUtil.showCenterToast(context, "作品信息缺失，暂时无法收藏");
                return;
            }
            subscribePraiseTotal(getApiService().providerVodTotalPraise(model.getProviderBookId()),
                    model, position);
            return;
        }
        Map<String, Object> requestBean = new HashMap<>();
        requestBean.put("episodeIndex", 0);
        requestBean.put("movieId", model.getVideoId());
        requestBean.put("typeId", defaultTypeId);
        if (videoDetail != null) requestBean.put("source", videoDetail.source);
        requestBean.toString();
        subscribePraiseTotal(getApiService().totalPraise(requestBean), model, position);
    }

    /**
     * The first switch to visible starts the list if nothing has loaded yet; otherwise it resumes.
     * Hiding stops the preloader, saves trial time and pauses.
     */
    public void setUserVisible(boolean visible) {
        boolean wasVisible = userVisible;
        userVisible = visible;
        if (!visible) {
            releasePreloader();
            flushRemainingTime();
            if (videoView != null) videoView.pause();
        } else if (!wasVisible && binding != null) {
            if (currentPage == 0 && !loadingPage) {
                loadVideoList();
            } else {
                resumeIfReady();
            }
        }
    }

    /**
     * Requests the next page of 10. For example, the first call in mode 0 sends pageNum 1 with
     * providerTypeId "4", includeVip true and categoryFilter "vip". Later pages reuse the page-1
     * snapshotToken.
     */
    public final void loadVideoList() {
        if (noMoreData || loadingPage) return;
        loadingPage = true;
        int targetPage = currentPage + 1;
        BasePageBean bean = new BasePageBean();
        BasePageBean.ConditionBean condition = new BasePageBean.ConditionBean();
        condition.mode = mode;
        boolean firstPageVipVideos = mode == 0 && !firstPageDone;
        if (firstPageVipVideos) {
            condition.providerTypeId = "4";
            condition.includeVip = true;
        } else {
            condition.includeVip = false;
        }
        bean.condition = condition;
        bean.pageNum = targetPage;
        bean.pageSize = 10;
        bean.categoryFilter = firstPageVipVideos ? "vip" : "free";
        if (!TextUtils.isEmpty(snapshotToken)) bean.snapshotToken = snapshotToken;
        new StringBuilder().append("request bean: ").append(bean);
        // Captured so onVideoListLoaded and onVideoListError can drop a response whose requestSeq
        // no longer matches.
        final int requestVersion = requestSeq;
        listDisposable = getApiService().providerVodList(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onVideoListLoaded(requestVersion, targetPage, bean, back),
                        throwable -> onVideoListError(requestVersion, throwable));
    }

    /**
     * A stale response is dropped before loadingPage is reset.
     */
    private void onVideoListLoaded(int requestVersion, int requestedPage, BasePageBean bean,
                                   BaseResponse<ListBack<VideoBack>> back) {
        if (requestVersion != requestSeq) return;
        loadingPage = false;
        // On a failed response currentPage is not advanced, so the next loadVideoList asks for the
        // same page again.
        if (back == null || back.getCode() != 200) {
            ToastUtil.showCenterToast(context, back == null ? "服务器响应为空" : back.getMsg());
            return;
        }
        ListBack<VideoBack> listBack = back.getData();
        // An empty VIP first page switches to the free list. currentPage is still 0, so the
        // follow-up request is page 1 again without the VIP condition.
        if (mode == 0 && !firstPageDone && requestedPage == 1
                && (listBack == null || listBack.records == null
                || listBack.records.isEmpty())) {
            firstPageDone = true;
            snapshotToken = null;
            loadVideoList();
            return;
        }
        if (listBack != null && listBack.records != null) {
            if (requestedPage == 1) {
                snapshotToken = listBack.snapshotToken;
            }
            for (VideoBack item : listBack.records) {
                // Items from the VIP request are flagged vipRequired before filtering and
                // de-duplication.
                if (mode == 0 && !firstPageDone && item != null) {
                    item.vipRequired = true;
                }
                if (item == null || !isVideoAllowed(item)
                        || !seenKeys.add(buildVideoBackKey(item))) {
                    continue;
                }
                videoBacks.add(item);
            }
            // End of data is detected in three ways. With pages known, page 3 of 3 ends the list.
            // With only total known, page 3 × limit 10 = 30 ≥ 23 ends it. With neither, a short
            // page such as 7 of 10 ends it. An empty page, or a missing list, also ends it.
            int resolvedPage = listBack.page > 0 ? listBack.page : requestedPage;
            int resolvedLimit = listBack.limit > 0 ? listBack.limit : bean.pageSize;
            if (!listBack.records.isEmpty()) {
                if (listBack.pages > 0 && resolvedPage >= listBack.pages) {
                    noMoreData = true;
                } else if (listBack.pages <= 0 && listBack.total > 0
                        && (long) resolvedPage * resolvedLimit >= listBack.total) {
                    noMoreData = true;
                } else if (listBack.pages <= 0 && listBack.total <= 0
                        && listBack.records.size() < resolvedLimit) {
                    noMoreData = true;
                }
            } else {
                noMoreData = true;
            }
        } else {
            noMoreData = true;
        }
        ArrayList<VideoModel> modelLists = new ArrayList<>();
        // The ad interval is resolved from the user profile, ad config and cached setting. A value
        // of -1 disables ad placeholders.
        int interval = Integer.parseInt(AdConfigReader.resolve(AppRepository.getInstance().getUserInfo2(), AdConfigReader.AD_INTERVAL_KEY, AdConfigReader.AD_INTERVAL_FALLBACK, CacheStore.readIntervalSetting(sharedPreferences)));
        // Every model is rebuilt from all of videoBacks. State set on earlier VideoModel objects,
        // such as resolved URLs or praise counts, is not copied into the new ones.
        for (int i = 0; i < videoBacks.size(); i++) {
            VideoBack videoBack = videoBacks.get(i);
            VideoModel model = new VideoModel();
            model.setIndex(i);
            // Provider items (source "2" or "3") get 0 as videoId and espId. Their id becomes a
            // prefixed book id instead.
            boolean providerVideo = "2".equals(videoBack.source) || "3".equals(videoBack.source);
            model.setVideoId(providerVideo ? 0 : videoBack.id);
            model.setTypeId(videoBack.typeId);
            model.setListType(mode);
            model.setRank(videoBack.rank);
            model.setThumb(videoBack.cover);
            model.setTitle(videoBack.name);
            model.setEspId(providerVideo ? 0 : videoBack.id);
            model.setUrl(videoBack.url);
            String modelId = "2".equals(videoBack.source)
                    ? "redfruit:" + videoBack.providerBookId
                    : "3".equals(videoBack.source)
                    ? "provider:" + videoBack.providerBookId
                    : videoBack.id + "";
            model.setId(modelId);
            model.setProviderBookId(videoBack.providerBookId);
            model.setProviderEpisodes(videoBack.providerEpisodes);
            if ("3".equals(videoBack.source) && videoBack.providerEpisodes != null
                    && !videoBack.providerEpisodes.isEmpty()) {
                model.setProviderEpisodeTitle(videoBack.providerEpisodes.get(0).title);
            }
            model.setClassify(videoBack.classify);
            model.setDesc(videoBack.desc);
            model.setFilings(videoBack.filings);
            model.setHotNum(videoBack.hotNum);
            model.setTotalEpisode(videoBack.totalEpisode);
            // A null or non-numeric source becomes 0 and is treated as a local item.
            try {
                model.setSource(Integer.parseInt(videoBack.source));
            } catch (Exception exception) {
                model.setSource(0);
            }
            modelLists.add(model);
            // For example, interval 3 with 7 videos adds placeholders after the 3rd and 6th,
            // giving 9 entries.
            if (interval != -1 && (i + 1) % interval == 0) {
                VideoModel ad = new VideoModel();
                ad.setAd(true);
                modelLists.add(ad);
            }
        }
        currentPage = requestedPage;
        models.clear();
        models.addAll(modelLists);
        adapter.notifyDataSetChanged();
        // Only the first page starts playback on its own, posted to the pager so that it runs
        // after the adapter change has been handled. Later pages extend the list under the item
        // already playing.
        if (currentPage == 1 && !models.isEmpty()) {
            binding.viewPager2.post(() -> playCurrentItem());
        }
    }

    /**
     * Resetting loadingPage lets the next scroll or visibility change retry.
     */
    private void onVideoListError(int requestVersion, Throwable throwable) {
        if (requestVersion != requestSeq) return;
        loadingPage = false;
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试!");
    }

    private void playCurrentItem() {
        playItemAt(binding.viewPager2.getCurrentItem());
    }

    /**
     * Fetches the episode list for a source-2 item and opens the picker.
     */
    public final void requestRedfruitEpisodes(int position) {
        if (position < 0 || position >= models.size()) return;
        VideoModel model = models.get(position);
        if (TextUtils.isEmpty(model.getProviderBookId())) return;
        getApiService().redfruitEpisodes(model.getProviderBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onRedfruitEpisodesLoaded(model, position, back),
                        throwable -> onRedfruitEpisodesError(throwable));
    }

    /**
     * Titles fall back to "第n集". The current episode is clamped into range, for example index 7
     * with 5 episodes gives 4 and -1 gives 0.
     */
    private void onRedfruitEpisodesLoaded(VideoModel model, int position,
                                          BaseResponse<RedfruitEpisodesBack> back) {
        RedfruitEpisodesBack episodesBack = back == null ? null : back.getData();
        if (back == null || back.getCode() != 200 || episodesBack == null
                || episodesBack.records == null || episodesBack.records.isEmpty()) {
            ToastUtil.showCenterToast(context, "暂无可选剧集");
            return;
        }
        List<CountBean> episodes = new ArrayList<>();
        for (int i = 0; i < episodesBack.records.size(); i++) {
            String title = episodesBack.records.get(i).title;
            CountBean item = new CountBean();
            item.setTitle(TextUtils.isEmpty(title) ? "第" + (i + 1) + "集" : title);
            item.setIndex(i);
            episodes.add(item);
        }
        VideoBack detail = new VideoBack();
        detail.name = model.getTitle();
        detail.cover = model.getThumb();
        detail.desc = model.getDesc();
        detail.classify = model.getClassify();
        detail.totalEpisode = episodesBack.records.size();
        int currentEpisode = Math.max(0, Math.min(model.getProviderEpisodeIndex(),
                episodes.size() - 1));
        DialogManager.getInstance().showCountDialog(getActivity(), episodes, currentEpisode,
                detail, new LocalShortVideoFragment$EpisodeSelectListener(this, episodesBack, position));
    }

    private void onRedfruitEpisodesError(Throwable throwable) {
        ToastUtil.showCenterToast(context, "剧集列表加载失败");
    }

    /**
     * Dedup key for list items. Provider sources fall back from providerBookId to movieId, then
     * url, then name|cover, for example "3|88". An empty source counts as "0", giving "0|57".
     */
    public final String buildVideoBackKey(VideoBack videoBack) {
        String source = TextUtils.isEmpty(videoBack.source) ? "0" : videoBack.source;
        if ("2".equals(source) || "3".equals(source)) {
            String id = videoBack.providerBookId;
            if (TextUtils.isEmpty(id)) id = videoBack.movieId;
            if (TextUtils.isEmpty(id)) id = videoBack.url;
            if (TextUtils.isEmpty(id)) id = videoBack.name + "|" + videoBack.cover;
            return source + "|" + id;
        }
        return source + "|" + videoBack.id;
    }

    /**
     * Provider items share with path "S1" and their book id. Local items use their VideoBack's
     * typeId and movieId, and nothing is shared when that VideoBack is not found.
     */
    public final void shareVideo() {
        AppRepository.getInstance().loadPlatformInfo(new AppRepository.ResultCallback<PlatFormBack>() {
            @Override
            public void onSuccess(boolean isSuccess, PlatFormBack platFormBack) {
                VideoModel model = models.get(binding.viewPager2.getCurrentItem());
                boolean providerVideo = model.getSource() >= 2;
                // 获取当前视频信息
                VideoBack videoBack = providerVideo ? null
                        : findVideoBack(Integer.parseInt(model.getId()));
                if (!providerVideo && videoBack == null) return;

                String miniProgramPath = providerVideo ? "S1" : videoBack.typeId;
                String userName = providerVideo ? model.getProviderBookId() : "" + videoBack.movieId;

                WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                shareInfo.url = platFormBack.shareUrl;
                shareInfo.title = providerVideo ? model.getTitle() : videoBack.name;
                shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                shareInfo.imageUrl = providerVideo ? model.getThumb() : videoBack.cover;
                shareInfo.isMiniProgram = true;
                shareInfo.miniPath = miniProgramPath;
                shareInfo.userName = userName;
                DialogManager.getInstance().showVideoShareDialog(getActivity(), shareInfo);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(getActivity(), "信息获取失败！");
            }
        }, false);
    }

    /**
     * A missing profile or userType 0 is never treated as VIP, even when vipPurchased is set.
     */
    public final boolean isVipUser() {
        UserInfoBean userInfo = AppRepository.getInstance().getUserInfo2();
        return userInfo != null && userInfo.userType != 0
                && (vipPurchased || userInfo.isVip == 1);
    }

    /**
     * The loading flag on the model prevents duplicate detail requests for the same item. Both
     * callbacks clear it.
     */
    public final void requestProviderDetail(int position) {
        if (position < 0 || position >= models.size()) return;
        VideoModel model = models.get(position);
        if (model.isProviderPlaybackLoading()) return;
        if (TextUtils.isEmpty(model.getProviderBookId())) {
            ToastUtil.showCenterToast(context, "作品信息无效");
            return;
        }
        model.setProviderPlaybackLoading(true);
        getApiService().providerVodDetail(model.getProviderBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onProviderDetailLoaded(model, position, back),
                        throwable -> onProviderDetailError(model, throwable));
    }

    private void onProviderDetailLoaded(VideoModel model, int position,
                                        BaseResponse<VideoBack> back) {
        model.setProviderPlaybackLoading(false);
        VideoBack playback = back == null ? null : back.getData();
        if (back == null || back.getCode() != 200 || playback == null) {
            ToastUtil.showCenterToast(context, "播放地址暂不可用");
            return;
        }
        // When the detail has no top-level url, the first episode supplies the url and title.
        String url = playback.url;
        String title = null;
        if (TextUtils.isEmpty(url) && playback.providerEpisodes != null
                && !playback.providerEpisodes.isEmpty()) {
            VideoBack.ProviderEpisodeBack episode = playback.providerEpisodes.get(0);
            url = episode.url;
            title = episode.title;
        }
        if (TextUtils.isEmpty(url)) {
            ToastUtil.showCenterToast(context, "播放地址暂不可用");
            return;
        }
        model.setUrl(url);
        model.setProviderEpisodes(playback.providerEpisodes);
        if (playback.totalEpisode > 0) model.setTotalEpisode(playback.totalEpisode);
        model.setProviderEpisodeTitle(TextUtils.isEmpty(title) ? "第1集" : title);
        if (position == binding.viewPager2.getCurrentItem()) {
            playItemAt(position);
        }
    }

    private void onProviderDetailError(VideoModel model, Throwable throwable) {
        model.setProviderPlaybackLoading(false);
        ToastUtil.showCenterToast(context, "播放地址暂不可用");
    }

    /**
     * Same loading guard as requestProviderDetail, but against the redfruit play endpoint by book
     * id.
     */
    public final void requestRedfruitPlayUrl(int position) {
        if (position < 0 || position >= models.size()) return;
        VideoModel model = models.get(position);
        if (model.isProviderPlaybackLoading()) return;
        if (TextUtils.isEmpty(model.getProviderBookId())) {
            ToastUtil.showCenterToast(context, "红果作品信息无效");
            return;
        }
        model.setProviderPlaybackLoading(true);
        getApiService().redfruitPlay(model.getProviderBookId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onRedfruitPlayItemLoaded(model, position, back),
                        throwable -> onRedfruitPlayFailed(model, throwable));
    }

    private void onRedfruitPlayItemLoaded(VideoModel model, int position,
                                          BaseResponse<RedfruitPlayBack> back) {
        model.setProviderPlaybackLoading(false);
        RedfruitPlayBack playBack = back == null ? null : back.getData();
        if (back == null || back.getCode() != 200 || playBack == null
                || TextUtils.isEmpty(playBack.url)) {
            ToastUtil.showCenterToast(context, "红果播放地址暂不可用");
            return;
        }
        // The fetched stream is treated as episode 0, and total replaces totalEpisode only when it
        // is positive.
        model.setUrl(playBack.url);
        model.setProviderEpisodeIndex(0);
        model.setProviderEpisodeTitle(TextUtils.isEmpty(playBack.title)
                ? "第1集" : playBack.title);
        if (playBack.total > 0) model.setTotalEpisode(playBack.total);
        if (position == binding.viewPager2.getCurrentItem()) {
            playItemAt(position);
        }
    }

    private void onRedfruitPlayFailed(VideoModel model, Throwable throwable) {
        model.setProviderPlaybackLoading(false);
        ToastUtil.showCenterToast(context, "红果播放地址暂不可用");
    }

    /**
     * Source 2 is refused. Otherwise action 0 uncollects an item already collected and 1 collects
     * it.
     */
    public final void toggleCollect() {
        if (models.get(binding.viewPager2.getCurrentItem()).getSource() == 2) {
            ToastUtil.showCenterToast(context, "该来源内容暂不支持收藏");
            return;
        }
        if (models.get(binding.viewPager2.getCurrentItem()).isCollect()) {
            sendCollect(0);
        } else {
            sendCollect(1);
        }
    }

    /**
     * Finds the on-screen holder for itemIndex through the child view tags and refreshes its
     * thumbnail and hint. Items whose holder is not attached are skipped.
     */
    public final void refreshItemView(int itemIndex) {
        if (binding == null || itemIndex < 0 || itemIndex >= models.size()) return;
        String vipMessage = buildVipMessage();
        int childCount = binding.viewPager2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            Object tag = binding.viewPager2.getChildAt(i).getTag();
            if (tag instanceof Tiktok2Adapter.ViewHolder) {
                Tiktok2Adapter.ViewHolder holder = (Tiktok2Adapter.ViewHolder) tag;
                if (holder.position == itemIndex) {
                    holder.tikTokView.setThumb(models.get(itemIndex).getThumb());
                    holder.tikTokView.setVipMessage(vipMessage);
                    break;
                }
            }
        }
    }

    /**
     * Source 3 without a book id returns without a request. Local items are collected by videoId
     * with defaultTypeId.
     */
    public final void sendCollect(int action) {
        VideoModel model = models.get(binding.viewPager2.getCurrentItem());
        if (model.getSource() == 3) {
            if (TextUtils.isEmpty(model.getProviderBookId())) return;
            LoadingDialog.show(context);
            ProviderVodInteractionRequestBean requestBean = new ProviderVodInteractionRequestBean();
            requestBean.providerBookId = model.getProviderBookId();
            requestBean.action = action;
            getApiService().providerVodCollect(requestBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(back -> onCollectResult(action, back),
                            throwable -> onCollectError(throwable));
            return;
        }
        LoadingDialog.show(context);
        CollectRequestBean collectRequestBean = new CollectRequestBean();
        collectRequestBean.setAction(action);
        collectRequestBean.setId(model.getVideoId());
        collectRequestBean.setTypeId(defaultTypeId);
        getApiService().collectMovie(collectRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onCollectToggled(back),
                        throwable -> onCollectToggleError(throwable));
    }

    /**
     * Provider collects refresh counts from the server, while the local path in onCollectToggled
     * adjusts the shown count itself.
     */
    private void onCollectResult(int action, BaseResponse back) {
        if (ResponseChecker.isSuccess(back)) {
            ToastUtil.showCenterToast(context, action == 1 ? "收藏成功" : "取消收藏");
            loadPraiseTotals();
        } else {
            ResponseChecker.showError(back);
        }
        LoadingDialog.dismiss();
    }

    private void onCollectError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Flips the current model's flag and shows the count one lower or higher. For example, a
     * collected item with 10 shows 9. The model's own collectNum is left unchanged.
     */
    private void onCollectToggled(BaseResponse collectBack) {
        if (ResponseChecker.isSuccess(collectBack)) {
            VideoModel currentModel = models.get(binding.viewPager2.getCurrentItem());
            if (currentModel.isCollect()) {
                currentModel.setCollect(false);
                ToastUtil.showCenterToast(context, "取消收藏");
                currentTikTokView.updateCollectState(currentModel.isCollect(), currentModel.getCollectNum() - 1, binding.viewPager2.getCurrentItem());
            } else {
                currentModel.setCollect(true);
                ToastUtil.showCenterToast(context, "收藏成功");
                currentTikTokView.updateCollectState(currentModel.isCollect(), currentModel.getCollectNum() + 1, binding.viewPager2.getCurrentItem());
            }
        } else {
            ResponseChecker.showError(collectBack);
        }
        LoadingDialog.dismiss();
    }

    private void onCollectToggleError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The model and index are captured at request time, so the result lands on the right model
     * even if the user has scrolled away.
     */
    public final void subscribePraiseTotal(Observable<BaseResponse<PraiseBack>> request,
                                           VideoModel model, int requestedIndex) {
        request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onPraiseInfoLoaded(model, requestedIndex, back),
                        throwable -> onTotalPraiseError(throwable));
    }

    private void onPraiseInfoLoaded(VideoModel model, int requestedIndex,
                                    BaseResponse<PraiseBack> back) {
        if (ResponseChecker.isSuccess(back)) {
            if (back.getCode() == 200) {
                praiseInfo = back.getData();
                model.setZan(praiseInfo.isPraise);
                model.setCollect(praiseInfo.isCollect);
                model.setZanNum(praiseInfo.total);
                model.setCollectNum(praiseInfo.collectNum);
                model.setShareNum(praiseInfo.shareNum);
                // The view is updated only if the requested item is still the current page.
                if (currentTikTokView != null
                        && requestedIndex == binding.viewPager2.getCurrentItem()) {
                    currentTikTokView.updateZanState(praiseInfo.isPraise,
                            praiseInfo.total, requestedIndex);
                    currentTikTokView.updateCollectState(praiseInfo.isCollect,
                            praiseInfo.collectNum, requestedIndex);
                    currentTikTokView.updateForwardCount(praiseInfo.shareNum, requestedIndex);
                }
            }
        } else {
            ResponseChecker.showError(back);
        }
        LoadingDialog.dismiss();
    }

    public static void onTotalPraiseError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    /**
     * As in onZanResult, the toast is picked from the pre-refresh isZan, then the totals are
     * reloaded.
     */
    private void onPraiseResult(BaseResponse back) {
        if (ResponseChecker.isSuccess(back)) {
            if (back.getCode() == 200) {
                if (models.get(binding.viewPager2.getCurrentItem()).isZan()) {
                    ToastUtil.showCenterToast(context, "取消点赞");
                } else {
                    ToastUtil.showCenterToast(context, "点赞成功");
                }
                loadPraiseTotals();
            }
        } else {
            ResponseChecker.showError(back);
        }
        LoadingDialog.dismiss();
    }

    private void onPraiseError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "操作失败！请稍后重试");
        LoadingDialog.dismiss();
    }


    /**
     * Builds the single player and its controller. Play and pause requests from the controller
     * pass through handlePlaybackToggle.
     */
    public final void initPlayer() {
        // 创建视频播放器组件
        videoView = new VideoView(getContext());
        videoView.setLooping(false); // 禁用循环播放
        videoView.setRenderViewFactory(TikTokRenderViewFactory.create());

        // 创建自定义控制器，关闭横屏功能
        controller = new TikTokController(getContext());
        controller.setEnableOrientation(false);
        controller.setPlaybackToggleInterceptor(this::handlePlaybackToggle);
        videoView.setVideoController(controller); // 绑定控制器

        videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // 监听播放状态变化：播放完成、播放中
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    flushRemainingTime();
                    if (binding.viewPager2.getCurrentItem() + 1 < models.size()) {
                        binding.viewPager2.setCurrentItem(binding.viewPager2.getCurrentItem() + 1);
                    }
                } else if (playState == VideoView.STATE_PLAYING) {
                    // Each entry into STATE_PLAYING starts or continues the trial countdown,
                    // preloads ahead and records history for the current page.
                    int position = binding.viewPager2.getCurrentItem();
                    startCountdown(position);
                    preloadNextVideos(position);
                    recordHistory(position);
                } else {
                    // Any other state, such as pause or buffering, saves and stops the countdown.
                    // The next STATE_PLAYING restarts it from the saved remaining time.
                    flushRemainingTime();
                }
            }
        });
    }

    /**
     * Four offscreen pages keep neighbouring holders bound, so playItemAt and refreshItemView can
     * find them among the pager's children.
     */
    public final void initViewPager() {
        // 初始化 ViewPager2
        binding.viewPager2.setOffscreenPageLimit(4);
        adapter = new Tiktok2Adapter(models); // 创建适配器
        adapter.setVipMessage(buildVipMessage());
        binding.viewPager2.setAdapter(adapter); // 设置适配器

        binding.viewPager2.setOverScrollMode(View.OVER_SCROLL_NEVER); // 关闭越界滚动效果

        binding.viewPager2.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // True while the scrolled position is below the current item. It is passed to the
            // preload pause and resume hooks.
            public boolean forward;
            // 监听页面变化

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    adManager.resumePreload(binding.viewPager2.getCurrentItem(), forward);
                } else {
                    adManager.pausePreload(binding.viewPager2.getCurrentItem(), forward);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == binding.viewPager2.getCurrentItem()) {
                    return;
                }
                forward = position < binding.viewPager2.getCurrentItem();
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position < 0 || position >= models.size()) return;

                // A new selection clears a pause the user requested on the previous page.
                skipAutoPlay = false;

                // Saves trial time of the item being left before anything else runs.
                flushRemainingTime();

                if (models.get(position).isAd()) {
                    // An ad placeholder on the last page with no more data sends the pager back to
                    // the first item.
                    if (noMoreData && models.size() - 1 == position) {
                        binding.viewPager2.setCurrentItem(0);
                        return;
                    }
                    int childCount = binding.viewPager2.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        Object tag = binding.viewPager2.getChildAt(i).getTag();
                        Tiktok2Adapter.ViewHolder holder = (Tiktok2Adapter.ViewHolder) tag;
                        if (holder.position == position) {
                            // The player is released and detached so no video runs behind the ad.
                            // needShowAd stays set until the ad closes or fails.
                            videoView.release();
                            detachFromParent(videoView);
                            binding.viewPager2.setNeedShowAd(true);
                            holder.loadingView.setVisibility(View.VISIBLE);
                            holder.loadingView.startLoading();
                            holder.scrollTip.setVisibility(View.INVISIBLE);
                            String adId = AdConfig.resolve(AdConfig.PAGE_AD_KEY, AdConfig.PAGE_AD_FALLBACK, CacheStore.readAdSetting(sharedPreferences));
                            // The ad is sized to the pager width and to its height minus 146 dp.
                            AdManager.getInstance().show(0, getActivity(), adId, binding.viewPager2.getWidth(), binding.viewPager2.getHeight() - DensityUtil.dpToPx(getContext(), 146.0F), holder.adFrame, new AdManager.AdCallback() {
                                @Override
                                public void onAdClosed() {
                                    binding.viewPager2.setNeedShowAd(false);
                                    holder.loadingView.stopLoading();
                                    holder.loadingView.setVisibility(View.GONE);
                                    holder.scrollTip.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAdFailed(int errorCode) {
                                    binding.viewPager2.setNeedShowAd(false);
                                    holder.scrollTip.setVisibility(View.VISIBLE);
                                }
                            });
                            break;
                        }
                    }
                    return;
                }


                if (!TextUtils.isEmpty(models.get(position).getUrl())
                        || models.get(position).getSource() == 2
                        || models.get(position).getSource() == 3
                        || models.get(position).getSource() < 2) {
                    playItemAt(position);


                    // Loads the next page near the end. For example, with 10 models, positions 8
                    // and 9 trigger it.
                    if (models.size() - 2 < position + 1 && !noMoreData) {
                        loadVideoList();
                    }
                    if (noMoreData && models.size() - 1 == position) {
                        binding.viewPager2.setCurrentItem(0);
                    }
                }
            }
        });
    }

    /**
     * Defers the call (resumePending) while playback is not allowed. Expired trials are stopped
     * here. Items without a URL fetch one and come back through their callback. Otherwise the
     * player moves into the matching holder and starts.
     */
    public final void playItemAt(int position) {
        if (models.size() == 0 || position < 0 || position >= models.size() || skipAutoPlay) return;
        if (!isPlaybackAllowed()) {
            resumePending = true;
            return;
        }
        VideoModel selectedModel = models.get(position);
        refreshItemView(position);
        if (isTrialEnded(selectedModel) && !isVipUser()) {
            if (videoView != null) videoView.pause();
            handleTrialEnd();
            return;
        }
        // Moving to a different item clears pendingKey, so that expiry no longer blocks resuming.
        if (trialMode && !isVipUser()) {
            String modelKey = buildModelKey(selectedModel);
            if (!modelKey.equals(pendingKey)) pendingKey = null;
        }
        if (models.get(position).getSource() == 2 && TextUtils.isEmpty(models.get(position).getUrl())) {
            requestRedfruitPlayUrl(position);
            return;
        }
        if (models.get(position).getSource() == 3 && TextUtils.isEmpty(models.get(position).getUrl())) {
            requestProviderDetail(position);
            return;
        }
        if (TextUtils.isEmpty(models.get(position).getUrl())) {
            loadVideoDetail(position);
            return;
        }
        // 遍历 viewPager2 子视图并刷新 viewHolder

        int childCount = binding.viewPager2.getChildCount();
        // If no attached child holds this position, nothing starts, but praise totals are still
        // requested below.
        for (int i = 0; i < childCount; i++) {
            // 获取视图并强制转换为 ViewHolder
            Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) binding.viewPager2.getChildAt(i).getTag();
            if (viewHolder.position == position) {
                VideoModel currentModel = models.get(position);

                // 初始化播放时长
                playDuration = 0;
                // 本地短剧才行
                if (currentModel.getSource() < 2) {

                    // 查询数据库中的播放记录
                    List<VideoRecord> records = LitePal.findAll(VideoRecord.class);
                    for (VideoRecord record : records) {
                        if (record.getVideoId() == currentModel.getEspId()) {
                            // 获取播放时长并转换为整数
                            playDuration = (int) record.getDuration();
                            new StringBuilder().append("playDuration------").append(playDuration);
                            break; // 跳出循环，找到播放记录后不再继续
                        }
                    }
                }


                // 停止当前播放
                videoView.release();

                // 移除视频播放器视图
                detachFromParent(videoView);

                // 获取当前要播放的视频模型
                VideoModel model = models.get(position);
                // Every source plays on Android's MediaPlayer.
                videoView.setPlayerFactory(AndroidMediaPlayerFactory.create());
                // Local URLs are routed through the preload manager. Provider URLs are used as
                // given.
                String playUrl = model.getSource() >= 2 ? model.getUrl() : adManager.getPlayUrl(model.getUrl());
                Logger2.log("startPlay: position: " + position + "  url: " + playUrl);
                // 本地短剧设置开始播放位置

                if (model.getSource() < 2) {
                    videoView.skipPositionWhenPlay((int) playDuration);
                }
                videoView.setUrl(playUrl);
                // 设置 TikTokView 的属性
                currentTikTokView = viewHolder.tikTokView;
                currentTikTokView.setThumb(model.getThumb());
                refreshVipMessage();
                currentTikTokView.setTvMore("观看全集");
                currentTikTokView.setCurrentPosition(position);
                currentTikTokView.setTotalNum(model.getTotalEpisode() + "集");
                // 设置 TikTokView 的观察者为当前 Fragment
                currentTikTokView.setShortVideoViewInterface(this);
                currentTikTokView.setName(model.getTitle());
                currentTikTokView.setClassyType(VipTagUtils.getModelTypeLabel(model));
                String episodeTitle = (model.getSource() >= 2
                        && !TextUtils.isEmpty(model.getProviderEpisodeTitle()))
                        ? model.getProviderEpisodeTitle() : "第1集";
                String description = TextUtils.isEmpty(model.getDesc()) ? "暂无简介" : model.getDesc();
                currentTikTokView.setDes(episodeTitle + " | " + description);
                currentTikTokView.setFilling(model.getFilings());
                // 设置点赞和收藏状态
                currentTikTokView.updateZanState(model.isZan(), model.getZanNum(), binding.viewPager2.getCurrentItem());
                currentTikTokView.updateCollectState(model.isCollect(), model.getCollectNum(), binding.viewPager2.getCurrentItem());
                currentTikTokView.updateForwardCount(model.getShareNum(), binding.viewPager2.getCurrentItem());

                // 配置视图模式
                currentTikTokView.setHotVisible(mode == 0);
                // The overlay is registered with the controller, and the video view goes in at
                // index 0 so that it sits beneath the holder's other children.
                controller.addControlComponent(viewHolder.tikTokView, true);
                viewHolder.container.addView(videoView, 0);
                videoView.start();
                break;
            }
        }
        // Praise totals are skipped for source 2 and fetched for local and source-3 items.
        if (models.get(position).getSource() >= 2
                && models.get(position).getSource() != 3) return;
        loadPraiseTotals();
    }

    public final void loadVideoDetail(int index) {
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = models.get(index).getVideoId();
        bodyBean.episodeId = "" + models.get(index).getEspId();
        bodyBean.typeId = defaultTypeId;
        // userId is sent empty when no profile is cached.
        bodyBean.userId = AppRepository.getInstance().getUserInfo2() != null ? "" + AppRepository.getInstance().getUserInfo2().id : "";
        new StringBuilder().append("request bean: ").append(bodyBean);
        getApiService().videoDetail(bodyBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(back -> onVideoDetailLoaded(index, back),
                        throwable -> onVideoDetailError(throwable));
    }

    /**
     * Marks this model as the selected one and stores its URL. It then plays the pager's current
     * item, which may differ from position if the user has scrolled in the meantime.
     */
    private void onVideoDetailLoaded(int position, BaseResponse<VideoDetailBack> back) {
        if (back.getCode() == 200) {
            videoDetail = back.getData();
            for (VideoModel model : models) {
                model.setSelect(false);
            }
            VideoModel videoModel = models.get(position);
            videoModel.setSelect(true);
            videoModel.setUrl(back.getData().url);

            if (TextUtils.isEmpty(videoModel.getUrl())) {
                ToastUtil.showCenterToast(context, "播放地址有误,请稍后重试");
                return;
            }
            playItemAt(binding.viewPager2.getCurrentItem());
        }
    }

    private void onVideoDetailError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试!");
    }

    public final void releasePreloader() {
        if (preloader != null) {
            preloader.release();
        }
    }

    @Override
    public void onPageDetached() {
    }

    /**
     * Saves the playback position of the current local item to VideoRecord. An existing row for
     * its espId is updated; otherwise a new row is inserted. Ads and provider items are skipped.
     */
    @Override
    public void onStop() {
        super.onStop();
        //如果没有数据直接返回
        if (models.size() == 0) return;
        //判断是否是广告
        if (models.get(binding.viewPager2.getCurrentItem()).isAd()) return;

        if (models.get(binding.viewPager2.getCurrentItem()).getSource() >= 2) return;
        // The position reached is what the next visit resumes from.
        if (videoView != null) playDuration = videoView.getCurrentPosition();

        boolean flag = false;
        List<VideoRecord> records = LitePal.findAll(VideoRecord.class);
        for (VideoRecord record : records) {
            // 查找匹配视频 ID 的记录
            if (record.getVideoId() == models.get(binding.viewPager2.getCurrentItem()).getEspId()) {
                // 更新播放时长
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setVideoId(models.get(binding.viewPager2.getCurrentItem()).getEspId());
                videoRecord.setDuration(playDuration);
                videoRecord.updateAll("videoId = ?", models.get(binding.viewPager2.getCurrentItem()).getEspId() + "");
                flag = true;
                break;
            }
        }
        if (!flag && !models.get(binding.viewPager2.getCurrentItem()).isAd()) {
            VideoRecord videoRecord = new VideoRecord();
            videoRecord.setVideoId(models.get(binding.viewPager2.getCurrentItem()).getEspId());
            videoRecord.setDuration(playDuration);
            videoRecord.save();
        }
    }

    /**
     * Stops the countdown and preloading before pausing, so the trial time saved matches the time
     * actually watched.
     */
    @Override
    public void onPause() {
        super.onPause();
        flushRemainingTime();
        releasePreloader();
        if (videoView != null) videoView.pause();
    }

    /**
     * Pending list and history requests are disposed so their callbacks do not run after
     * destruction.
     */
    @Override
    public void onDestroy() {
        releasePreloader();
        if (listDisposable != null) listDisposable.dispose();
        if (historyDisposable != null) historyDisposable.dispose();
        super.onDestroy();
        if (videoView != null) videoView.release();
    }

    /**
     * Same pause and resume handling as setUserVisible and setPageActive.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            releasePreloader();
            flushRemainingTime();
            if (videoView != null) videoView.pause();
        } else {
            resumeIfReady();
        }
    }

    /**
     * After returning from the login or VIP screen, the profile is re-queried unless a purchase
     * was already seen, and checkVipStatus resumes playback on success. An expired trial still
     * blocks non-VIP users.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (trialEnded) {
            trialEnded = false;
            if (!vipPurchased) {
                checkVipStatus();
                return;
            }
        }
        if (pendingKey != null && !isVipUser()) return;
        resumeIfReady();
    }

    /**
     * Flushing first saves the running countdown before the trial state is cleared and playback
     * resumes.
     */
    @Subscriber(tag = "vip_success")
    public void onVipPurchaseSuccess(String ignored) {
        flushRemainingTime();
        vipPurchased = true;
        refreshVipMessage();
        trialEnded = false;
        loginRequired = false;
        pendingKey = null;
        resumePlayback();
    }

    /**
     * Starts a countdown only for a non-VIP trial item that has not expired. The budget starts at
     * 15000 ms, or the in-memory value, and a smaller persisted value wins. For example, memory
     * absent and prefs 6000 gives 6000. Ticks run at most 1000 ms apart, so 600 ms left ticks
     * after 600.
     */
    public final void startCountdown(int position) {
        if (position < 0 || position >= models.size() || !isTrialItem(models.get(position)) || isVipUser()) {
            flushRemainingTime();
            return;
        }
        VideoModel model = models.get(position);
        String key = buildModelKey(model);
        if (isTrialEnded(model)) {
            if (videoView != null) videoView.pause();
            handleTrialEnd();
            return;
        }
        // Repeated STATE_PLAYING events for the same key keep the timer already running instead of
        // restarting it.
        if (key.equals(trackingKey) && countdownTask != null) return;
        flushRemainingTime();
        trackingKey = key;
        long time = remainingByKey.containsKey(key) ? remainingByKey.get(key) : 15000L;
        if (trialPreferences != null && trialPreferences.contains(ownedKey(key))) {
            time = Math.min(time, trialPreferences.getLong(ownedKey(key), time));
        }
        remainingTime = time;
        if (remainingTime <= 0) {
            expireTrial(key);
            return;
        }
        timerStartTime = SystemClock.elapsedRealtime();
        countdownTask = () -> onCountdownTick(key, position);
        mainHandler.postDelayed(countdownTask, Math.min(1000L, remainingTime));
    }

    /**
     * On each tick, becoming VIP ends tracking, and a tick for an old key is ignored. If playback
     * stopped or the page changed, the time is flushed. Otherwise elapsed time is subtracted and
     * persisted. For example, 3000 left with a 1000 ms tick saves 2000 and schedules the next tick
     * in 1000.
     */
    private void onCountdownTick(String key, int position) {
        if (isVipUser()) {
            trackingKey = null;
            countdownTask = null;
            remainingByKey.remove(key);
            return;
        }
        if (!key.equals(trackingKey)) return;
        if (videoView == null || videoView.getCurrentPlayState() != VideoView.STATE_PLAYING
                || binding == null || binding.viewPager2.getCurrentItem() != position) {
            flushRemainingTime();
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - timerStartTime;
        long time = remainingTime - elapsed;
        if (time > 0) {
            remainingTime = time;
            timerStartTime = SystemClock.elapsedRealtime();
            saveRemainingTime(key, time);
            mainHandler.postDelayed(countdownTask, Math.min(1000L, time));
        } else {
            expireTrial(key);
        }
    }


    /**
     * Removes the view only from a FrameLayout parent; a parent of any other type keeps it.
     */
    public static void detachFromParent(View videoView) {
        if (videoView == null) return;

        ViewParent parent = videoView.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(videoView);
        }
    }

}
