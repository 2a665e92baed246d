/*
 * Plays the episodes of one drama in a vertical pager. The detail request builds one VideoModel
 * per episode, and only the episode that is current at load time carries a URL. Selecting a page
 * either plays that URL or first fetches the episode's URL and then plays it. A single VideoView
 * is released, detached and re-added into the container of the selected page, with that page's
 * TikTokView attached as its control component and the resume position read from local VideoRecord
 * rows. A DramaVipGate wraps the player and is re-enabled or disabled each time detail data
 * arrives; it drives the hint text, the seek limits and whether playback resumes. Praise, collect,
 * share, history and a banner ad are side requests that update the current page's model and view,
 * and onStop writes the position reached back to the local table.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.ActivityViewPager2Binding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.DramaVipGate;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.belrenix.ztdh.app.video.TikTokController;
import com.belrenix.ztdh.app.video.TikTokView;
import com.belrenix.ztdh.app.video.Tiktok2Adapter;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.CountBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.HistoryRequestBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoIntroduceBack;
import com.library.net.bean.VideoModel;
import com.rxjava.rxlife.RxLife;

import ad.AdConfig;
import ad.AdConfigReader;

import app.callback.IndexCallback;

import dialog.LoadingDialog;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import app.helper.VipHintUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

import org.litepal.LitePal;
import org.simple.eventbus.EventBus;

import preload.PreloadManager;

import render.TikTokRenderViewFactory;

import shortvideo.ShortVideoInterface;

import cache.CacheStore;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

public class LocalShortVideoActivity extends BaseActivity<ActivityViewPager2Binding> implements ShortVideoInterface {
    public String tag = getClass().getSimpleName();
    /**
     * TikTokView of the page that currently holds the player. playEpisode sets it, and it is null
     * until the first episode starts, which is why several callbacks check it before updating.
     */
    public TikTokView tiktokView;
    /**
     * 播放器
     */
    public BaseVideoView videoView;
    /**
     * 播放器控制
     */
    public TikTokController videoController;
    /**
     * The adapter is built over the videoModels list itself, so pages appear only when that same
     * list object is filled in place and notifyDataSetChanged is called.
     */
    public Tiktok2Adapter pagerAdapter;

    /**
     * Filled in loadVideoDetail with one entry per episode, in step with the models. It is the
     * list handed to the episode picker dialog, and only the episode that was current at load time
     * is marked selected.
     */
    public List<CountBean> episodeBeans = new ArrayList<>();

    /**
     * 视频简介信息
     */
    public VideoIntroduceBack introduceData;
    /**
     * 预加载辅助类
     */
    public PreloadManager mPreloadHelper;
    /**
     * 视频详情数据
     */
    public VideoDetailBack videoDetail;
    /**
     * 视频列表
     */
    public ArrayList<VideoModel> videoModels = new ArrayList<>();
    /**
     * Defaults only; initView overwrites both from the list section of the ad configuration.
     */
    public int pageSize = 20;
    public int pageLimit = 10;


    /**
     * 视频Id
     */
    public static int videoId;

    /**
     * 视频分类Id
     */
    public static String typeId;
    /**
     * 点赞数据
     */
    public PraiseBack praiseData;
    /**
     * 播放时间
     */
    public long playDuration;
    /**
     * 进入时间，用来记录观影时长
     */
    public long enterTime;
    /**
     * Set when the user pauses through the controller, and it stops onResume from resuming. It is
     * cleared on every page selection and every play request.
     */
    public boolean userPaused;
    /**
     * A non-null value makes setBanner return early, so at most one banner is held; the dislike
     * callback sets it back to null so a later page selection can request another.
     */
    public TTNativeExpressAd bannerAd;
    /**
     * Created disabled in initPlayer; refreshVipState turns it on or off once detail data has
     * arrived.
     */
    public DramaVipGate vipGate;
    /**
     * Read from the Intent; when true it enables the gate even if the detail data does not mark
     * the drama as VIP.
     */
    public boolean vipRequired;

    /**
     * videoId and typeId travel through static fields and are also carried in the Intent, so a
     * restored instance reads them back from its own Intent. vipRequired is carried in the Intent.
     */
    public static void start(Context context, int videoId, String typeId) {
        // Plain entry point: the same as startWithVip with the VIP flag off.
        startWithVip(context, videoId, typeId, false);
    }

    public static void startWithVip(Context context, int videoId, String typeId, boolean vipRequired) {
        Intent intent = new Intent(context, LocalShortVideoActivity.class);
        LocalShortVideoActivity.videoId = videoId;
        LocalShortVideoActivity.typeId = typeId;
        intent.putExtra("videoId", videoId);
        intent.putExtra("typeId", typeId);
        intent.putExtra("vipRequired", vipRequired);
        context.startActivity(intent);
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
    }

    @Override
    public void initView() {
        // The Intent values replace the static ones when present. When the extra is absent, the
        // static fields set by the last start call stay in use.
        if (getIntent().hasExtra("videoId")) {
            videoId = getIntent().getIntExtra("videoId", videoId);
            typeId = getIntent().getStringExtra("typeId");
        }
        // An absent extra means false, so the gate depends only on the detail data.
        vipRequired = getIntent().getBooleanExtra("vipRequired", false);
        // The spinner stays visible until a player state change, an empty list or a failed load
        // hides it.
        setLoading(true);
        // Start of the watch timer; onResume resets it, and commitHistory turns the elapsed time
        // into whole seconds.
        enterTime = System.currentTimeMillis();
        //使系统不要锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        String pageSizeStr = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(),
                AdConfigReader.SECTION_LIST, AdConfigReader.KEY_PAGE_SIZE, CacheStore.getChannel(mSetting));
        String pageLimitStr = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(),
                AdConfigReader.SECTION_LIST, AdConfigReader.KEY_PAGE_LIMIT, CacheStore.getChannel(mSetting));
        // An empty or "-1" limit means no limit, and both values become 1000. Otherwise a size of
        // -1 falls back to 10: size "-1" with limit "5" gives pageSize 10 and pageLimit 5.
        // Integer.parseInt throws NumberFormatException on an empty or non-numeric size string.
        if (TextUtils.isEmpty(pageLimitStr) || "-1".equals(pageLimitStr)) {
            pageSize = 1000;
            pageLimit = 1000;
        } else {
            pageSize = Integer.parseInt(pageSizeStr) == -1 ? 10 : Integer.parseInt(pageSizeStr);
            pageLimit = Integer.parseInt(pageLimitStr);
        }

        //退出按钮
        mViewBinding.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // showRecommendDialog reports whether it showed a dialog; the screen is finished
                // directly only when it did not.
                boolean b = DialogManager.getInstance().showRecommendDialog(LocalShortVideoActivity.this);
                if (!b) {
                    finish();
                }
            }
        });
        // The system back gesture follows the same rule as the exit button; onBackPressed below
        // gives the player the first chance at it.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                boolean b = DialogManager.getInstance().showRecommendDialog(LocalShortVideoActivity.this);
                if (!b) {
                    finish();
                }
            }
        });

        initPager();
        //初始化播放器
        initPlayer();
        mPreloadHelper = PreloadManager.getInstance(this);
    }

    /**
     * 初始化ViewPager
     */
    public final void initPager() {
        // ViewPager keeps four pages on each side attached. That keeps the neighbouring
        // ViewHolders among the pager's children, which is where playEpisode looks for them.
        mViewBinding.viewPager2.setOffscreenPageLimit(4);
        pagerAdapter = new Tiktok2Adapter(videoModels);
        // At this point vipGate has not been created yet, so buildVipMessage reports the gate as
        // disabled. refreshVipMessage replaces this hint later.
        pagerAdapter.setVipMessage(buildVipMessage());
        mViewBinding.viewPager2.setAdapter(pagerAdapter);
        mViewBinding.viewPager2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewBinding.viewPager2.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Drag direction handed to the preload manager. onPageScrolled reports the left page
            // of the visible pair, so dragging back from page 3 gives position 2, which is less
            // than 3, and sets true. A position equal to the current item leaves the flag as it
            // was.
            private boolean backward;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == mViewBinding.viewPager2.getCurrentItem()) {
                    return;
                }
                backward = position < mViewBinding.viewPager2.getCurrentItem();
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // A newly selected episode starts playing, so an earlier user pause no longer
                // applies.
                userPaused = false;
                playEpisode(position);
                // Called on every selection, but it requests an ad only while none is held.
                setBanner();
            }


            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                // Preloading around the current item runs only while the pager is idle and is
                // paused during dragging and settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadHelper.resumePreload(mViewBinding.viewPager2.getCurrentItem(), backward);
                } else {
                    mPreloadHelper.pausePreload(mViewBinding.viewPager2.getCurrentItem(), backward);
                }
            }
        });
    }


    public final void initPlayer() {
        // This one player instance is moved between pages rather than each page having its own.
        videoView = new VideoView(this);
        videoView.setLooping(false);
        // The gate key is the type id and the video id joined by a colon. For example, type "2"
        // and id 15 give "2:15", and an empty type id gives "S1:15".
        vipGate = new DramaVipGate(this, videoView, (TextUtils.isEmpty(typeId) ? "S1" : typeId) + ":" + videoId);
        // Disabled until refreshVipState decides, after detail data arrives, whether this drama is
        // gated.
        vipGate.setEnabled(false);
        // Keeps the hint text and the seek bar state in step whenever the gate starts or ends.
        vipGate.setOnStartCallback(this::refreshVipMessage);
        vipGate.setOnEndCallback(this::refreshVipMessage);
        videoView.setRenderViewFactory(TikTokRenderViewFactory.create());
        //创建控制界面
        videoController = new TikTokController(this);
        videoController.setEnableOrientation(false);
        // The controller asks onPlaybackToggle before toggling play, so user pauses are recorded
        // and play requests can be routed through the paywall.
        videoController.setPlaybackToggleInterceptor(this::onPlaybackToggle);
        videoView.setVideoController(videoController);
        //设置播放器状态监听
        videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playbackState) {
                // 按播放器状态显示或隐藏加载动画
                if (playbackState == VideoView.STATE_BUFFERING) {
                    setLoading(true);
                } else if (playbackState == VideoView.STATE_PLAYING
                        || playbackState == VideoView.STATE_PAUSED
                        || playbackState == VideoView.STATE_ERROR
                        || playbackState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    setLoading(false);
                }
                // 自动切换到下一集
                if (playbackState == VideoView.STATE_PLAYBACK_COMPLETED) {
                    // Auto-advance happens only when a later episode exists; setCurrentItem
                    // triggers onPageSelected, which plays it. On the last episode playback simply
                    // stays completed.
                    if (mViewBinding.viewPager2.getCurrentItem() + 1 < videoModels.size()) {
                        mViewBinding.viewPager2.setCurrentItem(mViewBinding.viewPager2.getCurrentItem() + 1);
                    }
                }
            }
        });
    }


    @Override
    public void bodyMethod() {
        //加载视频详情
        loadVideoDetail();
        setBanner();
        getIntroduce();
    }


    /**
     * 获取视频详情
     */
    public final void loadVideoDetail() {
        DetailBodyBean body = new DetailBodyBean();
        body.id = videoId;
        body.typeId = typeId;
        // The user id is sent as an empty string when no user info is held.
        body.userId = AppRepository.getInstance().getUserInfo2() != null ? "" + AppRepository.getInstance().getUserInfo2().id : "";
        body.toString();
        getApiService().videoDetail(body)
                .map(bodyData -> {
                    if (bodyData.getCode() == 200) {
                        videoDetail = bodyData.getData();
                        // This local list shadows the field; onVideoListLoaded copies it into the
                        // field on the main thread so the adapter keeps its own list object.
                        ArrayList<VideoModel> videoModels = new ArrayList<>();
                        int episodeId = videoDetail.currentEpisode.id;
                        for (int i = 0; i < videoDetail.episodeList.size(); i++) {
                            VideoModel videoModel = new VideoModel();
                            videoModel.setIndex(i);
                            videoModel.setListType(2);
                            videoModel.setVideoId(videoId);
                            videoModel.setTypeId(typeId);
                            videoModel.setThumb(videoDetail.cover);
                            videoModel.setTitle(videoDetail.episodeList.get(i).episode);
                            videoModel.setEspId(videoDetail.episodeList.get(i).id);

                            CountBean countBean = new CountBean();
                            countBean.setIndex(i);
                            countBean.setTitle(videoModel.getTitle());
                            countBean.setSelect(false);

                            // For example, if currentEpisode.id is 812 and the third entry of
                            // episodeList has id 812, index 2 gets the URL, the selected flag and
                            // the stored resume position.
                            if (episodeId == videoModel.getEspId()) {
                                videoModel.setSelect(true);
                                videoModel.setUrl(videoDetail.url);
                                // Records are matched by episode id stored in their videoId
                                // column; the first match supplies the resume position in
                                // milliseconds.
                                List<VideoRecord> all = LitePal.findAll(VideoRecord.class);
                                for (VideoRecord item : all) {
                                    if (item.getVideoId() == videoModel.getEspId()) {
                                        playDuration = (int) item.getDuration();
                                        break;
                                    }
                                }
                                countBean.setSelect(true);
                            }
                            videoModels.add(videoModel);
                            episodeBeans.add(countBean);
                        }
                        return videoModels;
                    }
                    return new Exception(bodyData.getMsg());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVideoListLoaded, this::onVideoListError);
    }

    private void onVideoListLoaded(Serializable bodyData) {
        // The list is cleared and refilled in place because pagerAdapter holds this same list.
        videoModels.clear();
        videoModels.addAll((List) bodyData);
        // The gate is configured before any episode plays, so the first episode is already gated
        // when needed.
        refreshVipState();
        // Stops with a toast when there is nothing to play or episodeIndex is outside the list.
        // For example, episodeIndex 5 with 5 models is rejected, and the spinner is hidden.
        if (videoModels.isEmpty() || videoDetail == null
                || videoDetail.episodeIndex < 0 || videoDetail.episodeIndex >= videoModels.size()) {
            setLoading(false);
            ToastUtil.showCenterToast(mContext, "暂无可播放剧集");
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        // If episodeIndex differs from the current item, onPageSelected fires and plays it. If
        // both are 0, no selection event fires, and the posted call below is what starts playback.
        mViewBinding.viewPager2.setCurrentItem(videoDetail.episodeIndex);
        mViewBinding.leftTitle.setText(videoModels.get(videoDetail.episodeIndex).getTitle());
        if (TextUtils.isEmpty(videoModels.get(videoDetail.episodeIndex).getUrl())) {
            ToastUtil.showCenterToast(mContext, "播放地址有误,请稍后重试");
        } else {
            // Posted so it runs after the pager has laid out its pages; playEpisode finds the
            // target page only among the attached children.
            mViewBinding.viewPager2.post(() -> playCurrentEpisode());
        }
    }

    private void onVideoListError(Throwable throwable) {
        throwable.printStackTrace();
        setLoading(false);
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试!");
    }

    private void playCurrentEpisode() {
        this.playEpisode(videoDetail.episodeIndex);
    }

    /**
     * 获取视频简介
     */
    public void getIntroduce() {
        IntroduceBodyBean body = new IntroduceBodyBean();
        body.id = videoId;
        body.typeId = typeId;

        // RxLife ties this subscription to the activity lifecycle, unlike the other requests here.
        getApiService()
                .movieDesc(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this))
                .subscribe(bodyData -> onIntroduceLoaded(bodyData), throwable -> onIntroduceError(throwable)).isDisposed();
    }

    /**
     * 加载播放列表
     */
    public final void loadEpisodeDetail(int position) {
        DetailBodyBean body = new DetailBodyBean();
        body.id = videoId;
        // Requests the detail of one specific episode; the response carries that episode's URL.
        body.episodeId = "" + videoModels.get(position).getEspId();
        body.typeId = typeId;
        body.userId = AppRepository.getInstance().getUserInfo2() != null ? "" + AppRepository.getInstance().getUserInfo2().id : "";
        body.toString();
        getApiService().videoDetail(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bodyData -> onEpisodeDetailLoaded(position, bodyData), this::onEpisodeDetailError);
    }

    private void onEpisodeDetailLoaded(int position, BaseResponse bodyData) {
        if (bodyData.getCode() == 200) {
            // Exactly one model ends up selected: the one at the requested position.
            for (VideoModel videoModel : videoModels) {
                videoModel.setSelect(false);
            }
            VideoModel videoModel = videoModels.get(position);
            videoModel.setSelect(true);
            videoModel.setUrl(((VideoDetailBack) bodyData.getData()).url);
            // videoDetail now describes this episode, so later reads of totalEpisode, the share
            // fields and the VIP check use the latest response.
            videoDetail = (VideoDetailBack) bodyData.getData();
            refreshVipState();
            if (TextUtils.isEmpty(videoModel.getUrl())) {
                setLoading(false);
                ToastUtil.showCenterToast(mContext, "播放地址有误,请稍后重试");
            } else {
                // This plays the current item, not the requested position. If the user has swiped
                // on meanwhile, the page now showing is played, and if that page still has no URL,
                // playEpisode starts another fetch.
                playEpisode(mViewBinding.viewPager2.getCurrentItem());
            }
        } else {
            setLoading(false);
            ToastUtil.showCenterToast(mContext, bodyData.getMsg());
        }
    }

    private void onEpisodeDetailError(Throwable throwable) {
        throwable.printStackTrace();
        setLoading(false);
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试!");
    }

    /**
     * 设置简介
     */
    private void onIntroduceLoaded(BaseResponse bodyData) {
        if (mErrorManager.isSuccess(bodyData)) {
            introduceData = (VideoIntroduceBack) bodyData.getData();
            if (tiktokView != null) {
                tiktokView.setName(introduceData.name);
                tiktokView.setClassyType(introduceData.classify);
                // The description is the 1-based episode number followed by the intro, with a
                // placeholder when the intro is empty. For example, current item 2 gives episode
                // 3.
                tiktokView.setDes("第" + (mViewBinding.viewPager2.getCurrentItem() + 1) + "集 | " + (TextUtils.isEmpty(introduceData.introduce) ? "暂无简介" : introduceData.introduce));
                tiktokView.setFilling(introduceData.filings);
            }
        } else {
            mErrorManager.handleError(bodyData);
        }
        // Closes any loading dialog whether or not the request succeeded.
        LoadingDialog.dismiss();
    }

    private void onIntroduceError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * 加载点赞等数据
     */
    public final void getPraise() {
        Map<String, Object> map = new HashMap<>();
        // Totals are keyed by the current page index and the drama id stored in that page's model.
        map.put("episodeIndex", mViewBinding.viewPager2.getCurrentItem());
        map.put("movieId", videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getVideoId());
        map.put("typeId", typeId);
        if (videoDetail != null) {
            // The source is sent only once the detail has loaded.
            map.put("source", videoDetail.source);
        }
        map.toString();
        getApiService().totalPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPraiseTotalLoaded, throwable -> onPraiseTotalError(throwable));
    }

    private void onPraiseTotalLoaded(BaseResponse bodyData) {
        if (mErrorManager.isSuccess(bodyData)) {
            if (bodyData.getCode() == 200) {
                praiseData = (PraiseBack) bodyData.getData();

                // The counts are stored on the current page's model, so toggleCollect, onZanClick
                // and onCollectResponse read the latest state.
                VideoModel videoModel = videoModels.get(mViewBinding.viewPager2.getCurrentItem());
                videoModel.setZan(praiseData.isPraise);
                videoModel.setCollect(praiseData.isCollect);
                videoModel.setZanNum(praiseData.total);
                videoModel.setCollectNum(praiseData.collectNum);
                videoModel.setShareNum(praiseData.shareNum);

                if (tiktokView != null) {
                    //点赞数量
                    tiktokView.updateZanState(praiseData.isPraise, praiseData.total, mViewBinding.viewPager2.getCurrentItem());
                    tiktokView.updateCollectState(praiseData.isCollect, praiseData.collectNum, mViewBinding.viewPager2.getCurrentItem());
                    tiktokView.updateForwardCount(praiseData.shareNum, mViewBinding.viewPager2.getCurrentItem());
                }

            }
        } else {
            mErrorManager.handleError(bodyData);
        }

        LoadingDialog.dismiss();
    }

    /**
     * Errors here only log and close the dialog; the view keeps its previous counts.
     */
    public static void onPraiseTotalError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();

    }

    /**
     * 播放
     */
    public final void playEpisode(int position) {
        // An out-of-range position only hides the spinner, for example when the list is still
        // empty.
        if (position < 0 || position >= videoModels.size()) {
            setLoading(false);
            return;
        }
        setLoading(true);
        // With no URL yet, loadEpisodeDetail fetches one and then calls back into playEpisode with
        // the current item.
        if (TextUtils.isEmpty(videoModels.get(position).getUrl())) {
            loadEpisodeDetail(position);
        } else {
            // Only attached children are searched. If the target page is not attached, nothing
            // plays, but getPraise below still runs.
            int count = mViewBinding.viewPager2.getChildCount();
            for (int i = 0; i < count; i++) {
                View itemView = mViewBinding.viewPager2.getChildAt(i);
                Tiktok2Adapter.ViewHolder viewHolder = (Tiktok2Adapter.ViewHolder) itemView.getTag();
                if (viewHolder.position == position) {
                    VideoModel tiktokModel = videoModels.get(position);
                    mViewBinding.leftTitle.setText(tiktokModel.getTitle());
                    //取出本地数据库的值 (an episode without a record starts at 0)
                    playDuration = 0;
                    List<VideoRecord> all = LitePal.findAll(VideoRecord.class);
                    for (VideoRecord item : all) {
                        if (item.getVideoId() == tiktokModel.getEspId()) {
                            playDuration = (int) item.getDuration();
                            break;
                        }
                    }
                    // The player must leave its old page before it is added to the new container,
                    // because a View can have only one parent.
                    videoView.release();
                    removeViewFormParent(videoView);
                    VideoModel model = videoModels.get(position);
                    // The preload manager supplies the URL that is actually played in place of the
                    // model URL.
                    final String proxyUrl = mPreloadHelper.getPlayUrl(model.getUrl());
                    Logger2.log("startPlay: position: " + position + "  url: " + proxyUrl);
                    tiktokView = viewHolder.tikTokView;
                    tiktokView.setThumb(tiktokModel.getThumb());
                    refreshVipMessage();
                    // Playback skips to the saved position, in milliseconds, when it starts.
                    videoView.skipPositionWhenPlay((int) playDuration);
                    videoView.setUrl(proxyUrl);
                    tiktokView.setCurrentPosition(position);
                    // The total comes from the latest videoDetail, which onEpisodeDetailLoaded
                    // replaces with each episode's response.
                    tiktokView.setTotalNum(videoDetail.totalEpisode + "集");
                    if (introduceData != null) {
                        tiktokView.setName(introduceData.name);
                        tiktokView.setClassyType(introduceData.classify);
                        tiktokView.setDes("第" + (mViewBinding.viewPager2.getCurrentItem() + 1) + "集 | " + (TextUtils.isEmpty(introduceData.introduce) ? "暂无简介" : introduceData.introduce));
                        tiktokView.setFilling(introduceData.filings);
                    }
                    tiktokView.setShortVideoViewInterface(this);
                    videoController.addControlComponent(tiktokView, true);
                    // Index 0 puts the video beneath the page's other children, so the overlay
                    // controls draw on top.
                    viewHolder.container.addView(videoView, 0);
                    videoView.start();
                    break;
                }
            }
            //首次开始播放视频 需要获取点赞等数据
            getPraise();
        }
    }

    @Override
    public void onCollectClick() {
        toggleCollect();
    }

    @Override
    public void onTitleClick() {
        // do nothing
    }

    @Override
    public void onZanClick() {
        LoadingDialog.show(mContext);

        PraiseRequestBean requestBean = new PraiseRequestBean();
        // Sends action 0 to remove a praise when the model says it is already praised, and 1 to
        // add one.
        requestBean.action = videoModels.get(mViewBinding.viewPager2.getCurrentItem()).isZan() ? 0 : 1;
        requestBean.episodeIndex = mViewBinding.viewPager2.getCurrentItem();
        requestBean.id = videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getVideoId();
        requestBean.source = 0;
        requestBean.typeId = typeId;
        requestBean.toString();
        getApiService().doPraise(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPraiseResponse, throwable -> onPraiseError(throwable));
    }

    private void onPraiseResponse(BaseResponse bodyData) {
        if (mErrorManager.isSuccess(bodyData)) {
            if (bodyData.getCode() == 200) {
                // isZan still holds the state from before the request, so true here means the
                // praise was just removed. getPraise then reloads the real state.
                if (videoModels.get(videoDetail.episodeIndex).isZan()) {
                    ToastUtil.showCenterToast(mContext, "取消点赞");
                } else {
                    ToastUtil.showCenterToast(mContext, "点赞成功");
                }
                getPraise();
            }
        } else {
            mErrorManager.handleError(bodyData);
        }
        LoadingDialog.dismiss();
    }

    private void onPraiseError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "操作失败！请稍后重试");
        LoadingDialog.dismiss();
    }

    /**
     * 收藏
     */
    public final void toggleCollect() {
        // Sends action 0 to remove the collect when the current model is collected, and 1 to add
        // it.
        if (videoModels.get(mViewBinding.viewPager2.getCurrentItem()).isCollect()) {
            doCollect(0);
        } else {
            doCollect(1);
        }
    }

    /**
     * Collecting applies to the whole drama, so the request uses videoId and not the episode id.
     */
    public final void doCollect(int action) {
        LoadingDialog.show(mContext);
        CollectRequestBean requestBean = new CollectRequestBean();
        requestBean.setAction(action);
        requestBean.setId(videoId);
        requestBean.setTypeId(typeId);
        getApiService().collectMovie(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCollectResponse, this::onCollectError);
    }

    private void onCollectResponse(BaseResponse bodyData) {
        if (mErrorManager.isSuccess(bodyData)) {
            VideoModel videoModel = videoModels.get(mViewBinding.viewPager2.getCurrentItem());
            int collectNum;
            // Updated locally without a refetch. For example, with 10 collects and not yet
            // collected, the view shows 11 and the flag becomes true. The model's stored
            // collectNum itself stays 10.
            if (videoModel.isCollect()) {
                collectNum = -1;
                videoModels.get(mViewBinding.viewPager2.getCurrentItem()).setCollect(false);
                ToastUtil.showCenterToast(mContext, "取消收藏");
            } else {
                collectNum = 1;
                videoModels.get(mViewBinding.viewPager2.getCurrentItem()).setCollect(true);
                ToastUtil.showCenterToast(mContext, "收藏成功");
            }
            tiktokView.updateCollectState(videoModel.isCollect(), videoModel.getCollectNum() + collectNum,
                    mViewBinding.viewPager2.getCurrentItem());
        } else {
            mErrorManager.handleError(bodyData);
        }
        LoadingDialog.dismiss();
    }

    /**
     * Only a FrameLayout parent is detached from; any other parent type leaves v attached.
     */
    public static void removeViewFormParent(View v) {
        if (null == v) {
            return;
        }
        ViewParent parent = v.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(v);
        }
    }

    private void onCollectError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * 排行榜
     */
    @Override
    public void onHotClick() {
        // Posts the string under the "watch_task" tag on the EventBus; whichever subscriber is
        // registered for that tag acts on it.
        EventBus.getDefault().post("排行榜", "watch_task");
    }

    /**
     * 分享
     */
    @Override
    public void onForwardClick() {
        share();
    }

    public final void share() {
        // Platform data is fetched first because the share link comes from it; on failure a toast
        // is the only outcome.
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean isNew, Object data) {
                showShare(isNew, (PlatFormBack) data);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(LocalShortVideoActivity.this, "信息获取失败！");
            }
        }, false);
    }

    private void showShare(boolean isNew, PlatFormBack back) {
        WeChatHelper.ShareInfo wechatData = new WeChatHelper.ShareInfo();
        wechatData.url = back.shareUrl;
        wechatData.title = videoDetail.name;
        wechatData.description = "边看短剧还能边赚钱，赶紧来~";
        // The cover is sent as an empty image URL when the intro has not loaded.
        wechatData.imageUrl = introduceData == null ? "" : introduceData.cover;
        wechatData.isMiniProgram = true;
        wechatData.miniPath = videoDetail.typeId;
        wechatData.userName = "" + videoDetail.id;
        DialogManager.getInstance().showVideoShareDialog(this, wechatData);

    }


    @Override
    public boolean onPlayRequest(boolean shouldPlay) {
        // The view's play request goes through the same logic as the controller's toggle
        // interceptor.
        return onPlaybackToggle(shouldPlay);
    }

    /**
     * A pause request records the user pause and returns false. A play request clears the user
     * pause and returns the gate's paywall result, or false when there is no gate.
     */
    public final boolean onPlaybackToggle(boolean shouldPlay) {
        if (!shouldPlay) {
            userPaused = true;
            return false;
        }
        userPaused = false;
        return vipGate != null && vipGate.triggerPaywall();
    }

    public final void refreshVipState() {
        if (vipGate == null) {
            return;
        }
        // The drama is gated if the Intent demanded it or the detail data marks it as VIP content.
        boolean vip = vipRequired || isVipContent(videoDetail);
        vipGate.setEnabled(vip);
        refreshVipMessage();
    }

    public final void refreshVipMessage() {
        String message = buildVipMessage();
        if (pagerAdapter != null) {
            pagerAdapter.setVipMessage(message);
        }
        if (tiktokView == null) {
            return;
        }
        tiktokView.setVipMessage(message);
        // The seek bar state is refreshed because the gate's enabled state may have changed.
        tiktokView.updateSeekBarEnabled();
    }

    public final String buildVipMessage() {
        UserInfoBean userInfo = AppRepository.getInstance().getUserInfo2();
        // The user counts as VIP only with a nonzero userType and isVip equal to 1; a missing user
        // is not VIP.
        boolean currentVip = userInfo != null && userInfo.userType != 0 && userInfo.isVip == 1;
        return VipHintUtils.getVipHint(vipGate != null && vipGate.isEnabled(), currentVip);
    }

    public final boolean isVipContent(VideoDetailBack detail) {
        if (detail == null) {
            return false;
        }
        // Three rules mark VIP content: the detail flag, type id "4", or any label whose flag or
        // name is "VIP" in any letter case, so a label named "vip" matches.
        if (detail.vipRequired || "4".equals(detail.typeId)) {
            return true;
        }
        if (detail.labelRVO == null) {
            return false;
        }
        for (VideoBack.LabelListBean item : detail.labelRVO) {
            if (item != null && ("VIP".equalsIgnoreCase(item.flag) || "VIP".equalsIgnoreCase(item.name))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        // Reports the gate's seek limitation to the page view; without a gate nothing is locked.
        return vipGate != null && vipGate.isSeekLimited();
    }

    @Override
    public void onPreviewLimitReached() {
        ToastUtil.showCenterToast(this, "试看仅支持前15秒拖动");
    }

    @Override
    public long getMaxPreviewPosition() {
        if (vipGate == null || videoView == null) {
            return Long.MAX_VALUE;
        }
        // Long.MAX_VALUE without a gate or player means no preview cap; otherwise the gate
        // computes the cap from the current position.
        return vipGate.getPlayableMillis(videoView.getCurrentPosition());
    }


    @Override
    public void onBackPressed() {
        // The player handles back first; otherwise the default handling runs, which reaches the
        // back callback registered in initView.
        if (videoView == null || !videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner and the player are freed when the activity is destroyed.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (videoView != null) {
            videoView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
        // History is committed on every pause once the detail has loaded. The episode name comes
        // from episodeList at the current page index, so that list must be at least as long as the
        // pager's list.
        if (videoDetail != null) {
            commitHistory(videoDetail.episodeList.get(mViewBinding.viewPager2.getCurrentItem()).episode);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the user did not pause and the gate has not started.
        if (videoView != null && !userPaused && (vipGate == null || !vipGate.isStarted())) {
            videoView.resume();
        }
        refreshVipMessage();
        // Adds the task entry to the decor view; onStop removes it again.
        VideoEntryHelper.loadSwitchConfig(0, true, (ViewGroup) getWindow().getDecorView());
        //开始计时
        enterTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // With no episodes loaded, nothing is stored and the task icon removal below is also
        // skipped.
        if (videoModels.size() == 0) {
            return;
        }
        boolean isPlay = false;
        // The position reached is what the next visit resumes from.
        if (videoView != null) playDuration = videoView.getCurrentPosition();
        List<VideoRecord> all = LitePal.findAll(VideoRecord.class);
        // Every row whose videoId matches the current episode is overwritten with the new
        // position. If no row matches, a new row is inserted below.
        for (VideoRecord item : all) {
            if (item.getVideoId() == videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getEspId()) {
                isPlay = true;
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setVideoId(videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
                videoRecord.setDuration(playDuration);
                videoRecord.updateAll("videoId = ?", "" + videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
            }
        }
        if (!isPlay) {
            VideoRecord videoRecord = new VideoRecord();
            videoRecord.setVideoId(videoModels.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
            videoRecord.setDuration(playDuration);
            videoRecord.save();
        }
        VideoEntryHelper.removeTaskIcon((ViewGroup) getWindow().getDecorView());
    }

    /**
     * 提交观影历史记录
     */
    public final void commitHistory(String episode) {
        HistoryRequestBean bodyBean = new HistoryRequestBean();
        bodyBean.id = videoId;
        bodyBean.typeId = typeId;
        bodyBean.episode = episode;
        // Whole seconds since the last enter or resume: 95,500 ms elapsed gives 95. An enterTime
        // of 0 leaves the field unset.
        if (enterTime != 0) {
            bodyBean.watchDuration = (int) ((System.currentTimeMillis() - enterTime) / 1000);
        }
        bodyBean.toString();
        getApiService().commitHistotyMovie(bodyBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHistoryCommitted, this::onHistoryCommitError);
    }

    private void onHistoryCommitted(BaseResponse bodyData) {
        if (!mErrorManager.isSuccess(bodyData)) {
            mErrorManager.handleError(bodyData);
        }
        LoadingDialog.dismiss();
    }

    private void onHistoryCommitError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * 设置加载动画
     */
    public final void setLoading(boolean isStart) {
        // Callbacks can arrive when the binding or its progress view is absent, so both are
        // checked first.
        if (mViewBinding != null && mViewBinding.loadingProgress != null) {
            mViewBinding.loadingProgress.setVisibility(isStart ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * 显示集数弹窗
     */
    @Override
    public void onMoreClick() {
        // No dialog opens until both the intro and the detail have loaded.
        VideoBack videoBack = new VideoBack();
        if (introduceData == null || videoDetail == null) {
            return;
        }
        videoBack.classify = introduceData.classify;
        videoBack.name = videoDetail.name;
        videoBack.desc = introduceData.introduce;
        videoBack.cover = introduceData.cover;
        videoBack.totalEpisode = videoDetail.totalEpisode;
        // Picking an episode sets the pager item, and onPageSelected then plays it.
        DialogManager.getInstance().showCountDialog(this, episodeBeans, mViewBinding.viewPager2.getCurrentItem(), videoBack, new IndexCallback() {
            @Override
            public void onIndexSelected(int position) {
                mViewBinding.viewPager2.setCurrentItem(position);
            }
        });

    }

    /**
     * Once an ad is held, further calls return immediately.
     */
    public final void setBanner() {
        if (bannerAd != null) {
            return;
        }
        UserInfoBean userInfo = AppRepository.getInstance().getUserInfo2();
        String bannerConfig = AdConfigReader.read(userInfo, AdConfigReader.SECTION_BANNER,
                AdConfigReader.KEY_BANNER, CacheStore.getChannel(mSetting));
        // Only the configured value "1" shows a banner; any other value, including a missing one,
        // hides the container.
        if (!"1".equals(bannerConfig)) {
            mViewBinding.rlBanner.setVisibility(View.GONE);
            return;
        }
        //创建TTAdNative对象,createAdNative(Context context) banner广告context需要传入Activity对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        // The ad slot is requested at the full screen width and 60dp high.
        int screenWidth = DensityUtil.getScreenWidth(mContext);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeId(AdConfig.SLOT_TYPE, AdConfig.SLOT_KEY, CacheStore.getAppId(mSetting)))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(screenWidth, DensityUtil.dipToPx(mContext, 60.0F))
                .build();

        //请求广告，对请求回调的广告作渲染处理
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is ignored; only the first ad returned is kept and shown.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                //返回广告对象集合，通常只有一个
                bannerAd = ads.get(0);
                showBanner();
            }
        });

    }

    public final void showBanner() {
        if (bannerAd != null) {
            bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }
            });

            bannerAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // Dismissing the ad removes it, hides the container and clears bannerAd, so
                    // the next page selection may request a new banner.
                    mViewBinding.fmContent.removeAllViews();
                    mViewBinding.rlBanner.setVisibility(View.GONE);
                    bannerAd = null;
                }

                @Override
                public void onCancel() {

                }
            });

            //获取广告view
            final View expressAdView = bannerAd.getExpressAdView();
            // The container is shown, and render is called only after the ad view is in place.
            if (expressAdView != null && mViewBinding.fmContent != null) {
                mViewBinding.rlBanner.setVisibility(View.VISIBLE);
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.fmContent.addView(expressAdView);
                bannerAd.render();
            }
        }
    }
}
