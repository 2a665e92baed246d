/*
 * Shows an editable grid of the user's collected, watch-history or liked videos, chosen by the
 * "type" extra, and deletes the ticked ones through the matching API call. bodyMethod wires
 * pull-to-refresh and load-more to loadPage, whose per-type success handlers append each page into
 * items, which CollectAdapter shares and renders. Selection lives in selectedPositions, keyed by
 * list position: the adapter's checkboxes and the select-all title button write to it, and the
 * delete button maps those positions back to ids. After a successful delete the list reloads from
 * page one, and finish returns RESULT_OK once any delete has been started.
 */
package com.belrenix.ztdh.app.activity.collect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcEditcollectBinding;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.VideoBack;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import helper.DensityUtil;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.kingja.loadsir.core.LoadService;
import com.kingja.loadsir.core.LoadSir;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dialog.LoadingDialog;

public class EditCollectActivity extends BaseActivity<AcEditcollectBinding> {

    /**
     * Wraps refreshLayout so it can show a loading, empty or error page in place of the list;
     * these states are only switched while firstLoad is true.
     */
    public LoadService loadService;
    /**
     * Mirrors the left title button: true while its text reads "取消全选", so the next tap clears the
     * selection instead of selecting all.
     */
    public boolean allSelected=false;


    /**
     * Every loaded row across all pages, in display order; the adapter is built on this same list,
     * so changes appear after a notify call.
     */
    public List<VideoBack> items=new ArrayList<>();
    public CollectAdapter adapter;
    /**
     * Only 1 and 2 are tested explicitly; any other value takes the else branches in loadPage and
     * deleteSelected and uses the thumbs-up endpoints.
     */
    public int type=1;//1.收藏 2.浏览历史  3点赞
    public View footView;
    /**
     * Page size sent to the server and also the threshold for the last page: a page with fewer
     * than 40 records ends load-more.
     */
    public int pageSize=40;
    /**
     * Scratch list rebuilt on each delete tap from selectedPositions, holding the server ids sent
     * by deleteSelected.
     */
    public List<Integer> selectedIds = new ArrayList<>();
    /**
     * True until the first successful list response; the list callbacks only drive loadService
     * while it is true.
     */
    public boolean firstLoad=true;
    /**
     * Selected rows keyed by their index in items, with a value that is always true; only the
     * presence of a key matters. Cleared before every page-one reload, since the indexes would
     * point at different rows afterwards.
     */
    public Map<Integer, Boolean> selectedPositions = new HashMap<>();
    /**
     * Set when a delete request starts, whatever its outcome, and read by finish to set the
     * result.
     */
    public boolean deleting;

    @Override
    public void initView() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        // Registers the three status pages on the refresh layout with loading as the initial
        // state; tapping the error or empty page calls onRetryClick, which reloads from page one.
        loadService = new LoadSir.Builder().addCallback(new EmptyStatusView())
                .addCallback(new ErrorState()).addCallback(new LoadingState()).setDefaultCallback(LoadingState.class).build()
                .register(mViewBinding.refreshLayout, view -> {onRetryClick(view);});


        // Defaults to 1, the collect list, when the caller passes no "type" extra.
        type=getIntent().getIntExtra("type",1);


        StatusBarUtil.setStatusBarMode(getWindow(),false);
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.leftTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.leftTv.setText("全选");
        mViewBinding.titleLayout.title.setText("编辑");
        mViewBinding.titleLayout.rightTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.rightTv.setText("完成");

