/*
 * Lets the user filter a video catalogue by top-level category, per-category filter groups and a
 * sort order, and loads matching videos page by page into a grid. bodyMethod builds the four sort
 * tabs and requests the category tree. onCheckTypesLoaded selects the first category, and
 * buildChildTypes turns its groups into filter rows and calls loadVideoPage. That method reads
 * typeIndex, sortIndex and the selected chips, writes a summary line, and sends the paged request;
 * each response is merged into videos through DiffUtil. Every tab, chip or pull-to-refresh resets
 * paging and the no-more-data footer before reloading. bodyMethod needs initView to have run
 * first, since it uses hotAdapter.
 */
package com.belrenix.ztdh.app.activity.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.appbar.AppBarLayout;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcChecktypeBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.CheckTypePageBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.OtherTopBean;
import com.library.net.bean.VideoBack;

import app.helper.VipTagUtils;
import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import app.helper.ToastUtil;
import helper.DensityUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import dialog.LoadingDialog;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.github.xiaofeidev.round.RoundImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NotifyDataSetChanged", "ViewHolder"})
public class CheckTypeActivity extends BaseActivity<AcChecktypeBinding> {

    // Category tab adapter; its data is set from checkTypes, so item positions double as indices
    // into checkTypes.
    private TypeTabAdapter topAdapter;
    // Index into checkTypes of the selected category. It is set to 0 when categories load and by
    // tab clicks, and read by loadVideoPage and buildChildTypes.
    private int typeIndex = 0;
    private TypeListAdapter typeAdapter;

    // VideoBack items accumulated across pages and handed to videoAdapter's constructor.
    // updateVideoList rewrites it in place, then dispatches the diff to the adapter.
    private List videos = new ArrayList<>();
    private VideoListAdapter videoAdapter;
    // Footer shown once a page comes back short. It is removed again whenever filters, sort or
    // category change, or on refresh.
    private View footView;

    // Whole-screen loading/error/content state laid over refreshLayout. Only the first load and
    // failed category loads switch it.
    private LoadService statusManager;

    private OrderTabAdapter hotAdapter;
    // The four sort options built in bodyMethod; sortIndex picks the one whose classify value is
    // sent.
    private List<OtherTopBean> sortItems = new ArrayList<>();
    private int sortIndex;

    // Page size sent to the server, and the end-of-list threshold: a page with fewer records, for
    // example 25, ends load-more.
    private int pageSize = 40;
    // Filter rows for the current category. Each row's children start with a synthetic header bean
    // from buildChildTypes. typeAdapter displays this list and loadVideoPage reads it.
    private List childTypes = new ArrayList();
    // Category list from the server. It stays null until the first successful category response,
    // so loadVideoPage and buildChildTypes must not run before that.
    private List checkTypes;
    // True until the first successful video page. It suppresses the loading dialog on that page,
    // gates the status layout switches and schedules the one-time idle prefill.
    private boolean firstLoad = true;

    @Override

    public void bodyMethod() {

        // Cleared first so a retry through onEmptyRetry rebuilds the four tabs instead of
        // appending duplicates.
        sortItems.clear();
        OtherTopBean otherTopBean = new OtherTopBean();
        otherTopBean.setType("最新");
        otherTopBean.setClassify("NEWEST");
        // The first option starts selected, matching sortIndex's default of 0.
        otherTopBean.setSelected(true);

        OtherTopBean otherTopBean1 = new OtherTopBean();
        otherTopBean1.setType("人气");
        otherTopBean1.setClassify("POPULARITY");
        otherTopBean1.setSelected(false);


        OtherTopBean otherTopBean2 = new OtherTopBean();
        otherTopBean2.setType("口碑");
        otherTopBean2.setSelected(false);
        otherTopBean2.setClassify("COLLECT");

        OtherTopBean otherTopBean3 = new OtherTopBean();
        otherTopBean3.setType("热搜");
        otherTopBean3.setSelected(false);
        otherTopBean3.setClassify("HOT");

        sortItems.add(otherTopBean);
        sortItems.add(otherTopBean1);
        sortItems.add(otherTopBean2);
        sortItems.add(otherTopBean3);

        hotAdapter.setList(sortItems);

        // Videos are not requested here; loading chains from the category response through
        // buildChildTypes.
        loadTypeList();
    }

