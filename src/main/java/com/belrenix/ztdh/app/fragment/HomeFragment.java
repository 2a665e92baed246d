/*
 * Hosts the DJX SDK's vertical short-drama feed as a child fragment and draws its own overlay on
 * top of it: title, episode line, filing text, and like, collect and share controls that it keeps
 * in sync with the backend. When the feed reports that a video has started, DrawListener reads the
 * drama id, group id, episode and texts from the extras map. It then restores the saved playback
 * position from LitePal VideoRecord rows and starts loadDetail. loadDetail leads to
 * refreshPraiseCounts and loadMovieDesc, or to loadVideoDetailFallback when the returned id is 0.
 * Collect and like taps post a toggle and then re-read the server totals. The widget is created in
 * onViewCreated if the SDK has already started, or later on a successful SdkStartEvent; lifecycle
 * and visibility calls are forwarded to its fragment by hand.
 */
package com.belrenix.ztdh.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.interfaces.listener.IDJXAdListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaUnlockListener;
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode;
import com.bytedance.sdk.djx.model.DJXDramaUnlockInfo;
import com.bytedance.sdk.djx.model.DJXDramaUnlockMethod;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.search.SearchActivity;
import com.belrenix.ztdh.app.activity.video.DramaDetailActivity;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.database.VideoRecord;
import com.belrenix.ztdh.app.databinding.FragmentNewHomeBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoIntroduceBack;
import com.rxjava.rxlife.RxLife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bus.Event;
import bus.EventCenter;
import bus.EventListener;
import cache.CacheStore;
import ad.AdConfigReader;
import dialog.LoadingDialog;
import event.SdkStartEvent;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import org.litepal.LitePal;

public class HomeFragment extends BaseFragment<FragmentNewHomeBinding> {

    /**
     * Registered in onViewCreated and unregistered in onDestroy; it builds the feed widget when
     * the SDK reports a successful start after this view already exists.
     */
    private UserChangeListener userChangeListener = new UserChangeListener();
    /**
     * Stays null until createDrawWidget runs, which is why every lifecycle forward checks it
     * first.
     */
    private IDJXWidget drawWidget;
    private Activity activity;
    /**
     * Drama id parsed from the feed's "drama_id" extra in onDJXVideoPlay. It stays 0 until the
     * first video plays, and onResume uses that 0 to skip reloading. It is the id sent by
     * loadDetail and refreshPraiseCounts.
     */
    private int movieId;
    /**
     * Key of the VideoRecord rows that hold playback progress; parsed from the "group_id" extra on
     * each play.
     */
    private int groupId;
    /**
     * Latest position reported by onDurationChange; onDJXPageChange writes it to the row for the
     * current groupId.
     */
    private long duration;

    private int episodeIndex;//第几集
    private String dramaTitle;//剧名
    private String dramaType;//剧的分类
    private String dramaDesc;//剧的描述文本
    /**
     * Cover URL from the play extras, reused as the share image.
     */
    private String coverImage;
    /**
     * Filled asynchronously by requestDrama in onDJXVideoPlay, so it holds whatever the last
     * successful reply returned; it is handed to DramaDetailActivity when the "more" entry is
     * tapped.
     */
    private DJXDrama drama;

    /**
     * Holds the most recent detail request. onDJXVideoPlay disposes it before issuing a new one,
     * so a late reply for the previous drama cannot overwrite videoDetail.
     */
    private Disposable detailDisposable;
    /**
     * Both animations are built in initViews; until then showControls and hideControls do nothing.
     */
    private Animation showAnimation;
    private Animation hideAnimation;

    // 控制控件自动隐藏
    public boolean autoHideEnabled;
    /**
     * Kept as one field so that removeCallbacks in cancelAutoHide matches the exact Runnable that
     * was posted; a new method reference each time would never be removed.
     */
    private final Runnable hideControlsTask = this::hideControls;

    /**
     * Sets the group INVISIBLE, so it keeps its layout space, and plays the 300 ms fade-out. The
     * visibility check stops a repeated call from restarting the fade on controls that are already
     * hidden.
     */
    private void hideControls() {
        if (binding != null && binding.playGroup != null && hideAnimation != null) {
            if (binding.playGroup.getVisibility() == View.VISIBLE) {
                binding.playGroup.setVisibility(View.INVISIBLE);
                binding.playGroup.startAnimation(hideAnimation);
            }
        }
    }

    /**
     * Mirror of hideControls: fades the overlay back in only when it is not already visible. It
     * leaves any pending auto-hide task untouched.
     */
    public void showControls() {
        if (binding != null && binding.playGroup != null && showAnimation != null) {
            if (binding.playGroup.getVisibility() != View.VISIBLE) {
                binding.playGroup.setVisibility(View.VISIBLE);
                binding.playGroup.startAnimation(showAnimation);
            }
        }
    }

    /**
     * Does nothing unless autoHideEnabled is set. Cancelling first means repeated calls restart a
     * single 4000 ms timer instead of stacking several; for example, play followed by continue
     * still hides the overlay 4 s after the last call.
     */
    public void scheduleAutoHide() {
        if (!autoHideEnabled) return;
        cancelAutoHide();
        if (binding != null && binding.playGroup != null) {
            binding.playGroup.postDelayed(hideControlsTask, 4000);
        }
    }

