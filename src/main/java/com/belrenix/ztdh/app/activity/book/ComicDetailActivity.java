/*
 * Shows the detail screen for one comic title and opens it for reading. The id and typeId from the
 * Intent drive every request: the detail call fills videoDetail, a chained introduction call fills
 * videoIntroduce and the header, and a separate call fills the three-column grid of similar
 * titles. Once the introduction succeeds, the praise call sets the collect label, which the
 * collect dialogs then flip through doCollect. The watch button splits videoDetail.url, downloads
 * the epub into app storage and opens the parsed book in ReadComicActivity. An optional banner ad
 * loads when the cached switch allows it and is released in onDestroy.
 */
package com.belrenix.ztdh.app.activity.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.data.entities.Book;
import com.belrenix.ztdh.app.databinding.AcComicdetailBinding;
import com.belrenix.ztdh.app.dialog.CancelCollectDialog;
import com.belrenix.ztdh.app.dialog.CollectDialog;
import com.belrenix.ztdh.app.read.BookReader;
import com.belrenix.ztdh.app.read.ui.ReadComicActivity;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.IntroduceBodyBean;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.PraiseBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.VideoDetailRecommendBack;
import com.library.net.bean.VideoIntroduceBack;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import helper.DensityUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import download.EpubDownloader;

import ad.AdConfig;
import ad.AdConfigReader;

import cache.CacheStore;

import dialog.LoadingDialog;

import listener.EpubDownloadListener;

import logging.Logger2;

