/*
 * Builds the home recommendation tab: a vertical list of recommendation groups, each showing a
 * three-column grid of titles, with an image carousel as header, a text footer, and a bottom bar
 * that offers to resume the last watched item. loadData first shows carousel entries cached in
 * shared preferences, then requests fresh carousel and list data on an IO thread and handles both
 * results on the main thread. The list result decides whether the load layout shows success or
 * error, and the carousel result refreshes the cache. Tap handlers route on the first letter of a
 * type id: "S" goes through openVideoDetail, which fetches details and then picks a player, "N"
 * opens book detail, "C" opens comic detail and anything else opens generic video detail.
 * initRecyclerView must run before loadData, because the network callbacks write into headerView,
 * footView and typeAdapter.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.setting.H5WebviewActivity;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.ProviderVodPlaybackActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.VideoTypeListActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.databinding.FmHomerecommendBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.RecommendBannerBack;
import com.library.net.bean.RecommendListBack;
import com.library.net.bean.VideoDetailBack;
import com.library.net.bean.WatchRecordBack;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import helper.DensityUtil;
import app.helper.VipTagUtils;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import cache.CacheStore;
import dialog.LoadingDialog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's view is the load-state wrapper from onCreateView, and the fields below are shared
 * between the setup code and the asynchronous callbacks.
 */
public class HomeRecommendFragment extends BaseFragment<FmHomerecommendBinding> {
    public RecommendTypeAdapter typeAdapter;
    public Banner banner;
    public View headerView;
    public View footView;

    /**
     * Replaced wholesale, first by the cached list in loadData and then by the server list in
     * onBannerResult; the carousel click handler indexes this field at tap time.
     */
    public List<RecommendBannerBack> bannerList = new ArrayList<>();
    public List<RecommendListBack> recommendList = new ArrayList<RecommendListBack>();
    public LoadService loadService;
    /**
     * Set only by onWatchRecordResult and read by the resume bar's click handler, so it holds the
     * most recent record returned by the server, or null.
     */
    public WatchRecordBack watchRecord;

    /**
     * Also re-run by onRetryClick, so each call rebuilds the adapter, the header and the footer
     * and then issues both requests again.
     */
    @Override
    public void initData() {
        initRecyclerView();
        loadData();
    }

