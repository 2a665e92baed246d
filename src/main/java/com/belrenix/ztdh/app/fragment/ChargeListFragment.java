/*
 * Shows a paged list of either recharge records or purchase records, choosing by the "type"
 * argument. onCreateView wraps the view in a load-state layout. initView wires the refresh and
 * load-more gestures and reads type, and initData issues the first request. Pull-to-refresh resets
 * the page number, load-more advances it, and each response is either replaced into or appended to
 * dataList, the list the adapter was built on. isFirstLoad decides whether a result switches the
 * whole-page success or error state, or only ends the refresh and load-more animations.
 */
package com.belrenix.ztdh.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FragmentInviteBinding;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ChargeListBack;
import com.library.net.bean.ListBack;

import org.jetbrains.annotations.NotNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChargeListFragment extends BaseFragment<FragmentInviteBinding> {

    public ChargeRecordAdapter rechargeAdapter;
    /**
     * The adapter is constructed with this list. The handlers change it in place and then call
     * notifyDataSetChanged, so it has to remain the same object.
     */
    public List dataList = new ArrayList();
    public View footView;
    public LoadService loadService;
    /**
     * A response with fewer than 40 records is taken as the last page. For example, 25 records
     * stop further load-more.
     */
    public int pageSize=40;
    /**
     * Stays true until the first successful response. Until then, a failure replaces the whole
     * page with the error state.
     */
    public boolean isFirstLoad=true;
    public int type; //1 充值记录  其他 购买记录

    @Override
    public void initData() {
        loadData();
    }

    @Override
    public void initView() {
        //下拉刷新
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        //上拉加载
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> onLoadMore(refreshLayout));

        rechargeAdapter = new ChargeRecordAdapter(dataList);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        binding.recyclerview.setAdapter(rechargeAdapter);
        //列表底部的到底提示
        footView = LayoutInflater.from(mContext).inflate(R.layout.layout_footview_end_padding, null);
        TextView tvTips = footView.findViewById(R.id.tv_tips);
        tvTips.setText("-到底啦-");
        rechargeAdapter.addFooterView(footView);
        //没有数据时的默认页
        rechargeAdapter.setEmptyView(R.layout.view_common_empty);

        // type is read here, and loadData branches on it. If a load ran before this line, type
        // would still be 0 and the purchase endpoint would be used. A missing "type" key also
        // gives 0.
        type=getArguments().getInt("type");

    }

    /**
     * Sends the current page number and size to the endpoint chosen by type. The request runs on
     * the IO scheduler, and its result or error is handled on the main thread by the matching pair
     * of handlers.
     */
    public final void loadData() {
        BasePageBean submitData = new BasePageBean();
        submitData.pageNum = pageNum;
        submitData.pageSize = pageSize;
        if (type == 1) {//充值记录
            getApi()
                    .rechargeList(submitData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onRechargeListLoaded, this::onRechargeListError)
                    .isDisposed();
        } else {//购买记录
            getApi()
                    .lockOrderPage(submitData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onLockOrderListLoaded, this::onLockOrderListError)
                    .isDisposed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment shows the wrapping load layout instead of its own view. A tap on that
        // layout's reload goes to onReloadClick.
        loadService = LoadServiceHelper.getInstance().register(view, this::onReloadClick);
        return loadService.getLoadLayout();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        resetPageNum();
        loadData();
    }

    private void onLoadMore(RefreshLayout refreshLayout) {
        nextPageNum();
        loadData();
    }

    /**
     * Shows the loading state again, then requests page one from scratch.
     */
    private void onReloadClick(View view) {
        loadService.showState(LoadingState.class);
        resetPageNum();
        loadData();
    }

    /**
     * On the first page the list is replaced and the refresh ends. No-more-data is marked only if
     * the page is non-empty but shorter than pageSize, so an empty result leaves the empty view in
     * place. On later pages the records are appended instead. After a server-side failure, a later
     * page is stepped back so the next load-more asks for it again: a failed page 3 leaves pageNum
     * at 2, and the following load-more requests page 3.
     */
    private void onRechargeListLoaded(BaseResponse data) {
        if (responseHandler.isSuccess(data)) {
            ListBack listData = (ListBack) data.getData();
            List records = listData.records;
            if (pageNum == 1) {
                dataList.clear();
                dataList.addAll(records);
                binding.refreshLayout.finishRefresh();
                if (dataList.size() != 0) {
                    if (records.size() < pageSize) {
                        //全部加载完毕
                        binding.refreshLayout.finishRefreshWithNoMoreData();

                    }
                }
            } else {
                dataList.addAll(records);
                binding.refreshLayout.finishLoadMore();
                if (records.size() < pageSize) {
                    //全部加载完毕
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            rechargeAdapter.notifyDataSetChanged();
            // Only the first success swaps the error or loading layout for the list. Later results
            // only update the list.
            if (isFirstLoad) {
                loadService.showSuccess();
            }
            isFirstLoad=false;
        } else {
            responseHandler.showError(data);
            if (pageNum > 1) {
                pageNum--;
            }
            binding.refreshLayout.finishRefresh(false);
            binding.refreshLayout.finishLoadMore(false);
            if (isFirstLoad) {
                loadService.showState(ErrorState.class);
            }
        }
    }

    /**
     * Once a page has loaded, a failed request ends the pull, steps a later page back and keeps the
     * list as it was.
     */
    private void onRechargeListError(Throwable throwable) {
        throwable.printStackTrace();
        if (pageNum > 1) {
            pageNum--;
        }
        binding.refreshLayout.finishRefresh(false);
        binding.refreshLayout.finishLoadMore(false);
        // Before any page has loaded, the whole fragment shows the error state, and its reload
        // starts again from page one.
        if (isFirstLoad) {
            loadService.showState(ErrorState.class);
        }
    }

    /**
     * Works the same way as the recharge handler, for the purchase-record endpoint. Both handlers
     * fill the same dataList and adapter.
     */
    private void onLockOrderListLoaded(BaseResponse data) {
        if (responseHandler.isSuccess(data)) {
            ListBack listData = (ListBack) data.getData();
            List records = listData.records;
            if (pageNum == 1) {
                dataList.clear();
                dataList.addAll(records);
                binding.refreshLayout.finishRefresh();
                if (dataList.size() != 0) {
                    if (records.size() < pageSize) {
                        //全部加载完毕
                        binding.refreshLayout.finishRefreshWithNoMoreData();

                    }
                }
            } else {
                dataList.addAll(records);
                binding.refreshLayout.finishLoadMore();
                if (records.size() < pageSize) {
                    //全部加载完毕
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            rechargeAdapter.notifyDataSetChanged();
            if (isFirstLoad) {
                loadService.showSuccess();
            }
            isFirstLoad=false;
        } else {
            responseHandler.showError(data);
            if (pageNum > 1) {
                pageNum--;
            }
            binding.refreshLayout.finishRefresh(false);
            binding.refreshLayout.finishLoadMore(false);
            if (isFirstLoad) {
                loadService.showState(ErrorState.class);
            }
        }
    }

    private void onLockOrderListError(Throwable throwable) {
        throwable.printStackTrace();
        if (pageNum > 1) {
            pageNum--;
        }
        binding.refreshLayout.finishRefresh(false);
        binding.refreshLayout.finishLoadMore(false);
        if (isFirstLoad) {
            loadService.showState(ErrorState.class);
        }
    }

    /**
     * Binds each row according to the fragment's current type, so the same layout shows either a
     * recharge or a purchase.
     */
    public class ChargeRecordAdapter extends BaseQuickAdapter<ChargeListBack, BaseViewHolder> {

        public ChargeRecordAdapter(List data) {
            super(R.layout.item_chargerecord, data);
        }

        @Override
        public void convert(@NotNull BaseViewHolder helper, @Nullable ChargeListBack item) {
            if (type == 1) {//充值记录
                helper.setText(R.id.tv_type, item.payName + "  " + item.vipName);
                helper.setText(R.id.tv_time, item.time);
                helper.setText(R.id.tv_money, item.amount + "元");
            } else {//购买记录
                // A payMethod of "ALI" is labelled as Alipay, and any other value as WeChat Pay.
                helper.setText(R.id.tv_type, (item.payMethod.equals("ALI") ? "支付宝支付" : "微信支付") + "  " + item.shortName);
                // shortSubIndex starts at zero, so index 4 shows "解锁5集" (unlocked episode 5).
                // isAllUnlock replaces this with "解锁全集" (unlocked all episodes).
                helper.setText(R.id.tv_time, item.createTime + "  " + (item.isAllUnlock ? "解锁全集" : "解锁" + (item.shortSubIndex + 1) + "集"));
                helper.setText(R.id.tv_money, item.payAmount + "元");
            }
        }
    }

}
