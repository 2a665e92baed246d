/*
 * Shows paged search results for one category, taken from the "type" argument, using the keyword
 * held by the host SearchInputActivity. searchSource picks the request: 3 and 4 use the provider
 * search with a free or VIP filter, other values use the plain search, and any non-zero source
 * lowers the page size to 10. The ready flag, set in setupView, gates loadSearchPage, which
 * lazyLoad, pull-to-refresh and load-more all call. onSearchLoaded and onSearchError append rows,
 * manage the end footer and step page back after a failed load. Tapping a row opens it, and only
 * source 0 also posts a search record.
 */
package com.belrenix.ztdh.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.search.SearchInputActivity;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FmRankBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.BaseSearchBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.SearchRecordBean;
import com.library.net.bean.VideoBack;

import app.helper.VideoEntryHelper;
import app.helper.ToastUtil;
import helper.DensityUtil;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import loadstate.LoadServiceHelper;
import loadstate.LoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends LazyViewPager2BaseFragment<FmRankBinding> {
    /**
     * The adapter is built on this list and only notifyDataSetChanged is called after it changes.
     * The click handler also reads rows from it, so the two must stay the same list.
     */
    public List resultList = new ArrayList();
    public SearchAdapter searchAdapter;
    public String searchType;
    public LoadService stateLayout;
    /**
     * One footer instance marks the end of results; it is detached before each re-add and removed
     * on refresh and for page 1.
     */
    public View footView;
    /**
     * A response with fewer records than this is taken as the last page.
     */
    public int pageSize = 40;
    /**
     * Loads requested before setupView has run are dropped, since searchAdapter and the views do
     * not exist yet.
     */
    public boolean ready;
    /**
     * getActivity is cast directly, so the fragment must be hosted by SearchInputActivity.
     */
    public SearchInputActivity searchInputActivity;


    public SearchFragment() {
    }

    @Override
    public void onLazyInit() {
    }

    public int searchSource;

    @Override
    public void setupView() {
        ready = true;
        searchInputActivity = (SearchInputActivity) getActivity();
        searchType = getArguments().getString("type");
        searchSource = getArguments().getInt("searchSource", 0);
        if (searchSource != 0) {
            pageSize = 10;
        }

        searchAdapter = new SearchAdapter(resultList);
        searchAdapter.setOnItemClickListener((adapter, view, position) -> {
            VideoEntryHelper.openVideoByType(mContext, (VideoBack) resultList.get(position));
            if (searchSource == 0) {
                addSearchRecord2((VideoBack) resultList.get(position));
            }
        });
        VideoEntryHelper.setupLinearRecycler(binding.recyclerview);
        binding.recyclerview.setAdapter(searchAdapter);
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        // Refresh clears the footer and the no-more-data flag and re-enables load-more before
        // restarting from the first page.
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            searchAdapter.removeFooterView(footView);
            binding.refreshLayout.resetNoMoreData();
            binding.refreshLayout.setEnableLoadMore(true);
            resetPage();
            loadSearchPage(searchType, false);

        });
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Advances page before loading; both failure paths step it back so the next attempt
            // asks for the same page.
            nextPage();
            loadSearchPage(searchType, false);
        });

    }

    @Override
    public void lazyLoad() {
        loadSearchPage(searchType, false);
    }

    /**
     * Fire-and-forget: it sends the tapped item's id, name and typeId; success is ignored and
     * errors are only printed.
     */
    public final void addSearchRecord2(VideoBack searchRecord) {
        SearchRecordBean searchRecordBean = new SearchRecordBean();
        searchRecordBean.movieId = searchRecord.movieId;
        searchRecordBean.movieName = searchRecord.name;
        searchRecordBean.typeId = searchRecord.typeId;
        getApi().addSearchRecord(searchRecordBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SearchFragment::onAddRecordSuccess,
                        SearchFragment::onAddRecordError);
    }

    /**
     * With reload true the page counter is reset first. An empty categoryId leaves typeId unset,
     * and a missing host activity sends an empty keyword. For example, searchSource 4 sets
     * categoryFilter to "vip" and calls providerVodSearch.
     */
    public void loadSearchPage(String categoryId, boolean reload) {
        if (!ready) {
            return;
        }
        if (reload) {
            resetPage();
        }
        BaseSearchBean rankPageBean = new BaseSearchBean();
        BaseSearchBean.ConditionBean conditionBean = new BaseSearchBean.ConditionBean();
        if (!TextUtils.isEmpty(categoryId)) {
            conditionBean.typeId = categoryId;
        }
        if (searchInputActivity != null) {
            conditionBean.value = searchInputActivity.getKeyword();
        } else {
            conditionBean.value = "";
        }
        // 来源 3 只搜免费内容，4 只搜 VIP 内容
        if (searchSource == 3 || searchSource == 4) {
            conditionBean.categoryFilter = searchSource == 4 ? "vip" : "free";
        }
        rankPageBean.condition = conditionBean;
        rankPageBean.pageNum = page;
        rankPageBean.pageSize = pageSize;
        new StringBuilder().append(rankPageBean.condition.typeId).append("-");
        // Page 1 drops the end footer so a fresh search does not start out marked finished.
        if (page == 1) {
            searchAdapter.removeFooterView(footView);
        }
        Observable<BaseResponse<ListBack<VideoBack>>> observable;
        if (searchSource == 3 || searchSource == 4) {
            observable = getApi().providerVodSearch(rankPageBean);
        } else {
            observable = getApi().search(rankPageBean);
        }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onSearchLoaded, this::onSearchError);
    }

    public class SearchAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public SearchAdapter(List<VideoBack> data) {
            super(R.layout.item_rank_list, data);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBack item) {
            ImageView imageView = helper.getView(R.id.iv_video);
            Glide.with(mContext)
                    .load(item.cover)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .transform(new CenterCrop(),
                            new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(imageView);
            TextView tv_tag = helper.getView(R.id.tv_tag);
            // Rows are recycled, so the background is cleared first; otherwise a VIP background
            // could stay on a plain row.
            tv_tag.setBackgroundResource(0);
            // A row shows VIP when the search is the VIP source or either type field is "4".
            // Source "2" shows a fixed label on the cleared background, and all other rows hide
            // the tag.
            if (searchSource == 4 || "4".equals(item.providerTypeId) || "4".equals(item.typeId)) {
                tv_tag.setText("VIP");
                tv_tag.setBackgroundResource(R.drawable.shape_r6_top_down_yellow);
                tv_tag.setVisibility(View.VISIBLE);
            } else if ("2".equals(item.source)) {
                tv_tag.setText("红果");
                tv_tag.setVisibility(View.VISIBLE);
            } else {
                tv_tag.setVisibility(View.GONE);
            }
            helper.setText(R.id.tv_name, item.name);
            if (TextUtils.isEmpty(item.desc)) {
                helper.setText(R.id.tv_discribe, "暂无简介");
            } else {
                helper.setText(R.id.tv_discribe, item.desc);
            }
            helper.setText(R.id.tv_date, ((TextUtils.isEmpty(item.year) ? "" : item.year) + "/" + ((TextUtils.isEmpty(item.type) ? "" : item.type) + "/" + (TextUtils.isEmpty(item.area) ? "" : item.area))));

        }
    }

    /**
     * When false, the load callbacks leave the state view alone; each successful load sets it back
     * to true.
     */
    public boolean showEmptyState = true;

    private void onSearchLoaded(BaseResponse<ListBack<VideoBack>> rankBeanBaseResponse) {
        if (responseHandler.isSuccess(rankBeanBaseResponse)) {
            List<VideoBack> records = rankBeanBaseResponse.getData().records;
            if (page == 1) {
                resultList.clear();
                if (records.size() == 0) {
                    stateLayout.showState(EmptyStatusView.class);
                }
            }
            resultList.addAll(records);
            searchAdapter.notifyDataSetChanged();
            // With pageSize 40, a page of 25 ends paging. A last page of exactly 40 costs one more
            // request, and that request returns fewer and ends it.
            if (records.size() < pageSize) {
                if (footView.getParent() != null) {
                    ((ViewGroup) footView.getParent()).removeView(footView);
                }
                searchAdapter.addFooterView(footView);
                binding.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // An empty first page keeps the empty state shown above.
            if (showEmptyState && !resultList.isEmpty()) {
                stateLayout.showContent();
            }
            showEmptyState = true;
        } else {
            // Rolls back the increment from load-more so a retry repeats the failed page; page 1
            // is left as is.
            if (page > 1) {
                page--;
            }
            if (showEmptyState) {
                stateLayout.showState(EmptyStatusView.class);
            }
            responseHandler.showError(rankBeanBaseResponse);
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    /**
     * Shows a network-error toast and rolls page back. It stops both the refresh and load-more
     * spinners, and shows the empty state unless showEmptyState is off.
     */
    private void onSearchError(Throwable e) {
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        if (page > 1) {
            page--;
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
        e.printStackTrace();
        if (showEmptyState) {
            stateLayout.showState(EmptyStatusView.class);
        }
    }

    private void onRetryClick(View view) {
        // Retry shows loading and goes back to page 1 before loading again.
        stateLayout.showState(LoadingState.class);
        resetPage();
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View inflate1 = super.onCreateView(inflater, container, savedInstanceState);
        // Retry goes through onRetryClick; returning the wrapper lets the state views cover the
        // list.
        stateLayout = LoadServiceHelper.getInstance().register(inflate1, this::onRetryClick);
        return stateLayout.getLayout();
    }

    /**
     * Success of the search-record call needs no handling; the method is static because it uses no
     * fragment state.
     */
    public static void onAddRecordSuccess(BaseResponse baseResponse) {
    }

    public static void onAddRecordError(Throwable throwable) {
        throwable.printStackTrace();
    }
}