    /**
     * Removes only the pending hideControlsTask; it is safe to call when nothing is posted.
     */
    public void cancelAutoHide() {
        if (binding != null && binding.playGroup != null) {
            binding.playGroup.removeCallbacks(hideControlsTask);
        }
    }

    //免费设置,默认20集免费
    private int freeEpisodes = 20;

    //解锁设置
    private int unlockPrice = 10;

    //默认未收藏
    private boolean collected = false;

    /**
     * Creates the 300 ms alpha fades used by show/hide and wires the search, collect, like and
     * share buttons. Network state is not loaded here; it follows the feed's play callbacks.
     */
    @Override
    public void initViews() {
        // 淡入淡出动画
        showAnimation = new AlphaAnimation(0f, 1f);
        showAnimation.setDuration(300);
        hideAnimation = new AlphaAnimation(1f, 0f);
        hideAnimation.setDuration(300);
        binding.ivSearch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent1 = new Intent(context, SearchActivity.class);
                startActivity(intent1);
            }
        });

        //收藏
        binding.rlCollect.setOnClickListener(new OnSingleClickListener() {
            // Sends action 0 to uncollect when the drama is currently collected, otherwise 1. The
            // collected flag flips only after the server confirms, in handleCollectResponse.
            @Override
            public void onSingleClick(View v) {
                if (collected) {
                    collectMovie2(0);
                } else {
                    collectMovie2(1);
                }
            }
        });
        //点赞
        binding.rlZan.setOnClickListener(new OnSingleClickListener() {
            // Same toggle for likes. praised is refreshed from the server's isPraise in
            // handleTotalPraiseResponse, so the action follows the server's last answer.
            @Override
            public void onSingleClick(View v) {
                if (praised) {
                    praiseMovie(0);
                } else {
                    praiseMovie(1);
                }
            }
        });
        binding.rlForward.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Fetches the platform share settings first, because the share URL comes from that
                // reply; a failed fetch only shows a toast.
                AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
                    @Override
                    public void onSuccess(boolean success, Object data) {
                        showShareDialog(success, (PlatFormBack) data);
                    }

                    @Override
                    public void onError(Exception e) {
                        ToastUtil.show(getActivity(), "信息获取失败！");
                    }

                    // Returns early while videoDetail is null, which covers the gap between a new
                    // video starting and its detail reply arriving. The title and cover come from
                    // the last onDJXVideoPlay extras.
                    private void showShareDialog(boolean success, PlatFormBack platFormBack) {
                        if (videoDetail == null) return;

                        WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                        shareInfo.url = platFormBack.shareUrl;
                        shareInfo.title = dramaTitle;
                        shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                        shareInfo.imageUrl = coverImage;
                        shareInfo.isMiniProgram = true;
                        shareInfo.miniPath = "S1";
                        shareInfo.userName = String.valueOf(movieId);
                        DialogManager.getInstance().showVideoShareDialog(getActivity(), shareInfo);
                    }
                }, false);
            }
        });
    }

    /**
     * Requires videoDetail and uses its server id rather than movieId. The loading dialog shown
     * here is dismissed on both the success path and the error path.
     */
    private void collectMovie2(int status) {
        if (videoDetail == null) return;
        LoadingDialog.show(context);

        CollectRequestBean bean = new CollectRequestBean();
        bean.setAction(status);
        bean.setId(videoDetail.id);
        bean.setTypeId("S1");
        bean.toString();
        // Runs on the io scheduler and delivers on the main thread, because both handlers touch
        // binding views.
        api().collectMovie(bean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleCollectResponse(status, response),
                        throwable -> handleCollectError(throwable)
                );
    }

    /**
     * 处理收藏响应结果
     */
    private void handleCollectResponse(int status, BaseResponse response) {
        // On success the icon and flag follow the requested status. refreshPraiseCounts then
        // re-reads the counts and overwrites both flags with the server's isPraise and isCollect.
        if (ResponseChecker.isSuccess(response)) {

            if (status == 0) {
                binding.ivCollect.setImageResource(R.drawable.icon_video_uncollect);
                collected = false;
            } else {
                binding.ivCollect.setImageResource(R.drawable.icon_video_collected);
                collected = true;
            }
            refreshPraiseCounts();
        } else {
            ResponseChecker.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    /**
     * Network failures keep the current icon and flag unchanged, show a toast and close the
     * dialog.
     */
    private void handleCollectError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Always sends episode 0, the same episode refreshPraiseCounts queries, so the like and the
     * displayed total refer to the same key.
     */
    private void praiseMovie(int status) {
        if (videoDetail == null) return;
        LoadingDialog.show(context);

        PraiseRequestBean movieRequestBean = new PraiseRequestBean();
        movieRequestBean.typeId = "S1";
        movieRequestBean.action = status;
        movieRequestBean.id = videoDetail.id;
        movieRequestBean.episodeIndex = 0;

        // Failures are only logged and the dialog closed; no toast is shown here, unlike collect.
        api().doPraise(movieRequestBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handlePraiseResult(status, response),
                        throwable -> dismissOnError(throwable)
                );
    }

    /**
     * Besides ResponseChecker.isSuccess, it requires code 200. A success response with any other
     * code leaves the state unchanged and shows no error, but it still dismisses the dialog.
     */
    private void handlePraiseResult(int status, BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            if (response.getCode() == 200) {
                if (status == 0) {
                    praised = false;
                    binding.ivZan.setImageResource(R.drawable.icon_home_zan_default);
                    ToastUtil.show(context, "取消点赞");
                } else {
                    praised = true;
                    binding.ivZan.setImageResource(R.drawable.icon_home_zan);
                    ToastUtil.show(context, "点赞成功");
                }
                refreshPraiseCounts();
            }
        } else {
            ResponseChecker.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    /**
     * 网络返回错误，关闭加载框
     *
     * @param throwable 网络返回错误
     */
    private static void dismissOnError(Throwable throwable) {
        throwable.printStackTrace();
        LoadingDialog.dismiss();
    }

    /**
     * Builds the detail request from movieId, type "S1" and source 1. userId is the logged-in
     * user's id as text, for example "42", or an empty string when there is no user.
     */
    private void loadDetail() {
        DetailBodyBean detailBean = new DetailBodyBean();
        detailBean.id = movieId;
        detailBean.typeId = "S1";
        detailBean.source = 1;
        String userId = "";
        if (AppRepository.getInstance().getUserInfo2() != null) {
            userId = userId + "" + AppRepository.getInstance().getUserInfo2().id;
        }
        detailBean.userId = userId;
        new StringBuilder().append("request bean: ").append(detailBean);
        // Replaces detailDisposable so that the next onDJXVideoPlay can cancel this request.
        detailDisposable = api().videoDetail(detailBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleVideoDetailResponse(response),
                        throwable -> logDetailError(throwable)
                );
    }

    /**
     * videoDetail is assigned before refreshPraiseCounts runs, so that method's null guard passes.
     * A returned id of 0 triggers the identical request through loadVideoDetailFallback; any other
     * id goes straight to loadMovieDesc.
     */
    private void handleVideoDetailResponse(BaseResponse<VideoDetailBack> response) {
        if (ResponseChecker.isSuccess(response)) {
            videoDetail = response.getData();
            refreshPraiseCounts();
            if (videoDetail.id == 0) {
                loadVideoDetailFallback();
            } else {
                loadMovieDesc();
            }
        } else {
            ResponseChecker.handleError(response);
        }
    }

    /**
     * Detail failures are only printed; videoDetail stays null, so share, like and collect stay
     * inactive.
     */
    private static void logDetailError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Mirrors the server's isPraise and decides whether the next like tap sends 1 or 0.
     */
    private boolean praised;
    /**
     * Server record for the drama now playing. It is set to null on every onDJXVideoPlay until the
     * detail reply arrives, and while it is null share, like, collect and count refresh all return
     * early.
     */
    private VideoDetailBack videoDetail;
    private PraiseBack praiseBack;
    private VideoIntroduceBack introduceBack;

    /**
     * Dereferences videoDetail, so callers must have set it first, as both detail handlers do.
     * RxLife.as binds the subscription to this fragment, so it is disposed with the fragment's
     * lifecycle.
     */
    public void loadMovieDesc() {
        IntroduceBodyBean desBean = new IntroduceBodyBean();
        desBean.id = videoDetail.id;
        desBean.typeId = videoDetail.typeId;
        api().movieDesc(desBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(RxLife.as(HomeFragment.this))
                .subscribe(
                        response -> handleIntroduceResponse(response),
                        throwable -> handleIntroduceError(throwable)
                )
                .isDisposed();
    }

    /**
     * Shows the filing text when present and blanks the field otherwise, so text from an earlier
     * drama never remains.
     */
    private void handleIntroduceResponse(BaseResponse<VideoIntroduceBack> response) {
        if (ResponseChecker.isSuccess(response)) {
            introduceBack = response.getData();
            if (!TextUtils.isEmpty(introduceBack.filings)) {
                binding.beian.setText(introduceBack.filings);
            } else {
                binding.beian.setText("");
            }
        } else {
            ResponseChecker.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void handleIntroduceError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(context, "网络异常，请稍后再试");
    }

    /**
     * Keys the totals by the feed's movieId together with the server record's typeId, always for
     * episode 0 and source 1; it does nothing before videoDetail arrives.
     */
    private void refreshPraiseCounts() {
        if (videoDetail == null) return;
        Map<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("episodeIndex", 0);
        bodyMap.put("movieId", movieId);
        bodyMap.put("typeId", videoDetail.typeId);
        bodyMap.put("source", 1);
        bodyMap.toString();
        api().totalPraise(bodyMap).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleTotalPraiseResponse(response),
                        throwable -> logTotalPraiseError(throwable)
                );
    }

    /**
     * Replaces all three counters via VideoEntryHelper.formatCount and resets both flags and icons
     * from the server, overriding any locally set state. A success response whose code is not 200
     * changes nothing.
     */
    private void handleTotalPraiseResponse(BaseResponse<PraiseBack> response) {
        if (ResponseChecker.isSuccess(response)) {
            if (response.getCode() == 200) {
                praiseBack = response.getData();
                praised = praiseBack.isPraise;
                binding.tvZanCount.setText(VideoEntryHelper.formatCount(praiseBack.total));
                binding.tvCollectCount.setText(VideoEntryHelper.formatCount(praiseBack.collectNum));
                binding.tvForwardCount.setText(VideoEntryHelper.formatCount(praiseBack.shareNum));

                if (praised) {
                    binding.ivZan.setImageResource(R.drawable.icon_home_zan);
                } else {
                    binding.ivZan.setImageResource(R.drawable.icon_home_zan_default);
                }
                collected = praiseBack.isCollect;
                if (collected) {
                    binding.ivCollect.setImageResource(R.drawable.icon_video_collected);
                } else {
                    binding.ivCollect.setImageResource(R.drawable.icon_video_uncollect);
                }
            }
        } else {
            ResponseChecker.handleError(response);
        }
    }

    private static void logTotalPraiseError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Sends the same request as loadDetail, but its reply goes to handleVideoDetailThenIntro. That
     * handler neither checks the id again nor refreshes counts, so it cannot loop.
     */
    public void loadVideoDetailFallback() {
        DetailBodyBean detailBean = new DetailBodyBean();
        detailBean.id = movieId;
        detailBean.typeId = "S1";
        detailBean.source = 1;
        String userId = "";
        if (AppRepository.getInstance().getUserInfo2() != null) {
            userId = userId + "" + AppRepository.getInstance().getUserInfo2().id;
        }
        detailBean.userId = userId;
        new StringBuilder().append("request bean: ").append(detailBean);

        detailDisposable = api().videoDetail(detailBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleVideoDetailThenIntro(response),
                        throwable -> logVideoDetailError(throwable)
                );
    }

    /**
     * Stores the re-fetched record and goes straight to the description request.
     */
    private void handleVideoDetailThenIntro(BaseResponse<VideoDetailBack> response) {
        if (ResponseChecker.isSuccess(response)) {
            videoDetail = response.getData();
            loadMovieDesc();
        } else {
            ResponseChecker.handleError(response);
        }
    }

    private static void logVideoDetailError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Nothing to load up front; data loading is driven by the feed's play callbacks.
     */
    @Override
    public void initData() {
    }

    /**
     * 创建短剧Fragment
     */
    private void createDrawWidget() {
        // 自定义解锁逻辑
        IDJXDramaUnlockListener unlockListener = new UnlockListener();
        // MODE_SPECIFIC with freeEpisodes (20) hands every unlock decision to UnlockListener. Top
        // and bottom info, "more" and back are hidden because this fragment draws its own overlay.
        DJXDramaDetailConfig detailConfig = DJXDramaDetailConfig
                .obtain(DJXDramaUnlockAdMode.MODE_SPECIFIC, freeEpisodes, unlockListener)
                .hideTopInfo(true)
                .hideBottomInfo(true)
                .hideMore(true)
                .hideBack(true, null)
                .listener(new DramaListener())
                .adListener(new AdListener());
        // Hides the feed's close button, channel name, drama entry and info so that only the video
        // and this overlay remain. Both DrawListener and a separate AdListener instance receive
        // the callbacks.
        DJXWidgetDrawParams params = DJXWidgetDrawParams.obtain()
                .adOffset(0) // 广告位偏移量
                .drawContentType(1)
                .drawChannelType(1)
                .hideClose(true, null).hideChannelName(true)
                .hideDramaEnter(true)
                .hideDramaInfo(true)
                .detailConfig(detailConfig)
                .listener(new DrawListener())
                .adListener(new AdListener());
        // The new fragment receives the current visibility hint before it is attached, so a feed
        // created while the tab is hidden does not start as if visible.
        drawWidget = DJXSdk.factory().createDraw(params);
        // 按当前可见状态暂停或恢复
        drawWidget.getFragment().setUserVisibleHint(getUserVisibleHint());
        // replace into R.id.content means a second call swaps the feed instead of stacking
        // another. commitNowAllowingStateLoss attaches it immediately and does not throw if the
        // host state has already been saved.
        getChildFragmentManager().beginTransaction().replace(R.id.content, drawWidget.getFragment())
                .commitNowAllowingStateLoss();
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Caches the host activity as soon as the fragment is attached.
        activity = getActivity();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register call in onViewCreated, so the event bus stops calling this
        // fragment.
        EventCenter.getInstance().unregister(userChangeListener);
    }


    /**
     * A fragment's hide or show is not delivered to its children, so it is forwarded to let the
     * SDK fragment know when this tab is hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(drawWidget!=null){
            drawWidget.getFragment().onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Calls the SDK fragment's onPause directly whenever this fragment pauses.
        if(drawWidget!=null){
            drawWidget.getFragment().onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(drawWidget!=null){
            drawWidget.getFragment().onResume();
        }
        // Once a drama has played and the fragment is visible, counts and detail are re-read, so
        // like and collect changes made elsewhere show up on return.
        if (movieId != 0 && isVisible()) {
            refreshPraiseCounts();
            loadDetail();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the start check, so a start event that arrives later still creates the
        // widget; if the SDK is already up, the widget is built at once.
        EventCenter.getInstance().register(userChangeListener);
        if (DJXSdk.isStartSuccess()) {
            createDrawWidget();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes visibility-hint changes through to the SDK fragment, as createDrawWidget does for
        // the initial value.
        super.setUserVisibleHint(isVisibleToUser);
        if(drawWidget!=null){
            drawWidget.getFragment().setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Ignores every event except a successful SdkStartEvent; a failed start leaves the feed
     * uncreated.
     */
    private class UserChangeListener implements EventListener {
        @Override
        public void onEvent(Event event) {
            if(event instanceof SdkStartEvent){
                if(((SdkStartEvent) event).success){
                    createDrawWidget();
                }
            }
        }
    }

    /**
     * Approves every unlock request immediately: each time it confirms the SDK's drama id with
     * unlockPrice (10) and the ad method, without asking the user.
     */
    private class UnlockListener implements IDJXDramaUnlockListener {
        @Override
        public void unlockFlowStart(DJXDrama drama, UnlockCallback callback, Map<String, Object> extraInfo) {
            DJXDramaUnlockInfo unlockInfo =
                    new DJXDramaUnlockInfo(drama.id, unlockPrice, DJXDramaUnlockMethod.METHOD_AD,
                            false, "", false);
            callback.onConfirm(unlockInfo);
            new StringBuilder().append("unlockFlowStart: ").append(drama);
        }

        @Override
        public void unlockFlowEnd(DJXDrama drama, UnlockErrorStatus unlockErrorStatus, Map<String,
                Object> map) {
            new StringBuilder().append("unlockFlowEnd: ").append(drama);
        }

        @Override
        public void showCustomAd(DJXDrama drama, CustomAdCallback callback) {
        }
    }

    /**
     * Listener for the drama-detail configuration; apart from the custom title view, each callback
     * defers to the SDK's default behaviour.
     */
    private class DramaListener extends IDJXDramaListener {
        //自定义视图，显示剧名
        @Override
        public View createCustomView(ViewGroup parent, Map<String, Object> map) {
            new StringBuilder().append("createCustomView: ").append(map);
            // Expects a "title" entry in the map, since calling toString on a missing value would
            // throw. The layout is inflated without a parent, so the SDK decides its layout
            // params.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_item, null);
            TextView textView = view.findViewById(R.id.tv_title);
            textView.setText(map.get("title").toString());
            return view;
        }

        //关闭
        @Override
        public void onDJXClose() {
            super.onDJXClose();
        }

        //短剧切页
        @Override
        public void onDJXPageChange(int position, Map<String, Object> map) {
            super.onDJXPageChange(position, map);
            new StringBuilder().append("onDJXPageChange: ").append(position).append(", map: ").append(map);
        }

        //短剧剧集视频请求失败
        @Override
        public void onDJXRequestFail(int errorCode, String message, Map<String, Object> extraInfo) {
            super.onDJXRequestFail(errorCode, message, extraInfo);
            new StringBuilder().append("onDJXRequestFail: ").append(errorCode).append(",msg ").append(message).append(",map ").append(extraInfo);
        }

        //短剧剧集视频开始请求
        @Override
        public void onDJXRequestStart(Map<String, Object> extraInfo) {
            super.onDJXRequestStart(extraInfo);
            new StringBuilder().append("onDJXRequestStart: ").append(extraInfo);
        }

        //短剧剧集视频请求成功
        @Override
        public void onDJXRequestSuccess(List<DJXDrama> dramaList) {
            super.onDJXRequestSuccess(dramaList);
            new StringBuilder().append("onDJXRequestSuccess: ").append(dramaList);
        }

        //调整视频进度
        @Override
        public void onDJXSeekTo(int position, long time) {
            super.onDJXSeekTo(position, time);
            new StringBuilder().append("onDJXSeekTo: ").append(position).append(", time: ").append(time);
        }

        //短剧剧集视频播放完成
        @Override
        public void onDJXVideoCompletion(Map<String, Object> extraInfo) {
            super.onDJXVideoCompletion(extraInfo);
            new StringBuilder().append("onDJXVideoCompletion: ").append(extraInfo);
        }

        //短剧剧集播放继续
        @Override
        public void onDJXVideoContinue(Map<String, Object> extraInfo) {
            super.onDJXVideoContinue(extraInfo);
            new StringBuilder().append("onDJXVideoContinue: ").append(extraInfo);

        }

        //短剧剧集播放结束
        @Override
        public void onDJXVideoOver(Map<String, Object> extraInfo) {
            super.onDJXVideoOver(extraInfo);
            new StringBuilder().append("onDJXVideoOver: ").append(extraInfo);
        }

        //短剧剧集播放暂停
        @Override
        public void onDJXVideoPause(Map<String, Object> extraInfo) {
            super.onDJXVideoPause(extraInfo);
            new StringBuilder().append("onDJXVideoPause: ").append(extraInfo);
        }

        //短剧剧集视频开始播放
        @Override
        public void onDJXVideoPlay(Map<String, Object> extraInfo) {
            super.onDJXVideoPlay(extraInfo);
            new StringBuilder().append("onDJXVideoPlay: ").append(extraInfo);
        }

        @Override
        public void onDramaGalleryClick(Map<String, Object> extraInfo) {
            super.onDramaGalleryClick(extraInfo);
            new StringBuilder().append("onDramaGalleryClick: ").append(extraInfo);
        }

        @Override
        public void onDramaGalleryShow(Map<String, Object> extraInfo) {
            super.onDramaGalleryShow(extraInfo);
            new StringBuilder().append("onDramaGalleryShow: ").append(extraInfo);
        }

        @Override
        public void onDramaSwitch(Map<String, Object> extraInfo) {
            super.onDramaSwitch(extraInfo);
            new StringBuilder().append("onDramaSwitch: ").append(extraInfo);
        }

        @Override
        public void onDurationChange(long current) {
            super.onDurationChange(current);
            new StringBuilder().append("onDurationChange: current").append(current);
        }

        @Override
        public void onRewardDialogShow(Map<String, Object> extraInfo) {
            super.onRewardDialogShow(extraInfo);
            new StringBuilder().append("onRewardDialogShow: ").append(extraInfo);
        }

        @Override
        public void onUnlockDialogAction(String action, Map<String, Object> extraInfo) {
            super.onUnlockDialogAction(action, extraInfo);
            new StringBuilder().append("onUnlockDialogAction: ").append(action).append(",map ").append(extraInfo);
        }
    }

    /**
     * Every callback defers to the SDK's default handling. One instance goes to the detail config
     * and another to the draw params.
     */
    private class AdListener extends IDJXAdListener {
        //广告填充失败
        @Override
        public void onDJXAdFillFail(Map<String, Object> extraInfo) {
            super.onDJXAdFillFail(extraInfo);
            new StringBuilder().append("onDJXAdFillFail: ").append(extraInfo);

        }

        //拉广告返回的错误码和错误信息
        @Override
        public void onDJXAdRequestFail(int errorCode, String message, Map<String, Object> extraInfo) {
            super.onDJXAdRequestFail(errorCode, message, extraInfo);

            new StringBuilder().append("onDJXAdRequestFail: ").append(errorCode).append(",msg ").append(message).append(",map ").append(extraInfo);
        }
        //广告开始请求
        @Override
        public void onDJXAdRequest(Map<String, Object> extraInfo) {
            super.onDJXAdRequest(extraInfo);
            new StringBuilder().append("onDJXAdRequest: ").append(extraInfo);

        }
        //广告请求成功
        @Override
        public void onDJXAdRequestSuccess(Map<String, Object> extraInfo) {
            super.onDJXAdRequestSuccess(extraInfo);
            new StringBuilder().append("onDJXAdRequestSuccess: ").append(extraInfo);

        }
        //广告曝光
        @Override
        public void onDJXAdShow(Map<String, Object> extraInfo) {
            super.onDJXAdShow(extraInfo);
            new StringBuilder().append("onDJXAdShow: ").append(extraInfo);
        }
        //广告中的视频开始播放
        @Override
        public void onDJXAdPlayStart(Map<String, Object> extraInfo) {
            super.onDJXAdPlayStart(extraInfo);
            new StringBuilder().append("onDJXAdPlayStart: ").append(extraInfo);

        }
        //广告中的视频播放完成
        @Override
        public void onDJXAdPlayComplete(Map<String, Object> extraInfo) {
            super.onDJXAdPlayComplete(extraInfo);
            new StringBuilder().append("onDJXAdPlayComplete: ").append(extraInfo);

        }
        //广告中的视频暂停播放
        @Override
        public void onDJXAdPlayPause(Map<String, Object> extraInfo) {
            super.onDJXAdPlayPause(extraInfo);

            new StringBuilder().append("onDJXAdPlayPause: ").append(extraInfo);
        }
        //广告中的视频继续播放
        @Override
        public void onDJXAdPlayContinue(Map<String, Object> extraInfo) {
            super.onDJXAdPlayContinue(extraInfo);
            new StringBuilder().append("onDJXAdPlayContinue: ").append(extraInfo);

        }
        //广告被点击
        @Override
        public void onDJXAdClicked(Map<String, Object> extraInfo) {
            super.onDJXAdClicked(extraInfo);
            new StringBuilder().append("onDJXAdClicked: ").append(extraInfo);

        }
        //广告视频被跳过
        @Override
        public void onSkippedVideo(Map<String, Object> extraInfo) {
            super.onSkippedVideo(extraInfo);
            new StringBuilder().append("onSkippedVideo: ").append(extraInfo);
        }
        //广告激励校验
        @Override
        public void onRewardVerify(Map<String, Object> extraInfo) {
            super.onRewardVerify(extraInfo);
            new StringBuilder().append("onRewardVerify: ").append(extraInfo);

        }
    }

    /**
     * Listener for the main feed: it drives the overlay, the auto-hide timer and saving and
     * restoring progress.
     */
    private class DrawListener extends IDJXDrawListener {
        @Override
        public View createCustomView(ViewGroup parent, Map<String, Object> map) {
            new StringBuilder().append("createCustomView: ").append(map);
            // Keeps the SDK's default custom view for feed items.
            return super.createCustomView(parent, map);
        }

        //channel切换回调
        @Override
        public void onChannelTabChange(int cType) {
            super.onChannelTabChange(cType);
            new StringBuilder().append("onChannelTabChange: ").append(cType);
        }
        //关闭
        @Override
        public void onDJXClose() {
            super.onDJXClose();
        }
        //切页时保存当前视频的播放进度
        @Override
        public void onDJXPageChange(int position, Map<String, Object> map) {
            // Persists progress on every page change using groupId and duration as they stand when
            // the callback fires. It loads all VideoRecord rows; a match updates that row via
            // updateAll and sets notHave to true, otherwise a new row is saved. Example: groupId
            // 5, duration 12000 updates the row with videoId 5, or inserts (5, 12000) when none
            // exists.
            super.onDJXPageChange(position, map);
            new StringBuilder().append("onDJXPageChange: ").append(position).append(",map ").append(map);
            boolean notHave = false;
            List<VideoRecord> videoRecords = LitePal.findAll(VideoRecord.class);
            for (VideoRecord videoRecord : videoRecords) {
                if (videoRecord.getVideoId() == groupId) {
                    VideoRecord videoRecord1 = new VideoRecord();
                    videoRecord1.setVideoId(groupId);
                    videoRecord1.setDuration(duration);
                    new StringBuilder().append("duration---").append(duration);
                    videoRecord1.updateAll("videoId = ?", "" + groupId);
                    notHave = true;
                }
            }
            if (!notHave) {
                VideoRecord videoRecord = new VideoRecord();
                videoRecord.setVideoId(groupId);
                videoRecord.setDuration(duration);
                new StringBuilder().append("duration---").append(duration);
                videoRecord.save();
            }


        }
        //下拉刷新完成
        @Override
        public void onDJXRefreshFinish() {
            super.onDJXRefreshFinish();
        }
        @Override
        public void onDJXReportResult(boolean success, Map<String, Object> map) {
            super.onDJXReportResult(success, map);

            new StringBuilder().append("onDJXReportResult: ").append(success).append(",map ").append(map);
        }
        //视频请求失败
        @Override
        public void onDJXRequestFail(int errorCode, String message, Map<String, Object> extraInfo) {
            // A failed request shows the controls so the user can still act on the overlay.
            super.onDJXRequestFail(errorCode, message, extraInfo);
            new StringBuilder().append("onDJXRequestFail: ").append(errorCode).append(",msg ").append(message).append(",map ").append(extraInfo);
            showControls();
        }
        //视频开始请求
        @Override
        public void onDJXRequestStart(Map<String, Object> extraInfo) {
            // The controls appear while a video is loading.
            super.onDJXRequestStart(extraInfo);
            new StringBuilder().append("onDJXRequestStart: ").append(extraInfo);
            showControls();
        }
        //视频请求成功
        @Override
        public void onDJXRequestSuccess(List<DJXDrama> dramaList) {
            super.onDJXRequestSuccess(dramaList);
            new StringBuilder().append("onDJXRequestSuccess: ").append(dramaList);
        }
        //调整视频进度
        @Override
        public void onDJXSeekTo(int position, long time) {
            super.onDJXSeekTo(position, time);
            new StringBuilder().append("onDJXSeekTo: position ").append(position).append(",time ").append(time);
        }
        //视频播放完成
        @Override
        public void onDJXVideoCompletion(Map<String, Object> extraInfo) {
            // Completion shows the controls again.
            super.onDJXVideoCompletion(extraInfo);
            new StringBuilder().append("onDJXVideoCompletion: ").append(extraInfo);
            showControls();
        }
        //视频播放继续
        @Override
        public void onDJXVideoContinue(Map<String, Object> extraInfo) {
            super.onDJXVideoContinue(extraInfo);

            new StringBuilder().append("onDJXVideoContinue: ").append(extraInfo);
            // Resuming playback starts the auto-hide timer, which only has an effect when
            // autoHideEnabled is set.
            scheduleAutoHide();
        }
        //视频播放结束
        @Override
        public void onDJXVideoOver(Map<String, Object> extraInfo) {
            // When playback is over, the controls are shown again.
            super.onDJXVideoOver(extraInfo);

            new StringBuilder().append("onDJXVideoOver: ").append(extraInfo);
            showControls();
        }
        //视频播放暂停
        @Override
        public void onDJXVideoPause(Map<String, Object> extraInfo) {
            super.onDJXVideoPause(extraInfo);

            new StringBuilder().append("onDJXVideoPause: ").append(extraInfo);
            // Pausing shows the controls so the user can act on the overlay.
            showControls();
        }
        //视频开始播放
        @Override
        public void onDJXVideoPlay(Map<String, Object> extraInfo) {
            // Entry point for a new video. It reads the extras and refreshes the overlay, opens
            // the drama's detail screen on request, restores progress and restarts the backend
            // chain. "index" and "total" must be present, since toString on a missing value
            // throws; the other texts fall back to "null" through String.valueOf. "drama_id",
            // "group_id" and "index" must be numeric.
            super.onDJXVideoPlay(extraInfo);

            new StringBuilder().append("onDJXVideoPlay: ").append(extraInfo);
            String dramaId = String.valueOf(extraInfo.get("drama_id"));
            String groupId1 = String.valueOf(extraInfo.get("group_id"));
            episodeIndex = Integer.parseInt(extraInfo.get("index").toString());//第几集
            dramaTitle = String.valueOf(extraInfo.get("title"));//剧名
            String totalNum = extraInfo.get("total").toString();//总集数
            dramaType = String.valueOf(extraInfo.get("type"));//剧的分类
            dramaDesc = String.valueOf(extraInfo.get("desc"));//剧的描述
            coverImage = String.valueOf(extraInfo.get("cover_image"));

            // Clears the previous drama's filing text until loadMovieDesc answers for this one.
            binding.beian.setText("");
            binding.tvTitle.setText(dramaTitle);//剧名
            binding.totleNum.setText(totalNum + "集");
            binding.type.setText(dramaType);
            // Builds the episode line; for example, episode 3 with description "X" gives "第3集 |
            // X".
            binding.tvDesc.B("第" + episodeIndex + "集 | " + dramaDesc, false, null);
            // A title tap triggers the "more" entry's listener, which is set again below on every
            // play, so both open the same detail screen.
            binding.tvTitle.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    binding.tvMore.callOnClick();
                }
            });
            binding.tvTitle.setVisibility(View.VISIBLE);
            binding.tvMore.setVisibility(View.VISIBLE);

            //请求当前短剧信息
            List<Long> longs = new ArrayList<>();
            longs.add(Long.parseLong(dramaId));
            // Looks up the full drama object asynchronously and keeps the first result. An empty
            // list would throw at get(0); an error only leaves drama as it was.
            DJXSdk.service().requestDrama(longs, new IDJXService.IDJXDramaCallback() {
                @Override
                public void onSuccess(List<DJXDrama> list, Map<String, Object> map) {
                    new StringBuilder().append("list:").append(list.size());
                    drama = list.get(0);
                }

                @Override
                public void onError(int code, String msg) {
                    new StringBuilder().append("获取穿山甲短剧信息出错: ").append(code).append(", msg:").append(msg);
                }
            });

            binding.tvMore.setVisibility(View.VISIBLE);
            // Opens DramaDetailActivity with the drama and entry source passed through Companion
            // setters. When the lock setting is neither empty nor "-1", both the free and lock
            // strings are parsed as ints, so the free value must be numeric too. Otherwise it
            // falls back to 20 free and 1000 lock; for example, a lock setting of "-1" yields 20
            // and 1000.
            binding.tvMore.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    DramaDetailActivity.Companion.setDrama(drama);
                    DJXWidgetDramaDetailParams.DJXDramaEnterFrom enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED;
                    DramaDetailActivity.Companion.setEnterFrom(enterFrom);
                    Intent intent = new Intent(context, DramaDetailActivity.class);
                    String fStr = AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),
                            AdConfigReader.dramaKey, AdConfigReader.freeSetKey, CacheStore.getConfig(prefs));
                    String jStr = AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(),
                            AdConfigReader.dramaKey, AdConfigReader.lockSetKey, CacheStore.getConfig(prefs));
                    if (!TextUtils.isEmpty(jStr) && !"-1".equals(jStr))
                    {
                        intent.putExtra("key_drama_free_set", Integer.parseInt(fStr));
                        intent.putExtra("key_drama_lock_set", Integer.parseInt(jStr));
                    }
                    else {
                        intent.putExtra("key_drama_free_set", 20);
                        intent.putExtra("key_drama_lock_set", 1000);
                    }
                    if(videoDetail!=null){
                        intent.putExtra("currentNum",""+videoDetail.episodeIndex);
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes one less than the episode number; for example, episode 3 is sent as
                    // 2.
                    intent.putExtra("duration", episodeIndex-1);
                    intent.putExtra("enterFrom", enterFrom);
                    if(videoDetail!=null){
                        intent.putExtra("videoId",videoDetail.id);
                        intent.putExtra("typeId",videoDetail.typeId);
                    }
                    context.startActivity(intent);
                }
            });

            // Updated only after the listeners are installed, but those listeners read their
            // fields at click time, so they see the new values.
            movieId = Integer.parseInt(dramaId);
            groupId = Integer.parseInt(groupId1);
            int schedule = 0;
            // Uses the duration of the last row matching groupId, cast to int, or 0 when none
            // matches, and seeks the feed there.
            List<VideoRecord> videoRecords = LitePal.findAll(VideoRecord.class);
            for (VideoRecord videoRecord : videoRecords) {
                if (videoRecord.getVideoId() == groupId) {
                    schedule = (int) videoRecord.getDuration();
                    new StringBuilder().append("play---").append(schedule);

                }
            }
            drawWidget.seekTo(schedule);
            // Cancels any detail request still in flight and clears videoDetail, so actions stay
            // inactive until the reply for this drama arrives.
            if (detailDisposable != null) detailDisposable.dispose();
            videoDetail = null;
            loadDetail();

            // Starts the auto-hide timer for the new video; it only runs when autoHideEnabled is
            // set.
            scheduleAutoHide();
        }

        @Override
        public void onDurationChange(long time) {
            super.onDurationChange(time);
            // Overwritten on every tick; only onDJXPageChange saves it, so progress after the last
            // page change is not stored.
            duration = time;
        }
    }

}
