/*
 * Hosts a short-drama player screen that embeds the drama SDK's detail fragment and surrounds it
 * with like, collect, share, episode-picker and banner-ad controls. It reads the movie id and type
 * from static fields or the launching intent, then starts three requests in parallel: the server
 * detail, the description and a banner ad. The detail response supplies the drama id and 1-based
 * episode, and only then is the SDK widget created. DramaListener callbacks track the current
 * episode, restore and save playback positions in LitePal VideoRecord rows, and refresh like and
 * collect counts through getPraise. While playing, any touch schedules the play controls to fade
 * out four seconds later.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.activity.OnBackPressedCallback;

import com.bytedance.sdk.djx.DJXRewardAdResult;
import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.AcShortvideodetailBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.CountBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.HistoryRequestBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoIntroduceBack;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import app.callback.IndexCallback;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ad.AdConfig;
import ad.AdConfigReader;

import cache.CacheStore;

import dialog.LoadingDialog;

import org.litepal.LitePal;
import org.litepal.tablemanager.Connector;

/**
 * Activity bound to AcShortvideodetailBinding through BaseActivity, which also supplies
 * mViewBinding, mContext, mSetting, mErrorManager, TAG and getApiService used throughout.
 */
public class CSJShortVideoDetailActivity extends BaseActivity<AcShortvideodetailBinding> {

    /**
     * Static, so there is one value per process rather than per instance; startActivity writes
     * these before launch, and the detail, description, collect, history and praise-count requests
     * all read them.
     */
    public static int movieId;
    public static String typeId;
    /**
     * The defaults 5 and 10 are replaced in getDetail from configuration; pageSize goes to
     * DJXDramaDetailConfig.obtain and unlockAmount is the episode count confirmed in
     * UnlockListener.unlockFlowStart.
     */
    public int pageSize = 5, unlockAmount = 10;
    /**
     * 章节请求索引 序号从1开始
     */
    public int episodeIndex = -1;
    /**
     * Start position handed to the widget params and to seekTo; onDJXVideoPlay resets it to 0 for
     * each episode, then loads any saved position for that episode.
     */
    public int currentDuration = 0;
    /**
     * Start of the current foreground watch period; initView and onResume reset it, and
     * commitHistory turns the time elapsed since it into seconds.
     */
    public long watchStartTime;
    /**
     * Null until the detail response reaches showDramaDetail, which creates a new widget; the
     * episode picker moves it with setCurrentDramaIndex.
     */
    public IDJXWidget dramaWidget;
    /**
     * While non-null, setBanner returns at once, so at most one banner is held; onDestroy releases
     * it and the dislike callback clears it.
     */
    public TTNativeExpressAd bannerAd;
    /**
     * Server detail, set in onDetailResponse; doPraise, the episode picker and sharing all return
     * early while it is null.
     */
    public VideoDetailBack detailBack;
    public Animation fadeInAnim, fadeOutAnim;
    /**
     * Lets the first onDJXPageChange pass without saving a position, because no episode has been
     * watched yet at that point.
     */
    public boolean firstPageChange = true;
    /**
     * Cleared before each reward ad load and set from onRewardArrived, so onSkippedVideo can tell
     * whether a result was already reported.
     */
    public boolean rewarded;
    public VideoIntroduceBack introduceBack;
    /**
     * Local mirror of the server's collect state; onCollectResponse flips it on success and
     * onTotalPraiseResponse overwrites it with the server value.
     */
    public boolean collected = false;
    public PraiseBack praiseBack;
    /**
     * Local mirror of the like state, chosen between action 1 and 0 by the like button and
     * corrected by onTotalPraiseResponse.
     */
    public boolean praised = false;
    /**
     * True between a play or continue callback and the next pause, end, page change or request;
     * startFadeOut does nothing while it is false.
     */
    public boolean playing;
    /**
     * 剧集列表
     */
    public List episodeList = new ArrayList<CountBean>();

