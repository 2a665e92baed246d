/*
 * Plays the episodes of one paid short series in a vertical pager, moving a single video view into
 * whichever page is selected. The series comes in as JSON; loadVideoDetail fetches episode data,
 * and onDetailResponse fills videoList and the index-aligned countList, then either shows the
 * unlock popup for a locked episode or selects the episode. Selection runs showEpisode, which
 * fetches a missing URL or calls playEpisode, and getPraise then loads like, collect and share
 * counts. Purchases go from the unlock popup through PaySelectDialog to buyEpisode, and payments
 * are followed by a detail reload from onResume, PayResultListener or the vip_success event.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.viewpager2.widget.ViewPager2;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.google.gson.Gson;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.ActivityViewPager2Binding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.belrenix.ztdh.app.video.TikTokController;
import com.belrenix.ztdh.app.video.TikTokView;
import com.belrenix.ztdh.app.video.Tiktok2Adapter;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.BuyBodyBean;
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
import com.library.net.http.ApiService;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;

import ad.AdConfig;
import ad.AdConfigReader;

import app.callback.IndexCallback;

import app.helper.AlipayAuthHelper;
import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import helper.BaiheHelper;
import app.helper.VideoEntryHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import shortvideo.ShortVideoInterface;

import dialog.LoadingDialog;

import logging.Logger2;

import org.litepal.LitePal;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import com.lxj.xpopup.XPopup;

import preload.PreloadManager;

import render.TikTokRenderViewFactory;

import cache.CacheStore;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import xyz.doikki.videoplayer.player.BaseVideoView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Implements ShortVideoInterface so a page's TikTokView can call back for the more, forward, like,
 * collect, hot and title taps. playEpisode registers this activity on the page it plays.
 */
public class LocalVipShortVideoActivity extends BaseActivity<ActivityViewPager2Binding> implements ShortVideoInterface {
    public String tag = getClass().getSimpleName();
    /**
     * The banner currently held. While it is non-null, setBanner requests no other banner; the
     * dislike callback clears it.
     */
    public TTNativeExpressAd bannerAd;
    public Tiktok2Adapter adapter;
    /**
     * Last successful detail response. Its currentEpisode and episodeIndex describe the episode
     * the server last answered for, and loadVideoDetail, commitHistory and onPause all read it.
     */
    public VideoDetailBack detail;
    public VideoBack video;
    /**
     * One player reused for every page. playEpisode releases it, detaches it from its old page and
     * adds it to the selected page's container.
     */
    public BaseVideoView videoView;
    /**
     * Unlock popup last shown. It is dismissed when a detail response finds the episode unlocked,
     * or after a payment.
     */
    public BasePopupView lockPopup;
    public TikTokView tikTokView;
    public TikTokController controller;
    /**
     * Playback position to resume from. It is read from VideoRecord rows before playing and
     * written back from the player in onStop.
     */
    public long playDuration;
    /**
     * Start of the current foreground stretch in milliseconds, set in initView and onResume.
     * commitHistory turns the time since then into watchDuration seconds.
     */
    public long startTime;
    /**
     * Episode selector entries (CountBean), kept index-aligned with videoList. showEpisode reads
     * the entry's title for the top bar, and onMoreClick hands the whole list to the selector
     * dialog.
     */
    public List countList = new ArrayList();
    public VideoIntroduceBack introduce;
    /**
     * One VideoModel per episode, indexed like the pager. It is handed to the adapter once in
     * setupViewPager; afterwards it is only changed in place with clear and addAll before
     * notifyDataSetChanged.
     */
    public ArrayList<VideoModel> videoList = new ArrayList<>();
    public PraiseBack praiseBack;
    /**
     * Preload cache, assigned at the end of initView. It supplies play URLs and is told when
     * preloading should pause or resume.
     */
    public PreloadManager proxyCache;
    /**
     * When true, onDetailResponse rebuilds both lists from episodeList instead of updating one
     * entry. It is cleared only after a 200 detail response.
     */
    public boolean needReload;
    public BasePopupView payPopup;
    /**
     * Read by the unlock popup: when true, the single and full unlock buttons are hidden and only
     * the VIP and close views remain usable.
     */
    public boolean showUnlockOptions = true;
    /**
     * Set when a payment leaves the app (BAIHE page opened or WeChat request sent). onResume
     * consumes it with one detail reload.
     */
    public boolean awaitingPayResult;

    /**
     * Detaches a view from a FrameLayout parent so it can be added to another container; addView
     * fails for a view that still has a parent. A null view, a view without a parent or a view
     * with another kind of parent is left as it is.
     */
    public static void removeViewFormParent(View v) {
        if (v == null) {
            return;
        }
        ViewParent parent = v.getParent();
        if (parent instanceof FrameLayout) {
            ((FrameLayout) parent).removeView(v);
        }
    }