import org.simple.eventbus.EventBus;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class ComicDetailActivity extends BaseActivity<AcComicdetailBinding> {
    /**
     * Wraps the content view. Its retry callback shows the loading state and reruns both requests,
     * and every failure path of the detail chain switches it to ErrorState.
     */
    public LoadService loadingHelper;
    /**
     * Defaults to 0 when the Intent has no "id". A recommendation whose typeId starts with "C"
     * overwrites it and typeId, so this screen reloads in place.
     */
    public int videoId;
    public String typeId;
    /**
     * Mirrors the server's collect flag from the praise call and decides which dialog the title
     * button opens.
     */
    public boolean isCollected = false;
    /**
     * Starts as an empty object so the watch and share handlers can read it before the detail
     * response arrives. The response data replaces it.
     */
    public VideoDetailBack videoDetail = new VideoDetailBack();
    public List<VideoDetailRecommendBack> recommendList = new ArrayList<>();
    /**
     * Also starts empty. It is replaced by the introduce data before that response's code is
     * checked, and its cover feeds the share card and the reader Intent.
     */
    public VideoIntroduceBack videoIntroduce = new VideoIntroduceBack();
    public RecommendAdapter recommendAdapter;
    /**
     * Both dialogs are created on first use and then reused, so their listeners are bound once.
     */
    public CollectDialog collectDialog;
    public CancelCollectDialog cancelCollectDialog;
    /**
     * Holds the first loaded banner so that showBanner can attach it and onDestroy can release it.
     */
    public TTNativeExpressAd bannerAd;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        videoId = getIntent().getIntExtra("id", 0);
        typeId = getIntent().getStringExtra("typeId");
        // The lambda runs when the user retries from a state view. It resets to LoadingState first
        // so progress shows while bodyMethod fetches again.
        loadingHelper = LoadServiceHelper.getInstance().register(mViewBinding.content,
                (view) -> {
                    loadingHelper.showState(LoadingState.class);
                    bodyMethod();
                });
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_detail_share);
        mViewBinding.titleLayout.rightTitle.setVisibility(View.VISIBLE);
        recommendAdapter = new RecommendAdapter();
        mViewBinding.recyclerview.setAdapter(recommendAdapter);
        // Routes by the first letter of the item's typeId. movieId must be a decimal integer
        // string, because parseInt and valueOf throw NumberFormatException otherwise.
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            VideoDetailRecommendBack recommend = (VideoDetailRecommendBack) adapter.getData().get(position);
            // "S" items go through a detail request first, because the target player depends on
            // the source it returns.
            if (recommend.typeId.startsWith("S")) {
                requestEpisodeDetail(recommend.typeId, Integer.parseInt(recommend.movieId));
            } else if (recommend.typeId.startsWith("N")) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("id", Integer.parseInt(recommend.movieId));
                intent.putExtra("typeId", recommend.typeId);
                startActivity(intent);
            } else if (recommend.typeId.startsWith("C")) {
                // A "C" item is another comic, so the fields are swapped and both requests rerun
                // on this screen instead of starting a new one. The loading state is not shown, so
                // the old content stays until the responses land.
                videoId = Integer.valueOf(recommend.movieId);
                typeId = recommend.typeId;
                requestVideoDetail();
                requestMoreLike();
            } else {
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", Integer.parseInt(recommend.movieId));
                intent.putExtra("movieType", recommend.typeId);
                startActivity(intent);
            }
        });
        // Three columns, so the recommendation grid lays out three items per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mViewBinding.recyclerview.setLayoutManager(gridLayoutManager);
        // Starts the ad request during setup. It completes asynchronously through the listener set
        // up in setBanner.
        setBanner();
        // A view keeps a single click listener, so the handler set on ivClosead further down
        // replaces this one.
        mViewBinding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //点击广告关闭按钮后，移除广告或者执行其他业务逻辑
                mViewBinding.rlBanner.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
        });

        mViewBinding.tvWatch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // videoDetail starts non-null, but the detail response can replace it with null
                // data.
                if (videoDetail == null) {
                    ToastUtil.show(mContext, "暂无数据");
                    return;
                }
                if (TextUtils.isEmpty(videoDetail.url)) {
                    ToastUtil.show(mContext, "暂无数据");
                    return;
                }
                String url = videoDetail.url;


                int index = url.indexOf("com");
                int substring = index + 4;
                Log.d(TAG, "base:----" + url.substring(0, substring));
                Log.d(TAG, "url:----" + url.substring(substring));
                //先下载epub文件到本地 然后在读取翻页
                downloadAndReadEpub(url.substring(0, substring), url.substring(substring), videoDetail.name + videoDetail.currentEpisode.episode);
            }
        });

        // This is the listener that stays on the close button. It empties fmContent, where
        // showBanner placed the ad view, and hides the banner area.
        mViewBinding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //点击广告关闭按钮后，移除广告或者执行其他业务逻辑
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
        });

        mViewBinding.titleLayout.rightTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // isCollected chooses the dialog: a confirmed cancel sends action 0 and a
                // confirmed collect sends action 1. Cancel and dismiss do nothing.
                if (isCollected) {
                    if (cancelCollectDialog == null) {
                        cancelCollectDialog = new CancelCollectDialog();
                        cancelCollectDialog.setListener(new CancelCollectDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                doCollect(0);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                    }
                    cancelCollectDialog.show(getSupportFragmentManager(), "cancelcollect");
                } else {
                    if (collectDialog == null) {
                        collectDialog = new CollectDialog();
                        collectDialog.setListener(new CollectDialog.Listener() {
                            @Override
                            public void onConfirm() {
                                doCollect(1);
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
            }
        });
        // The right icon shares, while rightTitle, made visible above, toggles collecting.
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                shareComic();
            }
        });
    }

    //    ----------------------------------------------请求---------------------------------------------------------------------------------------------------

    @Override
    public void bodyMethod() {
        // The detail chain and the recommendations run in parallel. Only the detail chain drives
        // the loading and error states.
        requestVideoDetail();
        requestMoreLike();
    }

    public final void requestVideoDetail() {
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = videoId;
        bodyBean.typeId = typeId;
        // With no logged-in user, the id is sent as an empty string.
        bodyBean.userId = AppRepository.getInstance().getUserInfo2() != null ? AppRepository.getInstance().getUserInfo2().id + "" : "";
        bodyBean.toString();
        // The detail response is applied on the main thread before the introduce request starts on
        // io. flatMap runs only when the detail response succeeded with code 200. An error in
        // either request ends in onIntroduceError.
        getApiService().videoDetail(bodyBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onVideoDetailResponse)
                .filter(response -> mErrorManager.isSuccess(response) && response.getCode() == 200)
                .observeOn(Schedulers.io())
                .flatMap(this::requestIntroduce)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIntroduceResponse, this::onIntroduceError);
    }

    /**
     * Runs before the filter in the chain, so the error state and toast for a failed detail call
     * come from here. The filter then drops that item, and the introduce request is never made.
     */
    private void onVideoDetailResponse(BaseResponse<VideoDetailBack> response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                videoDetail = response.getData();
                mViewBinding.tvTitle.setText(videoDetail.name);
            } else {
                loadingHelper.showState(ErrorState.class);
                ToastUtil.show(this, response.getMsg());
            }
        } else {
            loadingHelper.showState(ErrorState.class);
            mErrorManager.handleError(response);
        }
    }

    /**
     * The detail response only triggers this step. The request uses the current videoId and typeId
     * fields.
     */
    private Observable<BaseResponse<VideoIntroduceBack>> requestIntroduce(BaseResponse response) {
        IntroduceBodyBean bodyBean = new IntroduceBodyBean();
        bodyBean.id = videoId;
        bodyBean.typeId = typeId;
        return getApiService().movieDesc(bodyBean);
    }

    /**
     * Success here is the only path to showContent, and it starts requestPraise, so the collect
     * label is set only after both detail and introduce succeed.
     */
    private void onIntroduceResponse(BaseResponse<VideoIntroduceBack> rsp) {
        if (mErrorManager.isSuccess(rsp)) {
            videoIntroduce = rsp.getData();
            if (rsp.getCode() == 200) {
                com.bumptech.glide.Glide.with(mContext).load(videoIntroduce.cover)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_default_6dp)
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(mViewBinding.ivThemb);
                mViewBinding.tvType.setText(videoIntroduce.director);
                mViewBinding.tvScore.setText(videoIntroduce.score);
                mViewBinding.tvDesc.setText(videoIntroduce.introduce);
                // Collapses the description to one row, with an arrow icon as the toggle and empty
                // expand and collapse text.
                mViewBinding.tvDesc.setTextSize(14);
                mViewBinding.tvDesc.setTextColor(getColor(R.color.main_text_detail_color_night));
                mViewBinding.tvDesc.setDescZoomRows(1);
                mViewBinding.tvDesc.setExpandText("", "");
                mViewBinding.tvDesc.setExpandTextDrawable(R.drawable.ic_text_arrow, R.drawable.ic_text_arrow);
                mViewBinding.tvDesc.setExpandTextSize(14);
                mViewBinding.tvPerson.setText(videoIntroduce.watch + "人");
                showTypeTags();
                loadingHelper.showContent();
                requestPraise();
            } else {
                loadingHelper.showState(ErrorState.class);
                ToastUtil.show(mContext, rsp.getMsg());
            }
        } else {
            loadingHelper.showState(ErrorState.class);
            mErrorManager.handleError(rsp);
        }
    }

    /**
     * Rebuilds typeContainer from the comma-separated classify string. The full-width comma is
     * checked before the ASCII one, so a mixed string is split only on the full-width kind. Tags
     * are added from last to first, so "A，B，C" yields views in the order C, B, A. An empty or null
     * string hides the container.
     */
    public final void showTypeTags() {
        String typeStr = videoIntroduce.classify;
        if (TextUtils.isEmpty(typeStr)) {
            mViewBinding.typeContainer.setVisibility(View.GONE);
        } else {
            mViewBinding.typeContainer.setVisibility(View.VISIBLE);
            if (typeStr.contains("，")) {
                String[] types = typeStr.split("，");
                mViewBinding.typeContainer.removeAllViews();
                for (int i = types.length - 1; i >= 0; i--) {
                    View tag = createTypeTag(types[i]);
                    mViewBinding.typeContainer.addView(tag);
                }
            } else if (typeStr.contains(",")) {
                String[] types = typeStr.split(",");
                mViewBinding.typeContainer.removeAllViews();
                for (int i = types.length - 1; i >= 0; i--) {
                    View tag = createTypeTag(types[i]);
                    mViewBinding.typeContainer.addView(tag);
                }
            } else {
                // A single tag replaces whatever the container held.
                mViewBinding.typeContainer.removeAllViews();
                View tag = createTypeTag(typeStr);
                mViewBinding.typeContainer.addView(tag);
            }
        }
    }

    /**
     * Handles a transport error in either the detail or the introduce request, since both run in
     * the same chain.
     */
    private void onIntroduceError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(this, "网络异常，请稍后再试");
        loadingHelper.showState(ErrorState.class);
    }

    /**
     * Shows a blocking LoadingDialog that every outcome dismisses. The typeId and movieId
     * parameters shadow the fields, which stay unchanged.
     */
    public final void requestEpisodeDetail(String typeId, int movieId) {
        LoadingDialog.show(mContext);
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = movieId;
        bodyBean.typeId = typeId;
        bodyBean.userId = AppRepository.getInstance().getUserInfo2() != null ? AppRepository.getInstance().getUserInfo2().id + "" : "";
        Log.d(TAG, "request bean: " + bodyBean);
        getApiService().videoDetail(bodyBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onEpisodeDetailResponse(movieId, typeId, response),
                        this::onEpisodeDetailError);
    }

    /**
     * Picks the player from the returned source. A value of 0 opens LocalShortVideoActivity; any
     * other value opens CSJShortVideoDetailActivity with the default enter-from value and an empty
     * extra string.
     */
    private void onEpisodeDetailResponse(int movieId, String typeId, BaseResponse<VideoDetailBack> response) {
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                VideoDetailBack detail = response.getData();
                if (detail.source == 0) {
                    LocalShortVideoActivity.start(mContext, movieId, typeId);
                } else {
                    CSJShortVideoDetailActivity.startActivity(mContext, typeId, movieId,
                            DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
                }
            } else {
                ToastUtil.show(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onEpisodeDetailError(Throwable err) {
        err.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Only typeId is sent, so the list depends on the type of the current title, not on its id.
     */
    public final void requestMoreLike() {
        Map<String, Object> params = new HashMap<>();
        params.put("typeId", typeId);
        getApiService().moreLike(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMoreLikeResponse, this::onMoreLikeError);
    }

    /**
     * The list replaces the adapter contents wholesale. A failed response leaves the previous list
     * in place.
     */
    private void onMoreLikeResponse(BaseResponse<List<VideoDetailRecommendBack>> response) {
        if (mErrorManager.isSuccess(response)) {
            recommendList = response.getData();
            recommendAdapter.setList(recommendList);
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onMoreLikeError(Throwable err) {
        err.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
    }

    /**
     * Action 1 collects and action 0 uncollects the current videoId. The loading dialog is
     * dismissed by whichever callback fires.
     */
    public final void doCollect(int action) {
        LoadingDialog.show(this);
        CollectRequestBean requestBean = new CollectRequestBean();
        requestBean.setAction(action);
        requestBean.setId(videoId);
        requestBean.setTypeId(typeId);
        getApiService().collectMovie(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onCollectResponse(action, response), this::onCollectError);
    }

    /**
     * The label and isCollected follow the action that was sent, not data from the response. The
     * EventBus post under "do_collect_comic" lets other subscribers react. LoadingDialog is
     * dismissed on both the success and the error branch.
     */
    private void onCollectResponse(int action, BaseResponse<String> response) {
        if (mErrorManager.isSuccess(response)) {
            if (action == 0) {
                mViewBinding.titleLayout.rightTitle.setText("加入收藏");
                isCollected = false;
            } else {
                mViewBinding.titleLayout.rightTitle.setText("已收藏");
                isCollected = true;
            }
            EventBus.getDefault().post(true, "do_collect_comic");
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onCollectError(Throwable err) {
        err.printStackTrace();
        ToastUtil.show(this, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Reads episodeIndex, currentEpisode.id and typeId from the detail data. It is called after
     * the introduce request succeeds and again on restart.
     */
    public final void requestPraise() {
        if (videoDetail == null) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("episodeIndex", videoDetail.episodeIndex);
        params.put("movieId", videoDetail.currentEpisode.id);
        params.put("typeId", videoDetail.typeId);
        getApiService().totalPraise(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPraiseResponse, ComicDetailActivity::logError);
    }

    /**
     * A successful response with a code other than 200 leaves the label and isCollected unchanged.
     */
    private void onPraiseResponse(BaseResponse<PraiseBack> response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                isCollected = response.getData().isCollect;
                if (isCollected) {
                    mViewBinding.titleLayout.rightTitle.setText("已收藏");
                } else {
                    mViewBinding.titleLayout.rightTitle.setText("加入收藏");
                }
            }
        } else {
            mErrorManager.handleError(response);
        }
    }

    /**
     * Errors from the praise request are only printed, and the label keeps its previous text.
     */
    public static void logError(Throwable err) {
        err.printStackTrace();
    }

    /**
     * The share card is built only after platform info loads, because its link comes from
     * PlatFormBack.shareUrl. A failure only shows a toast.
     */
    public final void shareComic() {
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromRemote, Object resultInfo) {
                onPlatformLoaded(fromRemote, (PlatFormBack) resultInfo);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.show(ComicDetailActivity.this, "信息获取失败！");
            }

            public void onPlatformLoaded(boolean fromRemote, PlatFormBack baseResponse) {
                WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
                shareInfo.url = baseResponse.shareUrl;
                shareInfo.title = videoDetail.name;
                shareInfo.description = "边看短剧还能边赚钱，赶紧来~";
                shareInfo.imageUrl = videoIntroduce == null ? "" : videoIntroduce.cover;
                shareInfo.isMiniProgram = true;
                // The share report (addShare) sends these as typeId and movieId, as the video screens do.
                shareInfo.miniPath = typeId;
                shareInfo.userName = "" + videoId;
                DialogManager.getInstance().showVideoShareDialog(ComicDetailActivity.this, shareInfo);
            }
        }, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();//释放广告
        }
    }

    @Override
    public void onRestart() {
        // Coming back from the reader or another screen refreshes the collect state, since it may
        // have changed there.
        super.onRestart();
        requestPraise();
    }

    //设置banner广告
    public final void setBanner() {
        // The banner is requested only when the switch resolves to "1". Any other value, including
        // null, hides rlBanner and skips the ad request.
        String switchStatus = AdConfigReader.getSwitch(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SWITCH_KEY, AdConfigReader.BANNER_KEY, CacheStore.getAdSwitchConfig(mSetting));
        if (!"1".equals(switchStatus)) {
            mViewBinding.rlBanner.setVisibility(View.GONE);
            return;
        }

        TTAdNative nativeAd = TTAdSdk.getAdManager().createAdNative(mContext);
        // Asks for an image as wide as the screen minus 32dp and 170dp tall. On a 1080px-wide
        // screen at density 3, that is 984 by 510 pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeId(AdConfig.TYPE_KEY, AdConfig.BANNER_CODE_KEY, CacheStore.getCodeConfig(mSetting)))
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 32), DensityUtil.dp2px(mContext, 170))
                .build();
        nativeAd.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                Log.d(TAG, "banner load fail: " + "errCode: " + errCode + ", errMsg: " + errMsg);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only the first ad in the list is kept. An empty or null list only logs.
                if (list != null && list.size() > 0) {
                    Log.d(TAG, "banner load success");
                    bannerAd = list.get(0);
                    showBanner();
                } else {
                    Log.d(TAG, "banner ad is null");
                }
            }
        });
    }

    /**
     * The interaction callbacks only log. Choosing a dislike reason clears and hides rlBanner.
     */
    public final void showBanner() {
        if (bannerAd == null) {
            return;
        }
        //设置广告互动监听回调
        bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.d(TAG, "banner clicked");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.d(TAG, "banner showed");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.d(TAG, "banner renderFail, errCode" + code + ", errMsg: " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.d(TAG, "banner renderSuccess");
            }
        });

        bannerAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                Log.d(TAG, "used clicked banner");
                mViewBinding.rlBanner.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onShow() {
            }
        });

        // When the SDK returns no view, the ad is neither attached nor rendered. Otherwise,
        // fmContent is cleared before the view is added, so only one banner is shown.
        View adView = bannerAd.getExpressAdView();
        if (adView != null) {
            if (mViewBinding.fmContent != null) {
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.fmContent.addView(adView);
                bannerAd.render();
            }
        }
    }

    /**
     * Inflates a fresh tag with no parent on each call, so typeContainer supplies default layout
     * params when it adds the tag.
     */
    public final View createTypeTag(String typeStr) {
        View view = View.inflate(mContext, R.layout.item_search_history, null);
        TextView txtSearchKey = view.findViewById(R.id.txtSearchKey);
        txtSearchKey.setText(typeStr);
        txtSearchKey.setTextColor(getColor(R.color.main_text_color_night));
        return view;
    }

    /**
     * Hides the collect and share buttons and shows LoadingState while the file downloads to
     * filesDir/name.epub. Both onFinish and onError bring them back.
     */
    public final void downloadAndReadEpub(String host, String url, String name) {
        mViewBinding.titleLayout.rightTitle.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setVisibility(View.GONE);
        loadingHelper.showState(LoadingState.class);
        EpubDownloader.download(host, url, mContext.getFilesDir().getAbsolutePath() + File.separator + name + ".epub", new EpubDownloadListener() {
            @Override
            public void onStart(Disposable disposable) {
                Logger2.log("onStart " + disposable);
                Toast.makeText(mContext, "加载中,请稍等...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(long total, long downloaded, int progress) {
                Logger2.log("onProgress " + progress);
            }

            @Override
            public void onFinish(File file) {
                Logger2.log("onFinish " + file.getAbsolutePath());
                Toast.makeText(mContext, "加载完成", Toast.LENGTH_SHORT).show();
                LoadingDialog.dismiss();
                Uri uri = Uri.fromFile(file);
                // The book is parsed from the local file uri before the reader starts. The reader
                // receives only the book url, this screen's ids, the name and the cover.
                Book book = BookReader.INSTANCE.parseBook(uri);
                //执行跳转
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, ReadComicActivity.class);
                        intent.putExtra("bookUrl", book.getBookUrl());
                        intent.putExtra("videoId", videoId);
                        intent.putExtra("typeId", typeId);
                        intent.putExtra("name", name);
                        intent.putExtra("cover", videoIntroduce == null ? "" : videoIntroduce.cover);
                        startActivity(intent);
                        mViewBinding.getRoot().postDelayed(() -> {
                            loadingHelper.showContent();
                            mViewBinding.titleLayout.rightTitle.setVisibility(View.VISIBLE);
                            mViewBinding.titleLayout.rightIv.setVisibility(View.VISIBLE);
                        }, 800);
                    }
                }, 200);


            }

            @Override
            public void onError(String msg) {
                // A failed download restores the screen, and the message goes only to the log.
                loadingHelper.showContent();
                mViewBinding.titleLayout.rightTitle.setVisibility(View.VISIBLE);
                mViewBinding.titleLayout.rightIv.setVisibility(View.VISIBLE);
                LoadingDialog.dismiss();
                Logger2.log("onError " + msg);
            }
        });
    }

    /**
     * Binds each recommendation to the item_other_recommed_video layout. Clicks are handled by the
     * listener set in initView.
     */
    public class RecommendAdapter extends BaseQuickAdapter<VideoDetailRecommendBack, BaseViewHolder> {

        public RecommendAdapter() {
            super(R.layout.item_other_recommed_video);
        }

        @Override
        public void convert(BaseViewHolder holder, final VideoDetailRecommendBack monopoly) {
            ImageView ivCover = holder.getView(R.id.iv_video);
            // Covers use the same placeholder, center crop, 6dp rounded corners and 300 ms
            // cross-fade as the header image, but without its disk cache setting.
            com.bumptech.glide.Glide.with(mContext).load(monopoly.cover)
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(ivCover);
            holder.setText(R.id.tv_name, monopoly.name);
        }
    }

}