    /**
     * Static entry source and gid written by startActivity and passed to the widget params through
     * from and fromGid.
     */
    public static DJXWidgetDramaDetailParams.DJXDramaEnterFrom enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT;
    public static String gid = "";
    /**
     * Latest value reported by DramaListener.onDurationChange; it is saved as the VideoRecord
     * duration for groupId, which onDJXVideoPlay later feeds to seekTo.
     */
    public long duration;
    /**
     * Drama id handed to DJXWidgetDramaDetailParams.obtain, taken from the server detail in
     * applyDetail.
     */
    public long thirdPlayId;
    public int dramaId;
    /**
     * Parsed from the play callback's group_id and used as the videoId key of VideoRecord rows in
     * onStop, onDJXVideoPlay and onDJXPageChange.
     */
    public int groupId;

    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        // Opening the LitePal database here lets LitePal create its tables before any VideoRecord
        // query or save later in this screen.
        Connector.getDatabase();
    }

    @Override

    public void initView() {
        // When the intent carries the ids they replace the statics; getIntExtra falls back to the
        // current static movieId if the extra cannot be read as an int.
        if (getIntent().hasExtra("videoId")) {
            movieId = getIntent().getIntExtra("videoId", movieId);
            typeId = getIntent().getStringExtra("typeId");
        }
        // Back press first offers the recommend dialog and only finishes when showRecommendDialog
        // returns false; the widget's own back button in showDramaDetail follows the same rule.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!DialogManager.getInstance().showRecommendDialog(CSJShortVideoDetailActivity.this)) {
                    finish();
                }
            }
        });
        // Marks the start of the first watch period so that a commitHistory from onPause has a
        // reference time.
        watchStartTime = System.currentTimeMillis();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both animations run 300 ms and are only played by startFadeIn and hideControls when
        // visibility actually changes.
        fadeInAnim = new AlphaAnimation(0f, 1f);
        fadeInAnim.setDuration(300);
        fadeOutAnim = new AlphaAnimation(1f, 0f);
        fadeOutAnim.setDuration(300);
        // The three requests run in parallel, but the player itself appears only after the detail
        // response, because showDramaDetail needs thirdPlayId and episodeIndex from it.
        getDetail();//影片详情
        setBanner();//广告
        getIntroduce();//影片描述
        mViewBinding.rlCollect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The action sent depends on the current local state: 0 removes a collect and 1
                // adds one; the flag itself changes only after a successful response.
                if (collected) {
                    //已收藏 取消收藏
                    doCollect(0);
                } else {
                    //未收藏 点击收藏
                    doCollect(1);
                }
            }
        });
        mViewBinding.rlZan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                doPraise(praised ? 0 : 1);//0 取消点赞 1 点赞
            }
        });
        mViewBinding.title.leftIv.setVisibility(View.GONE);
        mViewBinding.rlForward.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showShareDialog();
            }
        });
        mViewBinding.tvMore.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog needs classify, name, introduction and cover from the description
                // plus totalEpisode from the detail, so it only opens once both responses have
                // arrived.
                if (detailBack == null || introduceBack == null) {
                    return;
                }
                VideoBack bean = new VideoBack();
                bean.classify = introduceBack.classify;
                bean.name = introduceBack.name;
                bean.desc = introduceBack.introduce;
                bean.cover = introduceBack.cover;
                bean.totalEpisode = detailBack.totalEpisode;
                // episodeIndex is 1-based while the dialog works 0-based, so episode 3 is passed
                // as selected position 2.
                DialogManager.getInstance().showCountDialog(CSJShortVideoDetailActivity.this, episodeList, episodeIndex - 1, bean, new IndexCallback() {
                    @Override
                    public void onIndexSelected(int position) {
                        // The widget index is 1-based: picking position 2 jumps to episode 3; the
                        // loop then moves the select flag so only that entry is marked.
                        dramaWidget.setCurrentDramaIndex(position + 1);
                        for (int i = 0; i < episodeList.size(); i++) {
                            CountBean item = (CountBean) episodeList.get(i);
                            if (i == position) {
                                item.setSelect(true);
                            } else {
                                item.setSelect(false);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The express banner holds SDK resources and views, so it is destroyed together with the
        // activity.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /****
     * 暂停时 提交用户看片记录
     */
    @Override
    public void onPause() {
        super.onPause();
        // episodeIndex stays -1 until the detail response arrives, so leaving before that posts no
        // history; otherwise the 1-based episode is sent as text.
        if (episodeIndex != -1) {
            commitHistory(episodeIndex + "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches VideoEntryHelper's switch-controlled entry to the decor view, paired with
        // removeTaskIcon in onStop; the timer is reset so each foreground period is measured on
        // its own.
        VideoEntryHelper.loadSwitchConfig(0,true,((ViewGroup) getWindow().getDecorView()));
        watchStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Upserts the playback position for groupId: every stored row is scanned, and a match
        // triggers updateAll by videoId while no match inserts a new row; duplicate rows get the
        // same values.
        boolean isExist = false;
        List<VideoRecord> all = LitePal.findAll(VideoRecord.class);
        for (VideoRecord record : all) {
            if (record.getVideoId() == groupId) {
                isExist = true;
                VideoRecord update = new VideoRecord();
                update.setVideoId(groupId);
                update.setDuration(duration);
                Log.e(TAG, "duration---" + duration);
                update.updateAll("videoId = ?", groupId + "");
            }
        }
        if (!isExist) {
            VideoRecord insert = new VideoRecord();
            insert.setVideoId(groupId);
            insert.setDuration(duration);
            Log.e(TAG, "duration---" + duration);
            insert.save();
        }
        VideoEntryHelper.removeTaskIcon(((ViewGroup) getWindow().getDecorView()));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch restarts the four-second hide timer for the controls, which only has effect
        // while a video is playing.
        startFadeOut();
        return super.dispatchTouchEvent(ev);
    }

    /****
     * 收藏影片
     *
     * @param action 0 取消收藏 1 点击收藏
     */
    public final void doCollect(int action) {
        // The loading dialog is dismissed in both the success and error callbacks; a successful
        // response also triggers getPraise to refresh the counters.
        LoadingDialog.show(mContext);
        CollectRequestBean bean = new CollectRequestBean();
        bean.setAction(action);
        bean.setId(movieId);
        bean.setTypeId(typeId);
        getApiService().collectMovie(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onCollectResponse(action, baseResponse), CSJShortVideoDetailActivity::onCollectError);
    }


    /***
     * 用户点赞
     * @param action 0 取消点赞 1 给予点赞
     */
    public final void doPraise(int action) {
        // The like request identifies the movie by detailBack.id rather than movieId, so it is
        // skipped until the detail has loaded.
        if (detailBack == null) {
            return;
        }
        LoadingDialog.show(mContext);
        PraiseRequestBean bean = new PraiseRequestBean();
        bean.source = 1;
        bean.typeId = typeId;
        bean.action = action;
        bean.id = detailBack.id;
        bean.episodeIndex = episodeIndex - 1;//当前集索引，从0开始
        Log.e(TAG, "praise bean:" + bean);
        getApiService().doPraise(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onPraiseResponse(action, baseResponse), CSJShortVideoDetailActivity::onPraiseError);
    }

    /****
     * 提交用户看片记录
     *
     * @param episode
     */
    public final void commitHistory(String episode) {
        // History posts the movie, type, episode string and watch time; onPause is its only caller
        // here.
        HistoryRequestBean bean = new HistoryRequestBean();
        bean.id = movieId;
        bean.typeId = typeId;
        bean.episode = episode;
        if (watchStartTime != 0) {
            // Seconds since the watch period began, truncated by integer division: 90,500 ms
            // elapsed gives 90.
            bean.watchDuration = (int) ((System.currentTimeMillis() - watchStartTime) / 1000);
        }
        bean.toString();
        getApiService().commitHistotyMovie(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onHistoryResponse(baseResponse), CSJShortVideoDetailActivity::onHistoryError);
    }

    /*****
     * 请求影片详情
     */
    public final void getDetail() {
        //从缓存中获取参数
        String drama_page_size = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SECTION_VIDEO, AdConfigReader.KEY_PAGE_SIZE,CacheStore.getCacheKey(mSetting));
        String drama_unlock_amount = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SECTION_VIDEO, AdConfigReader.KEY_UNLOCK_AMOUNT,CacheStore.getCacheKey(mSetting));
        // Only the unlock amount is checked: an empty value or -1 selects 20 episodes per page and
        // 1000 per unlock; otherwise both configured strings are parsed as integers.
        if (TextUtils.isEmpty(drama_unlock_amount) || "-1".equals(drama_unlock_amount)) {
            pageSize = 20;
            unlockAmount = 1000;
        } else {
            pageSize = Integer.parseInt(drama_page_size);
            unlockAmount = Integer.parseInt(drama_unlock_amount);
        }
        LoadingDialog.show(mContext);
        DetailBodyBean bean = new DetailBodyBean();
        bean.id = movieId;
        bean.typeId = typeId;
        // An absent user is sent as an empty user id rather than skipping the request.
        bean.userId = AppRepository.getInstance().getUserInfo2() != null ? (AppRepository.getInstance().getUserInfo2().id + "") : "";
        Log.e(TAG, "request bean: " + bean);
        getApiService().videoDetail(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onDetailResponse(baseResponse), CSJShortVideoDetailActivity::onDetailError);
    }

    /****
     * 请求影片描述
     */
    public void getIntroduce() {
        IntroduceBodyBean bean = new IntroduceBodyBean();
        bean.id = movieId;
        bean.typeId = typeId;
        ((ObservableLife) getApiService().movieDesc(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(this)))
                .subscribe((Consumer<BaseResponse>) baseResponse -> onIntroduceResponse(baseResponse),
                        (Consumer<Throwable>) throwable -> onIntroduceError(throwable))
                .isDisposed();
    }


    /**
     * 读取影片的点赞量 收藏量
     * 首次进入时读取影片点赞量收藏量点赞状态　是否收藏
     * 用户点赞时　进行点赞量刷新
     */
    public final void getPraise() {
        // The server keys counts by the 0-based episode, so while episode 4 plays the request
        // sends 3; it runs after each play start and after each successful like or collect.
        Map<String, Object> map = new HashMap<>();
        map.put("episodeIndex", episodeIndex - 1);
        map.put("movieId", movieId);
        map.put("typeId", typeId);
        Log.e(TAG, "praise bean episodeIndex->:" + (episodeIndex - 1) + "  movieId->" + movieId + " typeId->" + typeId);
        getApiService().totalPraise(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> onTotalPraiseResponse(baseResponse), CSJShortVideoDetailActivity::onTotalPraiseError);
    }

    private void onHistoryResponse(BaseResponse response) {
        // Failures go to the shared error handler; success needs no further action.
        if (!mErrorManager.isSuccess(response)) {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private static void onHistoryError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    private static void onCollectError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    private void onCollectResponse(int action, BaseResponse response) {
        // On success the icon and flag follow the requested action, and getPraise then refetches
        // counts and the server's own collect and like flags.
        if (mErrorManager.isSuccess(response)) {
            if (action == 0) {
                mViewBinding.ivCollect.setImageResource(R.drawable.icon_video_uncollect);
                collected = false;
            } else {
                collected = true;
                mViewBinding.ivCollect.setImageResource(R.drawable.icon_video_collected);
            }
            getPraise();
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onPraiseResponse(int action, BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            // Besides mErrorManager's success test, the response code must be 200; a success with
            // any other code only dismisses the loading dialog.
            if (response.getCode() == 200) {
                if (action == 0) {
                    praised = false;
                    mViewBinding.ivZan.setImageResource(R.drawable.icon_home_zan_default);
                    ToastUtil.showCenterToast(mContext, "取消点赞");
                } else {
                    praised = true;
                    mViewBinding.ivZan.setImageResource(R.drawable.icon_home_zan);
                    ToastUtil.showCenterToast(mContext, "点赞成功");
                }
                getPraise();
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private static void onPraiseError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    /**
     * Which drama and episode (1-based) the widget opens: the server's. DramaDetailActivity
     * prefers what the draw feed hands over.
     */
    void applyDetail(VideoDetailBack detail) {
        thirdPlayId = detail.thirdPlayId;
        episodeIndex = detail.episodeIndex;
    }

    private void onDetailResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            detailBack = (VideoDetailBack) response.getData();
            applyDetail(detailBack);
            // A server episode of 0 is treated as no progress and opens episode 1, since the
            // widget counts from 1.
            if (episodeIndex == 0) {
                episodeIndex = 1;//默认从第一集开始播放
            }
            // The widget is created only on a successful response; on failure the screen keeps no
            // player.
            showDramaDetail();
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private static void onDetailError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    private void onIntroduceResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            introduceBack = (VideoIntroduceBack) response.getData();
            // The filing text replaces the label only when present, so an empty value leaves the
            // layout's text in place.
            if (!TextUtils.isEmpty(introduceBack.filings)) {
                mViewBinding.beian.setText(introduceBack.filings);
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onIntroduceError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /*****
     * 影片的总点赞数，总收藏数，总分享数
     * @param response
     */
    private void onTotalPraiseResponse(BaseResponse response) {
        // Refreshes all three counters through VideoEntryHelper.formatCount and resets both flags
        // and icons to the server's values, correcting any local toggle.
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                praiseBack = (PraiseBack) response.getData();
                praised = praiseBack.isPraise;
                mViewBinding.tvZanCount.setText(VideoEntryHelper.formatCount(praiseBack.total));
                mViewBinding.tvCollectCount.setText(VideoEntryHelper.formatCount(praiseBack.collectNum));
                mViewBinding.tvForwardCount.setText(VideoEntryHelper.formatCount(praiseBack.shareNum));
                if (praised) {
                    mViewBinding.ivZan.setImageResource(R.drawable.icon_home_zan);
                } else {
                    mViewBinding.ivZan.setImageResource(R.drawable.icon_home_zan_default);
                }
                collected = praiseBack.isCollect;
                if (collected) {
                    mViewBinding.ivCollect.setImageResource(R.drawable.icon_video_collected);
                } else {
                    mViewBinding.ivCollect.setImageResource(R.drawable.icon_video_uncollect);
                }
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private static void onTotalPraiseError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }


    // --------------------------Animation-----------------------------------------------

    public void startFadeIn() {
        // Only a hidden group is shown and animated, so repeated calls from several callbacks do
        // not restart the fade-in.
        if (mViewBinding == null || mViewBinding.playGroup == null) {
            return;
        }
        if (fadeInAnim == null) {
            return;
        }
        if (mViewBinding.playGroup.getVisibility() != View.VISIBLE) {
            mViewBinding.playGroup.setVisibility(View.VISIBLE);
            mViewBinding.playGroup.startAnimation(fadeInAnim);
        }
    }

    public void startFadeOut() {
        // While paused or stopped the controls stay visible; any pending hide is removed first so
        // only one hide task is queued.
        if (!playing) {
            return;
        }
        stopFadeOut();
        if (mViewBinding == null || mViewBinding.playGroup == null) {
            return;
        }
        // Controls hide four seconds after the last touch or play start, unless a later call
        // removes the task first.
        mViewBinding.playGroup.postDelayed(hideControlsTask, 4000);
    }

    public void stopFadeOut() {
        if (mViewBinding == null || mViewBinding.playGroup == null) {
            return;
        }
        // Removal matches the single hideControlsTask instance posted by startFadeOut.
        mViewBinding.playGroup.removeCallbacks(hideControlsTask);
    }

    private void hideControls() {
        if (mViewBinding == null || mViewBinding.playGroup == null) {
            return;
        }
        if (fadeOutAnim == null) {
            return;
        }
        if (mViewBinding.playGroup.getVisibility() == View.VISIBLE) {
            // INVISIBLE keeps the group's layout space, and startFadeIn checks for any state other
            // than VISIBLE before showing it again.
            mViewBinding.playGroup.setVisibility(View.INVISIBLE);
            mViewBinding.playGroup.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Kept as one Runnable instance so that removeCallbacks in stopFadeOut matches exactly what
     * postDelayed queued.
     */
    public final Runnable hideControlsTask = () -> hideControls();

    // ------------------Drama--------------------------------------

    public static void startActivity(Context context, String typeId, int movieId, DJXWidgetDramaDetailParams.DJXDramaEnterFrom fromType, String gid) {
        Intent intent = new Intent(context, CSJShortVideoDetailActivity.class);
        // The target reads these statics, so they must be set before startActivity. The ids also
        // travel in the intent, so a restored instance reads them back from its own intent.
        CSJShortVideoDetailActivity.movieId = movieId;
        CSJShortVideoDetailActivity.typeId = typeId;
        CSJShortVideoDetailActivity.enterFrom = fromType;
        CSJShortVideoDetailActivity.gid = gid;
        // These extra names match the ones initView checks with hasExtra and reads back.
        intent.putExtra("videoId", movieId);
        intent.putExtra("typeId", typeId);
        context.startActivity(intent);

    }

    /***
     * 请求聚合SDK短剧详情
     */
    public final void showDramaDetail() {
        // Uses the common unlock ad mode with pageSize, hides the widget's more and bottom-info
        // areas, and gives its back button the same recommend-dialog-or-finish rule as the system
        // back press.
        DJXDramaDetailConfig config = DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON, pageSize, new UnlockListener()).hideMore(true).hideBottomInfo(true).hideBack(false, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!DialogManager.getInstance().showRecommendDialog(CSJShortVideoDetailActivity.this)) {
                    finish();
                }
            }
        })
                .listener(new DramaListener())
                .adListener(new AdListener());
        // thirdPlayId and the 1-based episode come from the server detail; currentDuration is
        // still 0 on the first launch, since positions are only loaded in onDJXVideoPlay.
        DJXWidgetDramaDetailParams params = DJXWidgetDramaDetailParams.obtain(thirdPlayId, episodeIndex, config)
                .currentDuration(currentDuration)
                .fromGid(gid)
                .from(enterFrom);
        // A new widget is built on every call and its fragment replaces whatever is in
        // R.id.content; commitNowAllowingStateLoss runs the transaction synchronously even after
        // state has been saved.
        dramaWidget = DJXSdk.factory().createDramaDetail(params);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, dramaWidget.getFragment())
                .commitNowAllowingStateLoss();

    }

    /**
     * Drives episode unlocking: unlockFlowStart confirms at once with the ad method and
     * unlockAmount episodes, and showCustomAd loads and plays a reward video, reporting the
     * outcome through CustomAdCallback.
     */
    public class UnlockListener implements IDJXDramaUnlockListener {

        @Override
        public void unlockFlowStart(DJXDrama drama, final UnlockCallback callback, Map params) {
            callback.onConfirm(new DJXDramaUnlockInfo(
                    drama.id,
                    unlockAmount,
                    DJXDramaUnlockMethod.METHOD_AD,
                    false,
                    "",
                    false));
            Log.e(TAG, "unlockFlowStart: " + drama);
        }

        @Override
        public void showCustomAd(DJXDrama drama, final CustomAdCallback callback) {
            // A non-cancelable loading dialog covers the ad load; it is dismissed on load error,
            // on load success and on caching.
            LoadingDialog.showNoCancel(CSJShortVideoDetailActivity.this);
            rewarded = false;
            String id = AdConfig.getCodeId(AdConfig.SECTION_REWARD, AdConfig.KEY_REWARD, CacheStore.getAdCacheKey(mSetting));
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(id)
                    .setAdLoadType(TTAdLoadType.LOAD)
                    .build();
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(CSJShortVideoDetailActivity.this);
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    LoadingDialog.dismiss();
                    // A failed load is reported as not rewarded so the SDK's unlock flow still
                    // receives a result.
                    callback.onRewardVerify(new DJXRewardAdResult(false, null));
                }

                @Override
                public void onRewardVideoCached() {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    LoadingDialog.dismiss();
                    // The interaction listener is attached before showRewardVideoAd so no show,
                    // error or reward event is missed.
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            callback.onShow("");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                        }

                        @Override
                        public void onAdClose() {
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onVideoError() {
                            // A playback error is reported as not rewarded, leaving the episodes
                            // locked.
                            callback.onRewardVerify(new DJXRewardAdResult(false, null));
                        }

                        @Override
                        public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                        }

                        @Override
                        public void onRewardArrived(boolean b, int i, Bundle bundle) {
                            // The reward flag b becomes the verify result and is recorded so a
                            // later skip does not report a second, failed result.
                            DJXRewardAdResult result = new DJXRewardAdResult(b, null);
                            rewarded = b;
                            callback.onRewardVerify(result);
                        }

                        @Override
                        public void onSkippedVideo() {
                            // Skipping only reports failure when no reward has arrived; after a
                            // reward the callback has already received its result.
                            if (!rewarded) {
                                callback.onRewardVerify(new DJXRewardAdResult(false, null));
                            }
                        }
                    });
                    // The ad is shown as soon as it loads rather than waiting for the cache
                    // callbacks.
                    ad.showRewardVideoAd(CSJShortVideoDetailActivity.this);
                }

                @Override
                public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                    LoadingDialog.dismiss();
                }
            });
        }

        @Override
        public void unlockFlowEnd(DJXDrama drama, IDJXDramaUnlockListener.UnlockErrorStatus status, Map params) {
            Log.e(TAG, "unlockFlowEnd: " + drama);
        }

    }


    /**
     * Keeps playing in step with the widget, fading controls in on requests, pauses and endings
     * and scheduling a fade-out on play; the play callback also drives titles, the episode list,
     * saved positions and counters.
     */
    public class DramaListener extends IDJXDramaListener {

        @Override
        public View createCustomView(ViewGroup parent, Map params) {
            Log.e(TAG, "createCustomView: " + params);
            return super.createCustomView(parent, params);
        }

        @Override
        public void onDJXRequestStart(final Map params) {
            super.onDJXRequestStart(params);
            Log.e(TAG, "onDJXRequestStart: " + params);
            playing = false;
            startFadeIn();
        }

        @Override
        public void onDJXRequestSuccess(List dramaList) {
            super.onDJXRequestSuccess(dramaList);
            Log.e(TAG, "onDJXRequestSuccess: " + dramaList);
        }

        @Override
        public void onDJXRequestFail(int code, String msg, Map params) {
            super.onDJXRequestFail(code, msg, params);
            Log.e(TAG, "onDJXRequestFail: " + code + ",msg " + msg + ",map " + params);
            playing = false;
            startFadeIn();
        }

        @Override
        public void onDJXVideoPlay(Map params) {
            super.onDJXVideoPlay(params);
            // Each episode start sets titles and the episode list, restores the saved position for
            // its group_id and refreshes like and collect counts.
            playing = true;
            mViewBinding.tvMore.setVisibility(View.VISIBLE);
            // String.valueOf before parseInt lets non-string map values be parsed.
            String group_id = String.valueOf(params.get("group_id"));
            String drama_id = String.valueOf(params.get("drama_id"));
            dramaId = Integer.parseInt(drama_id);
            groupId = Integer.parseInt(group_id);
            currentDuration = 0;
            // Looks up the saved position for this group; with several matching rows the last one
            // wins, and without any the episode starts from 0.
            List<VideoRecord> findAll = LitePal.findAll(VideoRecord.class);
            for (VideoRecord record : findAll) {
                if (record.getVideoId() == groupId) {
                    currentDuration = (int) record.getDuration();
                    Log.e(TAG, "play---" + currentDuration);
                }

            }
            // Seeking happens on every play start, including a seek to 0 when nothing was saved.
            dramaWidget.seekTo(currentDuration);
            Log.e(TAG, "group_id===" + groupId);
            // index is handled as 1-based, matching the widget index and the i == index - 1 test
            // in the list loop below.
            String index = params.get("index").toString();
            episodeIndex = Integer.parseInt(index);
            String total = params.get("total").toString();
            String title = String.valueOf(params.get("title"));
            String type = String.valueOf(params.get("type"));
            String desc = String.valueOf(params.get("desc"));
            mViewBinding.tvTitle.setText(title);

            mViewBinding.totleNum.setText(total + "集");
            mViewBinding.type.setText(type);
            // The description line reads like 第2集 | followed by the episode text, or nothing after
            // the bar when the text is empty.
            mViewBinding.tvDesc.setContent(("第" + episodeIndex + "集 | " + (TextUtils.isEmpty(desc) ? "" : desc)), false, null);
            // Tapping the title reuses the tvMore handler, so it opens the same episode picker
            // with the same guards.
            mViewBinding.tvTitle.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mViewBinding.tvMore.callOnClick();
                }
            });
            mViewBinding.tvTitle.setVisibility(View.VISIBLE);
            mViewBinding.tvMore.setVisibility(View.VISIBLE);
            episodeList.clear();
            // Example: total 3 and index 2 give entries 0, 1 and 2 titled 第1集 to 第3集, with entry 1
            // selected.
            for (int i = 0; i < Integer.parseInt(total); i++) {
                CountBean countBean = new CountBean();
                countBean.setIndex(i);
                countBean.setTitle("第" + (i + 1) + "集");
                if (i == Integer.parseInt(index) - 1) {
                    countBean.setSelect(true);
                } else {
                    countBean.setSelect(false);
                }
                episodeList.add(countBean);
            }
            // Counters are fetched for the new episode because getPraise sends the updated
            // episodeIndex.
            getPraise();//获取当前视频点赞收藏量　刷新点赞数
            startFadeOut();
            Log.e(TAG, "onDJXVideoPlay: " + params);
        }

        @Override
        public void onDJXVideoContinue(final Map params) {
            super.onDJXVideoContinue(params);
            playing = true;
            startFadeOut();
            Log.e(TAG, "onDJXVideoContinue: " + params);
        }

        @Override
        public void onDJXVideoPause(final Map params) {
            super.onDJXVideoPause(params);
            Log.e(TAG, "onDJXVideoPause: " + params);
            playing = false;
            startFadeIn();
        }

        @Override
        public void onDJXVideoOver(final Map params) {
            super.onDJXVideoOver(params);
            Log.e(TAG, "onDJXVideoOver: " + params);
            playing = false;
            startFadeIn();
        }

        @Override
        public void onDJXVideoCompletion(final Map params) {
            super.onDJXVideoCompletion(params);
            Log.e(TAG, "onDJXVideoCompletion: " + params);
            playing = false;
            startFadeIn();
        }

        /**
         * 切换短剧回调
         */
        @Override
        public void onDramaSwitch(Map params) {
            super.onDramaSwitch(params);
            Log.e(TAG, "onDramaSwitch: " + params);
            // Switching dramas only clears playing; controls are faded in by the request or play
            // callbacks that follow.
            playing = false;
        }

        /**
         * 点击剧集列表 选中视频时会触发
         */
        @Override
        public void onDramaGalleryClick(Map params) {
            super.onDramaGalleryClick(params);
            Log.e(TAG, "onDramaGalleryClick: " + params);

        }

        /**
         * 展开剧集列表时会触发
         */
        @Override
        public void onDramaGalleryShow(Map params) {
            super.onDramaGalleryShow(params);
            Log.e(TAG, "onDramaGalleryShow: " + params);
        }

        @Override
        public void onDJXPageChange(int index, Map params) {
            super.onDJXPageChange(index, params);
            // Every page change stops the fade-out logic until the next play callback sets playing
            // again.
            playing = false;
            Log.e(TAG, "onDJXPageChange: " + index + ", map: " + params);
            if (firstPageChange) {
                firstPageChange = false;
            } else {
                //刷新数据库视频播放时长
                boolean isExist = false;
                List<VideoRecord> all = LitePal.findAll(VideoRecord.class);
                for (VideoRecord record : all) {
                    if (record.getVideoId() == groupId) {
                        isExist = true;
                        VideoRecord update = new VideoRecord();
                        update.setVideoId(groupId);
                        update.setDuration(duration);
                        Log.e(TAG, "duration---" + duration);
                        update.updateAll("videoId = ?", groupId + "");
                    }
                }
                if (!isExist) {
                    VideoRecord insert = new VideoRecord();
                    insert.setVideoId(groupId);
                    insert.setDuration(duration);
                    Log.e(TAG, "duration---" + duration);
                    insert.save();
                }
                setBanner();
            }
        }

        @Override
        public void onDJXClose() {
            super.onDJXClose();
            playing = false;
        }

        @Override
        public void onDurationChange(long duration) {
            super.onDurationChange(duration);
            // The parameter shadows the field, so the outer instance is named explicitly.
            CSJShortVideoDetailActivity.this.duration = duration;
        }

        @Override
        public void onDJXSeekTo(int pageIndex, long time) {
            super.onDJXSeekTo(pageIndex, time);
            Log.e(TAG, "onDJXSeekTo: " + pageIndex + ", time: " + time);
        }

        /**
         * 解锁弹窗事件
         */
        @Override
        public void onUnlockDialogAction(final String action, final Map params) {
            super.onUnlockDialogAction(action, params);
            Log.e(TAG, "onUnlockDialogAction: " + action + ",map " + params);
        }

        /**
         * 奖励弹窗展示
         */
        @Override
        public void onRewardDialogShow(final Map params) {
            super.onRewardDialogShow(params);
            Log.e(TAG, "onRewardDialogShow: " + params);
        }

    }

    /**
     * Only logs the widget's ad lifecycle events; none of them change this screen's state.
     */
    public class AdListener extends IDJXAdListener {

        @Override
        public void onDJXAdRequest(Map params) {
            super.onDJXAdRequest(params);
            Log.e(TAG, "onDJXAdRequest: " + params);
        }

        @Override
        public void onDJXAdRequestSuccess(Map params) {
            super.onDJXAdRequestSuccess(params);
            Log.e(TAG, "onDJXAdRequestSuccess: " + params);
        }

        @Override
        public void onDJXAdRequestFail(int code, String msg, Map params) {
            super.onDJXAdRequestFail(code, msg, params);
            Log.e(TAG, "onDJXAdRequestFail: " + code + ",msg " + msg + ",map " + params);
        }

        @Override
        public void onDJXAdFillFail(Map params) {
            super.onDJXAdFillFail(params);
            Log.e(TAG, "onDJXAdFillFail: " + params);
        }

        @Override
        public void onDJXAdShow(Map params) {
            super.onDJXAdShow(params);
            Log.e(TAG, "onDJXAdShow: " + params);
        }

        @Override
        public void onDJXAdClicked(Map params) {
            super.onDJXAdClicked(params);
            Log.e(TAG, "onDJXAdClicked: " + params);
        }

        /**
         * 广告跳过
         */
        @Override
        public void onSkippedVideo(Map params) {
            super.onSkippedVideo(params);
            Log.e(TAG, "onSkippedVideo: " + params);
        }

        /**
         * 广告奖励达成
         */
        @Override
        public void onRewardVerify(Map params) {
            super.onRewardVerify(params);
            Log.e(TAG, "onRewardVerify: " + params);
        }

        /**
         * 广告开始
         */
        @Override
        public void onDJXAdPlayStart(Map params) {
            super.onDJXAdPlayStart(params);
            Log.e(TAG, "onDJXAdPlayStart: " + params);
        }

        @Override
        public void onDJXAdPlayComplete(Map params) {
            super.onDJXAdPlayComplete(params);
            Log.e(TAG, "onDJXAdPlayComplete: " + params);
        }

        /**
         * 广告继续
         */
        @Override
        public void onDJXAdPlayContinue(final Map params) {
            super.onDJXAdPlayContinue(params);
            Log.e(TAG, "onDJXAdPlayContinue: " + params);
        }

        /**
         * 广告暂停
         */
        @Override
        public void onDJXAdPlayPause(final Map params) {
            super.onDJXAdPlayPause(params);
            Log.e(TAG, "onDJXAdPlayPause: " + params);
        }
    }

    public final void showShareDialog() {
        // Sharing needs the detail for title, id and type and the description for the cover, so it
        // waits for both.
        if (detailBack == null || introduceBack == null) {
            return;
        }
        // The platform data supplies the share URL; the isFromMemory flag is ignored and a failure
        // shows a toast.
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean isFromMemory, Object data) {
                handleSuccess(isFromMemory, (PlatFormBack)data);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(CSJShortVideoDetailActivity.this,"信息获取失败！");
            }
            // Builds a mini-program share whose path is the detail's typeId and whose userName is
            // the detail id, then hands it to the share dialog.
            public void handleSuccess(boolean isFromMemory, PlatFormBack response2) {
                WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                shareInfo.url = response2.shareUrl;
                shareInfo.title = detailBack.name;
                shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                shareInfo.imageUrl = introduceBack == null ? "" : introduceBack.cover;
                shareInfo.isMiniProgram = true;
                shareInfo.miniPath = detailBack.typeId;
                shareInfo.userName = detailBack.id + "";
                DialogManager.getInstance().showVideoShareDialog(CSJShortVideoDetailActivity.this, shareInfo);
            }
        },false);
    }

    /*****
     * 设置广告
     */
    public final void setBanner() {
        // Returns while a banner is held; page changes call this again, so a new banner loads only
        // after the previous one was dismissed.
        if (bannerAd != null) {
            return;
        }
        String banner_switch = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SECTION_AD, AdConfigReader.KEY_BANNER_SWITCH,CacheStore.getCacheKey(mSetting));
        // Only a configured value of exactly 1 enables the banner; any other value, including a
        // missing one, hides the banner area.
        if (!"1".equals(banner_switch)) {
            mViewBinding.rlBanner.setVisibility(View.GONE);
            return;
        }

        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        String id = AdConfig.getCodeId(AdConfig.SECTION_BANNER, AdConfig.KEY_BANNER, CacheStore.getAdCacheKey(mSetting));
        // Requests an image the full screen width and 60 dp high.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(id)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(mContext),DensityUtil.dip2px(mContext, 60f))
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "banner load fail: errCode: " + code + ", errMsg: " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads != null && ads.size() > 0) {
                    // Only the first returned ad is used and stored before showBanner attaches it.
                    bannerAd = ads.get(0);
                    showBanner();
                }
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
                    Log.e(TAG, "banner renderFail, errCode" + code + ", errMsg: " + msg);
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }
            });
            // Dismissing the ad clears its container, hides the area and drops the reference so
            // the next setBanner call can load a fresh one.
            bannerAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    mViewBinding.fmContent.removeAllViews();
                    mViewBinding.rlBanner.setVisibility(View.GONE);
                    bannerAd = null;
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onShow() {
                }
            });
            View expressAdView = bannerAd.getExpressAdView();
            // The view is attached and rendered only when both it and the container exist;
            // otherwise the banner area keeps its current visibility.
            if (expressAdView != null && mViewBinding.fmContent != null) {
                mViewBinding.rlBanner.setVisibility(View.VISIBLE);
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.fmContent.addView(expressAdView);
                bannerAd.render();
            }
        }
    }
}
