/*
 * Shows a horizontal row of short-drama category tabs and a three-column grid of videos that pages
 * through a provider list API. lazyLoad fetches the categories, and a successful fetch starts the
 * first video load. Picking a category, pulling to refresh or retrying resets paging and reloads;
 * load-more calls nextPage and then loadVideos. loadVideos keeps one request in flight through
 * isLoading and drops late responses by comparing request numbers. It merges pages without
 * duplicates using videoKey and applies changes through DiffUtil, while a LoadService wrapper
 * switches between loading, error and content views.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FmHomeotherBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.ListBack;
import com.library.net.bean.VideoBack;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import app.helper.VipTagUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.github.xiaofeidev.round.RoundImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 其他短剧Fragment
 */
public class JCDJFragment extends LazyViewPager2BaseFragment<FmHomeotherBinding> {

    /**
     * Category list shared by the tab adapter, the "more" dialog, the request filter in loadVideos
     * and the label lookup; in loadVideos a selected entry at index 0 adds no filter, so it
     * requests every video.
     */
    public List<CheckTypeBack.ChildrenDTO.ChildrenBean> typeList = new ArrayList<>();
    /**
     * Backing list of videoAdapter; updateVideoList clears and refills this same instance rather
     * than replacing it, so the adapter keeps seeing it.
     */
    public List<VideoBack> videoList = new ArrayList<>();

    public TypeTabAdapter typeAdapter;
    public VideoAdapter videoAdapter;
    /**
     * Footer shown only when the list has reached its end; the same inflated view is added and
     * removed as paging state changes.
     */
    public View footView;

    // 分页快照令牌，翻页时回传
    public String snapshotToken;
    public int pageSize = 20;  // 页大小
    /**
     * Blocks a second loadVideos while one is running; the response handlers and resetState clear
     * it.
     */
    public boolean isLoading = false;
    /**
     * Stays true until the first successful video response; it decides whether a failure shows the
     * full error page and which path the retry action takes.
     */
    public boolean isFirstPage = true;
    public int tabIndex = 0;
    // 请求序号，用于丢弃过期的响应
    public int requestSeq;
    public Disposable disposable;

    //页面加载
    public LoadService loadService;


