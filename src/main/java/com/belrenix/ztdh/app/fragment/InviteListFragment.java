package com.belrenix.ztdh.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.FragmentInviteBinding;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.InviteDetailBean;
import com.library.net.bean.ListBack;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

/**
 * Paged invitation-reward list of InviteFriendsActivity (fundDetails/fundInvitatePage); the "type"
 * argument (1 coins, 2 cash) goes to the server as condition.type. ChargeListFragment is its twin.
 */
public class InviteListFragment extends BaseFragment<FragmentInviteBinding> {
    public List<InviteDetailBean> dataList = new ArrayList<>();
    public DetailAdapter adapter;
    public LoadService loadService;
    public int pageSize = 40;
    public boolean isFirstLoad = true;
    public int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadService = LoadServiceHelper.getInstance().register(view, v -> {
            loadService.showState(LoadingState.class);
            resetPageNum();
            loadData();
        });
        return loadService.getLoadLayout();
    }

    @Override
    public void initView() {
        type = getArguments() == null ? 0 : getArguments().getInt("type");
        binding.refreshLayout.setOnRefreshListener(refreshLayout -> {
            resetPageNum();
            loadData();
        });
        binding.refreshLayout.setOnLoadMoreListener(refreshLayout -> {
            nextPageNum();
            loadData();
        });
        adapter = new DetailAdapter(dataList);
        binding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        binding.recyclerview.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_common_empty);
    }

    /** The page request; IncomeListFragment asks another path. */
    public Observable<BaseResponse<ListBack<InviteDetailBean>>> request(BasePageBean page) {
        return getApi().fundInvitatePage(page);
    }

    @Override
    public void loadData() {
        BasePageBean page = new BasePageBean();
        page.condition = new BasePageBean.ConditionBean();
        page.condition.type = type;
        page.pageNum = pageNum;
        page.pageSize = pageSize;
        request(page).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPageLoaded, this::onPageError)
                .isDisposed();
    }

    private void onPageLoaded(BaseResponse<ListBack<InviteDetailBean>> data) {
        if (responseHandler.isSuccess(data)) {
            List<InviteDetailBean> records = data.getData() == null || data.getData().records == null
                    ? new ArrayList<>() : data.getData().records;
            // Page 1 replaces the list, later pages append; a short page is the last one.
            if (pageNum == 1) {
                dataList.clear();
                dataList.addAll(records);
                binding.refreshLayout.finishRefresh();
                if (!dataList.isEmpty() && records.size() < pageSize) {
                    binding.refreshLayout.finishRefreshWithNoMoreData();
                }
            } else {
                dataList.addAll(records);
                binding.refreshLayout.finishLoadMore();
                if (records.size() < pageSize) {
                    binding.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            adapter.notifyDataSetChanged();
            if (isFirstLoad) {
                loadService.showSuccess();
            }
            isFirstLoad = false;
        } else {
            responseHandler.showError(data);
            onPageError(null);
        }
    }

    private void onPageError(Throwable throwable) {
        if (pageNum > 1) {
            pageNum--;
        }
        binding.refreshLayout.finishRefresh();
        binding.refreshLayout.finishLoadMore();
        if (isFirstLoad) {
            loadService.showState(ErrorState.class);
        }
    }

    public class DetailAdapter extends BaseQuickAdapter<InviteDetailBean, BaseViewHolder> {

        public DetailAdapter(List<InviteDetailBean> data) {
            super(R.layout.item_invite_detail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, InviteDetailBean item) {
            // Level 1 is a direct invite, any other level an indirect one (as in MyTeamActivity).
            helper.setText(R.id.tv_time, (item.level == 1 ? "直推  " : "间推  ") + item.time);
            helper.setText(R.id.tv_name, item.nickName);
            ImageView img = helper.getView(R.id.img);
            Glide.with(mContext).load(item.cover).transform(new CircleCrop())
                    .placeholder(R.drawable.icon_new_head).error(R.drawable.icon_new_head)
                    .into(img);
        }
    }
}
