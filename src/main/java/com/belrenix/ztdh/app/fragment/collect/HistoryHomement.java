/*
 * Shows the user's watch history as a paged three-column grid, with pull-to-refresh, load-more and
 * a banner ad footer. loadHistory sends a request for the current pageNum and pageSize on the IO
 * scheduler. The reply reaches handleHistoryResponse or handleHistoryError on the main thread,
 * which merge it into dataList (the list the adapter shows) and close the refresh layout's refresh
 * and load-more states. firstLoad decides whether the whole-screen load state switches to success
 * or error. loadBannerAd picks either a picture banner (showBanner) or an ad SDK express banner
 * (setupExpressAd) and adds it as an adapter footer. loadHistory uses adapter and footView, so it
 * relies on initViews having run first.
 */
package com.belrenix.ztdh.app.fragment.collect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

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

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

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

public class HistoryHomement extends BaseFragment<FmCollectBinding> {
    public static final String TAG = "HistoryHomement";
    /**
     * Backing list handed to HistoryAdapter, so clearing or appending here changes what the grid
     * shows; items are cast to VideoBack on bind and on click.
     */
    public List dataList = new ArrayList();
    public com.belrenix.ztdh.app.fragment.collect.HistoryHomement.HistoryAdapter adapter;
    /**
     * Page size sent with each request; a reply shorter than this marks the end of the list.
     */
    public int pageSize = 40;
    public LoadService stateManager;
    public View footView;
    public View bannerView;
    /**
     * Set once a banner is chosen, so initViews skips the empty view when an ad footer will be in
     * the list.
     */
    public boolean hasAd;
    public TTNativeExpressAd expressAd;
    public FrameLayout adContainer;
    public View closeAdButton;
    /**
     * Stays true until the first successful reply, so only the first load drives the whole-screen
     * success or error state.
     */
    public boolean firstLoad = true;

    @Override
    public void loadData() {
        loadHistory();
    }

