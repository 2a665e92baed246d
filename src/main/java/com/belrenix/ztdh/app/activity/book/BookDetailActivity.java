/*
 * Shows a book's detail screen and opens the book in the reader. One RxJava chain loads the detail
 * record and then the introduction, which fill the title, cover, tags and collapsible description;
 * a separate request fills a three-column grid of recommendations, and each recommendation is
 * routed by the first letter of its typeId. The watch button splits the detail URL into a base and
 * a path, downloads the file into app-private storage, parses it with BookReader and starts
 * ReadBookActivity. movieId and typeId drive every request, while detailBack and introduceBack are
 * shared with sharing, collecting and the reader launch. A banner ad is shown only when the remote
 * switch reads "1".
 */
package com.belrenix.ztdh.app.activity.book;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.data.entities.Book;
import com.belrenix.ztdh.app.databinding.AcBookdetailBinding;
import com.belrenix.ztdh.app.dialog.CancelCollectDialog;
import com.belrenix.ztdh.app.dialog.CollectDialog;
import com.belrenix.ztdh.app.read.BookReader;
import com.belrenix.ztdh.app.read.ui.ReadBookActivity;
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

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import download.EpubDownloader;

import listener.EpubDownloadListener;

import ad.AdConfig;
import ad.AdConfigReader;

import cache.CacheStore;

import dialog.LoadingDialog;

import logging.Logger2;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import org.simple.eventbus.EventBus;

/**
 * mViewBinding, mContext, mSetting, mErrorManager and getApiService are not declared here, so they
 * come from BaseActivity; every request below assumes they are ready.
 */
public class BookDetailActivity extends BaseActivity<AcBookdetailBinding> {

