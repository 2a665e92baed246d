/*
 * A tab fragment that shows one ranking list of videos, with a horizontal row of category tabs
 * above it that filters the list. On first show, lazyLoad fetches the categories through
 * AppRepository and then calls loadVideos. loadVideos builds a paged request from the selected
 * category and sends it to one of five ranking endpoints, chosen by tabIndex from the fragment
 * arguments. Results arrive on the main thread in onRankLoaded, which merges them into the shared
 * datalist with a DiffUtil update, or in onRankError, which steps the page counter back.
 * Pull-to-refresh, load-more, tab clicks, the category dialog and retry all end in loadVideos, and
 * showLoading decides whether a failure replaces the whole page with the LoadService error state.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.databinding.FmHomeotherBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.CheckTypePageBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.helper.VipTagUtils;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import app.helper.ToastUtil;
import helper.DensityUtil;

import com.kingja.loadsir.core.LoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JCPHBCommonFragment extends LazyViewPager2BaseFragment<FmHomeotherBinding> {

    public static final Logger LOG = LoggerFactory
            .getLogger(JCPHBCommonFragment.class);
    /**
     * Created in onCreateView around the base view and used to switch between the loading, error
     * and content states; retry clicks on it go to onRetryClicked.
     */
    public LoadService loadService;
    /**
     * Holds only the latest list request, so disposing it in selectType or onDestroyView stops
     * that one response from reaching onRankLoaded or onRankError.
     */
    public Disposable requestDisposable;


    /**
     * Shared by the tab adapter, the category dialog, the label lookup and loadVideos; index 0 is
     * never sent as a filter.
     */
    public List<CheckTypeBack.ChildrenDTO.ChildrenBean> typeList= new ArrayList<>();
    /**
     * Backing list of videoAdapter; updateVideoList refills it in place, so the adapter keeps the
     * same list reference.
     */
    public List<VideoBack> datalist = new ArrayList<>();
    public TypeTabAdapter typeAdapter;
    public VideoRankAdapter videoAdapter;
    /**
     * Attached as the list footer once a page returns fewer than pageSize records, and removed
     * again on refresh or a first-page load.
     */
    public View footView;
    /**
     * A page with fewer records than this marks the end of paging, e.g. 15 of 40 turns load-more
     * off.
     */
    public int pageSize = 40;
    /**
     * Read from the "index" argument; it picks both the endpoint in loadVideos and the stat line
     * in VideoRankAdapter, and a value outside 0–4 picks no endpoint, so no request is sent.
     */
    public int tabIndex;
    /**
     * Stays true until the first successful page; while true, failures show ErrorState and retry
     * reloads the categories as well.
     */
    public boolean showLoading = true;
    @Override
    public void initView() {
        // getArguments() must be non-null here; with no "index" key the first ranking endpoint is
        // used.
        tabIndex = getArguments().getInt("index", 0);
        binding.topRecyvlerview.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        typeAdapter = new TypeTabAdapter(typeList);
        // The clicked item is taken from the adapter's data, which is the same typeList instance.
        typeAdapter.setOnItemClickListener((adapter, view, position) -> onTypeClicked(adapter, view, position));
        binding.topRecyvlerview.setAdapter(typeAdapter);
        binding.moreType.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Before the categories have loaded there is nothing to show, so the dialog is not
                // opened.
                if(typeList.size()==0){
                    return;
                }
                // The dialog gets typeList itself, so its click position indexes straight into
                // typeList.
                DialogManager.getInstance().showTypeList(getContext(), typeList, (adapter, view, position) -> {
                    selectType(typeList.get(position));
                });
            }
        });

        videoAdapter=new VideoRankAdapter(datalist);
        VideoEntryHelper.setupLinearRecycler(binding.recyvlerview);
        binding.recyvlerview.setAdapter(videoAdapter);
        // Shown by the adapter whenever datalist is empty, e.g. after a first page that returns no
        // records.
        videoAdapter.setEmptyView(R.layout.view_common_empty);
        videoAdapter.setOnItemClickListener((adapter, view, position) -> onVideoClicked(adapter, view, position));
        //获取脚布局
        footView = LayoutInflater.from(context).inflate(R.layout.layout_footview,null);
        //设置刷新
        binding.refreshLayout.setEnableAutoLoadMore(true);

        binding.refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));
    }

    /**
     * position indexes datalist because it is the adapter's data; the category label is worked out
     * against typeList and stored on the item before it is opened.
     */
    private void onVideoClicked(BaseQuickAdapter adapter, View view, int position) {
        VideoBack dataBean = datalist.get(position);
        dataBean.classify = VipTagUtils.getTypeLabel(dataBean, typeList);
        VideoEntryHelper.openVideoByType(getActivity(), dataBean);
    }

    private void onTypeClicked(BaseQuickAdapter adapter, View view, int position) {
        selectType((CheckTypeBack.ChildrenDTO.ChildrenBean) adapter.getData().get(position));
    }

    /**
     * Removing the footer and clearing the no-more-data flag lets paging resume after a list that
     * had ended, then the first page is loaded again.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        videoAdapter.removeFooterView(footView);
        binding.refreshLayout.resetNoMoreData();
        binding.refreshLayout.setEnableLoadMore(true);
        resetPage();
        loadVideos();
    }

    /**
     * If this page fails, both result handlers step pageNum back, so the next load-more asks for
     * the same page.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        nextPage();
        loadVideos();
    }

    /**
     * Categories load first, and their success callback starts the video load, so the first page
     * request can read the selected category.
     */
    @Override
    public void lazyLoad() {
        loadTypes();
    }

    /**
     * Before any success the whole chain is retried from the categories; after that only the list
     * is reloaded from the first page.
     */
    private void onRetryClicked(View v) {
        loadService.showCallback(LoadingState.class);
        if(showLoading){
            loadTypes();
        }else {
            resetPage();
            loadVideos();
        }
    }

    /**
     * Runs as a main-thread IdleHandler; returning false removes it from the queue, so it runs
     * once per registration.
     */
    private boolean addRecyclerSpacing() {
        if (binding.recyvlerview == null) {
            return false;
        }
        VideoEntryHelper.postPrefill(binding.recyvlerview, videoAdapter, 24);
        return false;
    }

    // 选中分类并重新加载列表
    public final void selectType(CheckTypeBack.ChildrenDTO.ChildrenBean typeEntity) {
        for (CheckTypeBack.ChildrenDTO.ChildrenBean menuItem: typeList) {
            menuItem.setSelect(false);
        }
        typeEntity.setSelect(true);
        typeAdapter.notifyDataSetChanged();
        binding.refreshLayout.resetNoMoreData();
        this.resetPage();
        if(requestDisposable!=null){
            requestDisposable.dispose();
        }
        loadVideos();
    }

    /**
     * Binds each category name, using the highlight color only for the item whose select flag is
     * set.
     */
    public class TypeTabAdapter extends BaseQuickAdapter<CheckTypeBack.ChildrenDTO.ChildrenBean, BaseViewHolder> {
        public TypeTabAdapter(@Nullable List<CheckTypeBack.ChildrenDTO.ChildrenBean> data) {
            super(R.layout.item_video_type_tab, data);
        }

        @Override
        public void convert(BaseViewHolder helper, CheckTypeBack.ChildrenDTO.ChildrenBean item) {
            TextView textView = helper.getView(R.id.tv_type);
            textView.setText(item.name);
            if(item.isSelect()) {
                textView.setTextColor(getContext().getColor(R.color.main_important_color));
            } else {
                textView.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
            }
        }
    }


    /**
     * On success the category list is refilled in place so typeAdapter keeps its reference, then
     * videos are requested; on failure the error state is shown whatever showLoading is, and no
     * video request is made.
     */
    public final void loadTypes() {
         AppRepository.getInstance().getCheckTypeList(new AppRepository.ResultCallback<List>() {
            @Override
            public void onSuccess(boolean fresh, List list) {
                JCPHBCommonFragment.getTypeList(JCPHBCommonFragment.this).clear();
                JCPHBCommonFragment.getTypeList(JCPHBCommonFragment.this).addAll(list);
                JCPHBCommonFragment.getTypeAdapter(JCPHBCommonFragment.this).notifyDataSetChanged();
                JCPHBCommonFragment.requestVideos(JCPHBCommonFragment.this);
            }

            @Override
            public void onError(Exception e) {
                loadService.showCallback(ErrorState.class);
                ToastUtil.showCenterToast(JCPHBCommonFragment.contextForError(JCPHBCommonFragment.this), "网络异常，请稍后再试");
            }
        },0);
    }

    /**
     * These static helpers only read a field of, or forward a call on, the passed instance, and
     * hold no logic of their own.
     */
    public static LoadService getLoadService(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.loadService;
    }

    public static TypeTabAdapter getTypeAdapter(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.typeAdapter;
    }

    public static List getTypeList(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.typeList;
    }

    public static Context contextForError(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.context;
    }

    public static Context contextForGlide(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.context;
    }

    public static void requestVideos(JCPHBCommonFragment JCPHBCommonFragment) {
        JCPHBCommonFragment.loadVideos();
    }

    public static void selectTypeFromMenu(JCPHBCommonFragment JCPHBCommonFragment, CheckTypeBack.ChildrenDTO.ChildrenBean childrenBean) {
        JCPHBCommonFragment.selectType(childrenBean);
    }

    public static Context contextForDp(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.context;
    }

    public static int getTabIndex(JCPHBCommonFragment JCPHBCommonFragment) {
        return JCPHBCommonFragment.tabIndex;
    }

    /**
     * Builds the page request, sends it to the endpoint for tabIndex and routes the result to
     * onRankLoaded or onRankError.
     */
    public final void loadVideos(){
        CheckTypePageBean pageBean=new  CheckTypePageBean();
        pageBean.pageNum=pageNum;
        pageBean.pageSize=pageSize;
        CheckTypePageBean.ConditionBean conditionBean=new CheckTypePageBean.ConditionBean();
        //选中的
        for (int i = 0; i < typeList.size(); i++) {
            // Takes the first selected category after index 0; e.g. with [all, A, B] and A
            // selected, classify is A.name and providerTypeId is A.id, while with only "all"
            // selected the condition carries no category.
            if(typeList.get(i).isSelect&&i!=0){//全部不传，所以要把全部过滤掉
                conditionBean.classify=typeList.get(i).name;
                conditionBean.providerTypeId=typeList.get(i).id;
                break;
            }
        }
        // Every request asks for VIP items to be included.
        conditionBean.includeVip=true;
        pageBean.condition=conditionBean;
        // A first-page load drops the end-of-list footer before the request goes out.
        if(pageNum==1){
            videoAdapter.removeFooterView(footView);
        }

        Observable<BaseResponse<ListBack<VideoBack>>> networkObservable=null;
        switch (tabIndex){
            case 0:
                //热门
                networkObservable = getApiService().realHotRank(pageBean);
                break;
            case 1:
                //口碑
                networkObservable = getApiService().wordMouthRank(pageBean);
                break;
            case 2:
                //搜索
                networkObservable = getApiService().hotSearchRank(pageBean);
                break;
            case 3:
                networkObservable = getApiService().dramaListRank(pageBean);
                break;
            case 4:
                //新加
                networkObservable = getApiService().newDramaRank(pageBean);
                break;
        }
        // Null only when tabIndex is outside 0–4.
        if (networkObservable != null) {
            // The request runs on the IO scheduler and both callbacks run on the main thread,
            // where they touch views and datalist.
            requestDisposable= networkObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                JCPHBCommonFragment.this.onRankLoaded(response);
                            },
                            error -> {
                                JCPHBCommonFragment.this.onRankError(error);
                            }
                    );
        }
    }

    /**
     * Example: datalist holds 40 items and page 2 returns 15, so records becomes 55 (the old 40,
     * then the 15 new ones), the diff dispatches 15 inserts, and because 15 < 40 the footer
     * appears and load-more stops.
     */
    private void onRankLoaded(BaseResponse<ListBack<VideoBack>> response) {
        if (ResponseChecker.isSuccess(response)) {
            ListBack listBack=response.getData();
            if(pageNum==1){
                // Clearing on the first page means the prepend below adds nothing and the diff
                // runs against an empty list.
                datalist.clear();
                videoAdapter.notifyDataSetChanged();
            }
            // Counted before prepending, otherwise the size check would include earlier pages.
            int received = listBack.records.size();
            // Prepending keeps earlier pages ahead of the new records; updateVideoList then copies
            // the combined list into datalist.
            listBack.records.addAll(0,datalist);
            updateVideoList(listBack.records);
            if(received<pageSize){
                //没有更多数据设置
                videoAdapter.setFooterView(footView);
                binding.refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // Only the first success swaps the load layout to the content and schedules the
            // one-time prefill for when the main thread is idle.
            if (showLoading) {
                loadService.showSuccess();
                Looper.myQueue().addIdleHandler(() -> JCPHBCommonFragment.this.addRecyclerSpacing());
            }
            showLoading = false;
        } else {
            // Undoes the nextPage step for a failed page; the first page is never stepped below
            // itself.
            if (pageNum > 1) {
                pageNum--;
            }
            if (showLoading) {
                loadService.showCallback(ErrorState.class);
            }
            ResponseChecker.handleError(response);
        }
        // Both finish calls run on every path, so whichever gesture started the request stops its
        // indicator.
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    /**
     * Same rollback as the failed-response path, but a toast is always shown and the error is
     * printed.
     */
    private void onRankError(Throwable error) {
        error.printStackTrace();
        if (pageNum > 1) {
            pageNum--;
        }
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        if (showLoading) {
            loadService.showCallback(ErrorState.class);
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view is torn down stops a late response from calling onRankLoaded
        // or onRankError.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Returning the load layout instead of the base view makes the LoadSir wrapper the fragment's
     * root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        //返回经过加载状态包装的View
        loadService = com.kingja.loadsir.core.LoadSir.getDefault().register(view, v -> onRetryClicked(v));
        return loadService.getLoadLayout();
    }

    /**
     * Binds one ranking row: cover, name, description, up to three category tags, rank badge and a
     * stat line chosen by tabIndex.
     */
    public class VideoRankAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {
        public VideoRankAdapter(@Nullable List<VideoBack> data) {
            super(R.layout.item_phb_video, data);
        }

        @Override
        public void convert(BaseViewHolder helper, VideoBack Data) {
            // Worked out from the item and the current typeList, the same way as the label stored
            // on click.
            String classify=VipTagUtils.getTypeLabel(Data,typeList);
            ImageView imageView = helper.getView(R.id.iv_video);
            com.bumptech.glide.Glide.with(contextForGlide(JCPHBCommonFragment.this))
                    .asDrawable()
                    .load(Data.cover)
                    .override(imageView.getWidth(), imageView.getHeight())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .fallback(R.drawable.drama_cover_default)
                    .transform(new CenterCrop(),new RoundedCorners(DensityUtil.dp2px(contextForDp(JCPHBCommonFragment.this), 6.0F)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .into(imageView);
            helper.setText(R.id.tv_name,Data.name);
            // An empty or null description falls back to a fixed placeholder text.
            if(TextUtils.isEmpty(Data.desc)){
                helper.setText(R.id.tv_discribe,"暂无简介");
            }else{
                helper.setText(R.id.tv_discribe,Data.desc);
            }
            // With no label, the first tag gets a fixed default text and the other two are hidden.
            if (TextUtils.isEmpty(classify)) {
                helper.setText(R.id.videoTag,"都市");
                helper.getView(R.id.videoTag2).setVisibility(View.GONE);
                helper.getView(R.id.videoTag3).setVisibility(View.GONE);
            } else {
                // Both extra tags are hidden first so a recycled row does not keep tags from an
                // earlier item.
                helper.getView(R.id.videoTag2).setVisibility(View.GONE);
                helper.getView(R.id.videoTag3).setVisibility(View.GONE);
                // The full-width comma is checked before the ASCII comma, and at most three parts
                // are shown, e.g. "A，B，C，D" shows A, B and C. Empty parts still use up their slot,
                // so "A，，C" shows A and C and leaves the second tag hidden.
                if (classify.contains("，")) {
                    String []typeStr = classify.split("，");
                    for (int i = 0; i < typeStr.length; i++) {
                        if (!TextUtils.isEmpty(typeStr[i])) {
                            if(i > 2){
                                break;
                            }
                            if(i == 0){
                                helper.setText(R.id.videoTag, typeStr[i]);
                            }
                            if(i == 1){
                                helper.setText(R.id.videoTag2, typeStr[i]);
                                helper.getView(R.id.videoTag2).setVisibility(View.VISIBLE);
                            }
                            if(i == 2){
                                helper.setText(R.id.videoTag3, typeStr[i]);
                                helper.getView(R.id.videoTag3).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (classify.contains(",")) {
                    String []typeStr = classify.split(",");
                    for (int i = 0; i < typeStr.length; i++) {
                        if (!TextUtils.isEmpty(typeStr[i])) {
                            if(i > 2){
                                break;
                            }
                            if(i == 0){
                                helper.setText(R.id.videoTag, typeStr[i]);
                            }
                            if(i == 1){
                                helper.setText(R.id.videoTag2, typeStr[i]);
                                helper.getView(R.id.videoTag2).setVisibility(View.VISIBLE);
                            }
                            if(i == 2){
                                helper.setText(R.id.videoTag3, typeStr[i]);
                                helper.getView(R.id.videoTag3).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // A label with neither separator goes whole into the first tag.
                    helper.setText(R.id.videoTag, classify);
                }
            }
            // The rank comes from the item's position in the adapter data, counted from 0; the top
            // three positions get their own badge image and the shown number is position + 1.
            int position=getItemPosition(Data);
            if(position==0){
                helper.setImageResource(R.id.numIv, R.drawable.ic_phb_1);
            }else if(position==1){
                helper.setImageResource(R.id.numIv, R.drawable.ic_phb_2);
            }else if(position==2){
                helper.setImageResource(R.id.numIv, R.drawable.ic_phb_3);
            }else{
                helper.setImageResource(R.id.numIv, R.drawable.ic_phb_other);
            }
            helper.setText(R.id.num, (position+1)+"");
            TextView tv_date = helper.getView(R.id.tv_date);
            // Tabs 3 and 4 share the play-count line; any other tabIndex leaves the view as it was
            // bound before.
            switch (JCPHBCommonFragment.getTabIndex(JCPHBCommonFragment.this)){
                case 0://实时热度
                    tv_date.setText("热门值" + VideoEntryHelper.formatCount(Data.hotNum));
                    tv_date.setTextColor(Color.parseColor("#FF4000"));
                    tv_date.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_phb_hot),null,null, null);
                    break;
                case 1://口碑推荐
                    tv_date.setText(VideoEntryHelper.formatCount(Data.collectNum) + "人点赞");
                    tv_date.setTextColor(Color.parseColor("#F4D34E"));
                    tv_date.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_collect_new),null,null, null);
                    break;
                case 2://搜索趋势
                    tv_date.setText("搜索"+VideoEntryHelper.formatCount(Data.hotSreachNum));
                    tv_date.setTextColor(Color.parseColor("#FF8400"));
                    tv_date.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_hot),null,null, null);
                    break;
                case 3:
                case 4://新剧热播
                    tv_date.setText(VideoEntryHelper.formatCount(Data.playNum) + "人看过");
                    tv_date.setTextColor(Color.parseColor("#4571FB"));
                    tv_date.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getContext(), R.drawable.ic_search_now),null,null, null);
                    break;
            }
        }
    }

    /**
     * The diff must be computed before datalist is cleared, because the callback holds datalist as
     * its old list. newlist must be a separate list, since clearing datalist would also empty it
     * if they were the same object.
     */
    public void updateVideoList(List<VideoBack> newlist) {
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MyDiffCallback(datalist, newlist));
        datalist.clear();
        datalist.addAll(newlist);
        diffResult.dispatchUpdatesTo(videoAdapter);
    }

    /**
     * Two items count as the same entry when their source matches and, for source "3", their
     * providerBookId matches, otherwise their id. Contents are compared with VideoBack.equals.
     */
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
            return Objects.equals(oldItem.source, newItem.source)
                    && ("3".equals(oldItem.source) ? Objects.equals(oldItem.providerBookId, newItem.providerBookId) : oldItem.id == newItem.id);
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            VideoBack oldItem = oldList.get(oldItemPosition);
            VideoBack newItem = newList.get(newItemPosition);
            return oldItem.equals(newItem);
        }
    }

}