    @Override
    public void initViews() {
        adapter = new com.belrenix.ztdh.app.fragment.collect.HistoryHomement.HistoryAdapter(dataList);
        // Runs before the empty-view check below, because the picture path sets hasAd
        // synchronously and the express path sets it before its async load.
        loadBannerAd();

        androidx.recyclerview.widget.GridLayoutManager gridLayoutManager = new androidx.recyclerview.widget.GridLayoutManager(context, 3);
        VideoEntryHelper.setupGridRecycler(binding.recyclerview, 3);
        binding.recyclerview.setAdapter(adapter);
        // The position indexes dataList directly, and the item is opened according to its type.
        adapter.setOnItemClickListener((BaseQuickAdapter<?, ?> baseQuickAdapter, View view, int i) -> {
            VideoEntryHelper.openVideoByType(context, (com.library.net.bean.VideoBack) dataList.get(i));
        });

        if (!hasAd) {
            adapter.setEmptyView(R.layout.view_common_empty);
        }

        footView = LayoutInflater.from(context).inflate(R.layout.layout_footview_end_padding, null);
        adapter.addFooterView(footView);

        binding.refreshLayout.setEnableAutoLoadMore(true);
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshContainer) {
                // The end footer is taken out and no-more-data is reset so that a list which had
                // reached its end can page again after a pull-to-refresh.
                adapter.removeFooterView(footView);
                binding.refreshLayout.resetNoMoreData();
                binding.refreshLayout.setEnableLoadMore(true);
                resetPage();
                loadHistory();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshContainer) {
                nextPage();
                loadHistory();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View layout = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Wraps the inflated layout in a load-state container; its retry callback shows the
        // loading state and reloads from the first page.
        stateManager = LoadServiceHelper.getInstance().wrap(layout, (View view) -> {
            stateManager.showState(LoadingState.class);
            resetPage();
            loadHistory();
        });
        // The wrapping layout becomes the fragment's root view, so the loading, error and success
        // states cover the whole screen.
        return stateManager.getLoadLayout();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The express ad exists only if the express path loaded one, hence the null check.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    public class HistoryAdapter extends BaseQuickAdapter {
        public HistoryAdapter(List data) {
            super(R.layout.item_video, data);
        }

        /**
         * Binds one history entry: cover with a centre crop and 6 dp rounded corners, a 300 ms
         * cross-fade, then the name and the last episode watched.
         */
        public void bindVideo(BaseViewHolder baseViewHolder, com.library.net.bean.VideoBack videoBack) {
            ImageView imageView = baseViewHolder.getView(R.id.iv_thumb);
            Glide.with(context)
                    .load(videoBack.cover)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .error(R.drawable.icon_list_default)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(context, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imageView);

            baseViewHolder.setText(R.id.tv_name, videoBack.name);
            // When no history episode is recorded, the label shows episode 1.
            if (TextUtils.isEmpty(videoBack.historyEpisode)) {
                baseViewHolder.setText(R.id.tv_count, "观看至1");
            } else {
                baseViewHolder.setText(R.id.tv_count, "观看至" + videoBack.historyEpisode);
            }
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, Object o) {
            bindVideo(baseViewHolder, (com.library.net.bean.VideoBack) o);
        }
    }

    /**
     * Registered as a main-queue idle handler after the first successful load; returning false
     * tells the queue to drop it, so it runs once.
     */
    private boolean applyRecyclerPadding() {
        if (binding.recyclerview == null) {
            return false;
        }
        // Hands the list, the adapter and 24 to VideoEntryHelper.postPrefill.
        VideoEntryHelper.postPrefill(binding.recyclerview, adapter, 24);
        return false;
    }

    private void handleHistoryResponse(com.library.net.bean.BaseResponse response) {
        if (responseChecker.isSuccess(response)) {
            com.library.net.bean.ListBack back = (com.library.net.bean.ListBack) response.getData();
            List list = back.records;
            // Page 1 replaces the list; later pages append. For example, a first reply of 25
            // records with pageSize 40 fills the grid, ends paging and adds the end footer.
            if (pageNum == 1) {
                dataList.clear();
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                binding.refreshLayout.finishRefresh();
                // An empty first page sets no no-more state and adds no footer, so the empty view
                // shows alone.
                if (dataList.size() != 0 && list.size() < pageSize) {
                    binding.refreshLayout.finishRefreshWithNoMoreData();
                    adapter.addFooterView(footView);
                }
            } else {
                dataList.addAll(list);
                adapter.notifyDataSetChanged();
                binding.refreshLayout.finishLoadMore();
                if (list.size() < pageSize) {
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                    adapter.addFooterView(footView);
                }
            }
            if (firstLoad) {
                stateManager.showSuccess();
                // The idle handler waits until the main queue has no pending work, so it runs
                // after the freshly notified list has had a chance to lay out.
                Looper.myQueue().addIdleHandler(this::applyRecyclerPadding);
            }
            firstLoad = false;
        } else {
            responseChecker.showError(response);
            // Rolls back the page step made for load-more. If page 3 fails, pageNum returns to 2,
            // the last page that loaded.
            if (pageNum > 1) {
                pageNum--;
            }
            // After the first successful load, a failure keeps the current list on screen and only
            // stops the refresh and load-more indicators.
            if (firstLoad) {
                stateManager.showState(ErrorState.class);
            }
            // Both states are finished because the request may have come from either a
            // pull-to-refresh or a load-more.
            binding.refreshLayout.finishRefresh();
            binding.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Handles network or stream errors the same way as a failed response, but without showing the
     * response's error message.
     */
    private void handleHistoryError(Throwable throwable) {
        throwable.printStackTrace();
        if (pageNum > 1) {
            pageNum--;
        }
        if (firstLoad) {
            stateManager.showState(ErrorState.class);
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    public final void loadHistory() {
        BasePageBean req = new BasePageBean();
        req.pageNum = pageNum;
        req.pageSize = pageSize;
        // A first-page request drops the end footer, and handleHistoryResponse adds it again only
        // if the new first page is short.
        if (pageNum == 1) {
            adapter.removeFooterView(footView);
        }
        getApi()
                .historyList(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleHistoryResponse, this::handleHistoryError).isDisposed();
    }

    /**
     * Reloads from the first page and re-checks the banner; it does nothing while the binding or
     * refresh layout is missing.
     */
    public void refreshPage() {
        if (binding != null && binding.refreshLayout != null) {
            adapter.removeFooterView(footView);
            // loadBannerAd returns early while a banner view exists, so repeated refreshes do not
            // stack banners.
            loadBannerAd();
            binding.refreshLayout.resetNoMoreData();
            binding.refreshLayout.setEnableLoadMore(true);
            resetPage();
            loadHistory();
        }
    }

    /**
     * Builds the picture banner footer from the placement config: image from ad.url, and a click
     * opens ad.params as a view intent.
     */
    public final void showBanner(com.library.net.bean.PicParamsBean picParamsBean) {
        bannerView = LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
        closeAdButton = bannerView.findViewById(R.id.iv_closead);
        closeAdButton.setVisibility(View.VISIBLE);
        adContainer = bannerView.findViewById(R.id.fmContent);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
        // Fixes the container's aspect ratio so its height follows the width it is given.
        layoutParams.dimensionRatio = "792:304";
        adContainer.setLayoutParams(layoutParams);

        closeAdButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Closing clears bannerView, so the next loadBannerAd call can build a banner
                // again.
                adapter.removeFooterView(bannerView);
                bannerView = null;
            }
        });

        adapter.addFooterView(bannerView);
        adapter.notifyDataSetChanged();

        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Uri uri = Uri.parse(picParamsBean.ad.params);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent starts only if some activity can handle it, and the click report is
                // sent either way.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAdsWatch(1, picParamsBean.ad.id);
            }
        });