    @Override
    public void bodyMethod() {

        // The two requests run at the same time and share nothing except movieId and typeId.
        // initView must therefore set those fields before this runs.
        requestDetail();
        requestMoreLike();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both dialogs are created on the first tap and then reused, so each listener is registered
     * only once.
     */
    public CollectDialog collectDialog;
    public CancelCollectDialog cancelCollectDialog;

    @Override
    public void initView() {
        // A missing "id" extra gives 0, and a missing "typeId" gives null; either value is sent as
        // it is to the detail, introduce and recommendation requests.
        movieId = getIntent().getIntExtra("id", 0);
        typeId = getIntent().getStringExtra("typeId");
        // The load-state view is tied to the content area. Its retry callback, onWatchClick, shows
        // the loading state and runs bodyMethod again.
        statusView = LoadServiceHelper.getInstance().register(mViewBinding.content, this::onWatchClick);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_detail_share);
        mViewBinding.titleLayout.rightTitle.setVisibility(View.VISIBLE);
        recommendAdapter = new RecommendAdapter();
        mViewBinding.recyclerview.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener(this::onRecommendItemClick);
        // Three columns, so the recommendations fill row by row, three to a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mViewBinding.recyclerview.setLayoutManager(gridLayoutManager);
        setBanner();
        mViewBinding.tvWatch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // detailBack starts as an empty object, so a tap before the detail arrives fails
                // the empty-url check below. It is null only if the server returned null data.
                if(detailBack == null){
                    ToastUtil.showCenterToast(mContext, "暂无数据");
                    return;
                }
                if(TextUtils.isEmpty(detailBack.url)){
                    ToastUtil.showCenterToast(mContext, "暂无数据");
                    return;
                }
                // indexOf finds the first "com" anywhere in the url. If its "c" is at index 20, i
                // is 24, so the base keeps the one character that follows (such as '/') and the
                // path starts after it. If "com" is absent, indexOf gives -1, i becomes 3, and the
                // split falls after the third character.
                String base = detailBack.url;
                // base url ends one character after "com", the rest is the file path
                int i = base.indexOf("com")+4;
                new StringBuilder().append("base:----").append(base.substring(0,i));
                new StringBuilder().append("url:----").append(base.substring(i));
                // The local file name is the book name followed by the current episode number;
                // downloadBook adds ".txt". currentEpisode must be set for this line to work.
                downloadBook(base.substring(0,i),base.substring(i),detailBack.name+detailBack.currentEpisode.episode);
            }
        });

        mViewBinding.ivClosead.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Closing only removes the ad view and hides its container; expressAd stays alive
                // until onDestroy.
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }
        });
        mViewBinding.titleLayout.rightTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // collected holds the last value from onPraiseLoaded or onCollectResult.
                // Confirming the remove dialog sends action 0, and confirming the add dialog sends
                // action 1.
                if (collected) {
                    if (cancelCollectDialog == null) {
                        cancelCollectDialog = new CancelCollectDialog();
                        cancelCollectDialog.setListener(new CancelCollectDialog.CancelCollectListener() {
                            @Override
                            public void onConfirm() {
                                doCollect(0);
                            }

                            @Override
                            public void onCancel() {
                            }
                            @Override
                            public void onDismiss(){
                            }
                        });
                    }
                    cancelCollectDialog.show(getSupportFragmentManager(), "cancelcollect");
                } else {
                    if (collectDialog == null) {
                        collectDialog = new CollectDialog();
                        collectDialog.setListener(new CollectDialog.CollectListener() {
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

        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                shareDetail();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // expressAd is set only after a banner has loaded, so it is released only in that case.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // When the screen comes back into view, the collected state is fetched again, so changes
        // made on another screen show up in the title label.
        refreshPraise();
    }

    public final void setBanner() {

        // The switch is looked up from the user info, the platform, the banner slot and the switch
        // table cached in mSetting. Any value other than "1", including null, hides the banner
        // container and skips loading.
        String adSwitch = AdConfigReader.getSwitch(AppRepository.getInstance().getUserInfo2(), AdConfigReader.PLATFORM, AdConfigReader.BANNER, CacheStore.getAdSwitches(mSetting));
        if (!"1".equals(adSwitch)) {
            mViewBinding.rlBanner.setVisibility(View.GONE);
            return;
        }

        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative mTTAdNative = adManager.createAdNative(mContext);

        // The requested size is the screen width minus 32dp by 170dp. On a 1080px screen at
        // density 3 that is 1080 − 96 = 984 by 510 pixels.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getCodeId(AdConfig.PLATFORM, AdConfig.BANNER, CacheStore.getAdCodes(mSetting)))//穿山甲banner广告位
                .setSupportDeepLink(true)
                .setImageAcceptedSize(DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 32), DensityUtil.dp2px(mContext, 170))
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                new StringBuilder().append("banner load fail: errCode: ").append(code).append(", errMsg: ").append(message);

            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ads, nothing changes, and the banner container stays as the layout
                // defines it.
                if (ads == null || ads.size() <= 0) {
                    return;
                }
                // Only the first ad is used. It is kept in a field so that showBanner can render
                // it and onDestroy can release it.
                expressAd = ads.get(0);
                showBanner();
            }
        });
    }

    public TTNativeExpressAd expressAd;

    /**
     * The listeners must be attached before render is called. The view is added to fmContent
     * first, then rendered in place.
     */
    public final void showBanner() {
        if (expressAd == null) {
            return;
        }
//设置广告互动监听回调
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                new StringBuilder().append("banner renderFail, errCode").append(code).append(", errMsg: ").append(msg);

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
//设置不喜欢的监听，用户点击叉子信息流消失
        expressAd.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                // Choosing a dislike reason hides the banner in the same way as the close button.
                mViewBinding.fmContent.removeAllViews();
                mViewBinding.rlBanner.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onShow() {

            }
        });

        View bannerView = expressAd.getExpressAdView();
        // Without an ad view, nothing is added and render is never called.
        if (bannerView == null) {
            return;
        }
