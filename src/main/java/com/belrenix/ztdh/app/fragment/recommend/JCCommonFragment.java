/*
 * Shows one recommend category as a grid of video entries, loaded page by page from
 * recommendSubList with pull-to-refresh and load-more. lazyLoad sends the first request, refresh
 * resets the page before requesting, and load-more advances it. Every request goes through
 * requestPage, which keeps only the newest subscription. handleResponse merges each page onto
 * dataList through a DiffUtil pass. firstLoad decides whether a failure switches the screen to the
 * LoadService error state or only shows a message.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.LazyViewPager2BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FmHomeotherBinding;
import com.library.net.bean.BasePageBean2;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.helper.VipTagUtils;
import app.helper.VideoEntryHelper;
import app.helper.ToastUtil;
import helper.DensityUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.github.xiaofeidev.round.RoundImageView;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class JCCommonFragment extends LazyViewPager2BaseFragment<FmHomeotherBinding> {
    /**
     * Filter value sent with every request; read once from the "index" argument in initView.
     */
    public int condition;
    /**
     * Passed to the adapter and used as the diff callback's old list; updateList replaces its
     * contents in place, never the reference.
     */
    public List<VideoBack> dataList = new ArrayList<>();
    public VideoAdapter videoAdapter;

    /**
     * Footer added when a page comes back short, to mark the end of the list; removed again on
     * refresh.
     */
    public View footView;
    /**
     * Page length asked of the server; a reply shorter than this ends load-more.
     */
    public int pageSize = 40;
    /**
     * True until the first successful response; while true, failures show the LoadService error
     * state and retry repeats the request without resetting the page.
     */
    public boolean firstLoad = true;
    /**
     * Created in onCreateView, so it exists before any response handler uses it.
     */
    public LoadService loadService;

    /**
     * Latest in-flight request; disposed before each new request and when the view is destroyed.
     */
    public Disposable requestDisposable;

    @Override
    public void initView() {
        // getArguments must be non-null here; a missing "index" falls back to 0.
        condition = getArguments().getInt("index", 0);
        mBinding.topLl.setVisibility(View.GONE);
        videoAdapter = new VideoAdapter(dataList);
        VideoEntryHelper.initGridLayout(mBinding.recyvlerview, 3);
        mBinding.recyvlerview.setAdapter(videoAdapter);
        videoAdapter.setEmptyView(R.layout.view_common_empty);
        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            VideoEntryHelper.openVideo(getActivity(), dataList.get(position));
        });
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        mBinding.recyvlerview.post(this::applyTopMargin);
        mBinding.refreshLayout.setEnableAutoLoadMore(true);
        mBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        mBinding.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }


    /**
     * Runs from an idle handler after the first successful load; returning false removes the idle
     * handler so it runs only once, and a null RecyclerView skips the prefetch.
     */
    private boolean prefetchRecycler() {
        if (mBinding.recyvlerview == null) {
            return false;
        }
        VideoEntryHelper.prefetch(mBinding.recyvlerview, videoAdapter, 27);
        return false;
    }

    private void applyTopMargin() {

        // The cast needs the parent to supply margin layout params; 6dp is converted to pixels for
        // the current screen.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBinding.recyvlerview.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dp2px(getContext(), 6);
        mBinding.recyvlerview.setLayoutParams(layoutParams);
    }

    /**
     * Clears the end-of-list state left by an earlier short page (footer, no-more-data flag,
     * disabled load-more) before the page is reset and requested.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        videoAdapter.removeFooterView(footView);
        mBinding.refreshLayout.resetNoMoreData();
        mBinding.refreshLayout.setEnableLoadMore(true);
        resetPage();
        requestPage();
    }

    /**
     * If this request fails, both handlers step mPage back, so the next load-more asks for the
     * same page again.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        nextPage();
        requestPage();
    }

    /**
     * Before any success, refreshData repeats the request as is; afterwards the page is reset so
     * the retry reloads from the start.
     */
    private void onRetryClick(View view) {
        loadService.showCallback(LoadingState.class);
        if (firstLoad) {
            refreshData();
        } else {
            resetPage();
            requestPage();
        }
    }

    @Override
    public void lazyLoad() {
        refreshData();
    }

    public final void refreshData() {
        requestPage();
    }

    public final void requestPage() {
        BasePageBean2 bean2 = new BasePageBean2();
        bean2.condition = condition;
        bean2.pageNum = mPage;
        bean2.pageSize = pageSize;
        if (bean2.pageSize == 1) {
            videoAdapter.removeFooterView(footView);
        }
        // Disposing the previous request means a refresh started during a load-more, or the
        // reverse, only delivers the newest response.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        // The call runs on the IO scheduler and both outcomes arrive on the main thread, where the
        // handlers touch views.
        requestDisposable = getApi()
                .recommendSubList(bean2)
                .subscribeOn(Schedulers.io()) // 在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程更新数据
                .subscribe(
                        this::handleResponse,
                        this::handleError
                );

    }

    private void handleResponse(BaseResponse response) {
        // Both indicators are stopped whatever the outcome, since either a refresh or a load-more
        // may be pending.
        mBinding.refreshLayout.finishRefresh();
        mBinding.refreshLayout.finishLoadMore();
        if (ResponseChecker.isSuccess(response)) {
            ListBack data = (ListBack) response.getData();
            // On the first page dataList is emptied first, so the merge below yields only the new
            // records.
            if (mPage == 1) {
                dataList.clear();
                videoAdapter.notifyDataSetChanged();
            }
            // pageCount is taken before the merge. Example: with 40 items shown and 15 new
            // records, records grows to 55 and the diff reports 15 insertions at the end.
            int pageCount = data.records.size();
            // 已有数据放在新一页前面，整体做差异更新
            data.records.addAll(0, dataList);
            updateList(data.records);
            if (mPage == 1) {
                //列置顶
                mBinding.recyvlerview.getLayoutManager().scrollToPosition(0);
            }
            // A short page, such as 15 of 40, is treated as the last: footer shown and load-more
            // disabled until the next refresh.
            if (pageCount < pageSize) {
                videoAdapter.setFooterView(footView);
                mBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                mBinding.refreshLayout.setEnableLoadMore(false);
            }
            // The loading layout is dismissed and the prefetch scheduled only on the first
            // success.
            if (firstLoad) {
                loadService.showSuccess();
                Looper.myQueue().addIdleHandler(() ->
                        prefetchRecycler()
                );
            }
            firstLoad = false;
        } else {
            if (firstLoad) {
                loadService.showCallback(ErrorState.class);
            }
            // Page 1 is never decremented, so a failed first page is simply requested again.
            if (mPage > 1) {
                mPage--;
            }
            ResponseChecker.showError(response);
        }
    }


    /**
     * Handles failures of the request itself; unlike the failure branch of handleResponse it
     * always shows a generic toast.
     */
    private void handleError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        if (mPage > 1) {
            mPage--;
        }
        if (firstLoad) {
            loadService.showCallback(ErrorState.class);
        }
        mBinding.refreshLayout.finishRefresh();
        mBinding.refreshLayout.finishLoadMore();
    }


    /**
     * Computes the diff, swaps dataList's contents, then dispatches the updates to the adapter.
     */
    public void updateList(List<VideoBack> newDataList) {
        // 使用 DiffUtil 计算新旧列表的差异
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MyDiffCallback(dataList, newDataList));
        // The diff must be computed before this clear, because the callback reads dataList by
        // reference as the old list.
        dataList.clear();
        dataList.addAll(newDataList);

        // 分派结果到适配器
        result.dispatchUpdatesTo(videoAdapter);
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
            // Items match only when source matches; for source "3" providerBookId decides,
            // otherwise id. Two items with id 7 but sources "1" and "2" are therefore different
            // rows.
            return Objects.equals(oldItem.source, newItem.source)
                    && ("3".equals(oldItem.source) ? Objects.equals(oldItem.providerBookId, newItem.providerBookId)
                    : oldItem.id == newItem.id);
        }


        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // 判断两个 item 的内容是否相同
            return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Wraps the fragment's view in a LoadService layout with onRetryClick as the retry action;
        // the wrapper is returned as the fragment's root.
        loadService = LoadServiceHelper.getDefault().register(view, this::onRetryClick);
        return loadService.getLoadLayout();
    }

    @Override
    public void onDestroyView() {
        // Stops a late response from touching the binding after the view is gone.
        if (requestDisposable != null) {
            requestDisposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * Binds item_other_type_video rows from VideoBack: cover, name, episode count and VIP tag.
     */
    public class VideoAdapter extends BaseQuickAdapter<VideoBack, BaseViewHolder> {

        public VideoAdapter(@Nullable List<VideoBack> data) {
            super(R.layout.item_other_type_video, data);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, VideoBack item) {
            ImageView iv_img = (ImageView) helper.getView(R.id.iv_video);
            // The cover is center-cropped with 6dp rounded corners at the image view's current
            // size; the default cover shows while loading, on error and when cover is null.
            com.bumptech.glide.Glide.with(mContext)
                    .asDrawable()
                    .load(item.cover)
                    .override(iv_img.getWidth(), iv_img.getHeight())
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.drama_cover_default)
                    .error(R.drawable.drama_cover_default)
                    .fallback(R.drawable.drama_cover_default)
                    .transform(new CenterCrop(), new RoundedCorners(DensityUtil.dp2px(mContext, 6)))
                    .transition(DrawableTransitionOptions.withCrossFade(300))
                    .into(iv_img);
            helper.setText(R.id.tv_name, item.name);
            helper.setText(R.id.count, item.totalEpisode + "集全");
            RoundImageView tag = helper.getView(R.id.tag);
            VipTagUtils.showTag(tag, item);
        }

    }

}
