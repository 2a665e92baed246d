/*
 * Shows a ranked list for the category whose id comes from the "typeId" argument, and opens the
 * right detail screen when a row is tapped. onCreateView wraps the base view in a LoadService
 * whose retry callback reloads. setupView wires the list, click routing and pull-to-refresh, and
 * lazyLoad makes the first request through loadRankPage. Results arrive on the main thread in
 * onRankLoaded or onRankLoadError, which fill rankList, switch the state view and end the refresh.
 * Load-more is disabled, so each load asks for a single page of pageSize rows.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FmRankBinding;
import com.belrenix.ztdh.app.util.PreLayoutManager;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.RankListBack;
import com.library.net.bean.RankPageBean;

import app.helper.ToastUtil;
import helper.DensityUtil;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import loadstate.LoadServiceHelper;
import loadstate.LoadService;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RankHomement extends LazyViewPager2BaseFragment<FmRankBinding> {
    public String typeId;
    public RankAdapter rankAdapter;
    /**
     * Rows shown by the adapter; cleared whenever a page-1 response arrives, so a refresh replaces
     * rather than appends.
     */
    public List rankList = new ArrayList();
    public int pageSize = 40;

    /**
     * Assigned in onCreateView; every load callback calls it to switch between content, empty and
     * error views.
     */
    public LoadService stateLayout;


    public RankHomement() {
    }

    /**
     * Supplied from outside through setRecycledViewPool; it is only applied in setupView, so it
     * must be set before that runs to be shared.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;

    @Override
    public void setupView() {
        // Throws if the fragment has no arguments; a missing key leaves typeId null, and that null
        // is sent as the request condition.
        typeId = getArguments().getString("typeId");
        rankAdapter = new RankAdapter();
        binding.recyclerview.setLayoutManager(new PreLayoutManager(mContext));
        binding.recyclerview.setHasFixedSize(true);
        binding.recyclerview.setAdapter(rankAdapter);
        binding.recyclerview.setItemViewCacheSize(14);
        binding.recyclerview.setDrawingCacheEnabled(true);
        binding.recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        binding.recyclerview.setRecycledViewPool(recycledViewPool);
        binding.recyclerview.setItemAnimator(null);
        binding.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pauses Glide only while a fling settles and resumes at idle; dragging leaves
                // requests as they are.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // 快速滑动时  不加载图片
                    Glide.with(RankHomement.this.getContext()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 停止滚动  开始加载图片
                    Glide.with(RankHomement.this.getContext()).resumeRequests();
                }
            }
        });
        // Routes by the first letter of typeId: "S" goes to the local player when source is "0",
        // else the other short-video screen; "N" opens book detail, "C" comic detail, and anything
        // else the video detail, e.g. "N12" opens BookDetailActivity.
        rankAdapter.setOnItemClickListener((adapter, view, position) -> {
            RankListBack ranBean = (RankListBack) adapter.getData().get(position);
            if (ranBean.typeId.startsWith("S")) {
                if (ranBean.source.equals("0")) {
                    LocalShortVideoActivity.start(mContext, ranBean.movieId, ranBean.typeId);
                } else {
                    CSJShortVideoDetailActivity.startActivity(mContext, ranBean.typeId, ranBean.movieId, DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
                }
            } else if (ranBean.typeId.startsWith("N")) {
                Intent intent = new Intent(mContext, BookDetailActivity.class);
                intent.putExtra("id", ranBean.movieId);
                intent.putExtra("typeId", ranBean.typeId);
                startActivity(intent);
            } else if (ranBean.typeId.startsWith("C")) {
                Intent intent = new Intent(mContext, ComicDetailActivity.class);
                intent.putExtra("id", ranBean.movieId);
                intent.putExtra("typeId", ranBean.typeId);
                startActivity(intent);
            } else {
                // The video detail screen reads its extras under "vid" and "movieType", not "id"
                // and "typeId".
                Intent intent = new Intent(mContext, VideoDetailActivity.class);
                intent.putExtra("vid", ranBean.movieId);
                intent.putExtra("movieType", ranBean.typeId);
                startActivity(intent);
            }
        });
        View footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        rankAdapter.setFooterView(footView);
        // Only pull-to-refresh and the retry callback trigger further loads, so the footer is
        // simply a fixed end marker.
        binding.refreshLayout.setEnableLoadMore(false);
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            resetPage();
            loadRankPage();
        });
    }

    @Override
    public void lazyLoad() {
        loadRankPage();
    }

    /**
     * Builds the request from typeId, the inherited page counter and pageSize. It runs on the io
     * scheduler and delivers on the main thread, because both callbacks touch views.
     */
    public final void loadRankPage() {
        RankPageBean rankPageBean = new RankPageBean();
        RankPageBean.ConditionBean conditionBean = new RankPageBean.ConditionBean();
        conditionBean.typeId = typeId;
        rankPageBean.condition = conditionBean;
        rankPageBean.pageNum = page;
        rankPageBean.pageSize = pageSize;
        new StringBuilder().append(rankPageBean.condition.typeId).append("-");
        getApi().recommendTypeList(rankPageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRankLoaded, this::onRankLoadError)
                .isDisposed();
    }


    /**
     * On success, a page-1 response clears old rows before the new records are appended; an empty
     * result shows the empty state. A failed response shows the error state and message.
     * finishRefresh runs on both paths so the refresh spinner always stops.
     */
    private void onRankLoaded(BaseResponse rankBeanBaseResponse) {
        if (responseHandler.isSuccess(rankBeanBaseResponse)) {
            if (page == 1) {
                rankList.clear();
            }
            List records = ((ListBack) rankBeanBaseResponse.getData()).records;
            rankList.addAll(records);
            rankAdapter.setList(rankList);
            if (rankList.size() == 0) {
                stateLayout.showState(EmptyStatusView.class);
            } else {
                stateLayout.showContent();
                // The recycler is made visible explicitly whenever content is shown.
                binding.recyclerview.setVisibility(View.VISIBLE);
            }
        } else {
            stateLayout.showState(ErrorState.class);
            responseHandler.showError(rankBeanBaseResponse);
        }
        binding.refreshLayout.finishRefresh();
    }

    /**
     * Transport failures land here: the error state is shown with a network-error toast, and the
     * refresh is ended so the spinner does not hang.
     */
    private void onRankLoadError(Throwable e) {
        e.printStackTrace();
        stateLayout.showState(ErrorState.class);
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        binding.refreshLayout.finishRefresh();
    }

    public class RankAdapter extends BaseQuickAdapter<RankListBack, BaseViewHolder> {
        public RankAdapter() {
            super(R.layout.item_rank_list);
        }

        @Override
        public void convert(BaseViewHolder helper, RankListBack item) {
            ImageView imageView = helper.getView(R.id.iv_video);
            Glide.with(mContext)
                    .load(item.cover)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new CenterCrop(),
                            new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imageView);
            TextView tv_tag = helper.getView(R.id.tv_tag);
            // The first three positions get their own backgrounds and the labels 1 to 3; every
            // later row uses the dark background with position plus one, e.g. position 9 shows
            // "10".
            if (getItemPosition(item) == 0) {
                tv_tag.setBackgroundResource(R.drawable.shape_r6_top_down_appred);
                tv_tag.setText("1");
            } else if (getItemPosition(item) == 1) {
                tv_tag.setBackgroundResource(R.drawable.shape_r6_top_down_ff4000);
                tv_tag.setText("2");
            } else if (getItemPosition(item) == 2) {
                tv_tag.setBackgroundResource(R.drawable.shape_r6_top_down_yellow);
                tv_tag.setText("3");
            } else {
                tv_tag.setBackgroundResource(R.drawable.shape_r6_top_down_black24);
                tv_tag.setText(getItemPosition(item) + 1 + "");
            }
            helper.setText(R.id.tv_name, item.name);
            // An empty description is replaced by a fixed placeholder text.
            if (TextUtils.isEmpty(item.desc)) {
                helper.setText(R.id.tv_discribe, "暂无简介");
            } else {
                helper.setText(R.id.tv_discribe, item.desc);
            }
            // Joins year, type and area with slashes and leaves missing parts blank, e.g. year
            // "2020", no type, area "X" gives "2020//X".
            helper.setText(R.id.tv_date, ((TextUtils.isEmpty(item.year) ? "" : item.year) + "/" + ((TextUtils.isEmpty(item.type) ? "" : item.type) + "/" + (TextUtils.isEmpty(item.area) ? "" : item.area))));

        }
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool rpool) {
        this.recycledViewPool = rpool;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate1 = super.onCreateView(inflater, container,savedInstanceState);
        // The retry callback shows loading, resets the page and reloads. The wrapper layout is
        // returned instead of the raw view so that the state views can cover the content.
        stateLayout = LoadServiceHelper.getInstance().register(inflate1, view -> {
            stateLayout.showState(LoadingState.class);
            resetPage();

            loadRankPage();
        });
        return stateLayout.getLayout();
    }
}