    public final void loadVideoPage() {
        // The dialog is shown only for a first page after the initial load. The initial load uses
        // the status layout, and later pages use the refresh layout's footer.
        if (pageIndex ==1&&!firstLoad){
            LoadingDialog.show(mContext);
        }
        CheckTypePageBean checkTypePageBean = new CheckTypePageBean();
        //设置分页
        checkTypePageBean.pageNum = pageIndex;
        checkTypePageBean.pageSize = pageSize;
        //设置条件
        CheckTypePageBean.ConditionBean conditionBean = new CheckTypePageBean.ConditionBean();
        //设置类型id
        String typeId = ((CheckTypeBack)checkTypes.get(typeIndex)).id;
        conditionBean.typeId = typeId;

        // Category ids starting with "S" are treated as short: includeVip is sent, and filters go
        // through the second branch below.
        boolean isShort = typeId != null && typeId.startsWith("S");
        if (isShort) {
            conditionBean.includeVip = true;
        }


        //设置排序
        String classify = sortItems.get(sortIndex).getClassify();
        conditionBean.sreecnTypeEnum = classify;
        StringBuffer sb = new StringBuffer();

        // The summary is the category name, each selected chip, then the sort label. Example:
        // category N, group 地区 with its header (j = 0) selected among three chips, and group 年份
        // with its last chip Y selected, gives "N · 地区 · Y最新". The last chip gets no separator, so
        // the sort label follows it directly.
        sb.append(((CheckTypeBack)checkTypes.get(typeIndex)).name + " · ");
        // Long-form categories other than 短剧, 小说 and 漫画 map only the 地区 and 年份 groups, to region
        // and year. All other categories, short ones included, go through the classify branch.
        if (!isShort && !((CheckTypeBack)checkTypes.get(typeIndex)).name.equals("短剧") && !((CheckTypeBack)checkTypes.get(typeIndex)).name.equals("小说") && !((CheckTypeBack)checkTypes.get(typeIndex)).name.equals("漫画")) {
            for (int i = 0; i < childTypes.size(); i++) {
                for (int j = 0; j < ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.size(); j++) {
                    if (((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).isSelect) {
                        if (j == ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.size() - 1) {
                            sb.append(((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name);

                        } else {
                            sb.append(((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name + " · ");
                        }
                        //地区
                        if (((CheckTypeBack.ChildrenDTO)childTypes.get(i)).name.equals("地区")) {
                            // Index 0 is the synthetic header bean, meaning no filter for that
                            // group, so an empty string is sent.
                            if (j == 0) {
                                conditionBean.region = "";
                            } else {
                                conditionBean.region = ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name;
                            }
                        //年份
                        } else if (((CheckTypeBack.ChildrenDTO)childTypes.get(i)).name.equals("年份")) {
                            if (j == 0) {
                                conditionBean.year = "";
                            } else {
                                conditionBean.year = ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name;
                            }
                        }

                    }
                }
            }
        } else {
            // Every group adds its selected chip to the summary, but only non-header chips set the
            // condition.
            for (int i = 0; i < childTypes.size(); i++) {
                for (int j = 0; j < ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.size(); j++) {
                    if (((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).isSelect) {
                        if (j == ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.size() - 1) {
                            sb.append(((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name);
                        } else {
                            sb.append(((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name + " · ");
                        }
                        // For a non-short category, a non-header chip in any group writes
                        // classify, so when several groups have one the last group wins. For a
                        // short category only the group named 类型 counts, and the chip's id also
                        // goes into providerTypeId.
                        if (j != 0 && (!isShort || "类型".equals(((CheckTypeBack.ChildrenDTO)childTypes.get(i)).name))) {
                            conditionBean.classify = ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).name;
                            if (isShort) {
                                conditionBean.providerTypeId = ((CheckTypeBack.ChildrenDTO)childTypes.get(i)).children.get(j).id;
                            }

                        }
                    }
                }
            }
        }
        sb.append(sortItems.get(sortIndex).getType());
        // tvTag sits in llTag, the bar shown when the app bar is fully collapsed.
        mViewBinding.tvTag.setText(sb.toString());

        checkTypePageBean.condition = conditionBean;
        checkTypePageBean.toString();

        // The request runs on the io scheduler and results come back on the main thread. Failures
        // go to onCheckListError, which rolls back the page counter.
        getApiService().checkList(checkTypePageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    onCheckListLoaded(baseResponse);
                }, throwable -> {
                    onCheckListError(throwable);
                });

    }

    // Fetches the category tree; on success, onCheckTypesLoaded starts the first video load
    // through buildChildTypes.
    public final void loadTypeList() {
        getApiService().checkTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResponse -> {
                    onCheckTypesLoaded(baseResponse);
                }, throwable -> {
                    onCheckTypesError(throwable);
                }).isDisposed();
    }

    // Registered as a MessageQueue IdleHandler. Returning false removes it after it runs, so the
    // prefill of 24 runs once per registration.
    private boolean preloadList() {
        int total = 24;
        if (mViewBinding.recyclerview == null) return false;
        VideoEntryHelper.postPrefill(mViewBinding.recyclerview, videoAdapter, total);
        return false;
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(getWindow(), false);
    }

    @Override
    public void initView() {
        // Wraps refreshLayout in the status layout; its retry callback reruns bodyMethod through
        // onEmptyRetry.
        statusManager = LoadServiceHelper.getDefault().register(mViewBinding.refreshLayout, this::onEmptyRetry);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mViewBinding.titleLayout.title.setText("分类筛选");
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_recommend_search);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);

                startActivity(intent);
            }
        });

        //初始化分类适配器
        topAdapter = new TypeTabAdapter();
        // Category and sort tabs scroll horizontally, while filter rows stack vertically.
        mViewBinding.topRecyvlerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewBinding.topRecyvlerview.setAdapter(topAdapter);


        //初始化分类适配器
        typeAdapter = new TypeListAdapter();
        mViewBinding.typeRecyvlerview.setLayoutManager(new LinearLayoutManager(mContext));
        mViewBinding.typeRecyvlerview.setAdapter(typeAdapter);

        //初始化排序适配器
        hotAdapter = new OrderTabAdapter();
        mViewBinding.hotRecyvlerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        mViewBinding.hotRecyvlerview.setAdapter(hotAdapter);

        videoAdapter = new VideoListAdapter(videos);

        // Inflated once with no parent and reused. onCheckListLoaded detaches it from any previous
        // parent before adding it back.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        videoAdapter.setOnItemClickListener((adapter, view, position) -> onVideoItemClick(adapter, view, position));
        // Videos show in a three-column grid, with the common empty view when the list has no
        // items.
        VideoEntryHelper.setupGridRecycler(mViewBinding.recyclerview, 3);

        mViewBinding.recyclerview.setAdapter(videoAdapter);
        videoAdapter.setEmptyView(R.layout.view_common_empty);

        //刷新
        mViewBinding.refreshLayout.setEnableAutoLoadMore(true);
        // Refresh and load-more both go through loadVideoPage, with refresh resetting paging
        // first.
        mViewBinding.refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        //加载更多
        mViewBinding.refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            onLoadMore(refreshLayout);
        });
        mViewBinding.appbar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onAppBarOffsetChanged(appBarLayout, verticalOffset);
        });
        // Tapping the collapsed summary bar scrolls the grid to the top and expands the header
        // again.
        mViewBinding.llTag.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mViewBinding.recyclerview.scrollToPosition(0);
                mViewBinding.appbar.setExpanded(true, true);
            }
        });
    }

    // Binds VideoBack items: a cover with crop and rounded corners, the name, the episode count
    // and at most one corner tag.
    public class VideoListAdapter extends BaseQuickAdapter {
        public VideoListAdapter(List videoBacks) {
            super(R.layout.item_other_type_video, videoBacks);
        }

        public void bindVideoItem(BaseViewHolder holder, VideoBack videoBack) {
            ImageView ivCover = holder.getView(R.id.iv_video);
            com.bumptech.glide.Glide.with(mContext)
                    .load(videoBack.cover)
                    .override(ivCover.getWidth(), ivCover.getHeight())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(ivCover);
            holder.setText(R.id.tv_name, videoBack.name);
            holder.setText(R.id.count, videoBack.totalEpisode + "集全");

            RoundImageView roundImageView = holder.getView(R.id.tag);
            // Picks the label with the highest weight. Because the comparison is strict, ties keep
            // the earlier label: weights 1, 3, 3 select the second.
            if (videoBack.labelList != null && !videoBack.labelList.isEmpty()) {
                VideoBack.LabelListBean labelListBean = videoBack.labelList.get(0);
                for (VideoBack.LabelListBean labelListBean1 : videoBack.labelList) {
                    if (labelListBean1.weight > labelListBean.weight) {
                        labelListBean = labelListBean1;
                    }
                }
                roundImageView.setVisibility(View.VISIBLE);
                // Only the VIP, NEW and CUSTOMIZE flags show a tag; any other flag hides it.
                if (labelListBean.flag.equals("VIP")) {
                    VipTagUtils.showVipTag(roundImageView);
                } else if (labelListBean.flag.equals("NEW")) {
                    roundImageView.setImageResource(R.drawable.ic_tag_new);
                } else if (labelListBean.flag.equals("CUSTOMIZE")) {
                    roundImageView.setImageResource(R.drawable.ic_tag_sf);
                } else {
                    roundImageView.setVisibility(View.GONE);
                }
            } else {
                roundImageView.setVisibility(View.GONE);

            }
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindVideoItem(holder, (VideoBack) item);
        }
    }

    // One tab per category, shown in a horizontal row.
    public class TypeTabAdapter extends BaseQuickAdapter {
        public TypeTabAdapter() {
            super(R.layout.item_video_type_tab);
        }

        public void bindTypeTab(BaseViewHolder holder, CheckTypeBack checkTypeBack) {
            // A category named 短剧 is hidden but stays in the data, so adapter positions still
            // match checkTypes indices.
            holder.itemView.setVisibility(
                    "短剧".equals(checkTypeBack.name) ? View.GONE : View.VISIBLE
            );
            TextView tvType = holder.getView(R.id.tv_type);
            tvType.setText(checkTypeBack.name);

            if (checkTypeBack.isSelect()) {
                tvType.setTextColor(Color.WHITE);
                tvType.setBackgroundResource(R.drawable.shape_r999_black21);
            } else {
                tvType.setTextColor(getColor(R.color.main_text_detail_color_night));
                tvType.setBackground(null);
            }

            tvType.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Single-select: all categories are cleared before the clicked one is marked.
                    for (CheckTypeBack item : (List<CheckTypeBack>) checkTypes) {
                        item.setSelect(false);
                    }
                    // getItemPosition finds the bean in the adapter's data, which was set from
                    // checkTypes, so it serves as typeIndex.
                    typeIndex = getItemPosition(checkTypeBack);
                    checkTypeBack.setSelect(true);
                    topAdapter.notifyDataSetChanged();
                    // Resets the footer, the no-more-data state and paging. buildChildTypes then
                    // rebuilds the filter rows and itself calls loadVideoPage.
                    videoAdapter.removeFooterView(footView);
                    mViewBinding.refreshLayout.resetNoMoreData();
                    mViewBinding.refreshLayout.setEnableLoadMore(true);
                    resetPageIndex();
                    buildChildTypes();
                }
            });
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindTypeTab(holder, (CheckTypeBack) item);
        }
    }

    private void onVideoItemClick(BaseQuickAdapter videoListAdapter, View view, int pos) {
        // pos indexes videos directly, which updateVideoList keeps in step with the adapter.
        VideoEntryHelper.openVideoByType(mContext, (VideoBack) videos.get(pos));
    }

    private void onCheckListLoaded(BaseResponse baseResponse) {
        // Both indicators are finished whatever the outcome, since the call may come from either
        // refresh or load-more.
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
        if (mErrorManager.isSuccess(baseResponse)) {
            ListBack listBack = (ListBack) baseResponse.getData();
            // A first page discards earlier results before merging.
            if (pageIndex == 1) {
                videos.clear();
                videoAdapter.notifyDataSetChanged();
            }
            // The count is taken before the old items are prepended. Example: 40 shown and 25
            // received gives a count of 25 and a merged list of 65; because 25 < 40, the footer is
            // added and load-more stops.
            int pageCount = listBack.records.size();
            listBack.records.addAll(0, videos);
            updateVideoList(listBack.records);
            if (pageCount < pageSize) {
                // A View can have only one parent, so the footer is detached before addFooterView.
                if (footView.getParent() != null) {
                    ((ViewGroup) footView.getParent()).removeView(footView);
                }
                videoAdapter.addFooterView(footView);
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // Only the first success switches the status layout to content and queues the idle
            // prefill.
            if (firstLoad) {
                statusManager.showSuccess();
                // 仅首轮：主线程空闲时执行
                Looper.myQueue().addIdleHandler(() -> preloadList());
            }
            firstLoad = false;
        } else {
            // Before the first success an error shows the full-screen error state; after it, only
            // handleError runs.
            if (firstLoad) statusManager.showCallback(ErrorState.class);
            mErrorManager.handleError(baseResponse);
        }
        // The dialog is dismissed on every path, including when it was never shown.
        LoadingDialog.dismiss();
    }

    private void onCheckListError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
        // A failed load-more gives back its increment, so the next attempt requests the same page.
        if (pageIndex > 1) pageIndex--;
        if (firstLoad) statusManager.showCallback(ErrorState.class);
        LoadingDialog.dismiss();
    }

    private void onCheckTypesLoaded(BaseResponse baseResponse) {
        if (mErrorManager.isSuccess(baseResponse)) {
            String.valueOf(baseResponse.getData());
            // Rebuilt on each success, skipping null entries and clearing every selection before
            // one is chosen.
            checkTypes = new ArrayList();
            if (baseResponse.getData() != null) {
                for (CheckTypeBack checkTypeBack : (List<CheckTypeBack>) baseResponse.getData()) {
                    if (checkTypeBack != null) {
                        checkTypeBack.setSelect(false);
                        checkTypes.add(checkTypeBack);
                    }
                }
            }

            // With no categories there is nothing to filter, so the error state is shown and no
            // video request is made.
            if (checkTypes.isEmpty()) {
                statusManager.showCallback(ErrorState.class);
            } else {
                // The first category is selected even if it is a hidden 短剧 tab.
                typeIndex = 0;
                ((CheckTypeBack) this.checkTypes.get(typeIndex)).setSelect(true);
                topAdapter.setList(this.checkTypes);

                // 分类全为短剧时隐藏顶部分类栏
                boolean hasOtherType = false;
                for (CheckTypeBack item : (List<CheckTypeBack>) this.checkTypes) {
                    if (!"短剧".equals(item.name)) {
                        hasOtherType = true;
                        break;
                    }
                }
                // The category bar is hidden when every category is named 短剧, since all its tabs
                // would be hidden anyway.
                mViewBinding.topRecyvlerview.setVisibility(hasOtherType ? View.VISIBLE : View.GONE);
                buildChildTypes();
            }
        } else {
            // A failed category response leaves checkTypes as before and shows the error state.
            statusManager.showCallback(ErrorState.class);
            mErrorManager.handleError(baseResponse);
        }
    }

    private void onCheckTypesError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        statusManager.showCallback(ErrorState.class);
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        // Same reset sequence as a tab click, but it keeps the current category, filters and sort.
        videoAdapter.removeFooterView(footView);
        mViewBinding.refreshLayout.resetNoMoreData();
        mViewBinding.refreshLayout.setEnableLoadMore(true);
        resetPageIndex();
        loadVideoPage();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        // Advances the page before loading; onCheckListError undoes the advance if the request
        // fails.
        pageIndexPlus();
        loadVideoPage();
    }

    private void onAppBarOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is negative while collapsing, so this holds only when fully collapsed.
        // Example: a height of 600 and an offset of -600 give 0.
        if (i + appBarLayout.getHeight() == 0) {
            mViewBinding.llTag.setVisibility(View.VISIBLE);
            StatusBarUtil.setStatusBar(getWindow(), false);
        } else {
            // INVISIBLE keeps the bar's space in the layout.
            mViewBinding.llTag.setVisibility(View.INVISIBLE);
            StatusBarUtil.setStatusBar(getWindow(), false);
        }
    }

    private void onEmptyRetry(View view) {
        // Shows loading, then repeats the whole start sequence: sort tabs plus the category
        // request.
        statusManager.showCallback(LoadingState.class);
        bodyMethod();
    }

    // Sort tabs; they reuse the category tab layout and selection styling.
    public class OrderTabAdapter extends BaseQuickAdapter {
        public OrderTabAdapter() {
            super(R.layout.item_video_type_tab);
        }

        public void bindOrderTab(BaseViewHolder holder, OtherTopBean otherTopBean) {
            TextView tvType = holder.getView(R.id.tv_type);
            tvType.setText(otherTopBean.getType());
            if (otherTopBean.isSelected()) {
                tvType.setTextColor(Color.WHITE);
                tvType.setBackgroundResource(R.drawable.shape_r999_black21);
            } else {
                tvType.setTextColor(getColor(R.color.main_text_detail_color_night));
                tvType.setBackground(null);
            }
            tvType.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    for (OtherTopBean item : sortItems) {
                        item.setSelected(false);
                    }
                    // Positions match sortItems because the adapter's data was set from it.
                    sortIndex = getItemPosition(otherTopBean);
                    otherTopBean.setSelected(true);
                    hotAdapter.notifyDataSetChanged();
                    // Keeps the category and filters and changes only the sort before reloading
                    // from the first page.
                    videoAdapter.removeFooterView(footView);
                    mViewBinding.refreshLayout.resetNoMoreData();
                    mViewBinding.refreshLayout.setEnableLoadMore(true);
                    resetPageIndex();
                    loadVideoPage();
                }
            });
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindOrderTab(holder, (OtherTopBean) item);
        }
    }

    public void updateVideoList(List newList) {
        // The diff must be computed before videos is cleared, because the callback holds videos as
        // its old list; clearing first would empty that list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffCallback(videos, newList));
        videos.clear();
        videos.addAll(newList);
        diffResult.dispatchUpdatesTo(videoAdapter);
    }

    // Compares old and new video lists for updateVideoList, matching items by id and contents by
    // equals.
    public class MyDiffCallback extends DiffUtil.Callback {

        List oldList;
        List newList;

        public MyDiffCallback(List oldList, List newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Items with the same id are treated as one item, so a retained row moves or updates
            // instead of being recreated.
            return ((VideoBack) oldList.get(oldItemPosition)).id == ((VideoBack) newList.get(newItemPosition)).id;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return ((VideoBack) oldList.get(oldItemPosition)).equals(newList.get(newItemPosition));
        }
    }


    // One row per filter group, each holding its own horizontal chip list.
    public class TypeListAdapter extends BaseQuickAdapter {
        public TypeListAdapter() {
            super(R.layout.layout_type);
        }

        public void bindTypeItem(BaseViewHolder holder, CheckTypeBack.ChildrenDTO childrenDTO) {
            RecyclerView typeRecyvlerview = holder.getView(R.id.typeRecyvlerview);
            typeRecyvlerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // Children are read from childTypes at this item's position, where buildChildTypes
            // placed the header bean first.
            List<CheckTypeBack.ChildrenDTO.ChildrenBean> childrenBeans = ((CheckTypeBack.ChildrenDTO)childTypes.get(getItemPosition(childrenDTO))).children;
            // A new chip adapter is made on each bind, so selection lives in the beans and
            // survives rebinding.
            ChildTypeAdapter childTypeAdapter = new ChildTypeAdapter(childrenBeans);
            typeRecyvlerview.setAdapter(childTypeAdapter);
            childTypeAdapter.setList(childrenBeans);
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindTypeItem(holder, (CheckTypeBack.ChildrenDTO) item);
        }
    }

    public class ChildTypeAdapter extends BaseQuickAdapter {
        /**
         * The group's chip list; clicks clear selection only within this group.
         */
        private List children;

        public ChildTypeAdapter(List list) {
            super(R.layout.item_video_type_tab);
            children = list;
        }

        public void bindChildItem(BaseViewHolder holder, CheckTypeBack.ChildrenDTO.ChildrenBean childrenBean) {
            TextView tvType = holder.getView(R.id.tv_type);
            tvType.setText(childrenBean.name);
            if (childrenBean.isSelect()) {
                tvType.setTextColor(Color.WHITE);
                tvType.setBackgroundResource(R.drawable.shape_r999_black21);
            } else {
                tvType.setTextColor(getColor(R.color.main_text_detail_color_night));
                tvType.setBackground(null);
            }

            tvType.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Single-select within the group: all chips are cleared before the clicked one
                    // is marked.
                    Iterator iterator = children.iterator();
                    while (iterator.hasNext()) {
                        ((CheckTypeBack.ChildrenDTO.ChildrenBean) iterator.next()).setSelect(false);
                    }
                    childrenBean.setSelect(true);
                    // Only this group's row is redrawn; other groups keep their selections, which
                    // loadVideoPage reads next.
                    notifyDataSetChanged();
                    videoAdapter.removeFooterView(footView);
                    mViewBinding.refreshLayout.resetNoMoreData();
                    mViewBinding.refreshLayout.setEnableLoadMore(true);
                    resetPageIndex();
                    loadVideoPage();
                }
            });
        }

        @Override
        public void convert(BaseViewHolder holder, Object item) {
            bindChildItem(holder, (CheckTypeBack.ChildrenDTO.ChildrenBean) item);
        }
    }

    // Builds the filter rows for the selected category. Each group is copied with a new header
    // bean in front that carries the group's name, id and parentId and starts selected. This puts
    // the group's no-filter choice at index 0, which loadVideoPage relies on.
    public final void buildChildTypes() {
        List<CheckTypeBack.ChildrenDTO> checkTypeBacks = ((CheckTypeBack)checkTypes.get(typeIndex)).children;
        // Cleared in place because typeAdapter receives this same list below.
        childTypes.clear();
        for (int i = 0; i < checkTypeBacks.size(); i++) {
            List<CheckTypeBack.ChildrenDTO.ChildrenBean> beans = new ArrayList<>();
            // 每组首项为组名本身，默认选中
            CheckTypeBack.ChildrenDTO.ChildrenBean headBean = new CheckTypeBack.ChildrenDTO.ChildrenBean();
            headBean.name = checkTypeBacks.get(i).name;
            headBean.id = checkTypeBacks.get(i).id;
            headBean.parentId = checkTypeBacks.get(i).parentId;
            headBean.setSelect(true);
            beans.add(headBean);
            beans.addAll(checkTypeBacks.get(i).children);
            CheckTypeBack.ChildrenDTO dto = new CheckTypeBack.ChildrenDTO();
            dto.children = beans;
            dto.name = checkTypeBacks.get(i).name;
            childTypes.add(dto);
        }
        typeAdapter.setList(childTypes);
        // Loads the first page with the new category's filters.
        loadVideoPage();
    }
}
