/*
 * Shows the "About us" list of site articles and opens the chosen one in AboutusDetailActivity.
 * bodyMethod shows the loading dialog and calls loadAboutList; a pull-to-refresh calls the same
 * loader without the dialog. The response lands in handleListResponse or handleListError on the
 * main thread. dataList is the shared backing list that each successful load replaces and hands to
 * the adapter. Item clicks pass the row's name and flag to the detail screen.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcAboutusBinding;
import com.library.net.bean.AboutListBack;
import com.library.net.bean.BaseResponse;

import dialog.LoadingDialog;

import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于我们
 */
public class AboutusActivity extends BaseActivity<AcAboutusBinding> {

    /**
     * Created in initView; handleListResponse assumes it exists, so the list must not be loaded
     * before initView runs.
     */
    public AboutusListAdapter adapter;
    /**
     * Raw list that is cleared and refilled on each successful load, so a refresh replaces rows
     * instead of appending to them.
     */
    public List dataList = new ArrayList();

    /**
     * 查询站内文章
     */
    public final void loadAboutList() {
        // The request runs on the io scheduler, and results are observed on the main thread so the
        // handlers can touch views directly.
        AboutusActivity.this.getApiService().getAboutList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((t) -> {
            handleListResponse(t);
        }, (tt) -> {
            handleListError(tt);
        }).isDisposed();

    }

    private void handleListResponse(BaseResponse response) {
        // Both branches stop the refresh spinner and the dialog, because either the first load or
        // a pull-to-refresh may have started them.
        if (mErrorManager.isSuccess(response)) {
            LoadingDialog.dismiss();
            mViewBinding.refreshLayout.finishRefresh();
            dataList.clear();
            // The payload is cast to a raw List of AboutListBack items, which the adapter and
            // onItemClicked cast back per row.
            List list = (List) response.getData();
            dataList.addAll(list);
            adapter.setList(dataList);
        } else {
            mViewBinding.refreshLayout.finishRefresh();
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    /**
     * Transport failures also reset both progress indicators before showing a generic network
     * toast.
     */
    private void handleListError(Throwable t) {
        LoadingDialog.dismiss();
        mViewBinding.refreshLayout.finishRefresh();
        t.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        mViewBinding.titleLayout.title.setText("关于我们");
        // Load-more is turned off because the whole list arrives in one response.
        mViewBinding.refreshLayout.setEnableLoadMore(false);
        mViewBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshLayout) {
                AboutusActivity.this.refreshList();
            }
        });
        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        adapter = new AboutusListAdapter();
        mViewBinding.recyclerview.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            onItemClicked(adapter, view, position);
        });

    }

    private void onItemClicked(BaseQuickAdapter adapter, View view, int position) {
        Intent intent = new Intent(mContext, AboutusDetailActivity.class);
        // The extras "name" and "type" are the keys AboutusDetailActivity reads: the name becomes
        // its title, and the flag is sent as the article's essayEnum.
        intent.putExtra("name", ((AboutListBack) adapter.getData().get(position)).name);
        intent.putExtra("type", ((AboutListBack) adapter.getData().get(position)).flag);
        AboutusActivity.this.startActivity(intent);
    }

    @Override
    public void bodyMethod() {
        LoadingDialog.show(mContext);
        loadAboutList();
    }

    private void refreshList() {
        loadAboutList();

    }


    /**
     * Binds each AboutListBack to item_aboutuslist, showing only its name in tv_name.
     */
    public class AboutusListAdapter extends BaseQuickAdapter {
        public AboutusListAdapter() {
            super(R.layout.item_aboutuslist);
        }

        @Override
        public void convert(BaseViewHolder helper, Object item) {
            bindAboutItem(helper, (AboutListBack) item);
        }

        public void bindAboutItem(BaseViewHolder helper, AboutListBack listBack) {
            helper.setText(R.id.tv_name, listBack.name);

        }


    }
}
