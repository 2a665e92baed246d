/*
 * Shows the user's invite statistics and a paged list of invited users, and lets the user share an
 * invite link. bodyMethod, pull-to-refresh and the retry callback all call loadStatistic and
 * loadInviteList, while load-more advances pageIndex and fetches only the list. Both requests run
 * on the io scheduler and deliver results on the main thread. There handleInviteList replaces or
 * appends to inviteList, which InviteAdapter displays. The firstLoad flag decides whether a
 * failure shows the error state or only ends the pending refresh or load-more.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcMyTeamBinding;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.InviteDetailBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.TeamStatisticBean;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyTeamActivity extends BaseActivity<AcMyTeamBinding> {

    public static final Logger logger = LoggerFactory.getLogger(MyTeamActivity.class);

    public List<InviteDetailBean> inviteList = new ArrayList<>();
    /**
     * Requested page length. A page that returns fewer records than this is treated as the last
     * one.
     */
    public int pageSize = 40;
    public InviteAdapter adapter;
    public LoadService statusHelper;
    /**
     * Stays true until the first successful list response. While it is true, failures switch to
     * the full-screen error state instead of just closing the refresh header or footer.
     */
    public boolean firstLoad = true;


    @Override
    public void initHeadView(Bundle savedInstanceState) {
        // The status view wraps refreshLayout, and its retry callback reloads from the first page.
        statusHelper = LoadServiceHelper.getInstance().register(mViewBinding.refreshLayout, view -> onRetryClick(view));
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("邀请好友");

        mViewBinding.titleLayout.rightTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.rightTv.setText("邀请奖励");
        mViewBinding.titleLayout.rightTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent2 = new Intent(mContext, WebViewActivity.class);
                intent2.putExtra("type", "YQJL");
                intent2.putExtra("name", "邀请奖励");
                startActivity(intent2);
            }
        });

        mViewBinding.tvInvite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Disabling the button blocks duplicate platform requests. handleShareInfo and the
                // error callback both turn it back on.
                mViewBinding.tvInvite.setEnabled(false);
                AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback() {
                    @Override
                    public void onSuccess(boolean b, Object o) {
                        handleShareInfo(b, (PlatFormBack) o);
                    }

                    @Override
                    public void onError(Exception e) {
                        mViewBinding.tvInvite.setEnabled(true);
                        ToastUtil.showCenterToast(MyTeamActivity.this, "信息获取失败！");
                    }
                }, false);
            }
        });

        mViewBinding.tvInviteTip.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent2 = new Intent(mContext, InviteFriendsActivity.class);
                startActivity(intent2);
            }
        });
    }

    private void handleShareInfo(boolean b, PlatFormBack platFormBack) {
        mViewBinding.tvInvite.setEnabled(true);
        // The dialog opens only for a non-blank shareUrl. For example, "  " trims to empty and
        // shows the unavailable toast instead.
        if (platFormBack != null && platFormBack.shareUrl != null && !(platFormBack.shareUrl.trim().isEmpty())) {
            WeChatHelper.ShareInfo shareInfo = new WeChatHelper.ShareInfo();
            shareInfo.url = platFormBack.shareUrl;
            // The title and description are fixed texts. Only the URL and the image come from the
            // platform response.
            shareInfo.title = "全网热门短剧免费看！重点是还能赚钱！";
            shareInfo.description = "每天观看就看赚钱，提现立刻到账，赶紧下载吧！";
            shareInfo.imageUrl = platFormBack.shareImg;
            DialogManager.getInstance().showShareTaskDialog(this, shareInfo);
        } else {
            ToastUtil.showCenterToast(MyTeamActivity.this, "分享链接暂不可用");
        }
    }

    @Override
    public void initView() {
        mViewBinding.refreshLayout.setOnRefreshListener(refreshLayout -> onRefresh(refreshLayout));
        mViewBinding.refreshLayout.setOnLoadMoreListener(refreshLayout1 -> onLoadMore(refreshLayout1));
        adapter = new InviteAdapter(inviteList);
        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mViewBinding.recyclerview.setAdapter(adapter);
        // An empty inviteList shows this layout, which is where a first page with zero records
        // ends up.
        adapter.setEmptyView(R.layout.view_common_empty);
    }

    @Override
    public void bodyMethod() {
        loadStatistic();
        loadInviteList();
    }

    /**
     * Shows the loading state, goes back to the first page and reloads both the statistics and the
     * list.
     */
    private void onRetryClick(View view) {
        statusHelper.showCallback(LoadingState.class);
        resetPageIndex();
        bodyMethod();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        resetPageIndex();
        loadStatistic();
        loadInviteList();
    }

    /**
     * pageIndexPlus runs before the request so the list asks for the next page. finishFailedLoad
     * undoes this if the request fails.
     */
    private void onLoadMore(RefreshLayout refreshLayout1) {
        pageIndexPlus();
        loadInviteList();
    }

    /**
     * Events posted on the event bus with the tag "refresh_team" re-fetch only the statistics. The
     * invite list is left as it is.
     */
    @Subscriber(tag = "refresh_team")
    private void refresh(String msg) {
        loadStatistic();
    }

    public final void loadInviteList() {
        // The request carries an empty condition plus the current pageIndex and pageSize.
        BasePageBean pageBean = new BasePageBean();
        pageBean.condition = new BasePageBean.ConditionBean();
        pageBean.pageNum = pageIndex;
        pageBean.pageSize = pageSize;
        new StringBuilder().append("page bean: ").append(pageBean);
        getApiService().getInviteList(pageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<BaseResponse<ListBack<InviteDetailBean>>>() {
                               @Override
                               public void accept(BaseResponse<ListBack<InviteDetailBean>> inviteDetailBeanListBaseResponse) throws Exception {
                                   handleInviteList(inviteDetailBeanListBaseResponse);
                               }
                           }
                        , new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                handleInviteListError(throwable);
                            }
                        }).isDisposed();
    }

    private void handleInviteList(BaseResponse<ListBack<InviteDetailBean>> inviteDetailBeanListBaseResponse) {
        if (mErrorManager.isSuccess(inviteDetailBeanListBaseResponse)) {
            List<InviteDetailBean> bean = inviteDetailBeanListBaseResponse.getData().records;
            // Page 1 replaces the rows, so a refresh never duplicates earlier pages.
            if (pageIndex == 1) {
                inviteList.clear();
                inviteList.addAll(bean);
                mViewBinding.refreshLayout.finishRefresh();
                // A short first page closes further loading. For example, 25 records against a
                // pageSize of 40 gives no more data, while exactly 40 leaves load-more open. An
                // empty first page only ends the refresh.
                if (inviteList.size() != 0 && bean.size() < pageSize) {
                    mViewBinding.refreshLayout.finishRefreshWithNoMoreData();
                }
            } else {
                inviteList.addAll(bean);
                mViewBinding.refreshLayout.finishLoadMore();
                // For example, if a later page returns 12 records, 12 < 40 marks the end and
                // load-more stops.
                if (bean.size() < pageSize) {
                    mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
                }
            }
            // One full redraw covers both branches, because rows were either replaced or appended
            // in place in the list the adapter reads.
            adapter.notifyDataSetChanged();
            // The success view is shown only once. Later loads just update the rows.
            if (firstLoad) {
                statusHelper.showSuccess();
            }
            firstLoad = false;
        } else {
            mErrorManager.showErrorMessage(inviteDetailBeanListBaseResponse);
            // Once data has loaded, a failed response shows its message, ends the pending
            // refresh or load-more and keeps the existing rows.
            if (firstLoad) {
                statusHelper.showCallback(ErrorState.class);
                // Before any data has loaded, a failed response also turns off load-more.
                mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                finishFailedLoad();
            }
        }
    }

    private void finishFailedLoad() {
        if (pageIndex == 1) {
            mViewBinding.refreshLayout.finishRefresh();
        } else {
            // Decrements pageIndex to undo the advance that pageIndexPlus made in onLoadMore
            // before this failed request.
            pageIndex--;
            mViewBinding.refreshLayout.finishLoadMore();
        }
    }

    /**
     * Network errors change the status view only before the first success. After that they are
     * printed and end the pending refresh or load-more.
     */
    private void handleInviteListError(Throwable throwable) {
        throwable.printStackTrace();
        if (firstLoad) {
            // Unlike a failed response on the first load, a network error here leaves load-more
            // enabled.
            statusHelper.showCallback(ErrorState.class);
        } else {
            finishFailedLoad();
        }
    }

    public final void loadStatistic() {
        getApiService().getStatisticTotal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<BaseResponse<TeamStatisticBean>>() {
                               @Override
                               public void accept(BaseResponse<TeamStatisticBean> teamStatisticRequestData) throws Exception {

                                   handleStatistic(teamStatisticRequestData);

                               }
                           }
                        , new io.reactivex.functions.Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Statistic failures are only printed, and the header keeps its
                                // previous values.
                                printError(throwable);
                            }
                        }).isDisposed();
    }

    private void handleStatistic(BaseResponse<TeamStatisticBean> teamStatisticRequestData) {
        // Success here means a raw code of 200, not the mErrorManager.isSuccess check used for the
        // list. Any other code shows the server's message.
        if (teamStatisticRequestData.getCode() == 200) {
            mViewBinding.ivTotal.setText(teamStatisticRequestData.getData().total);
            mViewBinding.ivToadyTotal.setText(teamStatisticRequestData.getData().todayTotal);
            mViewBinding.lineNum.setText(teamStatisticRequestData.getData().performance);
            mViewBinding.allNum.setText(teamStatisticRequestData.getData().performanceTotal);
            mViewBinding.totleCoin.setText(teamStatisticRequestData.getData().totalCoin);
            mViewBinding.totleCrash.setText(teamStatisticRequestData.getData().totalIncome);
        } else {
            mErrorManager.showErrorMessage(teamStatisticRequestData);
        }
    }

    /**
     * Serves only as the statistics error handler. It prints the stack trace and touches no views.
     */
    public static void printError(Throwable throwable) {
        throwable.printStackTrace();
    }

    public class InviteAdapter extends BaseQuickAdapter<InviteDetailBean, BaseViewHolder> {

        public InviteAdapter(List<InviteDetailBean> data) {
            // Each row inflates item_invite_detail, and the adapter reads inviteList directly.
            // That is why notifyDataSetChanged in handleInviteList refreshes the rows.
            super(R.layout.item_invite_detail, data);
        }

        @Override
        public void convert(BaseViewHolder helper, InviteDetailBean item) {
            bindItem(helper, item);
        }

        public void bindItem(BaseViewHolder helper, InviteDetailBean item) {
            // Level 1 entries are labelled as direct invites and every other level as indirect,
            // followed by the invite time.
            if (item.level == 1) {
                helper.setText(R.id.tv_time, "直推  " + item.time);
            } else {
                helper.setText(R.id.tv_time, "间推  " + item.time);
            }
            helper.setText(R.id.tv_name, item.nickName);
            ImageView img = helper.getView(R.id.img);
            // The avatar is cropped to a circle, and the default head icon appears both while
            // loading and when loading fails.
            Glide.with(MyTeamActivity.this.mContext)
                    .load(item.cover).transform(new CircleCrop())
                    .placeholder(R.drawable.icon_new_head).error(R.drawable.icon_new_head)
                    .into(img);
        }
    }
}
