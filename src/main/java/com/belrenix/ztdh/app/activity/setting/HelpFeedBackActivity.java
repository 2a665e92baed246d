/*
 * Shows the help centre as a list of groups, each with expandable question-and-answer entries, and
 * offers a link to FeedBackActivity. bodyMethod starts loadHelpCenter and then installs
 * HelpFeedbackAdapter. The response is delivered through observeOn(mainThread), so it arrives
 * after the adapter exists, and onHelpCenterResponse hands it the groups. Each group row builds a
 * nested RecyclerView with an ItemAdapter. ItemAdapter keeps each entry's expanded state in the
 * data object's status field, so a rebind redraws it correctly. The pull-to-refresh and load-more
 * handlers only call the page-index helpers and stop the indicators after one second; they make no
 * request.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcHelpfeedbackBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.HelpBack;

import dialog.LoadingDialog;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class HelpFeedBackActivity extends BaseActivity<AcHelpfeedbackBinding> {
    public HelpFeedbackAdapter feedbackAdapter;
   /**
    * Replaced by the server's list on a successful response.
    */
   public List<HelpBack> list = new ArrayList<>();
    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("帮助反馈");
        mViewBinding.titleLayout.rightTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.rightTv.setText("我要反馈");
        // The right-hand title text opens the feedback form.
        mViewBinding.titleLayout.rightTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initView() {
        // 下拉刷新
        mViewBinding.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {

                // Resets the page index, then ends both the refresh and load-more indicators 1000
                // ms later. No data is fetched here.
                resetPageIndex();

                // A Handler created in this callback is bound to the main thread's looper, so
                // run() may touch the layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                    }
                },1000);

            }
        });
        // 上拉加载
        mViewBinding.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(com.scwang.smart.refresh.layout.api.RefreshLayout refreshlayout) {
                // Advances the page index and ends the indicators after 1000 ms, the same way as
                // refresh. The list is not changed.
                pageIndexPlus();


                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mViewBinding.refreshLayout.finishRefresh();
                        mViewBinding.refreshLayout.finishLoadMore();
                    }
                },1000);

            }
        });

    }

    @Override
    public void bodyMethod() {
        // The request is only scheduled here; its callback runs on the main thread after this
        // method returns, by which time feedbackAdapter has been assigned.
        loadHelpCenter();

        feedbackAdapter = new HelpFeedbackAdapter();

        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));

        mViewBinding.recyclerview.setAdapter(feedbackAdapter);

    }


    public final void loadHelpCenter() {

        LoadingDialog.show(mContext);

        getApiService().helpCenter()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onHelpCenterResponse, this::onHelpCenterError);

    }

    private void onHelpCenterResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            // Even when isSuccess passes, only code 200 fills the list; any other code shows the
            // server's msg as a toast.
            if (response.getCode() == 200) {
                // The cast assumes the response data holds the list of help groups.
                list = (List<HelpBack>) response.getData();

                feedbackAdapter.setList(list);

            } else {
                ToastUtil.showCenterToast(mContext,response.getMsg());
            }

        }else {
            mErrorManager.handleError(response);
        }
        // Dismissed after each branch, success or failure, so the dialog never stays open.
        LoadingDialog.dismiss();
    }

    private void onHelpCenterError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }


    public class HelpFeedbackAdapter extends BaseQuickAdapter<HelpBack, BaseViewHolder> {


        public HelpFeedbackAdapter() {
            super(R.layout.item_helpfeedback);
        }

        @Override
        public void convert(BaseViewHolder holder, HelpBack item) {
            // Each bind creates a new layout manager and ItemAdapter for the nested list and fills
            // it from this group's helpList.
            holder.setText(R.id.tv_title,item.name);

            RecyclerView recyclerView = holder.getView(R.id.recyclerview);

            recyclerView.setLayoutManager(new LinearLayoutManager(mContext));

            ItemAdapter itemAdapter = new ItemAdapter();



            recyclerView.setAdapter(itemAdapter);

            itemAdapter.setList(item.helpList);

        }
    }

    public class ItemAdapter extends BaseQuickAdapter<HelpBack.HelpListDTO, BaseViewHolder> {

        public ItemAdapter() {
            super(R.layout.item_helpfeedback_question);
        }

        @Override
        public void convert(BaseViewHolder holder, HelpBack.HelpListDTO item) {

            holder.setText(R.id.tv_title, item.name);
            holder.setText(R.id.tv_anwser, item.content);

            RelativeLayout rl_click = holder.getView(R.id.rl);

            ImageView iv_row = holder.getView(R.id.iv_row);

            RelativeLayout rl_hide = holder.getView(R.id.rl_hide);

            // A status of 0 shows the entry collapsed; any other value shows the answer.
            if (item.status == 0) {
                rl_hide.setVisibility(View.GONE);
                iv_row.setImageResource(R.drawable.icon_down_gray);
            } else {
                rl_hide.setVisibility(View.VISIBLE);
                iv_row.setImageResource(R.drawable.icon_up_gray);
            }

            rl_click.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The click flips status between 1 and 0 and updates the views at once.
                    // notifyItemChanged then rebinds the row, so convert redraws it from the new
                    // status.
                    if (item.status == 1) {
                        rl_hide.setVisibility(View.GONE);
                        iv_row.setImageResource(R.drawable.icon_up_gray);
                        item.status = 0;
                    } else {
                        rl_hide.setVisibility(View.VISIBLE);
                        iv_row.setImageResource(R.drawable.icon_down_gray);
                        item.status = 1;
                    }

                    // getItemPosition looks up the entry's current index in this adapter's data.
                    notifyItemChanged(getItemPosition(item));
                }
            });

        }
    }



}