    /**
     * A failed introduction request only toasts; the name and description set by playEpisode stay.
     */
    private void onIntroduceError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * Copies the server's like, collect and share state into the model at the pager item that is
     * current when the response arrives, then repaints tikTokView if a page has been played. A
     * non-200 code that passes the error check changes nothing.
     */
    private void onTotalPraiseResponse(BaseResponse response) {
        if (mErrorManager.check(response)) {
            if (response.getCode() == 200) {
                this.praiseBack = (PraiseBack) response.getData();
                VideoModel videoModel = this.videoList
                        .get(mViewBinding.viewPager2.getCurrentItem());
                videoModel.setZan(praiseBack.isPraise);
                videoModel.setCollect(praiseBack.isCollect);
                videoModel.setZanNum(praiseBack.total);
                videoModel.setCollectNum(praiseBack.collectNum);
                videoModel.setShareNum(praiseBack.shareNum);

                if (this.tikTokView != null) {
                    this.tikTokView.updateZanState(this.praiseBack.isPraise, this.praiseBack.total,
                            mViewBinding.viewPager2.getCurrentItem());
                    this.tikTokView.updateCollectState(this.praiseBack.isCollect, this.praiseBack.collectNum,
                            mViewBinding.viewPager2.getCurrentItem());
                    this.tikTokView.updateForwardCount(this.praiseBack.shareNum,
                            mViewBinding.viewPager2.getCurrentItem());
                }
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    /**
     * A failed totals request only ends the loading dialog; the counts drawn from the model in
     * playEpisode remain.
     */
    public static void onTotalPraiseError(Throwable e) {
        e.printStackTrace();
        LoadingDialog.dismiss();
    }

    /**
     * Builds or updates the episode lists from a detail response, then decides between the unlock
     * popup and showing the episode. A non-200 code never touches the lists.
     */
    private void onDetailResponse(BaseResponse response) {
        if (response.getCode() == 200) {
            this.detail = (VideoDetailBack) response.getData();
            ArrayList<VideoModel> items = new ArrayList<>();
            // First load or forced reload: rebuild every model and selector entry from
            // episodeList. For example, with 10 episodes and currentEpisode.id matching episode 3,
            // this gives 10 models with only index 3 selected and given detail.url. The others
            // keep their own url, and showEpisode fetches any that is empty.
            if (this.videoList.size() == 0 || this.needReload) {
                this.countList.clear();
                int episodeId = this.detail.currentEpisode.id;
                for (int i = 0; i < this.detail.episodeList.size(); i++) {
                    VideoModel model = new VideoModel();
                    model.setIndex(i);
                    model.setListType(2);
                    model.setVideoId(this.video.id);
                    model.setTypeId(this.video.typeId);
                    model.setThumb(this.video.cover);
                    model.setTitle(this.video.name);
                    model.setClassify(this.video.classify);
                    model.setDesc(this.video.desc);
                    model.setFilings(this.video.filings);
                    model.setTotalEpisode(this.detail.totalEpisode);
                    model.setEspId(this.detail.episodeList.get(i).id);
                    model.setLock(this.detail.episodeList.get(i).lock);
                    model.setUrl(this.detail.episodeList.get(i).url);

                    CountBean countBean = new CountBean();
                    countBean.setIndex(i);
                    countBean.setTitle(this.detail.episodeList.get(i).episode);
                    countBean.setSelect(false);
                    countBean.setLock(this.detail.episodeList.get(i).lock);

                    if (episodeId == model.getEspId()) {
                        model.setSelect(true);
                        model.setUrl(this.detail.url);
                        // Restores the saved position of the current episode from the local
                        // VideoRecord table. Without a matching row, playDuration keeps whatever
                        // value it had.
                        for (VideoRecord record : LitePal.findAll(VideoRecord.class)) {
                            if (record.getVideoId() == model.getEspId()) {
                                this.playDuration = (long) ((int) record.getDuration());
                                new StringBuilder().append("playDuration------").append(this.playDuration);
                                break;
                            }
                        }
                        countBean.setSelect(true);
                    }
                    items.add(model);
                    this.countList.add(countBean);
                }
            } else {
                // Incremental update: only the model at detail.episodeIndex gets the new URL, and
                // the selector marks that index as selected and takes the current episode's lock
                // flag.
                for (VideoModel videoModel : this.videoList) {
                    if (videoModel.getIndex() == this.detail.episodeIndex) {
                        videoModel.setUrl(this.detail.url);
                        break;
                    }
                }
                Iterator countIterator = this.countList.iterator();
                while (countIterator.hasNext()) {
                    CountBean countBean = (CountBean) countIterator.next();
                    if (countBean.getIndex() == this.detail.episodeIndex) {
                        countBean.setSelect(true);
                        countBean.setLock(this.detail.currentEpisode.lock);
                    } else {
                        countBean.setSelect(false);
                    }
                }
            }
            // The rebuilt models replace the old ones in place only after the loop, so the adapter
            // is notified once with a complete list.
            if (this.videoList.size() == 0 || this.needReload) {
                this.videoList.clear();
                this.videoList.addAll(items);
            }
            this.adapter.notifyDataSetChanged();
            // If the pager is already on the episode, onPageSelected will not fire, so showEpisode
            // is called directly, posted so the pager has laid out its pages first. Otherwise
            // setCurrentItem triggers onPageSelected, which calls showEpisode.
            if (this.detail.currentEpisode.lock) {
                // A locked current episode stops here; the pager is not moved and nothing plays,
                // since showUnlockDialog releases the player.
                showUnlockDialog();
            } else {
                // Unlocked (e.g. paid on an external page): the unlock and pay dialogs are done.
                if (this.lockPopup != null) {
                    this.lockPopup.dismiss();
                }
                if (this.payPopup != null) {
                    this.payPopup.dismiss();
                }
                if (mViewBinding.viewPager2.getCurrentItem() == this.detail.episodeIndex) {
                    int index = this.detail.episodeIndex;
                    mViewBinding.viewPager2.post(() -> showEpisode(index));
                } else {
                    mViewBinding.viewPager2.setCurrentItem(this.detail.episodeIndex);
                }
            }
            // Reached only on code 200, so after a failed forced reload the next response still
            // rebuilds everything.
            this.needReload = false;
        } else if (response.getCode() == 1017) {
            // Code 1017 is handled like a locked episode and opens the unlock popup without
            // touching the lists.
            showUnlockDialog();
        } else {
            ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试!");
        }
    }

    private void onDetailError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试!");
    }

    /**
     * BAIHE returns a URL that is opened outside the app. Its result is only picked up by the
     * reload in onResume, so the flag is set only if the page actually opened. A WeChat order goes
     * to WeChat and is likewise picked up by that reload. Alipay orders go to AlipayAuthHelper
     * with PayResultListener.
     */
    private void onBuyResponse(String payTypeEnum, BaseResponse response) {
        if (response.getCode() == 200) {
            if ("BAIHE".equals(payTypeEnum)) {
                if (BaiheHelper.openPayPage(this, (String) response.getData())) {
                    awaitingPayResult = true;
                    ToastUtil.showCenterToast(mContext, "请在支付页面完成付款，结果以服务端确认为准");
                } else {
                    ToastUtil.showCenterToast(mContext, "无法打开支付页面，请稍后重试");
                }
            } else if ("WECHAT".equals(payTypeEnum)) {
                // The flag follows whether the WeChat request was sent, so a failed send causes no
                // reload in onResume.
                awaitingPayResult = WeChatHelper.getInstance().sendPayRequest(this, (String) response.getData());
            } else {
                AlipayAuthHelper.getInstance().pay(this, (String) response.getData(), new PayResultListener(this));
            }
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg());
        }
    }

    private void onBuyError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试!");
    }

