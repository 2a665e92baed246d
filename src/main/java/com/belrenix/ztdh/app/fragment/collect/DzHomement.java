/*
 * Shows a three-column grid of video entries loaded page by page from the thumbsUpList request,
 * with pull-to-refresh, automatic load-more and a banner ad kept as a list footer. loadVideoPage
 * builds each request from the shared page counter and pageSize, and its result goes to
 * handleVideoResponse or handleLoadError, which update dataList, the refresh layout and the
 * end-of-list footer. A LoadService wraps the root view so that failures can switch the whole
 * screen to an error state with retry until the first page arrives. The banner is either the ad
 * SDK's express banner or a configured picture ad, chosen by a switch value. adView also serves as
 * the guard that stops a second banner from being built.
 */
package com.belrenix.ztdh.app.fragment.collect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.databinding.FmCollectBinding;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import helper.DensityUtil;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ad.AdConfig;
import ad.AdConfigReader;
import ad.AdPlacementUtil;
import cache.CacheStore;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public class DzHomement extends BaseFragment<FmCollectBinding> {
    /**
     * Same list instance handed to VideoAdapter, so handleVideoResponse edits it in place and then
     * notifies the adapter; playVideoAt indexes it by adapter position.
     */
    public List dataList = new ArrayList();
    public VideoAdapter videoAdapter;
    public LoadService stateLayout;
    public View footView;
    public View adView;
    public View closeButton;
    public FrameLayout adContainer;
    public TTNativeExpressAd expressAd;
    /**
     * Rows requested per page; a reply with fewer rows, such as 25 of 40, is taken as the last
     * page.
     */
    public int pageSize = 40;
    /**
     * Set when loadBannerAd starts either kind of banner, before any ad content has actually
     * loaded.
     */
    public boolean adLoaded;
    /**
     * Stays true until the first successful page; while it is set, failures replace the whole
     * screen with ErrorState.
     */
    public boolean firstLoad = true;

    @Override
    public void loadOnVisible() {
        loadVideoPage();
    }

    @Override
    public void initViews() {
        // The adapter must exist before loadBannerAd runs, because that method adds the banner to
        // it as a footer.
        videoAdapter = new VideoAdapter(dataList);
        loadBannerAd();
        RecyclerView recyclerview = binding.recyclerview;
        VideoEntryHelper.setupGridRecycler(recyclerview, 3);
        recyclerview.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            playVideoAt(adapter, view, position);

        });
        // Checked after loadBannerAd has run, so the empty layout is installed only when no banner
        // was started.
        if (!adLoaded) videoAdapter.setEmptyView(R.layout.view_common_empty);
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview_end_padding, null);
        videoAdapter.addFooterView(footView);
        binding.refreshLayout.setEnableAutoLoadMore(true);
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh drops the end footer and clears the no-more-data state, so load more
                // works again after an earlier short page.
                videoAdapter.removeFooterView(footView);
                binding.refreshLayout.resetNoMoreData();
                binding.refreshLayout.setEnableLoadMore(true);
                resetPage();
                loadVideoPage();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                nextPage();
                loadVideoPage();
            }
        });
    }

    private void playVideoAt(BaseQuickAdapter adapter, View view, int position) {
        // The clicked position indexes dataList directly, and the entry is handed to
        // VideoEntryHelper to be opened according to its type.
        VideoBack entity = (VideoBack) dataList.get(position);
        VideoEntryHelper.openVideoByType(mContext, entity);
    }

    /**
     * Passes the grid, the adapter and the value 24 to VideoEntryHelper.postPrefill once the view
     * exists; it returns false on every path, and the caller ignores the result.
     */
    private boolean applyRecyclerLayout() {
        RecyclerView sw = binding.recyclerview;
        if (sw == null) return false;
        VideoEntryHelper.postPrefill(sw, videoAdapter, 24);
        return false;
    }

    /**
     * Page 1 replaces dataList and later pages append to it; a short page ends the refresh or
     * load-more in the no-more-data state and re-adds footView.
     */
    private void handleVideoResponse(BaseResponse response) {
        if (responseChecker.isSuccess(response)) {
            List data = ((ListBack) response.getData()).records;
            if (page == 1) {
                dataList.clear();
                dataList.addAll(data);
                binding.refreshLayout.finishRefresh();
                // An empty first page skips the no-more-data state and footView, which leaves the
                // adapter's empty layout visible.
                if (dataList.size() != 0 && data.size() < pageSize) {
                    binding.refreshLayout.finishRefreshWithNoMoreData();
                    videoAdapter.addFooterView(footView);
                }
            } else {
                dataList.addAll(data);
                binding.refreshLayout.finishLoadMore();
                if (data.size() < pageSize) {
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                    videoAdapter.addFooterView(footView);
                }
            }
            // A full refresh is needed because both the page-1 replacement and the append change
            // dataList outside the adapter.
            videoAdapter.notifyDataSetChanged();
            if (firstLoad) {
                stateLayout.showSuccess();
                // runs once the first page has been laid out
                Looper.myQueue().addIdleHandler(() -> {
                    applyRecyclerLayout();
                    // Returning false removes the idle handler after its single run.
                    return false;
                });
            }
            firstLoad = false;
        } else {
            responseChecker.showError(response);
            // A failed later page steps the counter back by one, for example from 3 to 2, so page
            // never stays on a page whose rows never arrived.
            if (page > 1) page--;
            // After content has been shown once, failures only produce the error message and never
            // cover the grid.
            if (firstLoad) {
                stateLayout.showCallback(ErrorState.class);
            }
            // Both finish calls run because the failed request may have come from either a refresh
            // or a load more.
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Applies the same recovery as the failed-response branch to errors raised by the request
     * itself, after printing the stack trace.
     */
    private void handleLoadError(Throwable throwable) {
        throwable.printStackTrace();
        if (page > 1) page--;
        if (firstLoad) {
            stateLayout.showCallback(ErrorState.class);
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view is wrapped so the state layer owns the returned root; the retry callback
        // runs onRetryClick.
        stateLayout = LoadServiceHelper.getDefault().register(view, v -> onRetryClick(v));
        return stateLayout.getLoadLayout();
    }

    private void onRetryClick(View v) {
        // Retry shows the loading state and starts again from the first page.
        stateLayout.showCallback(LoadingState.class);
        resetPage();
        loadVideoPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the express ad kept by onNativeExpressAdLoad together with the fragment.
        if (expressAd != null) expressAd.destroy();
    }

    //视频流
    public final void loadVideoPage() {
        BasePageBean param = new BasePageBean();
        param.pageNum = page;
        param.pageSize = pageSize;
        // On the first page, footView is removed before the request. handleVideoResponse
        // adds it again only when a page comes back shorter than pageSize.
        if (param.pageNum == 1) {
            videoAdapter.removeFooterView(footView);
        }
        // The request runs on the IO scheduler, and both handlers run on the main thread because
        // they touch views.
        getApi().thumbsUpList(param).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleVideoResponse, this::handleLoadError)
                .isDisposed();
    }
    //刷新
    public void refreshPage() {
        // Does nothing before the binding exists; unlike onRefresh, it also calls loadBannerAd,
        // which builds a new banner only after a close path has cleared adView.
        if (binding != null && binding.refreshLayout != null) {
            videoAdapter.removeFooterView(footView);
            binding.refreshLayout.resetNoMoreData();
            binding.refreshLayout.setEnableLoadMore(true);
            loadBannerAd();
            resetPage();
            loadVideoPage();
        }
    }
    //广告
    public final void loadBannerAd() {
        // adView is cleared only by the picture banner's close button and the dislike callback, so
        // only after those can a second banner be built.
        if (adView != null) return;
        // A switch value of "1" selects the SDK express banner; any other value falls through to
        // the configured picture ad.
        if ("1".equals(AdConfigReader.getValue(AppRepository.getInstance().getUserInfo2(), AdConfigReader.SECTION,
                AdConfigReader.KEY, CacheStore.getSwitchKey(mActivity)))) {
            // Set before the SDK replies, so a failed ad load still counts as a started banner.
            adLoaded = true;
            adView = LayoutInflater.from(mContext).inflate(R.layout.layout_banner, null);
            closeButton = adView.findViewById(R.id.iv_closead);
            adContainer = adView.findViewById(R.id.fmContent);
            closeButton.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // This close path detaches the banner but leaves adView set, so loadBannerAd
                    // will not build another one for this fragment.
                    adContainer.removeAllViews();
                    videoAdapter.removeFooterView(adView);
                    videoAdapter.notifyDataSetChanged();
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                }
            });
            // The empty banner shell is added as a footer right away; showExpressAd fills
            // adContainer when the ad arrives.
            videoAdapter.addFooterView(adView);
            videoAdapter.notifyDataSetChanged();
            TTAdSdk.getAdManager().createAdNative(mContext).loadBannerExpressAd(new AdSlot.Builder()
                    .setCodeId(AdConfig.getCodeId(AdConfig.SECTION, AdConfig.KEY, CacheStore.getCodeKey(mActivity)))
                    .setSupportDeepLink(true).setImageAcceptedSize(
                            DensityUtil.getScreenWidth(mContext) - DensityUtil.dp2px(mContext, 32.0F), DensityUtil.dp2px(mContext, 170.0F)).build(), new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String msg) {
                    new StringBuilder().append("banner load fail: errCode: ").append(code).append(", errMsg: ").append(msg);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // Only the first ad returned is used, and it is kept in expressAd so that
                    // onDestroy can release it.
                    if (list != null && list.size() > 0) {
                        expressAd = list.get(0);
                        showExpressAd();
                    }
                }
            });
        } else {
            PicParamsBean picAd = AdPlacementUtil.getPicParams(AppRepository.getInstance().getUserInfo2(),
                    AdPlacementUtil.KEY, CacheStore.getPicKey(mActivity));
            // A null result means no picture ad is configured, so no banner is shown and adLoaded
            // stays false.
            if (picAd != null) {
                adLoaded = true;
                showBannerAd(picAd);
            }
        }
    }

    public final void showBannerAd(PicParamsBean picParams) {
        // Builds a fresh banner shell each time it is called, replacing any earlier adView
        // reference.
        adView = LayoutInflater.from(mContext).inflate(R.layout.layout_banner, null);
        closeButton = adView.findViewById(R.id.iv_closead);
        adContainer = adView.findViewById(R.id.fmContent);
        closeButton.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
        // Fixes the container's width-to-height ratio at 792:304, about 2.6 to 1.
        layoutParams.dimensionRatio = "792:304";
        adContainer.setLayoutParams(layoutParams);

        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                videoAdapter.removeFooterView(adView);
                // Clearing adView lets a later refreshPage call build a banner again.
                adView = null;
            }
        });
        videoAdapter.addFooterView(adView);
        videoAdapter.notifyDataSetChanged();

        ImageView img = new ImageView(getContext());
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setLayoutParams(new FrameLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
        img.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The ad's params value is opened as a URI only when some activity can handle it;
                // the click is reported either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(picParams.ad.params));
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAdsWatch(1, picParams.ad.id);
            }
        });
        // Reports type 0 as soon as the banner is built, and type 1 is reported on each click.
        AppRepository.getInstance().reportAdsWatch(0, picParams.ad.id);
        Glide.with(getContext()).load(picParams.ad.url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.shape_default_6dp)
                .transform(new CenterCrop(),
                        new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F)))
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(img);
        // Any earlier child is removed so the container holds only this image.
        adContainer.removeAllViews();
        adContainer.addView(img);
    }

    public final void showExpressAd() {
        if (expressAd != null) {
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
            expressAd.setDislikeDialog(null);
            // Choosing a dislike reason removes the banner and clears adView, so a later
            // refreshPage can load a new one.
            expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String dislikeName, boolean isReport) {
                    adContainer.removeAllViews();
                    videoAdapter.removeFooterView(adView);
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    adView = null;
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onCancel() {
                }
            });
            // The SDK view is attached to the container before render is called; if the view or
            // the container is missing, nothing is rendered.
            View ad = expressAd.getExpressAdView();
            if (ad != null && adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(ad);
                expressAd.render();
            }
        }
    }

    /**
     * Binds each VideoBack row to the item_video layout with its cover, name and watch progress.
     */
    public class VideoAdapter extends BaseQuickAdapter {

        public VideoAdapter(List data) {
            super(R.layout.item_video, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {

            VideoBack entity = (VideoBack) item;
            ImageView imageView = helper.getView(R.id.iv_thumb);
            // The cover is requested at the thumbnail view's current size, cropped to fill it and
            // given 6dp rounded corners, with a fallback icon if loading fails.
            Glide.with(DzHomement.this.mContext).load(entity.cover).override(imageView.getWidth(), imageView.getHeight()).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .error(R.drawable.icon_list_default)
                    .transform(new CenterCrop(),
                            new RoundedCorners(DensityUtil.dp2px(DzHomement.this.mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imageView);
            helper.setText(R.id.tv_name, entity.name);
            // episodeIndex counts from zero, so an entry with index 0 shows "观看至1".
            helper.setText(R.id.tv_count, "观看至" + (entity.episodeIndex + 1));

        }
    }

}