        mViewBinding.titleLayout.leftTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // 在这里实现全选/取消全选的逻辑
                if (allSelected) {
                    // 如果当前是全选状态，则设置为取消全选
                    mViewBinding.titleLayout.leftTv.setText("全选");
                    // Clearing the map unticks every row on the next bind, because convert sets
                    // each checkbox from selectedPositions.
                    selectedPositions.clear();
                    adapter.notifyDataSetChanged();
                    allSelected = false;
                } else {
                    // 如果当前是取消全选状态，则设置为全选
                    mViewBinding.titleLayout.leftTv.setText("取消全选");
                    // Rebuilds the map as keys 0 to items.size()-1, e.g. positions 0, 1 and 2 for
                    // three loaded rows; rows loaded by a later page are not included.
                    selectedPositions.clear();
                    for (int i = 0; i < items.size(); i++) {
                        selectedPositions.put(i, true);
                    }
                    adapter.notifyDataSetChanged();
                    allSelected = true;
                }
            }
        });

        mViewBinding.titleLayout.rightTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Leaves the editor; the overridden finish decides whether the caller gets
                // RESULT_OK.
                finish();
            }
        });
        mViewBinding.llDelete.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Stops here when nothing is loaded, before the selection is read.
                if(items.size()==0) {
                    ToastUtil.showCenterToast(mContext,"暂无数据");
                    return;}
                selectedIds.clear();
                for (Map.Entry<Integer, Boolean> entry : selectedPositions.entrySet()) {
                    int position = entry.getKey();
                    // Turns each selected position into the row's server id; the order follows the
                    // HashMap's iteration, not the list order.
                    selectedIds.add(items.get(position).id);
                }
                if(selectedIds.size()==0)
                { ToastUtil.showCenterToast(mContext,"请勾选需要删除的内容");return;}
                // Reached only with at least one id, so the delete request never carries an empty
                // array.
                deleteSelected();
            }
        });
    }



    @Override
    public void bodyMethod() {
        // Load-more moves to the next page and appends to items; refresh and retry instead reset
        // to page one, so loadPage clears items first.
        mViewBinding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                pageIndexPlus();
                loadPage();
            }
        });
        mViewBinding.refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Turns load-more back on before reloading from page one.
                mViewBinding.refreshLayout.setEnableLoadMore(true);
                resetPageIndex();
                selectedPositions.clear();
                loadPage();
            }
        });
        // Inflated once and reused: it is added as the adapter footer after a short last page and
        // removed again when page one is reloaded.
        footView  = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        adapter=new CollectAdapter(items);
        // Three cells per row.
        GridLayoutManager gridlayoutManager=new GridLayoutManager(mContext,3);

        mViewBinding.recyclerview.setLayoutManager(gridlayoutManager);
        mViewBinding.recyclerview.setHasFixedSize(true);
        mViewBinding.recyclerview.setAdapter(adapter);

        mViewBinding.recyclerview.setItemViewCacheSize(20);
        mViewBinding.recyclerview.setDrawingCacheEnabled(true);
        mViewBinding.recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // With no item animator, the frequent notifyDataSetChanged calls redraw the grid without
        // change animations.
        mViewBinding.recyclerview.setItemAnimator(null);
        mViewBinding.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Cover loads are paused only while a fling settles and resumed once scrolling
                // stops; a finger drag leaves them running.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    com.bumptech.glide.Glide.with(EditCollectActivity.this).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    com.bumptech.glide.Glide.with(EditCollectActivity.this).resumeRequests();
                }
            }
        });
        // Initial load: page one with an empty selection, the same sequence refresh and retry use.
        resetPageIndex();
        selectedPositions.clear();
        loadPage();

    }

    @Override
    public void finish() {
        // Tells the calling screen that at least one delete was requested, so it can refresh its
        // own list.
        if(deleting)
            setResult(RESULT_OK);
        super.finish();
    }

    private void onRetryClick(View view) {
        resetPageIndex();
        selectedPositions.clear();
        loadPage();
    }

    /**
     * Shows a blocking dialog and sends the ids on an IO thread to the endpoint matching type; the
     * result handlers run on the main thread and dismiss the dialog.
     */
    public final void deleteSelected() {
        deleting=true;
        LoadingDialog.show(mContext);
        if(type==1)
        {
            int[] ids=new int[selectedIds.size()];
            for(int i=0;i<selectedIds.size();i++)
                ids[i]=selectedIds.get(i);
            getApiService().deleteCollect(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onDeleteCollectSuccess(response), e -> onDeleteCollectError(e));
        }
        else if(type==2)
        {
            int[] ids=new int[selectedIds.size()];
            for(int i=0;i<selectedIds.size();i++)
                ids[i]=selectedIds.get(i);
            getApiService().deleteHistory(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onDeleteHistorySuccess(response), e -> onDeleteHistoryError(e));
        }
        else
        {
            int[] ids=new int[selectedIds.size()];
            for(int i=0;i<selectedIds.size();i++)
                ids[i]=selectedIds.get(i);
            getApiService().deleteThumbsUp(ids)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onDeleteThumbsUpSuccess(response), e -> onDeleteThumbsUpError(e));
        }
    }
    /**
     * On success the list is reloaded from page one with an empty selection, because the old
     * positions no longer match the rows; on a server-side failure the error manager handles it.
     * The dialog is dismissed in both cases.
     */
    private void onDeleteThumbsUpSuccess(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            response.getData().toString();
            ToastUtil.showCenterToast(mContext,"删除成功");


            resetPageIndex();
            selectedPositions.clear();
            loadPage();
        } else mErrorManager.handleError(response);
        LoadingDialog.dismiss();
    }

    /**
     * Network or parsing failure: the list and the selection stay as they were, so the user can
     * retry the delete.
     */
    private void onDeleteThumbsUpError(Throwable e) {
        LoadingDialog.dismiss();
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }
    /**
     * Same flow as the thumbs-up handler: reload page one and clear the selection on success,
     * otherwise defer to the error manager.
     */
    private void onDeleteCollectSuccess(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            response.getData().toString();
            ToastUtil.showCenterToast(mContext,"删除成功");

            resetPageIndex();
            selectedPositions.clear();
            loadPage();
        } else mErrorManager.handleError(response);
        LoadingDialog.dismiss();
    }

    /**
     * Leaves items and selectedPositions untouched after a failed collect delete.
     */
    private void onDeleteCollectError(Throwable e) {
        LoadingDialog.dismiss();
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }
    /**
     * Same flow for watch history: reload page one and clear the selection on success, otherwise
     * defer to the error manager.
     */
    private void onDeleteHistorySuccess(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            response.getData().toString();
            ToastUtil.showCenterToast(mContext,"删除成功");

            resetPageIndex();
            selectedPositions.clear();
            loadPage();
        } else mErrorManager.handleError(response);
        LoadingDialog.dismiss();
    }

    private void onDeleteHistoryError(Throwable e) {
        LoadingDialog.dismiss();
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }


    /**
     * Called after every checkbox change. Counting keys is enough because each key is a distinct
     * position; with nothing loaded and nothing selected, 0 equals 0 and the label switches to
     * "取消全选".
     */
    public final void updateSelectAllText(){
        if(selectedPositions.size()==items.size())
        {
            mViewBinding.titleLayout.leftTv.setText("取消全选");
            allSelected=true;
        }else{
            mViewBinding.titleLayout.leftTv.setText("全选");
            allSelected=false;

        }
    }

    public final void loadPage() {
        // On page one the footer is removed so the list can grow again; a short page re-adds it.
        if(pageIndex==1)
            adapter.removeFooterView(footView);
        if(type==1)
        {
            BasePageBean basePageBean=new BasePageBean();
            // The paging request carries only pageIndex and pageSize; the three branches differ
            // only in the endpoint and the callbacks.
            basePageBean.pageNum=pageIndex;
            basePageBean.pageSize=pageSize;
            getApiService().collectList(basePageBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onCollectListSuccess(response), e -> onCollectListError(e));
        }
        else if(type==2)
        {
            BasePageBean basePageBean=new BasePageBean();
            basePageBean.pageNum=pageIndex;
            basePageBean.pageSize=pageSize;
            getApiService().historyList(basePageBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onHistoryListSuccess(response), e -> onHistoryListError(e));
        }
        else {
            BasePageBean basePageBean=new BasePageBean();
            basePageBean.pageNum=pageIndex;
            basePageBean.pageSize=pageSize;
            getApiService().thumbsUpList(basePageBean)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> onThumbsUpListSuccess(response), e -> onThumbsUpListError(e));
        }

    }
    /**
     * On success page one replaces items and later pages append to it. On a short page, load-more
     * is marked finished and the footer is added. Refresh and load-more indicators are stopped on
     * every path.
     */
    private void onCollectListSuccess(BaseResponse response){
        if (mErrorManager.isSuccess(response)) {
            // The records are cast to ListBack of VideoBack without a type check.
            List<VideoBack> subItems = ((ListBack<VideoBack>) response.getData()).records;

            if (pageIndex == 1) {
                items.clear();
                // Only the first successful load picks between the empty page and the list; later
                // empty page-one results leave loadService as it is.
                if(firstLoad){
                    if(subItems.size()==0)
                        loadService.showCallback(EmptyStatusView.class);
                    else
                        loadService.showSuccess();
                }
            }
            items.addAll(subItems);
            adapter.notifyDataSetChanged();


            // Resets the checked flag of every row, not just the new ones; the checkboxes
            // themselves are driven by selectedPositions in convert.
            for(VideoBack back : items) {
                back.setChecked(false);
            }
            // With 40 as the page size, a page of 25 ends paging; a page of exactly 40 needs one
            // more request, which returns fewer and then ends it.
            if(subItems.size()<pageSize)
            {
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                adapter.setFooterView(footView);
            }
            firstLoad =false;
        }
        else{
            mErrorManager.handleError(response);
            if(firstLoad)
                loadService.showCallback(ErrorState.class);//显示错误
        }
        mViewBinding.refreshLayout.finishRefresh();

        mViewBinding.refreshLayout.finishLoadMore();
    }
    private void onCollectListError(Throwable throwable){
        throwable.printStackTrace();
        // Steps pageIndex back after a failed load-more so it again names the last page that
        // loaded; page one is never decremented.
        if(pageIndex>1)
            pageIndex--;
        ToastUtil.showCenterToast(mContext,"网络异常，请稍后再试");
        if(firstLoad)
            loadService.showCallback(ErrorState.class);//显示错误
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
    }

    /**
     * Same page handling as the collect list: replace on page one, append otherwise, end load-more
     * on a short page.
     */
    private void onHistoryListSuccess(BaseResponse response){
        if (mErrorManager.isSuccess(response)) {
            List<VideoBack> subItems = ((ListBack<VideoBack>) response.getData()).records;
            if (pageIndex == 1) {
                items.clear();
                if(firstLoad){
                    if(subItems.size()==0)
                        loadService.showCallback(EmptyStatusView.class);
                    else
                        loadService.showSuccess();
                }
            }
            items.addAll(subItems);
            adapter.notifyDataSetChanged();

            for(VideoBack back : items) {
                back.setChecked(false);
            }
            if(subItems.size()<pageSize)
            {
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                adapter.setFooterView(footView);
            }
            firstLoad =false;
        }
        else{
            mErrorManager.handleError(response);
            if(firstLoad)
                loadService.showCallback(ErrorState.class);//显示错误
        }
        mViewBinding.refreshLayout.finishRefresh();

        mViewBinding.refreshLayout.finishLoadMore();
    }
    /**
     * Same recovery as the collect list: roll back the page, show a toast, and show the error page
     * only before the first success.
     */
    private void onHistoryListError(Throwable throwable){
        throwable.printStackTrace();
        if(pageIndex>1)
            pageIndex--;
        ToastUtil.showCenterToast(mContext,"网络异常，请稍后再试");
        if(firstLoad)
            loadService.showCallback(ErrorState.class);//显示错误
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
    }
    /**
     * Same page handling for liked videos: replace on page one, append otherwise, end load-more on
     * a short page.
     */
    private void onThumbsUpListSuccess(BaseResponse response){
        if (mErrorManager.isSuccess(response)) {
            List<VideoBack> subItems = ((ListBack<VideoBack>) response.getData()).records;
            if (pageIndex == 1) {
                items.clear();
                if(firstLoad){
                    if(subItems.size()==0)
                        loadService.showCallback(EmptyStatusView.class);
                    else
                        loadService.showSuccess();
                }
            }
            items.addAll(subItems);
            adapter.notifyDataSetChanged();
            for(VideoBack back : items) {
                back.setChecked(false);
            }
            if(subItems.size()<pageSize)
            {
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                adapter.setFooterView(footView);
            }
            firstLoad =false;
        }
        else{
            mErrorManager.handleError(response);
            if(firstLoad)
                loadService.showCallback(ErrorState.class);//显示错误
        }
        mViewBinding.refreshLayout.finishRefresh();

        mViewBinding.refreshLayout.finishLoadMore();
    }
    /**
     * Same rollback and error display as the other list failures, for the thumbs-up list.
     */
    private void onThumbsUpListError(Throwable throwable){
        throwable.printStackTrace();
        if(pageIndex>1)
            pageIndex--;
        ToastUtil.showCenterToast(mContext,"网络异常，请稍后再试");
        if(firstLoad)
            loadService.showCallback(ErrorState.class);//显示错误
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
    }
    /**
     * Inner class, so bindings read and write the activity's selectedPositions and call
     * updateSelectAllText directly.
     */
    public class CollectAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public CollectAdapter(List<VideoBack> data) {
            super(R.layout.item_collect, data);
        }


        @Override
        public void convert(BaseViewHolder holder, VideoBack item) {

            ImageView imgCover=holder.getView(R.id.iv_thumb);

            // Loads the cover at the view's current size, cropped to fill and drawn with 6dp
            // rounded corners, cached on disk and faded in over 300 ms.
            com.bumptech.glide.Glide.with(mContext)
                    .load(item.cover)
                    .override(imgCover.getWidth(), imgCover.getHeight())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)//磁盘缓存
                    .placeholder(R.drawable.shape_default_6dp)
                    .transform(new CenterCrop(),new RoundedCorners(DensityUtil.dp2px(mContext,6)))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade(300))
                    .into(imgCover);
            holder.setText(R.id.tv_name,item.name);

            LinearLayout llContent=holder.getView(R.id.ll_content);
            CheckBox ceckBox=holder.getView(R.id.ck_box);


            // The index from getItemPosition is the key into selectedPositions, so ticking adds
            // the row's position and unticking removes it.
            ceckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedPositions.put(getItemPosition(item), true);
                    } else {
                        selectedPositions.remove(getItemPosition(item));
                    }
                    // 更新全选/取消全选的文字
                    updateSelectAllText();
                }
            });
            llContent.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap anywhere on the cell toggles the checkbox, which runs the listener
                    // above, then rebinds all rows.
                    ceckBox.performClick();
                    // 刷新列表项的状态
                    EditCollectActivity.CollectAdapter.this.notifyDataSetChanged();
                }
            });

            // The listener is attached first, so these setChecked calls also run it; this puts or
            // removes the same key again and refreshes the select-all label.
            if (selectedPositions != null && selectedPositions.containsKey(getItemPosition(item))) {
                ceckBox.setChecked(true);
            }else{
                ceckBox.setChecked(false);
            }
            // A missing or empty historyEpisode is shown as episode 1.
            if(TextUtils.isEmpty(item.historyEpisode))
                holder.setText(R.id.tv_count,"观看至1");
            else
                holder.setText(R.id.tv_count,"观看至"+item.historyEpisode);
        }
    }
}
