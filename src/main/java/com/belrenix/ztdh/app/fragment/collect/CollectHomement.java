/*
 * Shows the user's collected videos as a paged three-column grid, followed by a history tile and
 * an optional banner ad footer. requestCollectList sends the inherited page counter and pageSize
 * to the API and hands the reply to onCollectListLoaded or onCollectListError on the main thread.
 * Refresh, load-more, retry and reload each adjust paging before calling it. dataList is shared
 * with CollectAdapter, and after every successful load it ends with a sentinel VideoBack that
 * opens the history tab. initBanner shows either a picture banner from a placement or an express
 * ad, and both attach their view to the adapter footer.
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
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.databinding.FmCollectBinding;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ad.AdConfig;
import ad.AdConfigReader;
import ad.AdPlacementUtil;
import cache.CacheStore;
import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;

/**
 * Needs initListeners to create the adapter before any request runs, because requestCollectList
 * and both load callbacks use adapter directly.
 */
public class CollectHomement extends BaseFragment<FmCollectBinding> {
    /**
     * Registered in onCreateView. The load callbacks switch it between success and error only
     * while firstPage is true.
     */
    public LoadService pageStatus;
    /**
     * Binds each list entry to the grid cell. Because dataList is raw, the adapter holds Objects,
     * and convert casts every item to VideoBack.
     */
    public class CollectAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {
        public CollectAdapter(List<Object> data) {
            super(R.layout.item_video, data);
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {
            VideoBack bean = (VideoBack) item;

            ImageView imageView = helper.getView(R.id.iv_thumb);
            // The sentinel entry is matched by its name, so a real video with that exact name
            // would also show the history icon and hide its labels.
            if (null == bean.name) {
                helper.setText(R.id.tv_name, "");
            } else if (bean.name.equals("浏览历史")) {
                com.bumptech.glide.Glide.with(getContext()).load(R.drawable.icon_history)
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(CollectHomement.this.context, 6.0F)))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                        .into(imageView);
                helper.setVisible(R.id.tv_name, false);
                helper.setVisible(R.id.tv_count, false);
            } else {
                com.bumptech.glide.Glide.with(CollectHomement.this.context)
                        .load(bean.cover)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_default_6dp)
                        .error(R.drawable.icon_list_default)
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(CollectHomement.this.context, 6.0F)))
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                        .into(imageView);
                helper.setVisible(R.id.tv_name, true);
                helper.setVisible(R.id.tv_count, true);
                helper.setText(R.id.tv_name, bean.name);
            }

            // The count label is set in every branch, including the sentinel branch where it is
            // hidden. An empty or null historyEpisode shows the prefix followed by 1.
            if (TextUtils.isEmpty(bean.historyEpisode)) {
                helper.setText(R.id.tv_count, "观看至1");
            } else {
                helper.setText(R.id.tv_count, "观看至" + bean.historyEpisode);
            }
        }
    }

    public CollectAdapter adapter;
    /**
     * The same list instance is passed to the adapter, so it must be mutated in place and never
     * reassigned.
     */
    public List dataList = new ArrayList<>();//适配器集合
    public int pageSize = 40;
    /**
     * Holds every list request so onDestroyView can drop pending results before binding goes away.
     */
    private final CompositeDisposable collectDisposables = new CompositeDisposable();
    /**
     * True until the first successful load. It decides whether pageStatus is switched, so later
     * failures keep the existing list on screen.
     */
    public boolean firstPage = true;
    /**
     * bannerView being non-null is what stops initBanner from building a second banner.
     */
    public View bannerView, footerView, closeButton;
    public FrameLayout adContainer;
    /**
     * Kept so bindExpressAd can reuse it and onDestroy can release it.
     */
    public TTNativeExpressAd expressAd;

    public void setHomeTabFragment(HomeTabCollectFragment homeTabFragment) {
        this.homeTabFragment = homeTabFragment;
    }

    /**
     * Set by the owner through setHomeTabFragment. Clicking the history tile dereferences it, so
     * it must be set before that click.
     */
    public HomeTabCollectFragment homeTabFragment;

    @Override
    public void initData() {
        requestCollectList();
    }

    @Override
    public void initListeners() {
        adapter = new CollectAdapter(dataList);
        initBanner();
        VideoEntryHelper.setupGridRecycler(binding.recyclerview, 3);
        binding.recyclerview.setAdapter(adapter);

        // Clicks read from the adapter's current data, so index i matches the list as last
        // notified.
        adapter.setOnItemClickListener((quickAdapter, view, i) -> {
            VideoBack bean = (VideoBack) quickAdapter.getData().get(i);
            if ("浏览历史".equals(bean.name)) {
                homeTabFragment.showHistoryTab();
            } else {
                VideoEntryHelper.openVideoByType(context, bean);
            }
        });
        // Added as a footer only when a page comes back shorter than pageSize, marking the end of
        // the list.
        footerView = LayoutInflater.from(context).inflate(R.layout.layout_footview_end_padding, null);
        binding.refreshLayout.setEnableAutoLoadMore(true);
        binding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Removing the end footer and clearing the no-more-data state before resetting
                // paging lets load-more work again after a refresh.
                adapter.removeFooterView(footerView);
                binding.refreshLayout.resetNoMoreData();
                binding.refreshLayout.setEnableLoadMore(true);
                resetPaging();//重置页码
                requestCollectList();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced first so that requestCollectList sends the next page
                // number.
                loadNextPage();
                requestCollectList();
            }
        });
    }

    /**
     * Always returns false, so the idle handler that calls it runs once and is then removed.
     * Despite its name, it only posts a prefill for 24 through VideoEntryHelper.
     */
    private boolean scrollListToEnd() {
        if (binding.recyclerview == null) {
            return false;
        }
        VideoEntryHelper.postPrefill(binding.recyclerview, adapter, 24);
        return false;
    }

    /**
     * On page 1 the end footer is removed up front, so a stale footer does not linger while the
     * fresh first page loads.
     */
    public final void requestCollectList() {
        BasePageBean map = new BasePageBean();
        map.pageNum = page;
        map.pageSize = pageSize;
        if (map.pageNum == 1) {
            adapter.removeFooterView(footerView);
        }
        collectDisposables.add(getApiService()
                .collectList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCollectListLoaded, this::onCollectListError));
    }
    /**
     * On failure the page is decremented when above 1 and never taken below 1. The refresh and
     * load-more spinners are finished on every path.
     */
    private void onCollectListLoaded(BaseResponse object) {
        if (ResponseChecker.isSuccess(object)) {
            // Assumes the payload is a ListBack. A new sentinel entry is built on each call and
            // appended after the records.
            List records = ((ListBack) object.getData()).records;
            VideoBack bean = new VideoBack();
            bean.name = "浏览历史";
            // Page 1 replaces everything. For example, 25 records become 26 items, and because 25
            // is less than 40 the list is marked as having no more data and the footer is shown.
            if (page == 1) {
                dataList.clear();
                dataList.addAll(records);
                dataList.add(bean);
                binding.refreshLayout.finishRefresh();
                if (records.size() < pageSize) {
                    binding.refreshLayout.finishRefreshWithNoMoreData();
                    adapter.addFooterView(footerView);
                }
            } else {
                // The last item is assumed to be the previous sentinel. For example, 41 items (40
                // records and the sentinel) plus a page of 10 become 40, then 50, then 51, and
                // because 10 is less than 40 loading stops.
                dataList.remove(dataList.size() - 1);
                dataList.addAll(records);
                dataList.add(bean);

                if (records.size() < pageSize) {
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                    adapter.addFooterView(footerView);
                }
            }
            // A full rebind is used because the sentinel moves on every page.
            adapter.notifyDataSetChanged();
            // Only the first successful load calls showSuccess on pageStatus and schedules the prefill.
            // Later pages and refreshes skip both.
            if (firstPage) {
                pageStatus.showSuccess();
                Looper.myQueue().addIdleHandler(() -> {
                    return scrollListToEnd();
                });
            }
            // Cleared after the first success, so a later page failure does not replace the grid
            // with the error page.
            firstPage = false;
        } else {
            ResponseChecker.showError(object);
            if (page > 1) page--;
            if (firstPage) pageStatus.showCallback(ErrorState.class);
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    /**
     * Network and parse failures take the same rollback path as an unsuccessful response, but no
     * error message is shown.
     */
    private void onCollectListError(Throwable throwable) {
        throwable.printStackTrace();
        if (page > 1) page--;
        if (firstPage) pageStatus.showCallback(ErrorState.class);
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // LoadSir wraps the inflated view, and the wrapper is returned as the fragment's root so
        // it can swap in loading or error states.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        pageStatus = LoadSir.getDefault().register(view, this::onRetryClick);
        return pageStatus.getLoadLayout();
    }
    /**
     * The loading state is shown first, then paging is reset so the retry starts again from the
     * page-1 path.
     */
    private void onRetryClick(View target) {
        pageStatus.showCallback(LoadingState.class);
        resetPaging();
        requestCollectList();
    }

    /**
     * Returns early when the view is not created yet. Otherwise it behaves like a pull-to-refresh
     * and also retries the banner if none is showing.
     */
    public void reload() {
        if (null == binding || null == binding.refreshLayout) {
            return;
        }
        adapter.removeFooterView(footerView);
        binding.refreshLayout.resetNoMoreData();
        binding.refreshLayout.setEnableLoadMore(true);
        initBanner();
        resetPaging();
        requestCollectList();
    }

    /**
     * The switch value decides between the picture banner ("1" is not set) and the express ad ("1"
     * is set). Either way, only one banner exists until bannerView is cleared.
     */
    public final void initBanner() {
        if (bannerView != null) {
            return;
        }
        String open = AdConfigReader.readValue(
                AppRepository.getInstance().getUserInfo2(),
                AdConfigReader.switchKey,
                AdConfigReader.fallbackKey,
                CacheStore.keyOf(cacheKey));
        // With no placement found, nothing is shown and bannerView stays null, so a later reload
        // tries again.
        if (!"1".equals(open)) {
            PicParamsBean params = AdPlacementUtil.findPlacement(AppRepository.getInstance().getUserInfo2(),
                    AdPlacementUtil.placementKey,
                    CacheStore.placementKeyOf(cacheKey));
            if (params != null) {
                showPicBanner(params);
            }
            return;
        }

        bannerView = LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
        closeButton = bannerView.findViewById(R.id.iv_closead);
        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The footer is removed but bannerView is not set to null, so later reloads do not
                // rebuild the banner.
                adContainer.removeAllViews();
                adapter.removeFooterView(bannerView);
                adapter.notifyDataSetChanged();
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
            }
        });
        adContainer = (FrameLayout) bannerView.findViewById(R.id.fmContent);
        // The footer is installed before the ad loads, so the close button is visible even if
        // loading fails.
        adapter.setFooterView(bannerView);
        adapter.notifyDataSetChanged();
        // 创建TT广告加载工厂类
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(context);
        // The requested image width is the screen width minus 32 dp, and the height is 170 dp.
        adNativeLoader.loadBannerExpressAd(
                new AdSlot.Builder()
                        .setCodeId(AdConfig.resolveCodeId(
                                AdConfig.primaryKey,
                                AdConfig.secondaryKey,
                                CacheStore.adCodeOf(cacheKey)))
                        .setSupportDeepLink(true)
                        .setImageAcceptedSize(DensityUtil.screenWidth(context) - DensityUtil.dp2px(context, 32.0F), DensityUtil.dp2px(context, 170.0F))
                        .build(),
                new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // 此处可以根据错误码和错误信息做相关的处理
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        // An empty or null result leaves the empty banner footer in place.
                        if (ads == null || ads.size() <= 0) {
                            return;
                        }
                        expressAd = ads.get(0);
                        bindExpressAd();
                    }
                });
    }

    /**
     * Binds to the most recently loaded ad. It renders only once the ad view has been placed in
     * adContainer, so a missing container skips rendering.
     */
    public final void bindExpressAd() {
        if (expressAd == null) return;
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // 此处可以根据错误码和错误信息做相关的处理
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        expressAd.setDislikeDialog(null);
        // Dismissing through the dislike callback removes the banner and clears bannerView, so the
        // next reload can request a new one.
        expressAd.setDislikeCallback(getActivity(), new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s, boolean b) {
                adContainer.removeAllViews();
                adapter.removeFooterView(bannerView);
                if (bannerView.getParent() != null) {
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                }
                bannerView = null;
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onCancel() {
            }
        });
        //渲染 在插入父容器
        View expressView = expressAd.getExpressAdView();
        if (expressView != null) {
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(expressView);
                expressAd.render();
            }
        }
    }

    /**
     * Builds the picture variant without checking bannerView, so callers must make sure no banner
     * is already present.
     */
    public final void showPicBanner(PicParamsBean ad) {
        bannerView = LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
        closeButton = bannerView.findViewById(R.id.iv_closead);
        closeButton.setVisibility(View.VISIBLE);
        //设置宽高比例
        adContainer = (FrameLayout) bannerView.findViewById(R.id.fmContent);
        final ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) adContainer.getLayoutParams();
        // A fixed 792:304 width-to-height ratio sizes the container from its width.
        layoutParams.dimensionRatio = "792:304";
        adContainer.setLayoutParams(layoutParams);
        closeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clearing bannerView lets a later reload call initBanner again to rebuild the
                // banner.
                adapter.removeFooterView(bannerView);
                bannerView = null;
            }
        });
        adapter.addFooterView(bannerView);
        adapter.notifyDataSetChanged();

        ImageView imageView = new ImageView(getContext());
        // 设置布局参数
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The placement's params value is opened as a URI only if some activity can handle
                // it. The click is reported with type 1 either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.ad.params));
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAdsWatch(1, ad.ad.id);
            }
        });
        // Type 0 is reported as soon as the banner is built, before the image has loaded.
        AppRepository.getInstance().reportAdsWatch(0, ad.ad.id);
        com.bumptech.glide.Glide.with(getContext())
                .load(ad.ad.url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .placeholder(R.drawable.shape_default_6dp)
                .transform( new CenterCrop(),new RoundedCorners(DensityUtil.dp2px(context,6.0F)))
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                .into(imageView);
        // Clearing the container first keeps only a single image view inside it.
        adContainer.removeAllViews();
        adContainer.addView(imageView);
    }

    @Override
    public void onDestroyView() {
        // Clearing drops pending list requests before the view and binding are torn down, so
        // callbacks do not touch a destroyed view.
        collectDisposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The express ad outlives the view and is released only when the fragment itself is
        // destroyed.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

}