    public final void initRecyclerView() {
        binding.otherRecyclervierw.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
                // 增加屏幕外的布局空间，上下各预加载1000像素
                super.calculateExtraLayoutSpace(state, extraLayoutSpace);
                extraLayoutSpace[0] = 1000;
                extraLayoutSpace[1] = 1000;
            }
        });
        typeAdapter = new RecommendTypeAdapter();
        // 添加Header布局到RecyclerView
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.home_recommend_header_layout, null);

        // A view inflated with a null parent carries no layout params from its XML, so the
        // header's full width and fixed 160dp height are set here in code.
        headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dipToPx(getContext(), 160)
        ));
        typeAdapter.addHeaderView(headerView);
        binding.otherRecyclervierw.setAdapter(typeAdapter);
        // Every row builds a nested grid adapter in convert, so keeping up to 20 off-screen rows
        // ready lets rows that scroll back into view reuse a holder that is already bound.
        binding.otherRecyclervierw.setItemViewCacheSize(20);
        // Adapter content changes do not resize the RecyclerView itself, so it can skip a full
        // re-measure when rows change.
        binding.otherRecyclervierw.setHasFixedSize(true);
        binding.otherRecyclervierw.setDrawingCacheEnabled(true);
        binding.otherRecyclervierw.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // With no item animator, setList and the footer insertion take effect immediately, without
        // change animations.
        binding.otherRecyclervierw.setItemAnimator(null);
        // 设置滚动监听
        binding.otherRecyclervierw.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Requests pause only during a fling (SETTLING) and resume only at IDLE, so a
                // finger drag leaves them as they were, and a fling that is caught by a drag stays
                // paused until scrolling fully stops.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // 滚动时，暂停加载
                    Glide.with(getContext()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 滚动停止时，恢复加载
                    Glide.with(getContext()).resumeRequests();
                }
            }
        });

        // Inflated here but attached only after the list loads, in onRecommendListResult, so the
        // footer never shows below an empty list.
        footView = View.inflate(context, R.layout.layout_footview_home, null);
        TextView footText = footView.findViewById(R.id.tv_info);
        footText.setText(CacheStore.getFooterText(activity));
        // Tapping a whole group row, rather than a cell in its grid, opens the list screen for
        // that group with its title, cover, id and description.
        typeAdapter.setOnItemClickListener((adapter, view, position) -> {
            RecommendListBack data = (RecommendListBack) adapter.getData().get(position);
            Intent intent = new Intent(context, VideoTypeListActivity.class);
            intent.putExtra("title", data.title);
            intent.putExtra("cover", data.cover);
            intent.putExtra("id", data.id);
            intent.putExtra("desc", data.desc);
            startActivity(intent);
        });
    }

    @Override
    public void initListeners() {
        binding.tvLook.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The type-id prefix picks the destination. "S" items go through a detail request
                // before any screen opens, books and comics receive the id as "id", and the
                // fallback screen receives it as "vid" together with "movieType".
                if (watchRecord.typeId.startsWith("S")) {
                    openVideoDetail(watchRecord.typeId, watchRecord.movieId);
                } else if (watchRecord.typeId.startsWith("N")) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("id", watchRecord.movieId);
                    intent.putExtra("typeId", watchRecord.typeId);
                    startActivity(intent);
                } else if (watchRecord.typeId.startsWith("C")) {
                    Intent intent = new Intent(context, ComicDetailActivity.class);
                    intent.putExtra("id", watchRecord.movieId);
                    intent.putExtra("typeId", watchRecord.typeId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("vid", watchRecord.movieId);
                    intent.putExtra("movieType", watchRecord.typeId);
                    startActivity(intent);
                }
            }
        });

        // Hiding lasts only until the next successful watch-record result with data, because
        // onResume reloads the record and makes the bar visible again.
        binding.ivClose.setOnClickListener(view -> {
            binding.llBottom.setVisibility(View.GONE);
        });


        // A one-shot timer hides the bar 60000 ms (60 s) after the listeners are set; a later
        // onResume can still bring it back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.llBottom.setVisibility(View.GONE);
            }
        }, 60000);
    }

    /**
     * Called from both the cache path and the network path. Each call installs a new adapter over
     * the current bannerList and flips the page to success, even before the recommendation list
     * arrives.
     */
    public final void setupBanner() {
        banner = headerView.findViewById(R.id.banner);
        // addBannerLifecycleObserver ties the carousel's auto-play to this fragment's lifecycle.
        banner.setAdapter(new BannerImageAdapter<RecommendBannerBack>(bannerList) {
            @Override
            public void onBindView(BannerImageHolder holder, RecommendBannerBack data, int position, int size) {
                loadBannerImage(holder, data, position, size);
            }

            public void loadBannerImage(BannerImageHolder holder, RecommendBannerBack data, int position, int size) {
                // CenterCrop runs before RoundedCorners, so the 8dp rounding is applied to the
                // cropped frame. The image cross-fades in over 300 ms from the rounded placeholder
                // shape.
                Glide.with(context)
                        .load(data.img)
                        .placeholder(R.drawable.shape_default_8dp)
                        .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dipToPx(context, 8)))
                        .transition(DrawableTransitionOptions.withCrossFade(300))
                        .into(holder.imageView);

            }
        }).addBannerLifecycleObserver(this)
                .setIndicator(new CircleIndicator(getContext()));
        // An entry with no typeId opens its jumpUrl in the in-app web page, titled with its name,
        // and does nothing if jumpUrl is also empty. Typed entries carry their id as a string,
        // which is parsed to int before use.
        banner.setOnBannerListener((data, position) -> {
            if (TextUtils.isEmpty(bannerList.get(position).typeId)) {
                if (!TextUtils.isEmpty(bannerList.get(position).jumpUrl)) {
                    Intent intent = new Intent(context, H5WebviewActivity.class);
                    intent.putExtra("title", bannerList.get(position).name);
                    intent.putExtra("url", bannerList.get(position).jumpUrl);
                    startActivity(intent);
                }
            } else {
                if (bannerList.get(position).typeId.startsWith("S")) {
                    // For "S" entries, a missing targetId means the tap does nothing.
                    if (!TextUtils.isEmpty(bannerList.get(position).typeId) && !TextUtils.isEmpty(bannerList.get(position).targetId)) {
                        openVideoDetail(bannerList.get(position).typeId, Integer.parseInt(bannerList.get(position).targetId));
                    }
                } else if (bannerList.get(position).typeId.startsWith("N")) {
                    Intent intent = new Intent(context, BookDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(bannerList.get(position).targetId));
                    intent.putExtra("typeId", bannerList.get(position).typeId);
                    startActivity(intent);
                } else if (bannerList.get(position).typeId.startsWith("C")) {
                    Intent intent = new Intent(context, ComicDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(bannerList.get(position).targetId));
                    intent.putExtra("typeId", bannerList.get(position).typeId);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VideoDetailActivity.class);
                    intent.putExtra("vid", Integer.parseInt(bannerList.get(position).targetId));
                    intent.putExtra("movieType", bannerList.get(position).typeId);
                    startActivity(intent);
                }
            }
        });
        // Posting to the root view defers the switch to success until the current main-thread work
        // finishes, after the new carousel adapter is installed.
        binding.getRoot().post(() -> {
            showLoadedState();
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The base fragment's root is wrapped in a load-state layout. That wrapper is what this
        // method returns, and onRetryClick is its retry action.
        loadService = LoadServiceHelper.getInstance()
                .register(rootView, this::onRetryClick);
        return loadService.getLoadLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetching on every resume while shown keeps the resume bar current after returning
        // from a player or detail screen.
        if (isVisible()) {
            loadWatchRecord();
        }
    }

    private void showLoadedState() {
        loadService.showSuccess();
    }

    /**
     * Shows the loading state first, so the user sees progress while initData rebuilds the list
     * and repeats both requests.
     */
    private void onRetryClick(View v) {
        loadService.showCallback(LoadingState.class);
        initData();
    }


    /**
     * The two requests below are independent and may finish in either order. Only the list result
     * can switch the page to error, while a successful carousel result switches it to success
     * through setupBanner.
     */
    public final void loadData() {
        // 加载缓存的Banner数据
        bannerList = CacheStore.loadBanners(PreferenceManager.getDefaultSharedPreferences(App.appContext));
        if (bannerList != null) {
            setupBanner(); // 如果有缓存，先显示缓存数据
        }


        // 请求Banner数据并更新缓存
        apiService().recommendBanner()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBannerResult, e -> logThrowable(e))
                .isDisposed();

        // 请求推荐列表数据
        apiService().recommendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRecommendListResult, this::onRecommendListError)
                .isDisposed();
    }

    public final void loadWatchRecord() {
        apiService().watchRecord()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWatchRecordResult, this::onWatchRecordError)
                .isDisposed();
    }

    /**
     * A non-success response is ignored, so any cached carousel stays. Example: the cache holds 3
     * entries and the server returns 3, one renamed; the sizes match, isDataChanged returns true,
     * and the carousel is rebuilt. The cache is written back after every successful response,
     * whether or not anything changed.
     */
    private void onBannerResult(BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            List<RecommendBannerBack> dataList = (List<RecommendBannerBack>) response.getData();
            dataList.toString();
            if (bannerList == null) {
                bannerList = dataList;
                setupBanner(); // 如果没有缓存，则直接加载新的数据
            } else if (bannerList.size() != dataList.size() || isDataChanged(dataList)) {
                bannerList = dataList;
                setupBanner(); // 如果数据发生变化，则更新缓存和UI
            }
            CacheStore.saveBanners(PreferenceManager.getDefaultSharedPreferences(App.appContext), bannerList); // 更新缓存
        }
    }

    /**
     * Returns true as soon as one new entry has no old entry with the same id, name and sort. Each
     * new entry is compared with every old one, and img and jumpUrl are not compared, so a changed
     * image URL alone does not count as a change. Duplicates are not counted: old [A, B] against
     * new [A, A] finds a match for every new entry and returns false.
     */
    private boolean isDataChanged(List<RecommendBannerBack> newData) {
        for (RecommendBannerBack banner : newData) {
            boolean found = false;
            for (RecommendBannerBack existingBanner : bannerList) {
                if (existingBanner.id == banner.id && existingBanner.name.equals(banner.name) && existingBanner.sort == banner.sort) {
                    found = true;
                    break;
                }
            }
            if (!found) return true; // 如果找不到匹配项，数据已更新
        }
        return false;
    }

    /**
     * setList replaces all rows. The footer is attached afterwards and the load layout switches to
     * success. A failed response shows the error page, from which the user can retry.
     */
    private void onRecommendListResult(BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            List<RecommendListBack> dataList = (List<RecommendListBack>) response.getData();
            dataList.toString();
            recommendList = dataList;
            typeAdapter.setList(recommendList);
            typeAdapter.addFooterView(footView);
            loadService.showSuccess();
        } else {
            loadService.showCallback(ErrorState.class);
            ResponseChecker.handleError(response);
        }
    }

    /**
     * Transport failures show a centred toast and the error page, whose retry action is
     * onRetryClick.
     */
    private void onRecommendListError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        loadService.showCallback(ErrorState.class);
    }

    /**
     * Null data hides the bar. Otherwise the cover, name and progress are filled in; for example,
     * watchEpisode 5 and totalEpisode 20 give "5/20集". watchEpisode is formatted with %s, while
     * totalEpisode goes through %d and must be an integral type.
     */
    private void onWatchRecordResult(BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            watchRecord = (WatchRecordBack) response.getData();
            if (watchRecord == null) {
                binding.llBottom.setVisibility(View.GONE);
            } else {
                binding.llBottom.setVisibility(View.VISIBLE);
                Glide.with(context).load(watchRecord.cover).diskCacheStrategy(DiskCacheStrategy.ALL).
                        error(R.drawable.icon_list_default).into(binding.ivImage);
                binding.tvName.setText(watchRecord.name);
                binding.tvCount.setText(String.format("%s/%d集", watchRecord.watchEpisode, watchRecord.totalEpisode));
            }
        } else {
            ResponseChecker.handleError(response);
        }
    }

    /**
     * Only a toast appears, and the resume bar keeps whatever visibility it had.
     */
    private void onWatchRecordError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
    }

    /**
     * Carousel failures are only logged, so any cached carousel stays on screen.
     */
    private static void logThrowable(Throwable throwable) {
        // 打印异常堆栈
        throwable.printStackTrace();
    }

    /**
     * The loading dialog is dismissed in every branch. Within a successful response, code 200 with
     * source 0 opens the local short-video player; any other source opens the drama detail screen,
     * unless an "S" type fails the VIP check. For a non-200 code, the server message is toasted
     * unless it contains "未获取用户信息".
     */
    private void onVideoDetailResult(int videoId, String typeId, BaseResponse response) {
        if (ResponseChecker.isSuccess(response)) {
            LoadingDialog.dismiss();
            if (response.getCode() == 200) {
                VideoDetailBack detailBean = (VideoDetailBack) response.getData();
                if (detailBean.source == 0) {
                    LocalShortVideoActivity.start(context, videoId, typeId);
                } else {
                    if ((null != typeId && typeId.startsWith("S") && !VideoEntryHelper.checkVipAccess(this.context, true))) {
                        return; // 如果VIP校验不通过，直接返回
                    }

                    CSJShortVideoDetailActivity.startActivity(context, typeId, videoId, DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
                }
            } else if (null != response.getMsg() && !response.getMsg().contains("未获取用户信息")) {
                ToastUtil.showCenterToast(context, response.getMsg());
            }
        } else {
            LoadingDialog.dismiss();
            ResponseChecker.handleError(response);
        }
    }

    /**
     * Network failure while fetching details shows a toast and dismisses the dialog, and no screen
     * opens.
     */
    private void onVideoDetailError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Builds the detail request from the type id, the numeric id and the current user's id as a
     * string. When no user info is available, userId is an empty string. The result is handled by
     * onVideoDetailResult, which chooses the player.
     */
    public final void openVideoDetail(String typeId, int videoId) {
        // 创建RequestBody
        DetailBodyBean bodyBean = new DetailBodyBean();
        bodyBean.id = videoId;
        bodyBean.typeId = typeId;
        bodyBean.userId = (AppRepository.getInstance().getUserInfo2() != null ? AppRepository.getInstance().getUserInfo2().id + "" : "");
        new StringBuilder().append("request bean: ").append(bodyBean);
        // 发起详情请求
        apiService().videoDetail(bodyBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onVideoDetailResult(videoId, typeId, response),
                        throwable -> onVideoDetailError(throwable)
                );
    }

    /**
     * Each group row shows its title above a nested three-column grid of its sub-items.
     */
    public class RecommendTypeAdapter extends BaseQuickAdapter<RecommendListBack, BaseViewHolder> {
        public RecommendTypeAdapter() {
            super(R.layout.item_home_type_list);
        }

        @Override
        public void convert(BaseViewHolder holder, RecommendListBack item) {
            holder.setText(R.id.tv_type, item.title);
            RecyclerView recyclerView = holder.getView(R.id.recyclerview);
            // A fresh GridLayoutManager and OtherVideoAdapter are created on every bind, so a
            // recycled row never keeps the previous group's grid.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            OtherVideoAdapter adapter = new OtherVideoAdapter();
            recyclerView.setAdapter(adapter);
            // A group with a null sub-list binds an empty grid.
            if (item.recommendSubList != null) {
                adapter.setList(item.recommendSubList);
            }
            // Loads the group cover into Glide's caches without displaying it in this row.
            Glide.with(context).load(item.cover).preload();
        }
    }

    /**
     * Binds a single grid cell, with cover, name and optional VIP tag, and routes taps on it.
     */
    public class OtherVideoAdapter extends BaseQuickAdapter<RecommendListBack.RecommendSubListBack, BaseViewHolder> {
        public OtherVideoAdapter() {
            super(R.layout.item_other_video);
        }

        @Override
        public void convert(BaseViewHolder baseViewHolder, RecommendListBack.RecommendSubListBack item) {
            ImageView ivVideo = baseViewHolder.getView(R.id.iv_video);
            ((TextView) baseViewHolder.getView(R.id.tv_name)).setText(item.name);
            // The VIP tag shows only for types starting with "S"; a null typeId hides it.
            boolean showTag = item.typeId != null && item.typeId.startsWith("S");
            baseViewHolder.setVisible(R.id.tag, showTag);
            if (showTag) {
                VipTagUtils.showVipTag(baseViewHolder.getView(R.id.tag));
            }
            // The same default drawable serves as placeholder, error and fallback image, so a null
            // cover URL also shows it. As in the carousel, the crop runs before the 6dp rounding.
            Glide.with(context).load(item.cover)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .fallback(R.drawable.drama_cover_default)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dipToPx(context, 6)))
                    .transition(DrawableTransitionOptions.withCrossFade(300)).into(ivVideo);
            LinearLayout llContent = baseViewHolder.getView(R.id.ll_content);
            llContent.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Source "3" is checked before any type prefix and passes the id through as a
                    // string. Every other branch parses the id to int.
                    if ("3".equals(item.source)) {
                        Intent intent = new Intent(context, ProviderVodPlaybackActivity.class);
                        intent.putExtra("providerBookId", item.id);
                        intent.putExtra("typeId", item.typeId);
                        startActivity(intent);
                    } else if (item.typeId.startsWith("S")) {
                        openVideoDetail(item.typeId, Integer.parseInt(item.id));
                    } else if (item.typeId.startsWith("N")) {
                        Intent intent = new Intent(context, BookDetailActivity.class);
                        intent.putExtra("id", Integer.parseInt(item.id));
                        intent.putExtra("typeId", item.typeId);
                        startActivity(intent);
                    } else if (item.typeId.startsWith("C")) {
                        Intent intent = new Intent(context, ComicDetailActivity.class);
                        intent.putExtra("id", Integer.parseInt(item.id));
                        intent.putExtra("typeId", item.typeId);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, VideoDetailActivity.class);
                        intent.putExtra("vid", Integer.parseInt(item.id));
                        intent.putExtra("movieType", item.typeId);
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