    @Override
    public void initView() {
        Bundle args = getArguments();
        // Tab position from the fragment arguments, 0 when the key is absent.
        tabIndex = args.getInt("index", 0);

        // 初始化类型标签列表
        binding.topRecyvlerview.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new TypeTabAdapter(typeList);
        typeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The adapter's data is typeList itself, so the clicked object is the same one whose
            // flag selectType sets.
            CheckTypeBack.ChildrenDTO.ChildrenBean item = (CheckTypeBack.ChildrenDTO.ChildrenBean) adapter.getData().get(position);
            selectType(item);
        });
        binding.topRecyvlerview.setAdapter(typeAdapter);

        binding.moreType.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Before the categories have loaded there is nothing to offer, so the dialog is
                // not opened.
                if (typeList.size() == 0){
                    return;
                }
                DialogManager.getInstance().showTypeList(getContext(), typeList,
                        (adapter, view, position) -> selectType(typeList.get(position)));
            }
        });


        // 初始化视频列表
        videoAdapter = new VideoAdapter(videoList);
        VideoEntryHelper.setupGridRecycler(binding.recyvlerview, 3);
        binding.recyvlerview.setAdapter(videoAdapter);
        videoAdapter.setEmptyView(R.layout.view_common_empty);

        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            VideoBack item = videoList.get(position);
            // The label is written onto the item before opening it, so the opened video carries
            // its category text.
            item.classify = VipTagUtils.getTypeLabel(item,typeList);
            VideoEntryHelper.openVideoByType(getActivity(), item);
        });

        // Inflated without a parent; it is attached later through setFooterView.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);

        binding.refreshLayout.setEnableAutoLoadMore(true);

        // 刷新
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            // Clears any earlier end-of-list state first, because a previous
            // finishLoadMoreWithNoMoreData and disabled load-more would otherwise keep later pages
            // from loading.
            videoAdapter.removeFooterView(footView);
            binding.refreshLayout.resetNoMoreData();
            binding.refreshLayout.setEnableLoadMore(true);
            resetState(true);
            loadVideos();
        });

        // 加载更多
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // A load-more during a running request only stops the spinner; the page is not
            // advanced, so no page number is skipped.
            if (isLoading) {
                binding.refreshLayout.finishLoadMore();
                return;
            }
            nextPage();
            loadVideos();
        });
    }

    /**
     * 选中类型
     */
    public final void selectType(CheckTypeBack.ChildrenDTO.ChildrenBean typeVo){
        // Single selection: every flag is cleared before the chosen one is set, so the loop in
        // loadVideos finds exactly this entry.
        for (CheckTypeBack.ChildrenDTO.ChildrenBean item : typeList) {
            item.setSelect(false);
        }
        typeVo.setSelect(true);
        typeAdapter.notifyDataSetChanged();


        // Same reset as pull-to-refresh; resetState also clears isLoading, so the new load is not
        // blocked by a request still in flight for the old tab.
        videoAdapter.removeFooterView(footView);
        binding.refreshLayout.resetNoMoreData();
        binding.refreshLayout.setEnableLoadMore(true);
        resetState(true);
        loadVideos();
    }

    /**
     * 加载类型标签列表
     */
    public final void loadTypes() {
        // On success the tabs are replaced and the first video load starts; the fromCache flag is
        // not used. Failure shows the error page, whose retry calls loadTypes again while
        // isFirstPage is still true.
        AppRepository.getInstance().getCheckTypeList(new AppRepository.ResultCallback<List<CheckTypeBack.ChildrenDTO.ChildrenBean>>() {
            @Override
            public void onSuccess(boolean fromCache, List<CheckTypeBack.ChildrenDTO.ChildrenBean> types) {
                typeList.clear();
                typeList.addAll(types);
                typeAdapter.notifyDataSetChanged();

                // 默认请求全部短剧
                loadVideos();
            }

            @Override
            public void onError(Exception error) {
                loadService.showCallback(ErrorState.class);
                ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
            }
        }, 0);
    }

    /**
     * 加载视频列表 - 接入供应商
     *
     */
    public final void loadVideos() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The id and page are captured here so the callbacks check their own request and work on
        // the page they asked for, even if pageNum changes in the meantime.
        int requestId = ++requestSeq;
        int page = pageNum;

        BasePageBean pageBean = new BasePageBean();
        pageBean.pageNum = page;
        pageBean.pageSize = pageSize;
        // A snapshot token goes only with pages after the first, so page 1 always starts a new
        // snapshot.
        pageBean.snapshotToken = page > 1 ? snapshotToken : null;
        BasePageBean.ConditionBean conditionBean = new BasePageBean.ConditionBean();
        conditionBean.includeVip = true;
        // The first selected entry decides the filter. Index 0, or no selection at all, leaves
        // classify and providerTypeId unset. For other entries the provider id falls back to the
        // plain id when it is empty.
        for (int i=0;i<typeList.size();i++){
            if (typeList.get(i).isSelect){
                if (i == 0){
                    continue;
                }
                conditionBean.classify = typeList.get(i).name;
                conditionBean.providerTypeId = TextUtils.isEmpty(typeList.get(i).providerTypeId)?typeList.get(i).id:typeList.get(i).providerTypeId;
                break;
            }
        }

        pageBean.condition = conditionBean;


        // Kept so resetState can dispose a request that has been superseded.
        disposable = getApiService().providerVodList(pageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // 丢弃过期请求的结果
                    if (requestId != requestSeq) {
                        return;
                    }
                    isLoading = false;
                    // Both animations are finished because either refresh or load-more may have
                    // started this request.
                    binding.refreshLayout.finishRefresh();
                    binding.refreshLayout.finishLoadMore();
                    if (ResponseChecker.isSuccess(res)) {
                        ListBack pageData = (ListBack) res.getData();
                        // No records: page 1 empties the list and drops the token. Any page turns
                        // load-more off and shows the end-of-list state.
                        if (pageData == null || pageData.records == null) {
                            // 无数据
                            if (page == 1) {
                                videoList.clear();
                                videoAdapter.notifyDataSetChanged();
                                snapshotToken = null;
                            }
                            loadService.showSuccess();
                            binding.refreshLayout.finishRefresh();
                            binding.refreshLayout.finishLoadMoreWithNoMoreData();
                            binding.refreshLayout.setEnableLoadMore(false);
                            return;
                        }
                        if (page == 1) {
                            // The token comes only from the first page; later pages send it back
                            // unchanged.
                            snapshotToken = pageData.snapshotToken;
                        }
                        List<VideoBack> newList = new ArrayList<>(pageData.records);
                        // Page and limit fall back to the requested page and pageSize when the
                        // server gives 0 or less.
                        int currentPage = pageData.page;
                        if (currentPage <= 0) {
                            currentPage = page;
                        }
                        int limit = pageData.limit;
                        if (limit <= 0) {
                            limit = pageSize;
                        }

                        // 第一页直接替换，后续页追加并按唯一键去重
                        List<VideoBack> mergedList = new ArrayList<>();
                        if (page > 1) {
                            mergedList.addAll(videoList);
                        }
                        Set<String> keys = new HashSet<>();
                        for (VideoBack item : mergedList) {
                            keys.add(videoKey(item));
                        }
                        int addedCount = 0;
                        for (VideoBack item : newList) {
                            if (item != null && keys.add(videoKey(item))) {
                                mergedList.add(item);
                                addedCount++;
                            }
                        }
                        updateVideoList(mergedList);
                        if (page == 1) {
                            // 立即滚动到顶部
                            binding.recyvlerview.getLayoutManager().scrollToPosition(0);
                        }

                        boolean hasMore;
                        // A page with no new items ends paging, which stops an endless loop over
                        // duplicate pages. Otherwise pages is used first (page 2 of 3 means more).
                        // Else total is used: total 45, limit 20, page 2 gives 40 < 45, so more;
                        // page 3 gives 60 >= 45, so the end. Without a total, a short page ends
                        // paging (12 < 20).
                        if (!newList.isEmpty() && (page <= 1 || addedCount != 0)) {
                            int pages = pageData.pages;
                            if (pages > 0) {
                                hasMore = currentPage < pages;
                            } else {
                                long total = pageData.total;
                                hasMore = !(total > 0L ? (long) currentPage * limit >= total : newList.size() < limit);
                            }
                        } else {
                            hasMore = false;
                        }
                        if (hasMore){
                            videoAdapter.removeFooterView(footView);
                            binding.refreshLayout.resetNoMoreData();
                            binding.refreshLayout.setEnableLoadMore(true);
                        }else {
                            videoAdapter.setFooterView(footView);
                            binding.refreshLayout.finishLoadMoreWithNoMoreData();
                            binding.refreshLayout.setEnableLoadMore(false);
                        }

                        // 首次进入，由网络加载，显示页面并预填充列表缓存
                        if (isFirstPage) {
                            loadService.showSuccess();
                            Looper.myQueue().addIdleHandler(() -> {
                                if (binding.recyvlerview == null) {
                                    return false;
                                }
                                VideoEntryHelper.prefillViewPool(binding.recyvlerview, videoAdapter, 27);
                                return false;
                            });
                        }

                        isFirstPage = false;
                    } else {
                        // 请求失败
                        // 首页加载失败，显示页面加载失败
                        if (isFirstPage){
                            loadService.showCallback(ErrorState.class);
                        }
                        if (page > 1) {
                            pageNum = page - 1;
                        }
                        ResponseChecker.handleError(res);
                    }
                }, error -> {
                    // 丢弃过期请求的结果
                    if (requestId != requestSeq) {
                        return;
                    }
                    isLoading = false;
                    error.printStackTrace();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                    // 首页加载失败，显示页面加载失败
                    if (isFirstPage){
                        loadService.showCallback(ErrorState.class);
                    }
                    if (page > 1) {
                        pageNum = page - 1;
                    }
                    binding.refreshLayout.finishRefresh();
                    binding.refreshLayout.finishLoadMore();
                });
    }

    /**
     * 取消进行中的请求并重置分页状态
     */
    public final void resetState(boolean clearList) {
        // Raising the counter makes any callback still in flight ignore its result, even if
        // dispose does not stop it in time. Clearing the token and calling resetPage make the next
        // load a fresh first page.
        requestSeq++;
        Disposable disposable = this.disposable;
        if (disposable != null) {
            disposable.dispose();
            this.disposable = null;
        }
        isLoading = false;
        snapshotToken = null;
        resetPage();
        if (clearList) {
            videoList.clear();
            videoAdapter.notifyDataSetChanged();
            videoAdapter.removeFooterView(footView);
        }
    }

    /**
     * 视频的唯一键，用于去重
     */
    public final String videoKey(VideoBack item) {
        // Keys in order of preference: for source "3", the provider book id; then movieId; then a
        // positive id; last, name plus cover. For example source "3" with providerBookId "A1"
        // gives "3|A1". Other keys are prefixed with the source so equal ids from different
        // sources stay apart.
        if (item == null) {
            return "null";
        }
        if ("3".equals(item.source) && !TextUtils.isEmpty(item.providerBookId)) {
            return "3|" + item.providerBookId;
        }
        if (!TextUtils.isEmpty(item.movieId)) {
            return item.source + "|" + item.movieId;
        }
        if (item.id > 0) {
            return item.source + "|" + item.id;
        }
        return item.source + "|" + item.name + "|" + item.cover;
    }

    /**
     * 类型标签Adapter
     */
    public class TypeTabAdapter extends BaseQuickAdapter<CheckTypeBack.ChildrenDTO.ChildrenBean, BaseViewHolder> {

        public TypeTabAdapter(List<CheckTypeBack.ChildrenDTO.ChildrenBean> data) {
            super(R.layout.item_video_type_tab, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, CheckTypeBack.ChildrenDTO.ChildrenBean item) {
            TextView tvType = holder.getView(R.id.tv_type);
            tvType.setText(item.name);
            // The selected tab is coloured with main_important_color and the others with the
            // detail colour, so notifyDataSetChanged after a selection repaints every tab.
            if (item.isSelect()){
                tvType.setTextColor(getContext().getColor(R.color.main_important_color));
            }else {
                tvType.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
            }
        }
    }

    /**
     * 视频列表Adapter
     */
    public class VideoAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public VideoAdapter(List<VideoBack> data) {
            super(R.layout.item_other_video, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, VideoBack item) {
            // Shows only the first part of the label, split on either an ASCII or a full-width
            // comma: "A,B" shows "A". An empty label shows the fixed text "都市".
            String typeName = VipTagUtils.getTypeLabel(item,typeList);
            ImageView ivVideo = holder.getView(R.id.iv_video);
            // Requests the cover at the ImageView's current measured size, centre-cropped and then
            // rounded, with the default cover used for placeholder, error and a null URL.
            Glide.with(JCDJFragment.this.mContext)
                    .asDrawable()
                    .load(item.cover)
                    .override(ivVideo.getWidth(), ivVideo.getHeight())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .fallback(R.drawable.drama_cover_default)
                    // 圆角 6dp
                    .transform(new CenterCrop(),
                            new RoundedCorners(DensityUtil.dp2px(JCDJFragment.this.mContext, 6.0F)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(ivVideo);

            holder.setText(R.id.tv_name, item.name);

            holder.setText(R.id.count, item.totalEpisode+"集全");

            if (TextUtils.isEmpty(typeName)){
                holder.setText(R.id.type, "都市");
            }else {
                // 分割类型标签
                if (typeName.contains(",")) {
                    String[] parts = typeName.split(",");
                    holder.setText(R.id.type, parts[0]);
                } else if (typeName.contains("，")) {
                    String[] parts = typeName.split("，");
                    holder.setText(R.id.type, parts[0]);
                } else {
                    holder.setText(R.id.type, typeName);
                }
            }

            // The total play count is used when it is positive; otherwise the plain play count is
            // shown.
            int playNum = item.playTotalNum>0?item.playTotalNum:item.playNum;

            holder.setText(R.id.playNum, VideoEntryHelper.formatCount(playNum));

            // 设置VIP标签
            RoundImageView iv_tag = holder.getView(R.id.tag);
            VipTagUtils.applyVipTag(iv_tag, item);

        }
    }

    @Override
    public void lazyLoad() { loadTypes(); }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View origin = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the fragment's view in the load-state layout, and that layout is what gets
        // returned. Retry shows loading, then reloads the categories if no video page has loaded
        // yet, or else resets the page and reloads videos.
        loadService = LoadServiceHelper.getDefault().register(origin, v -> {
            loadService.showCallback(LoadingState.class);
            if (isFirstPage){
                loadTypes();
            }else {
                resetPage();
                loadVideos();
            }
        });
        return loadService.getLoadLayout();
    }


    public void updateVideoList(List<VideoBack> newList) {
        // The diff is computed while videoList still holds the old items. The callback keeps a
        // reference to videoList, so clearing it first would diff against an empty list.
        MyDiffCallback diffCallback = new MyDiffCallback(videoList, newList);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        videoList.clear();
        videoList.addAll(newList);
        diffResult.dispatchUpdatesTo(videoAdapter);
    }

    public class MyDiffCallback extends DiffUtil.Callback {
        public List<VideoBack> oldList;
        public List<VideoBack> newList;

        public MyDiffCallback(List<VideoBack> oldList, List<VideoBack> newList) {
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
            VideoBack oldItem = oldList.get(oldItemPosition);
            VideoBack newItem = newList.get(newItemPosition);
            // 按来源+原始ID判断唯一性
            return Objects.equals(oldItem.source, newItem.source) && ("3".equals(oldItem.source) ? Objects.equals(oldItem.providerBookId, newItem.providerBookId) : oldItem.id == newItem.id );
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            VideoBack oldItem = oldList.get(oldItemPosition);
            VideoBack newItem = newList.get(newItemPosition);
            // 比较所有内容字段
            return oldItem.equals(newItem);
        }
    }

}