        // A display is reported with 0 and a click with 1, both with the ad's id.
        AppRepository.getInstance().reportAdsWatch(0, picParamsBean.ad.id);
        Glide.with(getContext())
                .load(picParamsBean.ad.url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.shape_default_6dp)
                .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(context, 6.0F)))
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .into(imageView);
        // Clears the container so only one image sits in the footer.
        adContainer.removeAllViews();
        adContainer.addView(imageView);  // 显示广告图片
    }

    /**
     * Chooses and attaches the banner footer, based on a switch value read from the user info and
     * a host-based cache key.
     */
    public final void loadBannerAd() {
        if (bannerView != null) {
            return;
        }
        String bannerCacheKey = CacheStore.getBannerCacheKey(host);
        String adSwitch = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.FLAG_KEY, AdConfigReader.SWITCH_KEY, bannerCacheKey);

        // "1" selects the express banner; otherwise a picture banner from the placement config is shown
        if (!"1".equals(adSwitch)) {
            String placementKey = CacheStore.getPlacementCacheKey(host);
            com.library.net.bean.PicParamsBean picParamsBean = AdPlacementUtil.getPlacement(AppRepository.getInstance().getUserInfo2(), AdPlacementUtil.BANNER_PLACEMENT_KEY, placementKey);
            // When no placement is configured, hasAd stays false and no banner is added.
            if (picParamsBean != null) {
                hasAd = true;
                showBanner(picParamsBean);
            }
            return;
        }

        // Set before the async SDK load, so the empty view is skipped even if no ad arrives.
        hasAd = true;

        bannerView = LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
        closeAdButton = bannerView.findViewById(R.id.iv_closead);
        adContainer = bannerView.findViewById(R.id.fmContent);

        closeAdButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                adContainer.removeAllViews();
                adapter.removeFooterView(bannerView);
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
            }
        });

        // The footer is attached empty; the ad view is put into adContainer only after the SDK
        // delivers and setupExpressAd runs.
        adapter.addFooterView(bannerView);

        String expressKey = CacheStore.getExpressCacheKey(host);
        TTAdSdk.getAdManager().createAdNative(context).loadBannerExpressAd(
                new AdSlot.Builder()
                        .setCodeId(AdConfig.getSlotId(AdConfig.SLOT_TYPE, AdConfig.SLOT_KEY, expressKey))
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(
                                DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(context, 32.0F),
                                DensityUtil.dp2px(context, 170.0F)
                        )
                        .build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        String tag = TAG;
                        StringBuilder sb = new StringBuilder();
                        sb.append("banner load fail: errCode: ");
                        sb.append(errorCode);
                        sb.append(", errMsg: ");
                        sb.append(errorMsg);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List list) {
                        if (list == null || list.size() <= 0) {
                            String str = TAG;
                        } else {
                            String tag = TAG;
                            // Only the first ad in the list is used; it is stored so
                            // setupExpressAd and onDestroy can reach it.
                            expressAd = (TTNativeExpressAd) list.get(0);
                            setupExpressAd();
                        }
                    }
                }
        );
    }

    /**
     * Wires the loaded express ad into the banner container and starts rendering; it returns at
     * once if no ad is loaded.
     */
    public final void setupExpressAd() {
        if (expressAd == null) {
            return;
        }
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                String tag = TAG;
            }

            @Override
            public void onAdShow(View view, int type) {
                String tag = TAG;
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                String tag = TAG;
                StringBuilder sb = new StringBuilder();
                sb.append("banner renderFail, errCode");
                sb.append(code);
                sb.append(", errMsg: ");
                sb.append(msg);
            }

            @Override
            public void onRenderSuccess(View view, float w, float h) {
                String tag = TAG;
            }
        });
        expressAd.setDislikeDialog(null);
        // Dislike callbacks are tied to the hosting activity, and picking a reason removes the
        // banner footer.
        expressAd.setDislikeCallback(HistoryHomement.this.getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adContainer.removeAllViews();
                adapter.removeFooterView(bannerView);
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                // Clearing bannerView lets a later loadBannerAd call build a new banner.
                bannerView = null;
            }

            @Override
            public void onShow() {
                String tag = TAG;
            }

            @Override
            public void onCancel() {
            }
        });

        View expressView = expressAd.getExpressAdView();
        // render is called only after the ad view is inside adContainer, and only when both exist.
        if (expressView != null && adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(expressView);
            expressAd.render();
        }
    }
}