//把Banner View 添加到容器中
        if (mViewBinding.fmContent != null) {
            mViewBinding.fmContent.removeAllViews();
            mViewBinding.fmContent.addView(bannerView);
            expressAd.render();
        }
    }

    /**
     * movieId and typeId start with the intent values and are replaced when an N-prefixed
     * recommendation is tapped.
     */
    public int movieId;
    public String typeId;
    public boolean collected = false;
    /**
     * detailBack starts as an empty object so that refreshPraise, sharing and the watch button can
     * run before the detail arrives; until then they read its default fields.
     */
    public VideoDetailBack detailBack = new VideoDetailBack();

    /**
     * The filter uses only isSuccess. A response that passes it but has a code other than 200
     * therefore still triggers the introduce request, even though onVideoDetailResult has not
     * stored the data.
     */
    public final void requestDetail() {
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = movieId;
        bodyBean.typeId = typeId;
        // userId is the user's id as a string, or an empty string when no user info is available.
        bodyBean.userId = AppRepository.getInstance().getUserInfo2() != null ? ("" + AppRepository.getInstance().getUserInfo2().id) : "";
        // Detail and introduce run in sequence. The detail result is handled on the main thread,
        // then the introduce request is made on io unless the detail request failed. An error
        // thrown by either request reaches onDetailError.
        getApiService().videoDetail(bodyBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::onVideoDetailResult)
                .filter(response -> mErrorManager.isSuccess(response))
                .observeOn(Schedulers.io()).flatMap(this::requestIntroduce)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onIntroduceLoaded, this::onDetailError)
                .isDisposed();

    }

    /**
     * Used for S-prefixed recommendations. The loading dialog shown here is dismissed by both the
     * result handler and the error handler.
     */
    public final void requestVideoDetail(String id_, int vid) {
        LoadingDialog.show(mContext);
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = vid;
        bodyBean.typeId = id_;
        bodyBean.userId = AppRepository.getInstance().getUserInfo2() != null ? ("" + AppRepository.getInstance().getUserInfo2().id) : "";
        new StringBuilder().append("request bean: ").append(bodyBean);
        getApiService().videoDetail(bodyBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onVideoDetailLoaded(vid, id_, res), this::onVideoDetailError);
    }


    private void onVideoDetailLoaded(int v_id, String type, BaseResponse<VideoDetailBack> response) {
        LoadingDialog.dismiss();
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                // Source 0 opens the local short-video player. Any other value opens the SDK drama
                // detail screen with the default entry point.
                if(response.getData().source==0){
                    LocalShortVideoActivity.start(mContext,v_id,type);
                }else{
                    CSJShortVideoDetailActivity.startActivity(mContext,type,v_id, DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT,"");
                }
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onVideoDetailError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Runs on the main thread inside the requestDetail chain. On code 200 it stores the detail
     * before refreshPraise reads episodeIndex, id and typeId from it; on any other code,
     * detailBack keeps its earlier value.
     */
    private void onVideoDetailResult(BaseResponse<VideoDetailBack> response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                detailBack = response.getData();
                mViewBinding.tvTitle.setText(detailBack.name);
                refreshPraise();
            } else {
                ToastUtil.showCenterToast(this, response.getMsg());
            }
        } else {
            // The error state set here stays on screen, because the filter then stops the chain
            // before onIntroduceLoaded.
            statusView.showState(ErrorState.class);
            mErrorManager.handleError(response);
        }
    }

    private void onDetailError(Throwable throwable) {
        throwable.printStackTrace();
        statusView.showState(ErrorState.class);
        ToastUtil.showCenterToast(this, "网络异常，请稍后再试");
    }

    public VideoIntroduceBack introduceBack = new VideoIntroduceBack();
    public LoadService statusView;

    private void onWatchClick(View v) {
        statusView.showState(LoadingState.class);
        bodyMethod();
    }

    /**
     * The detail response is not used. The introduce request is built from the movieId and typeId
     * fields as they are when it runs.
     */
    private Observable<BaseResponse<VideoIntroduceBack>> requestIntroduce(BaseResponse<VideoDetailBack> result) {
        IntroduceBodyBean bodyBean = new IntroduceBodyBean();
        bodyBean.id = movieId;
        bodyBean.typeId = typeId;
        return getApiService().movieDesc(bodyBean);
    }

    private void onIntroduceLoaded(BaseResponse<VideoIntroduceBack> response) {
        if (mErrorManager.isSuccess(response)) {
            // introduceBack is replaced before the code check, so a successful response with a
            // code other than 200 still overwrites it.
            introduceBack = response.getData();
            if (response.getCode() == 200) {
                com.bumptech.glide.Glide.with(mContext).load(introduceBack.cover).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_default_6dp).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(mViewBinding.ivThemb);
                mViewBinding.tvType.setText(introduceBack.director);
                mViewBinding.tvScore.setText(introduceBack.score);

                mViewBinding.tvDesc.setText(introduceBack.introduce);
                mViewBinding.tvDesc.setTextSize(14);
                mViewBinding.tvDesc.setTextColor(getColor(R.color.main_text_detail_color_night));
                // The description is collapsed to one row, with no expand text and an arrow
                // drawable as the only expand control.
                mViewBinding.tvDesc.setDescZoomRows(1);
                mViewBinding.tvDesc.setExpandText("","");
                mViewBinding.tvDesc.setExpandTextDrawable(R.drawable.ic_text_arrow,R.drawable.ic_text_arrow);
                mViewBinding.tvDesc.setExpandTextSize(14);
                mViewBinding.tvPerson.setText(introduceBack.watch + "人");
                showTypeTags();
                // On the initial load, this is the only place where the content view replaces the
                // loading or error state.
                statusView.showContent();
            } else {
                statusView.showState(ErrorState.class);
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            statusView.showState(ErrorState.class);
            mErrorManager.handleError(response);
        }
    }

    /**
     * Full-width commas are checked before ASCII commas, so a string that has both is split only
     * on the full-width comma. Tags are added in reverse order: "A,B,C" shows C, B, A.
     */
    public final void showTypeTags() {
        String tag_str = introduceBack.classify;
        if (TextUtils.isEmpty(tag_str)) {
            mViewBinding.typeContainer.setVisibility(View.GONE);
        } else {
            mViewBinding.typeContainer.setVisibility(View.VISIBLE);
            if (tag_str.contains("，")) {
                String tags[] = tag_str.split("，");
                // Existing tags are cleared first, so an in-place reload does not stack the new
                // tags onto the old ones.
                mViewBinding.typeContainer.removeAllViews();
                for (int i = tags.length - 1; i >= 0; i--) {
                    View tag = createTypeTag(tags[i]);
                    mViewBinding.typeContainer.addView(tag);
                }
            } else if (tag_str.contains(",")) {
                String tags[] = tag_str.split(",");
                mViewBinding.typeContainer.removeAllViews();
                for (int i = tags.length - 1; i >= 0; i--) {
                    View tag = createTypeTag(tags[i]);
                    mViewBinding.typeContainer.addView(tag);
                }
            } else {
                mViewBinding.typeContainer.removeAllViews();
                View tag = createTypeTag(tag_str);
                mViewBinding.typeContainer.addView(tag);
            }
        }
    }

    /**
     * Each tag reuses the search-history item layout and overrides only its text and color.
     */
    public final View createTypeTag(String tag) {
        View v = View.inflate(mContext, R.layout.item_search_history, null);
        TextView txtSearchKey = v.findViewById(R.id.txtSearchKey);
        txtSearchKey.setText(tag);
        txtSearchKey.setTextColor(getColor(R.color.main_text_color_night));
        return v;
    }

    public RecommendAdapter recommendAdapter;
    public List<VideoDetailRecommendBack> recommendList = new ArrayList<>();

    public final void requestMoreLike() {
        Map<String, Object> map = new HashMap<>();
        // Only typeId is sent, so the recommendations depend on the type, not on the specific
        // book.
        map.put("typeId", typeId);
        getApiService().moreLike(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMoreLikeLoaded, this::onMoreLikeError);
    }

    private void onMoreLikeLoaded(BaseResponse<List<VideoDetailRecommendBack>> response) {
        if (mErrorManager.isSuccess(response)) {
            // The list is replaced completely, and the adapter takes the same reference.
            recommendList = response.getData();
            recommendAdapter.setList(recommendList);
        } else {
            mErrorManager.handleError(response);
        }
    }

    private void onMoreLikeError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * Routing uses the first letter of typeId. S opens a video through requestVideoDetail, N
     * reloads this screen in place, C opens ComicDetailActivity, and anything else opens
     * VideoDetailActivity. typeId must be non-null, and movieId must parse as an int.
     */
    private void onRecommendItemClick(BaseQuickAdapter adapter, View view, int position) {
        VideoDetailRecommendBack vdr = (VideoDetailRecommendBack) adapter.getData().get(position);
        if (vdr.typeId.startsWith("S")) {
            requestVideoDetail(vdr.typeId, Integer.parseInt(vdr.movieId));
        } else if (vdr.typeId.startsWith("N")) {
            // The fields are changed before both requests so that detail, introduce and
            // recommendations all use the new book. The old header stays visible until the new
            // responses arrive.
            movieId = Integer.valueOf(vdr.movieId);
            typeId = vdr.typeId;
            requestDetail();
            requestMoreLike();
        } else if (vdr.typeId.startsWith("C")) {
            Intent comic = new Intent(mContext, ComicDetailActivity.class);
            comic.putExtra("id", Integer.parseInt(vdr.movieId));
            comic.putExtra("typeId", vdr.typeId);
            startActivity(comic);
        } else {
            Intent intent = new Intent(mContext, VideoDetailActivity.class);
            intent.putExtra("vid", Integer.parseInt(vdr.movieId));
            intent.putExtra("movieType", vdr.typeId);
            startActivity(intent);
        }
    }

    /**
     * Binds each recommendation to its cover and name using item_other_recommed_video.
     */
    public class RecommendAdapter extends BaseQuickAdapter<VideoDetailRecommendBack, BaseViewHolder> {

        public RecommendAdapter() {
            super(R.layout.item_other_recommed_video);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoDetailRecommendBack item) {
            bindItem(helper, item);
        }

        public void bindItem(BaseViewHolder holder, VideoDetailRecommendBack item) {
            ImageView opusImage = holder.getView(R.id.iv_video);
            // The cover is loaded at the image view's current size, center-cropped, and rounded to
            // 6dp.
            com.bumptech.glide.Glide.with(mContext).load(item.cover)
                    .override(opusImage.getWidth(), opusImage.getHeight())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(opusImage);
            holder.setText(R.id.tv_name, item.name);
        }
    }


    /**
     * action 1 adds the book to the collection and 0 removes it. The loading dialog is dismissed
     * in onCollectResult or in onCollectError.
     */
    public final void doCollect(int action) {
        LoadingDialog.show(this);
        CollectRequestBean requestBean = new CollectRequestBean();
        requestBean.setAction(action);
        requestBean.setId(movieId);
        requestBean.setTypeId(typeId);
        getApiService().collectMovie(requestBean).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onCollectResult(action, res), this::onCollectError);
    }


    private void onCollectResult(int action, BaseResponse<Object> response) {
        if (mErrorManager.isSuccess(response)) {
            // The label and the flag follow the requested action, not the response data. Removing
            // shows "加入收藏" and sets collected to false; adding does the opposite.
            if (action == 0) {
                mViewBinding.titleLayout.rightTitle.setText("加入收藏");
                collected = false;
            } else {
                mViewBinding.titleLayout.rightTitle.setText("已收藏");
                collected = true;
            }
            // Posts true with the "do_collect" tag so that EventBus subscribers elsewhere can
            // react to the change.
            EventBus.getDefault().post(true, "do_collect");
        } else {
            mErrorManager.handleError(response);
        }
        // Runs after both the success and the failure branches, so the dialog never stays open
        // after a response.
        LoadingDialog.dismiss();
    }

    private void onCollectError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(this, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    public final void shareDetail() {
        // The callback may be served from cache, and isCache is ignored. A failure only shows a
        // toast.
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean isCache, Object object) {
                handleShareInfo(isCache, (PlatFormBack) object);
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(BookDetailActivity.this, "信息获取失败！");
            }

            public void handleShareInfo(boolean isCache, PlatFormBack shareInfo) {
                WeChatHelper.ShareInfo info = new WeChatHelper.ShareInfo();
                info.url = shareInfo.shareUrl;
                // The title comes from detailBack, which stays empty until the detail loads. The
                // image comes from introduceBack, whose cover field is the default until the
                // introduce request succeeds.
                info.title = detailBack.name;
                info.description = "边看短剧还能边赚钱，赶紧来~";
                info.imageUrl = introduceBack == null ? "" : introduceBack.cover;
                info.enabled = true;
                DialogManager.getInstance().showVideoShareDialog(BookDetailActivity.this, info);
            }
        }, false);
    }

    public final void refreshPraise() {
        // Stops only when the server returned null detail data; an empty detailBack still sends
        // its default fields.
        if (detailBack == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("episodeIndex", detailBack.episodeIndex);
        map.put("movieId", detailBack.id);
        map.put("typeId", detailBack.typeId);
        getApiService().totalPraise(map).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> onPraiseLoaded(res), BookDetailActivity::printError);
    }

    private void onPraiseLoaded(BaseResponse<PraiseBack> response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                // The assignment inside the condition stores isCollect in collected and then
                // branches on it, so the flag and the label always match. A code other than 200
                // leaves both unchanged.
                if (collected = response.getData().isCollect) {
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
     * Shared error handler for refreshPraise. It only prints the stack trace and shows nothing to
     * the user.
     */
    public static void printError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Adding the separator
     * means a sibling such as "files2" does not count as inside "files". An IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String basePath = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The target is filesDir/<path>.txt. A path like "../x" resolves to the parent of filesDir,
     * fails isInsideDir, and is refused with a toast before anything is downloaded.
     */
    public final void downloadBook(String base, String url, String path) {
        File filesDir = mContext.getFilesDir();
        String target = filesDir.getAbsolutePath() + File.separator + path + ".txt";
        if (!isInsideDir(filesDir, new File(target))) {
            ToastUtil.showCenterToast(mContext, "暂无数据");
            return;
        }
        // Both title actions are hidden and the loading state is shown for the whole download.
        // onFinish shows them again after the reader opens.
        mViewBinding.titleLayout.rightTitle.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setVisibility(View.GONE);
        statusView.showState(LoadingState.class);
        EpubDownloader.download(base, url, target, new EpubDownloadListener() {
            @Override
            public void onStart(Disposable disposable) {
                Logger2.log("onStart "+disposable);
                // Runs when the download starts; it only logs and shows a short toast.
                Toast.makeText(mContext, "加载中，请稍等...",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(File file) {
               Logger2.log("onFinish "+file.getAbsolutePath());
                LoadingDialog.dismiss();
                Uri uri = Uri.fromFile(file);
                // BookReader parses the downloaded file from its file Uri. The reader receives the
                // resulting Book's URL, not the file path.
                Book book = BookReader.INSTANCE.parseBook(uri);
                // The reader starts 200ms after parsing. Another 800ms after startActivity, this
                // screen's content and title actions come back, so the loading state stays until
                // the reader covers it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(mContext, ReadBookActivity.class);
                        intent.putExtra("bookUrl", book.getBookUrl());
                        intent.putExtra("videoId", movieId);
                        intent.putExtra("typeId", typeId);
                        intent.putExtra("name", detailBack.name);
                        // The reader also gets the ids, the name and the cover, so it can refer
                        // back to this book.
                        intent.putExtra("cover", introduceBack == null ? "" : introduceBack.cover);
                        startActivity(intent);
                        mViewBinding.getRoot().postDelayed(()->{
                            statusView.showContent();
                            mViewBinding.titleLayout.rightTitle.setVisibility(View.VISIBLE);
                            mViewBinding.titleLayout.rightIv.setVisibility(View.VISIBLE);
                        },800);
                    }
                },200);

            }

            @Override
            public void onProgress(long current, long maxValue, int percent) {
                // Progress is only logged; the screen shows no progress.
                Logger2.log("onProgress "+percent);
            }

            @Override
            public void onError(String msge) {
                // On failure, the content is shown again but both title actions stay hidden, and
                // the message is only logged.
                statusView.showContent();
                mViewBinding.titleLayout.rightTitle.setVisibility(View.GONE);
                mViewBinding.titleLayout.rightIv.setVisibility(View.GONE);
                LoadingDialog.dismiss();
                Logger2.log("onError "+msge);
            }
        });
    }
}