    /**
     * Run from the vip_success event. needReload makes the reload take every episode's lock flag
     * again from episodeList rather than updating only the current one.
     */
    private void onPayFinished() {
        needReload = true;
        loadVideoDetail();
        if (lockPopup != null) {
            lockPopup.dismiss();
        }
        ToastUtil.showCenterToast(mContext, "支付成功");
    }

    private void onHistoryResponse(BaseResponse response) {
        if (!mErrorManager.check(response)) {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onHistoryError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The collect state is toggled locally from the model's state before the call instead of being
     * fetched again.
     */
    private void onCollectResponse(BaseResponse response) {
        if (mErrorManager.check(response)) {
            VideoModel videoModel = this.videoList.get(mViewBinding.viewPager2.getCurrentItem());
            int collectDelta;
            if (videoModel.isCollect()) {
                collectDelta = -1;
                this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).setCollect(false);
                ToastUtil.showCenterToast(mContext, "取消收藏");
            } else {
                collectDelta = 1;
                this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).setCollect(true);
                ToastUtil.showCenterToast(mContext, "收藏成功");
            }
            // videoModel is the object just toggled, so isCollect already gives the new state. The
            // count shown is the stored count plus the delta: for example, 12 and not collected
            // before gives 13, while the stored count stays 12.
            this.tikTokView.updateCollectState(videoModel.isCollect(), videoModel.getCollectNum() + collectDelta,
                    mViewBinding.viewPager2.getCurrentItem());
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onCollectError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The toast reads the like state of the model at detail.episodeIndex before any refresh;
     * already liked means this call removed the like. Counts are not changed locally: getPraise
     * fetches them again and dismisses the loading dialog a second time.
     */
    private void onPraiseResponse(BaseResponse response) {
        if (mErrorManager.check(response)) {
            if (response.getCode() == 200) {
                if (this.videoList.get(this.detail.episodeIndex).isZan()) {
                    ToastUtil.showCenterToast(mContext, "取消点赞");
                } else {
                    ToastUtil.showCenterToast(mContext, "点赞成功");
                }
                getPraise();
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onPraiseError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "操作失败！请稍后重试");
        LoadingDialog.dismiss();
    }

    /**
     * Whichever runs last, this handler or playEpisode, sets the name and description on the
     * page's overlay.
     */
    private void onIntroduceResponse(BaseResponse response) {
        if (mErrorManager.check(response)) {
            this.introduce = (VideoIntroduceBack) response.getData();
            if (this.tikTokView != null) {
                this.tikTokView.setName(this.introduce.name);
                this.tikTokView.setClassyType(this.introduce.classify);
                // For example, pager item 2 with an empty introduction gives 第3集 | 暂无简介.
                this.tikTokView.setDes("第" + (mViewBinding.viewPager2.getCurrentItem() + 1) + "集 | " + (TextUtils.isEmpty(this.introduce.introduce) ? "暂无简介" : this.introduce.introduce));
                this.tikTokView.setFilling("");
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    public static boolean getShowUnlockOptions(LocalVipShortVideoActivity activity) {
        return activity.showUnlockOptions;
    }

    public static ArrayList getVideoList(LocalVipShortVideoActivity activity) {
        return activity.videoList;
    }

    public static VideoBack getVideo(LocalVipShortVideoActivity activity) {
        return activity.video;
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
    }

    public static BasePopupView getPayPopup(LocalVipShortVideoActivity activity) {
        return activity.payPopup;
    }

    public static ApiService getApiServiceFor(LocalVipShortVideoActivity activity) {
        return activity.getApiService();
    }

    public static Context contextForSelect(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    public static BasePopupView getLockPopup(LocalVipShortVideoActivity activity) {
        return activity.lockPopup;
    }

    public static Context contextForToast(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    public static Context contextForPayError(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    /**
     * Reloads the detail without touching needReload; PayResultListener calls this after an Alipay
     * success.
     */
    public static void refreshAfterPay(LocalVipShortVideoActivity activity) {
        activity.loadVideoDetail();
    }

    public static void showEpisodeAt(LocalVipShortVideoActivity activity, int position) {
        activity.showEpisode(position);
    }

    public static PreloadManager getProxyCache(LocalVipShortVideoActivity activity) {
        return activity.proxyCache;
    }

    public static ViewBinding bindingForPageScroll(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForPageCompare(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForPageIdle(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForPageDrag(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    /**
     * position is the unlock kind from PaySelectDialog (0 for the current episode, 1 for all),
     * passed unchanged to buyEpisode.
     */
    public static void startBuy(LocalVipShortVideoActivity activity, int position, String payType) {
        activity.buyEpisode(position, payType);
    }

    public static ViewBinding bindingForPagerSelect(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForStateCheck(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForStateSet(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForStateNext(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static void setBannerAd(LocalVipShortVideoActivity activity, TTNativeExpressAd ad) {
        activity.bannerAd = ad;
    }

    public static void showBannerAd(LocalVipShortVideoActivity activity) {
        activity.showBanner();
    }

    @Override
    public void initView() {
        this.startTime = System.currentTimeMillis();
        // The screen stays on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The series arrives as JSON in the videoModel extra. Its id, typeId, cover, name and fees
        // feed every request and popup below.
        String videoModel = getIntent().getStringExtra("videoModel");
        this.video = new Gson().fromJson(videoModel, VideoBack.class);
        if (!TextUtils.isEmpty(this.video.typeId)) {
        } else {
            // An empty typeId falls back to S1, which every later request then sends.
            this.video.typeId = "S1";
        }
        // A "CUSTOMIZE" label makes the single and full unlock buttons available.
        List<VideoBack.LabelListBean> labelList = this.video.labelList;
        if (labelList != null) {
            Iterator<VideoBack.LabelListBean> iterator = labelList
                    .iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                VideoBack.LabelListBean labelListBean = iterator.next();
                if (labelListBean.flag.equals("CUSTOMIZE")) {
                    this.showUnlockOptions = false;
                    break;
                }
            }
        }
        // Back first offers the recommendation dialog; the activity finishes only when
        // DialogManager reports that it showed none. The top-left button below follows the same
        // rule.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!DialogManager.getInstance().showRecommendDialog(LocalVipShortVideoActivity.this)) {
                    finish();
                }
            }
        });
        mViewBinding.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!DialogManager.getInstance().showRecommendDialog(LocalVipShortVideoActivity.this)) {
                    finish();
                }
            }
        });
        // The pager and player are set up before proxyCache is assigned. The page listener reads
        // proxyCache only when the scroll state changes.
        setupViewPager();
        setupVideoView();
        this.proxyCache = PreloadManager.getInstance(this);
    }

    public final void showUnlockDialog() {
        // Releasing first stops the locked episode's player before the popup covers the screen.
        this.videoView.release();
        // Back and outside touches cannot close this popup, and its close view finishes the whole
        // activity. Leaving the lock therefore needs a purchase, VIP or exiting.
        this.lockPopup = new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .navigationBarColor(getColor(R.color.main_color_night)).popupWidth(DensityUtil.getScreenWidth(this))
                .asCustom(new CenterPopupView(this) {
                    public ImageView coverView;
                    public TextView descView;
                    public TextView lockSingleView;
                    public TextView lockAllView;
                    public TextView lockVipView;
                    public View closeView;
                    public TextView titleView;

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.dialog_lock_vip_short_video;
                    }

                    @Override
                    public void onCreate() {
                        super.onCreate();
                        this.coverView = findViewById(R.id.img);
                        this.titleView = findViewById(R.id.title);
                        this.descView = findViewById(R.id.desc);
                        this.lockSingleView = findViewById(R.id.lock_single);
                        this.lockAllView = findViewById(R.id.lock_all);
                        this.lockVipView = findViewById(R.id.lock_vip);
                        this.closeView = findViewById(R.id.close);
                        // With showUnlockOptions true, the per-episode and full-series buttons are
                        // hidden and get no listeners.
                        if (LocalVipShortVideoActivity.getShowUnlockOptions(LocalVipShortVideoActivity.this)) {
                            this.lockSingleView.setVisibility(View.GONE);
                            this.lockAllView.setVisibility(View.GONE);
                        } else {
                            // Both prices are strings from video.shortFee. They are shown on the
                            // buttons and passed to PaySelectDialog for its pay label.
                            String unlockOne = video.shortFee.unlockOne;
                            String unlockAll = video.shortFee.unlockAll;
                            this.lockSingleView.setText("单集解锁" + unlockOne + "元");
                            this.lockAllView.setText("解锁全集" + unlockAll + "元");

                            this.lockSingleView.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    // A purchase goes ahead only when VideoEntryHelper reports a
                                    // login; otherwise the tap goes no further here.
                                    if (!VideoEntryHelper.isLoggedIn()) {
                                        return;
                                    }
                                    // Kind 0 buys the episode at the current pager item, and kind
                                    // 1 unlocks every episode (see buyEpisode).
                                    startPayDialog(LocalVipShortVideoActivity.this, 0, unlockOne);
                                }
                            });
                            this.lockAllView.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    if (!VideoEntryHelper.isLoggedIn()) {
                                        return;
                                    }
                                    startPayDialog(LocalVipShortVideoActivity.this, 1, unlockAll);
                                }
                            });
                        }
                        ((RequestBuilder) Glide
                                .with(contextForGlideWith(LocalVipShortVideoActivity.this))
                                .load(video.cover)
                                .transform(new CenterCrop(), new RoundedCorners(
                                        DensityUtil.dp2px(contextForGlide(LocalVipShortVideoActivity.this), 6.0f))))
                                .transition(DrawableTransitionOptions.withCrossFade(300))
                                .into(this.coverView);
                        this.titleView.setText(video.name);
                        if (TextUtils.isEmpty(video.desc)) {
                            this.descView.setText("暂无简介");
                        } else {
                            this.descView.setText(video.desc);
                        }
                        this.lockVipView.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Loads user info, then opens ChargeVipActivity with the nickname,
                                // or the user name when the nickname is empty, and the avatar. A
                                // load error does nothing.
                                AppRepository.getInstance().loadUserInfo(new AppRepository.ResultCallback() {
                                    @Override
                                    public void onSuccess(boolean fromNet, Object obj) {
                                        handleUserInfo(fromNet, (UserInfoBean) obj);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                    }

                                    public void handleUserInfo(boolean fromNet, UserInfoBean obj) {
                                        if (!VideoEntryHelper.isLoggedIn()) {
                                            return;
                                        }
                                        Intent intent = new Intent(contextForIntent(LocalVipShortVideoActivity.this), ChargeVipActivity.class);
                                        intent.putExtra("name", !TextUtils.isEmpty(obj.nickName) ? obj.nickName : obj.userName);
                                        intent.putExtra("head", obj.avatar);
                                        LocalVipShortVideoActivity.this.startActivity(intent);
                                    }
                                }, false);

                            }
                        });
                        this.closeView.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                // Closing the lock finishes the activity instead of returning to a
                                // locked episode.
                                LocalVipShortVideoActivity.this.finish();
                            }
                        });
                    }
                });
        this.lockPopup.show();
    }

    public static Context contextForIntent(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    public static void startPayDialog(LocalVipShortVideoActivity activity, int position, String price) {
        activity.showPayDialog(position, price);
    }

    public static Context contextForGlide(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    public static Context contextForGlideWith(LocalVipShortVideoActivity activity) {
        return activity.mContext;
    }

    /**
     * Unlike the unlock popup, this sheet closes on back or an outside touch. The unlock popup is
     * not dismissed when it opens, so it is still there afterwards.
     */
    public final void showPayDialog(int position, String price) {
        this.payPopup = new XPopup.Builder(this).dismissOnBackPressed(true).dismissOnTouchOutside(true)
                .navigationBarColor(getColor(R.color.main_color_night)).popupWidth(DensityUtil.getScreenWidth(this))
                .enableDrag(false).moveUpToKeyboard(true)
                .asCustom(new PaySelectDialog(this, this, price, position));
        this.payPopup.show();
    }

    public final void shareVideo() {
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromNet, Object obj) {
                handlePlatform(fromNet, (PlatFormBack) obj);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(LocalVipShortVideoActivity.this, "信息获取失败！");
            }

            // The share card uses the platform's shareUrl and the series name and cover. The mini
            // program fields carry typeId as miniPath and movieId as userName.
            public void handlePlatform(boolean fromNet, PlatFormBack platFormBack) {
                WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                shareInfo.url = platFormBack.shareUrl;
                shareInfo.title = video.name;
                shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                shareInfo.imageUrl = video.cover;
                shareInfo.isMiniProgram = true;
                shareInfo.miniPath = video.typeId;
                shareInfo.userName = video.movieId + "";
                DialogManager.getInstance().showVideoShareDialog(LocalVipShortVideoActivity.this, shareInfo);
            }
        }, false);
    }

    public final void setupVideoView() {
        this.videoView = new VideoView(this);
        // Looping is off so the player reaches STATE_PLAYBACK_COMPLETED, which the listener below
        // uses to advance.
        this.videoView.setLooping(false);
        this.videoView.setRenderViewFactory(TikTokRenderViewFactory.create());
        this.controller = new TikTokController(this);
        this.controller.setEnableOrientation(false);
        this.videoView.setVideoController(this.controller);
        // Moves on to the next episode when playback completes.
        this.videoView.addOnStateChangeListener(new BaseVideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Advances only when a next page exists: with 10 episodes on item 9, 9 + 1 < 10
                // fails and playback stops there. Setting the item fires onPageSelected, which
                // shows the next episode.
                if (playState == VideoView.STATE_PLAYBACK_COMPLETED && ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForStateCheck(LocalVipShortVideoActivity.this)).viewPager2
                        .getCurrentItem() + 1 < LocalVipShortVideoActivity.getVideoList(LocalVipShortVideoActivity.this).size()) {
                    ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForStateSet(LocalVipShortVideoActivity.this)).viewPager2
                            .setCurrentItem(((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForStateNext(LocalVipShortVideoActivity.this)).viewPager2
                                    .getCurrentItem() + 1);
                }
            }
        });
    }

    public final void setupViewPager() {
        // Keeps up to 4 pages alive on each side of the current one; playEpisode searches only the
        // pager's current children for the page to play.
        mViewBinding.viewPager2.setOffscreenPageLimit(4);
        this.adapter = new Tiktok2Adapter(this.videoList);
        mViewBinding.viewPager2.setAdapter(this.adapter);
        mViewBinding.viewPager2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewBinding.viewPager2.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public boolean scrollLeft;

            @Override
            public void onPageScrolled(int index, float t, int delta) {
                super.onPageScrolled(index, t, delta);
                if (index != ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForPageScroll(LocalVipShortVideoActivity.this)).viewPager2
                        .getCurrentItem()) {
                    // Updated only while the scrolled index differs from the current item. It is
                    // true when the swipe moves toward a lower index, and it goes to the preload
                    // calls below as the direction.
                    this.scrollLeft =
                            index < ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForPageCompare(LocalVipShortVideoActivity.this)).viewPager2
                                    .getCurrentItem();
                }
            }

            @Override
            public void onPageSelected(int pos) {
                super.onPageSelected(pos);
                // Every selection, whether by swipe, auto-advance, the selector dialog or
                // setCurrentItem in onDetailResponse, goes through showEpisode.
                LocalVipShortVideoActivity.showEpisodeAt(LocalVipShortVideoActivity.this, pos);
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
                super.onPageScrollStateChanged(scrollState);
                // Preloading pauses while dragging or settling and resumes at rest.
                if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
                    LocalVipShortVideoActivity.getProxyCache(LocalVipShortVideoActivity.this).resumePreload(
                            ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForPageIdle(LocalVipShortVideoActivity.this)).viewPager2
                                    .getCurrentItem(),
                            this.scrollLeft);
                } else {
                    LocalVipShortVideoActivity.getProxyCache(LocalVipShortVideoActivity.this).pausePreload(
                            ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForPageDrag(LocalVipShortVideoActivity.this)).viewPager2
                                    .getCurrentItem(),
                            this.scrollLeft);
                }
            }
        });
    }

    /**
     * An empty URL means the episode has not been fetched. loadVideoDetail then sends the current
     * item as episodeIndex, and its response fills that URL and calls showEpisode again, which now
     * reaches playEpisode. Both countList and videoList must cover position.
     */
    public final void showEpisode(int position) {
        mViewBinding.leftTitle.setText(((CountBean) this.countList.get(position)).title);
        if (TextUtils.isEmpty(this.videoList.get(position).getUrl())) {
            loadVideoDetail();
        } else {
            playEpisode(position);
        }
        // Returns at once when a banner is already held, so calling this on every page change
        // loads at most one banner.
        setBanner();
    }

    public final void loadVideoDetail() {
        DetailBodyBean requestBean = new DetailBodyBean();
        requestBean.id = this.video.id;
        requestBean.typeId = this.video.typeId;
        // When no user info is cached, the request carries an empty userId.
        requestBean.userId = AppRepository.getInstance().getUserInfo2() == null ? "" : AppRepository.getInstance().getUserInfo2().id + "";
        // Before the first response no episodeIndex is sent, so the server picks the episode and
        // currentEpisode decides which model is selected. After that, the current pager item is
        // requested.
        if (this.detail != null) {
            requestBean.episodeIndex = "" + mViewBinding.viewPager2.getCurrentItem();
        }
        new StringBuilder().append("request bean: ").append(requestBean.toString());
        getApiService().videoDetail(requestBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onDetailResponse(response), error -> onDetailError(error));
    }

    public final void buyEpisode(int position, String payTypeEnum) {
        BuyBodyBean requestBean = new BuyBodyBean();
        // Kind 0 sends the current pager item as episodeIndex. Any other kind sets allUnlock and
        // sends no index.
        if (position == 0) {
            requestBean.allUnlock = false;
            requestBean.episodeIndex = "" + mViewBinding.viewPager2.getCurrentItem();
        } else {
            requestBean.allUnlock = true;
        }
        requestBean.payTypeEnum = payTypeEnum;
        requestBean.shortId = LocalVipShortVideoActivity.this.video.id;
        new StringBuilder().append("request bean: ").append(requestBean.toString());
        getApiService().buyEpisode(requestBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> onBuyResponse(payTypeEnum, obj), error -> onBuyError(error));
    }

    public final void setBanner() {
        if (this.bannerAd != null) {
            return;
        }
        String bannerSwitch = AdConfigReader.getSwitch(AppRepository.getInstance().getUserInfo2(), AdConfigReader.BANNER_SCENE, AdConfigReader.BANNER_KEY, CacheStore.getAdSwitchConfig(this.mSetting));
        // The banner is shown only when the switch for the banner scene resolves to 1; any other
        // value, including none, hides the banner area.
        if (!"1".equals(bannerSwitch)) {
            mViewBinding.rlBanner.setVisibility(View.GONE);
            return;
        }
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this.mContext);
        // Requested at full screen width and 60 dp high; a load error is dropped.
        mTTAdNative.loadBannerExpressAd(new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeId(AdConfig.BANNER_SCENE, AdConfig.BANNER_KEY, CacheStore.getAdCodeConfig(this.mSetting)))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(this.mContext), DensityUtil.dp2px(this.mContext, 60.0F))
                .build(), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                new StringBuilder().append("banner load fail: errCode: ").append(errCode).append(", errMsg: ").append(errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List ads) {
                // Only the first ad of the batch is kept and shown; an empty or null batch leaves
                // the banner area as it was.
                if (ads != null && ads.size() > 0) {
                    setBannerAd(LocalVipShortVideoActivity.this, (TTNativeExpressAd) ads.get(0));
                    showBannerAd(LocalVipShortVideoActivity.this);
                } else {
                }
            }
        });
    }

    public final void showBanner() {
        if (this.bannerAd != null) {
            this.bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                }

                @Override
                public void onRenderFail(View view, String msg, int errCode) {
                    new StringBuilder().append("banner renderFail, errCode").append(errCode).append(", errMsg: ").append(msg);
                }
            });
            this.bannerAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                // Disliking removes the ad view, hides the area and clears bannerAd, so the next
                // setBanner may load a new banner.
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForBannerContent(LocalVipShortVideoActivity.this)).fmContent.removeAllViews();
                    ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForBannerHide(LocalVipShortVideoActivity.this)).rlBanner.setVisibility(View.GONE);
                    setBannerAd(LocalVipShortVideoActivity.this, null);
                }

                @Override
                public void onCancel() {
                }
            });
            View adView = this.bannerAd.getExpressAdView();
            // The ad view replaces any previous content of fmContent before render() is called.
            if (adView != null && mViewBinding.fmContent != null) {
                mViewBinding.rlBanner.setVisibility(View.VISIBLE);
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.fmContent.addView(adView);
                this.bannerAd.render();
            }
        }
    }

    public final void playEpisode(int index) {
        int childCount = mViewBinding.viewPager2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Each page view carries its Tiktok2Adapter.ViewHolder as tag. The loop looks for the
            // holder bound to index; if none matches, nothing plays, though getPraise still runs.
            Tiktok2Adapter.ViewHolder holder = (Tiktok2Adapter.ViewHolder) mViewBinding.viewPager2.getChildAt(i).getTag();
            if (holder.position == index) {
                VideoModel currentModel = this.videoList.get(index);
                // An episode without a record starts at 0.
                this.playDuration = 0;
                for (VideoRecord record : LitePal.findAll(VideoRecord.class)) {
                    if (record.getVideoId() == currentModel.getEspId()) {
                        this.playDuration = (long) ((int) record.getDuration());
                        new StringBuilder().append("playDuration------").append(this.playDuration);
                        break;
                    }
                }
                // The single player may still sit in the previous page's container, so it is
                // released and detached before it gets the new URL.
                this.videoView.release();
                removeViewFormParent(this.videoView);
                VideoModel model = this.videoList.get(index);
                // Plays the preload cache's URL for the episode rather than the raw URL.
                String proxyUrl = this.proxyCache.getPlayUrl(model.getUrl());
                Logger2.log("startPlay: position: " + index + "  url: " + proxyUrl);
                // Sets the position the player jumps to when it starts, taken from the VideoRecord
                // lookup above.
                this.videoView.skipPositionWhenPlay((int) this.playDuration);
                this.videoView.setUrl(proxyUrl);
                this.tikTokView = holder.tikTokView;
                this.tikTokView.setTvMore("选集");
                this.tikTokView.setCurrentPosition(index);
                this.tikTokView.setTotalNum(this.detail.totalEpisode + "集");
                this.tikTokView.setName(model.getTitle());
                this.tikTokView.setClassyType(model.getClassify());
                this.tikTokView.setDes("第" + (mViewBinding.viewPager2.getCurrentItem() + 1) + "集 | " + (TextUtils.isEmpty(model.getDesc()) ? "暂无简介" : model.getDesc()));
                this.tikTokView.setFilling(model.getFilings());
                this.tikTokView.updateZanState(model.isZan(), model.getZanNum(), mViewBinding.viewPager2.getCurrentItem());
                this.tikTokView.updateCollectState(model.isCollect(), model.getCollectNum(), mViewBinding.viewPager2.getCurrentItem());
                this.tikTokView.updateForwardCount(model.getShareNum(), mViewBinding.viewPager2.getCurrentItem());
                holder.tikTokView.setShortVideoViewInterface(this);
                // The page's TikTokView becomes the controller's overlay. The player goes in at
                // child 0, so it is drawn beneath the page's other views.
                this.controller.addControlComponent(holder.tikTokView, true);
                this.controller.show();
                holder.container.addView(this.videoView, 0);
                this.videoView.start();
                break;
            }
        }
        getPraise();
    }

    /**
     * Asks for like, collect and share totals for the current pager item. onTotalPraiseResponse
     * applies them to whatever item is current when the reply arrives.
     */
    public final void getPraise() {
        Map<String, Object> map = new HashMap<>();
        map.put("episodeIndex", mViewBinding.viewPager2.getCurrentItem());
        map.put("movieId", this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getVideoId());
        map.put("typeId", this.video.typeId);
        map.put("source", this.video.source);
        map.toString();
        getApiService().totalPraise(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onTotalPraiseResponse(response), error -> onTotalPraiseError(error));
    }

    @Override
    public void bodyMethod() {
        // The three initial loads run independently: episode detail, banner and introduction.
        loadVideoDetail();
        setBanner();
        getIntroduce();
    }

    /**
     * Sends watch history for the given episode label. It is skipped until a detail has loaded and
     * while that detail's current episode is locked. watchDuration is whole seconds since
     * startTime; for example, 95,400 ms gives 95.
     */
    public final void commitHistory(String episode) {
        if (this.detail == null || this.detail.currentEpisode.lock) {
            return;
        }
        HistoryRequestBean requestBean = new HistoryRequestBean();
        requestBean.id = this.video.id;
        requestBean.typeId = this.video.typeId;
        requestBean.episode = episode;
        if (this.startTime != 0) {
            requestBean.watchDuration = (int) ((System.currentTimeMillis() - this.startTime) / 1000L);
        }
        requestBean.toString();
        getApiService().commitHistotyMovie(requestBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onHistoryResponse(response), error -> onHistoryError(error));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.videoView != null) {
            this.videoView.pause();
        }
        // History is reported only when detail holds a non-empty episode label.
        if (this.detail != null && this.detail.currentEpisode != null && !TextUtils.isEmpty(this.detail.currentEpisode.episode)) {
            commitHistory(this.detail.currentEpisode.episode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
        if (this.videoView != null) {
            this.videoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.videoView == null || !this.videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.videoView != null) {
            this.videoView.resume();
        }
        if (awaitingPayResult) {
            // Cleared before reloading, so each return from the payment page or WeChat causes a
            // single reload.
            awaitingPayResult = false;
            loadVideoDetail();
        }
        VideoEntryHelper.loadSwitchConfig(0, true, (ViewGroup) getWindow().getDecorView());
        // Restarting startTime makes each commitHistory from onPause count only the time since
        // this resume.
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Stores the position reached (playDuration) for the current page's episode id. All rows matching that videoId are
     * updated, or a new row is saved if none exists. An empty list returns early, so the current
     * page's entry exists.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (this.videoList.size() == 0) {
            return;
        }
        // Without a player, the value saved below is the last one set by a VideoRecord lookup.
        if (this.videoView != null) this.playDuration = this.videoView.getCurrentPosition();
        boolean found = false;
        for (VideoRecord record : LitePal.findAll(VideoRecord.class)) {
            if (record.getVideoId() == this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getEspId()) {
                found = true;
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setVideoId(this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
                videoRecord.setDuration(this.playDuration);
                videoRecord.updateAll("videoId = ?", "" + this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
            }
        }
        if (!found) {
            VideoRecord videoRecord2 = new VideoRecord();
            videoRecord2.setVideoId(this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getEspId());
            videoRecord2.setDuration(this.playDuration);
            videoRecord2.save();
        }
        VideoEntryHelper.removeTaskIcon((ViewGroup) getWindow().getDecorView());
    }

    @Override
    public void onMoreClick() {
        // Opens the episode selector with countList. Picking an entry sets the pager item, and the
        // page listener then shows that episode.
        DialogManager.getInstance().showCountDialog(this, this.countList, mViewBinding.viewPager2.getCurrentItem(), this.video,
                new IndexCallback() {
                    @Override
                    public void onSelect(int position) {
                        ((ActivityViewPager2Binding) LocalVipShortVideoActivity.bindingForPagerSelect(LocalVipShortVideoActivity.this)).viewPager2.setCurrentItem(position);
                    }
                });
    }

    @Override
    public void onForwardClick() {
        shareVideo();
    }

    @Override
    public void onZanClick() {
        LoadingDialog.show(this.mContext);
        PraiseRequestBean requestBean = new PraiseRequestBean();
        // Action 1 likes and 0 unlikes, chosen from the current model's state. The loading dialog
        // shown above is dismissed by either callback.
        requestBean.action = !this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).isZan() ? 1 : 0;
        requestBean.episodeIndex = mViewBinding.viewPager2.getCurrentItem();
        requestBean.id = this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).getVideoId();
        requestBean.source = 0;
        requestBean.typeId = this.video.typeId;
        requestBean.toString();
        getApiService().doPraise(requestBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onPraiseResponse(response), error -> onPraiseError(error));
    }

    public final void toggleCollect() {
        // Collecting applies to the whole series (video.id): action 0 removes it when the current
        // model is collected, and action 1 adds it.
        if (this.videoList.get(mViewBinding.viewPager2.getCurrentItem()).isCollect()) {
            doCollect(0);
        } else {
            doCollect(1);
        }
    }

    public final void doCollect(int action) {
        LoadingDialog.show(this.mContext);
        CollectRequestBean requestBean = new CollectRequestBean();
        requestBean.setAction(action);
        requestBean.setId(this.video.id);
        requestBean.setTypeId(this.video.typeId);
        getApiService().collectMovie(requestBean).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onCollectResponse(response), error -> onCollectError(error));
    }

    @Override
    public void onCollectClick() {
        toggleCollect();
    }

    public static ViewBinding bindingForBannerContent(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    public static ViewBinding bindingForBannerHide(LocalVipShortVideoActivity activity) {
        return activity.mViewBinding;
    }

    @Override
    public void onHotClick() {
        // Posts the string 排行榜 on the watch_task EventBus tag for whatever subscribes to it.
        EventBus.getDefault().post("排行榜", "watch_task");
    }

    public void getIntroduce() {
        IntroduceBodyBean requestBean = new IntroduceBodyBean();
        requestBean.id = this.video.id;
        requestBean.typeId = this.video.typeId;
        ((com.rxjava.rxlife.ObservableLife) getApiService().movieDesc(requestBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).as(com.rxjava.rxlife.RxLife.as(this)))
                .subscribe((Consumer<BaseResponse>) response -> onIntroduceResponse(response),
                        (Consumer<Throwable>) error -> onIntroduceError(error)).isDisposed();
    }

    @Override
    public void onTitleClick() {
    }

    @Subscriber(tag = "vip_success")
    private void onVipPurchaseSuccess(String payType) {
        getWindow().getDecorView().postDelayed(this::onPayFinished, 1000);
    }
}
