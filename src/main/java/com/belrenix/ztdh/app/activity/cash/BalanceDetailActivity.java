/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. The
 * refresh, load-more and retry handlers first move pageIndex through the base class helpers and
 * then call loadOrderList. loadOrderList builds a page request and sends it on an IO thread.
 * handleOrderList or handleOrderError then runs on the main thread: it replaces or extends
 * dataList, ends the refresh or load-more gesture and switches the state page. These handlers read
 * pageIndex to tell a first page from a later one. BalanceDetailAdapter renders each record with a
 * status label.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcBalancedetailBinding;
import com.library.net.bean.BalanceDetailBean;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BalanceDetailActivity extends BaseActivity<AcBalancedetailBinding> {
    public BalanceDetailAdapter adapter;
    /**
     * Backing list handed to the adapter in initView; handleOrderList edits it in place rather
     * than reassigning it, then calls notifyDataSetChanged.
     */
    public List<BalanceDetailBean> dataList = new ArrayList<>();
    /**
     * Records requested per page; a response holding fewer records than this is taken as the last
     * page.
     */
    public int pageSize = 40;
    /**
     * True until the first successful response. While it is true, the outcome switches the
     * whole-screen state page to content or error; afterwards a failure only ends the gestures.
     */
    public boolean firstLoad = true;
    public LoadService stateManager;

    /**
     * Footer attached only after a short page arrives, and removed again before each page-1
     * request.
     */
    public View footView;

    @Override
    public void bodyMethod() {
        loadOrderList();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("提现明细");
        // Wraps the screen in a state manager whose retry action is onRetryClick; the error page
        // that offers it is shown only while firstLoad is true.
        stateManager = LoadServiceHelper.getInstance().register(this, this::onRetryClick);
        mViewBinding.refreshLayout.setOnRefreshListener(this::onRefresh);
        mViewBinding.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    @Override
    public void initView() {
        adapter = new BalanceDetailAdapter(dataList);
        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mViewBinding.recyclerview.setAdapter(adapter);
        // Inflated with a null parent and kept for later use; it is not attached here.
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        adapter.setEmptyView(R.layout.view_common_empty);

        // A second copy of the same footer layout, with its text set to the thirty-day notice; it
        // is the footer shown from the start.
        View bottomView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview, null);
        TextView tvTips = bottomView.findViewById(R.id.tv_tips);
        tvTips.setText("仅展示最近30天记录");

        adapter.setFooterView(bottomView);
    }

    //刷新时重置页数
    private void onRefresh(RefreshLayout refreshLayout) {
        resetPageIndex();
        loadOrderList();
    }

    //加载更多时，只需将页数+1
    private void onLoadMore(RefreshLayout refreshLayout) {
        pageIndexPlus();
        loadOrderList();
    }

    /**
     * Shows the loading state first, then reloads from the first page as a refresh does.
     */
    private void onRetryClick(View view) {
        stateManager.showState(LoadingState.class);
        resetPageIndex();
        loadOrderList();
    }

    /**
     * On success, page 1 replaces dataList and later pages append to it. On failure, the base
     * error manager reports the response, both gestures end and the page index is stepped back.
     */
    private void handleOrderList(BaseResponse<ListBack<BalanceDetailBean>> response) {
        if (mErrorManager.isSuccess(response)) {
            ListBack<BalanceDetailBean> back = response.getData();
            List<BalanceDetailBean> itemList = back.records;
            // Example: with pageSize 40, a first page of 25 records fills dataList with 25 rows
            // and ends the refresh. Because 25 < 40, it also marks no more data and shows
            // footView.
            if (pageIndex == 1) {
                //刷新
                dataList.clear();
                dataList.addAll(itemList);
                mViewBinding.refreshLayout.finishRefresh();

                // An empty first page sets neither the no-more-data mark nor the footer, so the
                // adapter's empty view stays on screen.
                if (dataList.size() != 0) {
                    if (itemList.size() < pageSize) {
                        mViewBinding.refreshLayout.finishRefreshWithNoMoreData();
                        adapter.setFooterView(footView);
                    }
                }
            } else {
                //加载更多
                dataList.addAll(itemList);
                mViewBinding.refreshLayout.finishLoadMore();

                // Unlike page 1, this check also runs for an empty page, so a later page with 0
                // records stops further loading.
                if (itemList.size() < pageSize) {
                    mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                    adapter.setFooterView(footView);
                }
            }
            adapter.notifyDataSetChanged();
            // Only the first success swaps the state page to the content; firstLoad is cleared
            // after every successful response.
            if (firstLoad) {
                stateManager.showSuccess();
            }
            firstLoad = false;

        } else {
            mErrorManager.handleError(response);
            mViewBinding.refreshLayout.finishRefresh();
            mViewBinding.refreshLayout.finishLoadMore();
            // Steps back the page that load-more advanced, so the next pull asks for the failed
            // page again; page 1 stays at 1.
            if (pageIndex > 1) pageIndex--;
            if (firstLoad) {
                stateManager.showState(ErrorState.class);
            }
        }
    }

    /**
     * Stream error from the request: ends both gestures and steps the page back as a failed
     * response does, showing the error page only before any success.
     */
    private void handleOrderError(Throwable throwable) {
        throwable.printStackTrace();
        mViewBinding.refreshLayout.finishRefresh();
        mViewBinding.refreshLayout.finishLoadMore();
        if (pageIndex > 1) pageIndex--;
        if (firstLoad) {
            stateManager.showState(ErrorState.class);
        }
    }

    /**
     * Needs adapter from initView, because on page 1 it touches the adapter before sending. Page
     * number and size are read at call time, so callers set pageIndex first.
     */
    public final void loadOrderList() {
        BasePageBean basePageBean = new BasePageBean();
        basePageBean.pageNum = pageIndex;
        basePageBean.pageSize = pageSize;
        // On page 1, footView is removed before each request. It is set as the footer again only
        // when a short page arrives.
        if(pageIndex==1){
            adapter.removeFooterView(footView);
        }
        getApiService().getWithdrawOrderList(basePageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleOrderList(response),
                        throwable -> handleOrderError(throwable)
                ).isDisposed();
    }

    /**
     * Binds one withdrawal record to each item_coin_detail row. The amount gets a minus sign and
     * the type label is fixed, since every row is a withdrawal.
     */
    public class BalanceDetailAdapter extends BaseQuickAdapter<BalanceDetailBean, BaseViewHolder> {
        public BalanceDetailAdapter(List<BalanceDetailBean> data) {
            super(R.layout.item_coin_detail, data);
        }

        @Override
        public void convert(BaseViewHolder helper, BalanceDetailBean data) {
            helper.setText(R.id.tv_time, data.time);
            helper.setText(R.id.tv_money, "-" + data.amount);

            helper.setText(R.id.tv_type, "提现");

            // Status 0 (under review) and 1 (approved) hide the tip line. Status 2 (rejected)
            // shows it with the remark, or with an empty string when the remark is null or empty.
            int status = data.status;
            if (status == 0) {
                helper.setText(R.id.tv_state, "审核中");
                helper.getView(R.id.tv_tip).setVisibility(View.GONE);
            } else if (status == 1) {
                helper.setText(R.id.tv_state, "已通过");
                helper.getView(R.id.tv_tip).setVisibility(View.GONE);
            } else if (status == 2) {
                helper.setText(R.id.tv_state, "已拒绝");
                helper.getView(R.id.tv_tip).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_tip, TextUtils.isEmpty(data.remark) ? "" : data.remark);
            }

        }
    }
}
