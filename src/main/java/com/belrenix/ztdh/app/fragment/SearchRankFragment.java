/*
 * Shows a ranked list of titles for one type id and opens the matching detail page when a row is
 * tapped. initView wires the RecyclerView, the load-state view and the click handler, and reads
 * the type id that loadRankList later sends as a filter. loadRankList requests one page and hands
 * the reply to onRankLoaded, which swaps the adapter data and picks the success, empty or error
 * state. Tapping a short-video row first fetches its details, with a loading dialog shown until
 * either handler dismisses it, and the reply decides which player starts.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.video.CSJShortVideoDetailActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.ResponseChecker;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FmSearchRankBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.DetailBodyBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.RankListBack;
import com.library.net.bean.RankPageBean;
import com.library.net.bean.VideoDetailBack;

import dialog.LoadingDialog;

import app.helper.ToastUtil;

import loadstate.LoadServiceHelper;
import loadstate.LoadService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SearchRankFragment extends BaseFragment<FmSearchRankBinding> {

    /**
     * Applied to the list in initView, so it must be assigned from outside before then for rows to
     * come from a shared pool.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;
    public RankAdapter rankAdapter;
    public List rankList = new ArrayList<>();
    public LoadService statusManager;
    /**
     * Nine rows per request, matching the nine rank badges in rankNumIcons.
     */
    public int pageSize = 9;
    public String type;
    /**
     * Badge per row position: index 0 shows ic_num_1, index 8 shows ic_num_9.
     */
    public int[] rankNumIcons = {
            R.drawable.ic_num_1,
            R.drawable.ic_num_2,
            R.drawable.ic_num_3,
            R.drawable.ic_num_4,
            R.drawable.ic_num_5,
            R.drawable.ic_num_6,
            R.drawable.ic_num_7,
            R.drawable.ic_num_8,
            R.drawable.ic_num_9,
    };

    @Override
    public void initData() {
        loadRankList();
    }

    @Override
    public void initView() {
        // Wraps the list so it can switch between loading, empty, error and content views; its
        // retry callback reloads the page.
        statusManager = LoadServiceHelper.getInstance()
                .register(binding.recyclerview, view -> onStatusRetry(view));

        // Requires arguments with a "type" key; a missing or empty value leaves the request
        // unfiltered.
        type = getArguments().getString("type");

        rankAdapter = new RankAdapter();
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerview.setAdapter(rankAdapter);
        binding.recyclerview.setHasFixedSize(true);
        binding.recyclerview.setDrawingCacheEnabled(true);
        binding.recyclerview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        binding.recyclerview.setRecycledViewPool(recycledViewPool);
        binding.recyclerview.setItemAnimator(null);
        binding.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loads pause while a fling coasts and resume once scrolling stops; the
                // dragging state changes neither.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(SearchRankFragment.this.getContext()).pauseRequests();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(SearchRankFragment.this.getContext()).resumeRequests();
                }
            }
        });
        rankAdapter.setOnItemClickListener((adapter, view, position) -> onRankItemClick(adapter, view, position));
    }

    private void loadRankList() {
        RankPageBean bean = new RankPageBean();
        RankPageBean.ConditionBean conditionBean = new RankPageBean.ConditionBean();
        // Only a non-empty type sets typeId, so the server gets no type condition otherwise.
        if (!TextUtils.isEmpty(type))
            conditionBean.typeId = type;
        bean.condition = conditionBean;
        // page comes from BaseFragment and is sent with the fixed size of nine.
        bean.pageNum = page;
        bean.pageSize = pageSize;
        Observable<BaseResponse<ListBack<RankListBack>>> classList = null;
        new StringBuilder().append(bean.condition.typeId).append("-");
        classList = apiService().recommendTypeList(bean);
        // The network call runs on the IO scheduler and the handlers run on the main thread, where
        // they touch views.
        classList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onRankLoaded(response);
                }, throwable -> onRankLoadFailed(throwable));
    }

    private void onRankLoaded(BaseResponse<ListBack<RankListBack>> response) {
        // A failed response shows the error view and passes the response to ResponseChecker for
        // its own handling.
        if (!ResponseChecker.isSuccess(response)) {
            statusManager.showCallback(ErrorState.class);
            ResponseChecker.handleError(response);
            return;
        }
        List<RankListBack> rankLists = response.getData().records;
        // Each load replaces the whole list instead of appending, so the adapter only ever holds
        // the latest page.
        rankList.clear();
        rankList.addAll(rankLists);
        rankAdapter.setList(rankList);
        // An empty records list shows the empty view instead of a blank list.
        if (rankList.size() == 0)
            statusManager.showCallback(EmptyStatusView.class);
        else statusManager.showSuccess();
    }

    private void onRankLoadFailed(Throwable throwable) {
        throwable.printStackTrace();
        statusManager.showCallback(ErrorState.class);
        // Only a thrown error shows this toast; a failed response shows the error view without it.
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
    }

    private void onRankItemClick(BaseQuickAdapter adapter, View view, int position) {
        RankListBack back = (RankListBack) adapter.getData().get(position);
        // The type id prefix selects the detail page: S short video, N book, C comic, otherwise video
        if (back.typeId.startsWith("S")) {
            // Short videos are not opened directly, because the player to use depends on the
            // source field in the detail reply.
            loadVideoDetail(back.typeId, back.movieId);
        } else if (back.typeId.startsWith("N")) {
            Intent intent = new Intent(context, BookDetailActivity.class);
            // Books and comics take the extras "id" and "typeId", while the video page below
            // expects "vid" and "movieType".
            intent.putExtra("id", back.movieId);
            intent.putExtra("typeId", back.typeId);
            startActivity(intent);
        } else if (back.typeId.startsWith("C")) {
            Intent intent = new Intent(context, ComicDetailActivity.class);
            intent.putExtra("id", back.movieId);
            intent.putExtra("typeId", back.typeId);
            startActivity(intent);
        } else {
            Intent intent = new Intent(context, VideoDetailActivity.class);
            intent.putExtra("vid", back.movieId);
            intent.putExtra("movieType", back.typeId);
            startActivity(intent);
        }
    }

    public final void loadVideoDetail(String typeId, int vid) {
        // The dialog stays up until onVideoDetailLoaded or onVideoDetailFailed dismisses it.
        LoadingDialog.show(context);
        final DetailBodyBean detailBody = new DetailBodyBean();
        detailBody.id = vid;
        detailBody.typeId = typeId;
        // Sends the logged-in user's id as text, or an empty string when there is no user.
        detailBody.userId = AppRepository.getInstance().getUserInfo2() != null ?
                AppRepository.getInstance().getUserInfo2().id + "" : "";
        new StringBuilder().append("request bean: ").append(detailBody);
        Observable<BaseResponse<VideoDetailBack>> detail = apiService().videoDetail(detailBody);
        detail.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onVideoDetailLoaded(vid, typeId, response);
                }, throwable -> onVideoDetailFailed(throwable));
    }

    private void onVideoDetailLoaded(int vid, String typeId, BaseResponse<VideoDetailBack> response) {
        // Dismissed first so that every later branch, the early return included, leaves no dialog
        // on screen.
        LoadingDialog.dismiss();
        if (!ResponseChecker.isSuccess(response)) {
            ResponseChecker.handleError(response);
            return;
        }
        // A response that passed isSuccess is still checked for code 200, and any other code shows
        // the server message.
        if (response.getCode() == 200) {
            // Source 0 plays in the local player; any other source opens the SDK drama page with
            // the DEFAULT entry point and an empty last argument.
            if (response.getData().source == 0)
                LocalShortVideoActivity.start(context, vid, typeId);
            else CSJShortVideoDetailActivity.startActivity(
                    context, typeId, vid, DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
        } else {
            ToastUtil.showCenterToast(context, response.getMsg());
        }
    }

    private void onVideoDetailFailed(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(context, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    private void onStatusRetry(View view) {
        // Shows the loading view and calls prepareReload before the request is sent again.
        statusManager.showCallback(LoadingState.class);
        prepareReload();
        loadRankList();
    }

    public class RankAdapter extends BaseQuickAdapter<RankListBack, BaseViewHolder> {

        public RankAdapter() {
            super(R.layout.item_search_rank_list);
        }

        @Override
        public void convert(BaseViewHolder holder, RankListBack item) {
            holder.setText(R.id.tv_name, item.name);
            // The row number comes from the item's position in the adapter data, so the third
            // record (index 2) shows ic_num_3.
            int index = getItemPosition(item);
            holder.setImageResource(R.id.num, rankNumIcons[index]);
        }
    }
}
