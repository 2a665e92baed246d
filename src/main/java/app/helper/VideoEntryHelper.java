/*
 * Static helpers for content screens: a floating welfare-task icon, routing a content item to the
 * matching detail or player screen, login and VIP gates, and RecyclerView tuning. showTaskEntry
 * stores the type, progress flag and container in static fields and requests the task list for
 * that type; the response either builds the icon into the container or removes it. While progress
 * is shown, a 60-second countdown fills the icon's ring and, on finish, rechecks the switch
 * config, which can call showTaskEntry again. Opening a short drama may take a detail request and
 * then an introduction request before openShortVideo starts a player. Network results are
 * delivered on the main thread through RxJava.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import helper.DensityUtil;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.ProviderVodPlaybackActivity;
import com.belrenix.ztdh.app.activity.video.RedfruitPlaybackActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.read.YoungModeManager;
import com.belrenix.ztdh.app.view.CircleProgressBar;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VideoBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoIntroduceBack;
import com.library.net.bean.WelfareBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import dialog.LoadingDialog;

import org.simple.eventbus.EventBus;

public abstract class VideoEntryHelper {
    /**
     * Container the icon is attached to; set by showTaskEntry and cleared by removeTaskIcon, and
     * countdown ticks cancel the timer once it is null.
     */
    public static ViewGroup container;
    public static boolean showProgress;
    /**
     * Type of the last showTaskEntry call (0 short, 1 novel, 2 comic), reused when the countdown
     * finishes to repeat the same request.
     */
    public static int coinType;
    /**
     * Inflated once and kept after removal; removeTaskIcon only detaches it, so buildTaskIcon
     * reattaches the same view.
     */
    public static View taskIcon;
    /**
     * Time of the previous isFastClick call in milliseconds, updated on every call whether or not
     * that call counted as fast.
     */
    public static long lastClickTime = 0;

    public static void retryShowEntry(final int type, final boolean progress, final ViewGroup container) {
        showTaskEntry(type, progress, container);
    }

    /**
     * True when under 700 ms have passed since the previous call: calls at 1000 and 1500 give
     * true, then 2300 gives false after 800 ms. The timestamp moves on each call, so taps 600 ms
     * apart keep returning true.
     */
    public static boolean isFastClick() {
        long l = System.currentTimeMillis();
        boolean fast = l - lastClickTime < 700L;
        lastClickTime = l;
        return fast;
    }

    /**
     * Shows the entry again when the config has welfare enabled or cannot be loaded; when it
     * arrives with welfare disabled nothing is changed. The fromCache flag is not used.
     */
    public static void loadSwitchConfig(final int type, final boolean progress, final ViewGroup container) {
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromCache, Object data) {
                onSwitchConfig(fromCache, (SwitchConfig) data);
            }

            @Override
            public void onError(Exception e) {
                // A failed config request falls back to showing the entry anyway.
                retryShowEntry(type, progress, container);
            }

            public void onSwitchConfig(boolean fromCache, SwitchConfig switchConfig) {
                if (switchConfig.welfareEnabled) {
                    retryShowEntry(type, progress, container);
                }
            }
        }, false);
    }

    /*
     * type 0 short 1 novel 2 comic
     * showProgress 展示进度条
     * */
    public static void showTaskEntry(final int type, final boolean showProgress, final ViewGroup container) {
        // The fields are stored before the request because the response handlers receive only the
        // response and read the container from here. Types other than 0, 1 and 2 store the fields
        // but send no request.
        coinType = type;
        VideoEntryHelper.showProgress = showProgress;
        VideoEntryHelper.container = container;
        if (type == 0) {
            AppRepository.getInstance().getApiService().getWatchShortCoin().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VideoEntryHelper::onShortCoinResponse, VideoEntryHelper::onShortCoinError)
                    .isDisposed();
        } else if (type == 1) {
            AppRepository.getInstance().getApiService().getWatchNovelCoin().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VideoEntryHelper::onNovelCoinResponse, VideoEntryHelper::onNovelCoinError)
                    .isDisposed();
        } else if (type == 2) {
            AppRepository.getInstance().getApiService().getWatchComicCoin().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(VideoEntryHelper::onComicCoinResponse, VideoEntryHelper::onComicCoinError)
                    .isDisposed();
        }
    }

    /**
     * Creates num holders of view type 0 and puts them into the recycled pool so early binds skip
     * inflation; the pool drops holders beyond its type-0 maximum, which is 8 after
     * setupLinearRecycler. Returning false removes the idle handler after this single run.
     */
    public static boolean prefillViewHolders(int num, RecyclerView recyclerView, BaseQuickAdapter adapter) {
        for (int i = 0; i < num; i++) {
            if (recyclerView != null) {
                RecyclerView.ViewHolder viewHolder = adapter.createViewHolder(recyclerView, 0);
                recyclerView.getRecycledViewPool().putRecycledView(viewHolder);
            }
        }
        return false;
    }

    /**
     * 在闲置时预创建ViewHolder
     */
    public static void schedulePrefill(int num, RecyclerView recyclerView, BaseQuickAdapter adapter) {
        // Defers the work until the current thread's message queue is idle; Looper.myQueue needs a
        // thread with a Looper, which postPrefill ensures by running this from a runnable posted
        // to the view.
        Looper.myQueue().addIdleHandler(() -> prefillViewHolders(num, recyclerView, adapter));
    }

    public static void prefetch(RecyclerView recyclerView, BaseQuickAdapter adapter, int num) {
        postPrefill(recyclerView, adapter, num);
    }

    public static void prefillViewPool(RecyclerView recyclerView, BaseQuickAdapter adapter, int num) {
        postPrefill(recyclerView, adapter, num);
    }

    /**
     * The post runs on the UI thread behind messages already queued, and the idle handler then
     * does the actual holder creation.
     */
    public static void postPrefill(RecyclerView recyclerView, BaseQuickAdapter adapter, int num) {
        recyclerView.post(() -> schedulePrefill(num, recyclerView, adapter));
    }

    /** The welfare claims' login gate. */
    public static boolean checkAccess() {
        return isLoggedIn();
    }

    /** True for a repeated tap, so one tap starts one reward ad. */
    public static boolean isRestricted() {
        return isFastClick();
    }

    /**
     * A missing user or userType 0 counts as logged out: it opens the login screen from the
     * activity YoungModeManager reports, shows a login toast and returns false. Because of these
     * side effects, a failed checkAccess also navigates.
     */
    public static boolean isLoggedIn() {
        if (AppRepository.getInstance().getUserInfo2() == null ||
                AppRepository.getInstance().getUserInfo2().userType == 0) {
            Intent intent = new Intent(YoungModeManager.instance.getCurrentActivity(), LoginCenterActivity.class);
            YoungModeManager.instance.getCurrentActivity().startActivity(intent);
            ToastUtil.showCenterToast(YoungModeManager.instance.getCurrentActivity(), "请先登录");
            return false;
        }
        return true;
    }

    /**
     * Copies description, cover, classify and filings from the introduction into the same detail
     * object, then opens the player; any code other than 200 only shows the server message. The
     * loading dialog is dismissed in both cases.
     */
    public static void onIntroduceResponse(VideoDetailBack videoDetail, Context context, boolean isVip, BaseResponse<VideoIntroduceBack> res) {
        if (res.getCode() == 200) {
            VideoIntroduceBack videoIntroduceBack = res.getData();
            videoDetail.desc = videoIntroduceBack.introduce;
            videoDetail.cover = videoIntroduceBack.cover;
            videoDetail.classify = videoIntroduceBack.classify;
            videoDetail.filings = videoIntroduceBack.filings;
            openShortVideo(context, videoDetail, isVip);
        } else {
            ToastUtil.showCenterToast(context, res.getMsg());
        }
        LoadingDialog.dismiss();
    }

    public static void onIntroduceError(Context context, Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The dialog is dismissed first, so a follow-up fetchIntroduce runs without it. Non-empty
     * description, cover, classify and filings from the list item override the server detail; if
     * description, cover and classify are then all present the player opens at once, otherwise
     * fetchIntroduce fills them in. Filings is not part of that check.
     */
    public static void onVideoDetailResponse(VideoBack movie, Context context, BaseResponse<VideoDetailBack> res) {
        LoadingDialog.dismiss();
        if (res.getCode() == 200) {
            VideoDetailBack videoDetail = res.getData();
            if (!TextUtils.isEmpty(movie.desc)) {
                videoDetail.desc = movie.desc;
            }
            if (!TextUtils.isEmpty(movie.cover)) {
                videoDetail.cover = movie.cover;
            }
            if (!TextUtils.isEmpty(movie.classify)) {
                videoDetail.classify = movie.classify;
            }
            if (!TextUtils.isEmpty(movie.filings)) {
                videoDetail.filings = movie.filings;
            }
            if (!TextUtils.isEmpty(videoDetail.desc) && !TextUtils.isEmpty(videoDetail.cover) && !TextUtils.isEmpty(videoDetail.classify)) {

                openShortVideo(context, videoDetail, VipTagUtils.isVipVideo(movie));
            } else {
                fetchIntroduce(context, videoDetail, VipTagUtils.isVipVideo(movie));
            }
        } else {
            ToastUtil.showCenterToast(context, res.getMsg());
        }
    }

    public static void onVideoDetailError(Context context, Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * The icon is built when at least one task is not done; it is removed when every task is done,
     * the task list is empty, or the code is not 200.
     */
    public static void onComicCoinResponse(BaseResponse<WelfareBean> res) {
        if (res.getCode() == 200) {
            WelfareBean welfare = res.getData();
            boolean fetchTask = false;
            for (WelfareBean.TaskBean taskBean : welfare.taskList) {
                if (!taskBean.isDone) {
                    fetchTask = true;
                    break;
                }
            }
            if (fetchTask) {
                buildTaskIcon();
            } else {
                removeTaskIcon(container);
            }
        } else {
            removeTaskIcon(container);
        }
    }

    /**
     * Any request failure hides the icon and stops the countdown.
     */
    public static void onComicCoinError(Throwable l) {
        removeTaskIcon(container);
    }

    /**
     * Same decision as the comic handler, applied to the short-video task list.
     */
    public static void onShortCoinResponse(BaseResponse<WelfareBean> res) {
        if (res.getCode() == 200) {
            WelfareBean welfare = res.getData();
            boolean fetchTask = false;
            for (WelfareBean.TaskBean taskBean : welfare.taskList) {
                if (!taskBean.isDone) {
                    fetchTask = true;
                    break;
                }
            }
            if (fetchTask) {
                buildTaskIcon();
            } else {
                removeTaskIcon(container);
            }
        } else {
            removeTaskIcon(container);
        }
    }

    public static void onShortCoinError(Throwable l) {
        removeTaskIcon(container);
    }

    /**
     * Same decision as the comic handler, applied to the novel task list.
     */
    public static void onNovelCoinResponse(BaseResponse<WelfareBean> res) {
        if (res.getCode() == 200) {
            WelfareBean welfare = res.getData();
            boolean fetchTask = false;
            for (WelfareBean.TaskBean taskBean : welfare.taskList) {
                if (!taskBean.isDone) {
                    fetchTask = true;
                    break;
                }
            }
            if (fetchTask) {
                buildTaskIcon();
            } else {
                removeTaskIcon(container);
            }
        } else {
            removeTaskIcon(container);
        }
    }

    public static void onNovelCoinError(Throwable l) {
        removeTaskIcon(container);
    }

    /**
     * Detaches the icon from the given container and from any other parent, stops the countdown
     * and clears the static container, which makes the next countdown tick cancel itself. taskIcon
     * itself is kept for reuse.
     */
    public static void removeTaskIcon(ViewGroup container) {
        if (container != null) {
            container.removeView(taskIcon);
        }
        if (taskIcon != null) {
            ViewGroup parent = (ViewGroup) taskIcon.getParent();
            if (parent != null)
                parent.removeView(taskIcon);
        }
        countDown.cancel();
        VideoEntryHelper.container = null;
    }

    /**
     * Sixty-second timer ticking each second; a tick posts a ring update to the icon while both
     * container and icon exist and cancels the timer otherwise. On finish it reloads the switch
     * config with the stored type and flag, which can restart the whole entry cycle.
     */
    public static CountDownTimer countDown = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            if (container != null && taskIcon != null) {
                taskIcon.post(() -> updateProgress(millisUntilFinished));
            } else {
                cancel();
            }
        }

        @Override
        public void onFinish() {
            if (container != null) {
                loadSwitchConfig(coinType, showProgress, container);
            }
        }

        private void updateProgress(long millisUntilFinished) {
            CircleProgressBar progressBar = taskIcon.findViewById(R.id.circle);
            float m = 60 * 1000f;
            // The ring fills from 0 to 1 as time runs out: with 45000 ms left it shows 1 - 45000 /
            // 60000 = 0.25.
            progressBar.setProgress(1f - millisUntilFinished / m * 1f);
        }
    };

    /**
     * Tunes a vertical list: fixed size, no item animations, 8 cached views and at most 8 pooled
     * holders of view type 0. The scroll listener pauses Glide requests while a callback reports a
     * downward scroll of more than 20 px and resumes them on any smaller, upward or zero movement.
     */
    public static void setupLinearRecycler(RecyclerView recyclerView) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemViewCacheSize(8);
        recyclerView.setItemAnimator(null);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 8);
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 20) {
                    if (!Glide.with(recyclerView.getContext()).isPaused()) {
                        Glide.with(recyclerView.getContext()).pauseRequests();
                    }
                } else {
                    if (Glide.with(recyclerView.getContext()).isPaused()) {
                        Glide.with(recyclerView.getContext()).resumeRequests();
                    }
                }
            }
        });
    }

    public static void initGridLayout(RecyclerView recyclerView, int spanCount) {
        setupGridRecycler(recyclerView, spanCount);
    }

    /**
     * Same tuning for a grid, with caches scaled by span count: 3 spans keep 9 cached views and
     * pool at most 30 type-0 holders.
     */
    public static void setupGridRecycler(RecyclerView recyclerView, int spanCount) {
        recyclerView.setHasFixedSize(true);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setItemViewCacheSize(spanCount * 3);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, spanCount * 10);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 20) {
                    if (!Glide.with(recyclerView.getContext()).isPaused()) {
                        Glide.with(recyclerView.getContext()).pauseRequests();
                    }
                } else {
                    if (Glide.with(recyclerView.getContext()).isPaused()) {
                        Glide.with(recyclerView.getContext()).resumeRequests();
                    }
                }
            }
        });
    }

    /*新建icon*/
    public static void buildTaskIcon() {
        // Inflated only once and without a parent, so its own params apply; they are FrameLayout
        // params, placing the icon at the top end a quarter of getScreenHeight's value down when
        // the container is a FrameLayout.
        if (container != null && taskIcon == null) {
            taskIcon = LayoutInflater.from(container.getContext()).inflate(R.layout.view_task_icon, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP | Gravity.END;
            layoutParams.topMargin = (int) (DensityUtil.getScreenHeight(container.getContext()) / 4f);
            taskIcon.setLayoutParams(layoutParams);
            taskIcon.findViewById(R.id.close).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    removeTaskIcon(container);
                }
            });
            taskIcon.findViewById(R.id.gotoFl).setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    String TAG_FULI = "fuli_task";
                    // Only posts an empty event tagged fuli_task on the EventBus; what happens
                    // next is left to subscribers of that tag.
                    EventBus.getDefault().post("", TAG_FULI);
                }
            });
        }
        // Removing the icon from the container and any other parent before addView avoids the
        // exception for adding a view that already has a parent, and moves the icon when the
        // container has changed.
        if (container != null) {
            container.removeView(taskIcon);
            ViewGroup parent = (ViewGroup) taskIcon.getParent();
            if (parent != null)
                parent.removeView(taskIcon);
            container.addView(taskIcon);
        }
        if (taskIcon == null) {
            return;
        }
        // Each build restarts the countdown from 60 seconds; cancelling first keeps a single timer
        // running.
        if (showProgress) {
            taskIcon.findViewById(R.id.circle).setVisibility(View.VISIBLE);
            countDown.cancel();
            countDown.start();
        } else {
            taskIcon.findViewById(R.id.circle).setVisibility(View.GONE);
        }
    }

    public static boolean isShowProgress() {
        return showProgress;
    }

    public static ViewGroup getContainer() {
        return container;
    }

    public static int getCoinType() {
        return coinType;
    }

    public static View getTaskIcon() {
        return taskIcon;
    }

    /**
     * 跳转到看视频页面(根据或者到的sourceID字段分配)
     * 2 红果短剧 3 聚合平台
     */
    public static void openVideoByType(Context context, VideoBack videoBean) {
        // VIP items not marked free must pass checkVipAccess, which itself shows a toast and opens
        // login or purchase on failure. Source 2 and source 3 then go to their own players, and
        // all other items are routed by the first letter of typeId.
        boolean isVip = VipTagUtils.isVipVideo(videoBean);
        if (isVip && !VipTagUtils.isFreeVideo(videoBean)) {
            if (!checkVipAccess(context, true))
                return;
        }
        if ("2".equals(videoBean.source)) {
            RedfruitPlaybackActivity.start(context, videoBean);
            return;
        }
        if ("3".equals(videoBean.source)) {
            ProviderVodPlaybackActivity.start(context, videoBean);
            return;
        }
        // An empty typeId is treated as short drama S1, and an empty or "0" movieId falls back to
        // the item id; id 57 with movieId "0" requests the detail of 57.
        if (TextUtils.isEmpty(videoBean.typeId) || videoBean.typeId.startsWith("S")) {
            if (TextUtils.isEmpty(videoBean.typeId)) {
                videoBean.typeId = "S1";
            }
            if (TextUtils.isEmpty(videoBean.movieId) || videoBean.movieId.equals("0")) {
                videoBean.movieId = videoBean.id + "";
            }
            VideoEntryHelper.fetchVideoDetail(context, videoBean);
        } else if (videoBean.typeId.startsWith("N")) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            intent.putExtra("id", videoBean.id);
            intent.putExtra("typeId", videoBean.typeId);
            context.startActivity(intent);
        } else if (videoBean.typeId.startsWith("C")) {
            Intent intent = new Intent(context, ComicDetailActivity.class);
            intent.putExtra("id", videoBean.id);
            intent.putExtra("typeId", videoBean.typeId);
            context.startActivity(intent);
        } else {
            // Any other typeId prefix opens the generic video detail screen, passing id as vid and
            // typeId as movieType.
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("vid", videoBean.id);
            intent.putExtra("movieType", videoBean.typeId);
            context.startActivity(intent);
        }
    }

    public static void openVideo(Context context, VideoBack videoBean) {
        openVideoByType(context, videoBean);
    }

    /**
     * Source 0 plays locally and passes isVip on to the player without a check here; any other
     * source needs VIP access first when isVip is set.
     */
    public static void openShortVideo(Context context, VideoDetailBack videoDetail, boolean isVip) {
        if (videoDetail.source == 0) {
            LocalShortVideoActivity.startWithVip(context, videoDetail.id, videoDetail.typeId, isVip);
        } else { // 穿山甲
            if (isVip && !checkVipAccess(context, true))
                return;
            CSJShortVideoDetailActivity.startActivity(context, videoDetail.typeId, videoDetail.id, DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
        }
    }

    /**
     * Requests the introduction by the detail's id and typeId; the response fills that same
     * VideoDetailBack before the player opens.
     */
    public static void fetchIntroduce(Context context, final VideoDetailBack videoDetail, boolean isVip) {
        IntroduceBodyBean bean = new IntroduceBodyBean();
        bean.id = videoDetail.id;
        bean.typeId = videoDetail.typeId;
        AppRepository.getInstance().getApiService().movieDesc(bean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(data -> onIntroduceResponse(videoDetail, context, isVip, data), throwable -> onIntroduceError(context, throwable)).isDisposed();
    }

    /**
     * 没有简介封面类型 需要请求视频详情的
     */
    public static void fetchVideoDetail(Context context, VideoBack videoBean) {
        // Shows the loading dialog that the response and error handlers dismiss. typeId is always
        // sent as S1 and movieId must parse as an int, since parseInt throws before any request is
        // made; an empty user id is sent when no user info exists.
        LoadingDialog.show(context);
        DetailBodyBean bean = new DetailBodyBean();
        bean.id = Integer.parseInt(videoBean.movieId);
        bean.typeId = "S1";
        UserInfoBean userInfo = AppRepository.getInstance().getUserInfo2();
        bean.userId = userInfo != null ? userInfo.id + "" : "";
        AppRepository.getInstance().getApiService().videoDetail(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onVideoDetailResponse(videoBean, context, res), throwable -> onVideoDetailError(context, throwable));
    }

    /**
     * Below 10000 the plain number, negatives included; below 100 million units of 10000 with one
     * decimal, so 123456 gives 12.3 with the 万 suffix; larger counts use units of 100 million with
     * the 亿 suffix.
     */
    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        if (count < 100000000) {
            return String.format("%.1f万", count / 10000.0);
        } else {
            return String.format("%.1f亿", count / 100000000.0);
        }
    }

    /**
     * 是否检查vip身份
     */
    public static boolean checkVipAccess(Context context, boolean checkVip) {
        // Passes at once when checkVip is false and fails for a null context. A missing or
        // userType 0 user is sent to login, a logged-in user without isVip 1 to the VIP purchase
        // screen, each with a toast; only isVip 1 passes.
        if (!checkVip) {
            return true;
        }
        if (context == null) {
            return false;
        }
        UserInfoBean bean = AppRepository.getInstance().getUserInfo2();
        String msg = "";
        Class cls = ChargeVipActivity.class;
        if (bean == null || bean.userType == 0) {
            msg = "VIP内容请先登录";
            cls = LoginCenterActivity.class;
        } else if (bean.isVip == 1) {
            return true;
        } else {
            msg = "开通VIP后即可观看";
        }
        ToastUtil.showCenterToast(context, msg);
        Intent intent = new Intent(context, cls);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return false;
    }

    /*
     * 扩大触摸区域
     */
    public static void expandTouchArea(View view, int padding) {
        // Widens the view's touch target by the padding converted with dp2px on each side, through
        // a TouchDelegate set on its parent. The hit rect is read in a runnable posted to the
        // parent rather than at call time. A parent holds a single delegate, so a later call for a
        // sibling replaces this one.
        View parent = (View) view.getParent();

        int p = DensityUtil.dp2px(view.getContext(), padding);
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);

                bounds.top -= p;
                bounds.left -= p;
                bounds.right += p;
                bounds.bottom += p;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

}
