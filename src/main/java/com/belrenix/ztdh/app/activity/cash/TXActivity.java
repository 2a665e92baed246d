/*
 * Shows the user's earnings balance above a grid of withdrawal amounts from the server, and lets
 * the user bind an Alipay account and ask to withdraw one chosen amount. loadWithdrawList fills
 * balanceList, loadBalance fills balance and bindAli from user info, and the withdraw button reads
 * all three, plus selectedIndex, before submitWithdrawal sends the chosen option. Binding goes
 * from the Alipay auth code through bindAlipay to bindUser, then calls loadBalance(true) so the
 * bound state and label refresh. Network calls run on the io scheduler and deliver results on the
 * main thread, where the handlers dismiss the shared LoadingDialog.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcTxBinding;
import com.library.net.bean.BalanceBean;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.BindBean;
import com.library.net.bean.ListBack;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.TXBean;
import com.library.net.bean.UserInfoBean;
import com.lxj.xpopup.core.CenterPopupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import dialog.LoadingDialog;
import com.lxj.xpopup.XPopup;
import app.helper.AlipayAuthHelper;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

public class TXActivity extends BaseActivity<AcTxBinding> {
    public BalanceAdapter adapter;
    /**
     * Withdrawal options returned by the server; each item's isCheck flag marks the selected cell,
     * which BalanceAdapter draws with a different background.
     */
    public List<BalanceBean> balanceList = new ArrayList<>();
    public int pageSize = 10;
    /**
     * -1 means no amount is chosen and the withdraw button stops there; otherwise it is the
     * position in balanceList of the single checked item.
     */
    public int selectedIndex = -1;
    /**
     * The balance as decimal text, set by loadBalance with "0" put in for an empty value; it is
     * parsed with BigDecimal when withdrawing, so it must hold a number.
     */
    public String balance;
    /**
     * Starts false and is only ever set to true, by loadBalance when user info reports a bound
     * account; while false the withdraw button shows the "not bound" dialog instead of submitting.
     */
    public boolean bindAli;

    @Override
    public void bodyMethod() {
        // Fetches the withdrawal options that fill the grid.
        loadWithdrawList();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("我的收益");
        mViewBinding.titleLayout.rightTv.setVisibility(View.VISIBLE);
        mViewBinding.titleLayout.rightTv.setText("提现记录");
        mViewBinding.titleLayout.rightTv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, BalanceDetailActivity.class);
                startActivity(intent);
            }
        });
        mViewBinding.llAli.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog shown here is closed by onError below, or, once an auth code arrives,
                // by the bind error handler or by the loadBalance callbacks that follow a
                // successful bind.
                LoadingDialog.showOnActivity(TXActivity.this);
                AlipayAuthHelper.getInstance().authorize(TXActivity.this, new AlipayAuthHelper.AuthCallback() {
                    // 回调到 UI 线程
                    private void bindOnUi(String authCode) {
                        bindAlipay(authCode);
                    }

                    @Override
                    public void onAuthCode(String authCode) {
                        // 必须回到主线程
                        mViewBinding.getRoot().post(() -> bindOnUi(authCode));
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtil.showCenterToast(TXActivity.this, msg);
                        LoadingDialog.dismiss();
                    }
                });
            }
        });

        // Loads the text keyed WITHDRAWAL_TIPS and renders it as compact HTML in tvRule; onError
        // does nothing, so on failure tvRule keeps whatever text it already had.
        AppRepository.getInstance().getProtocol2("WITHDRAWAL_TIPS", new AppRepository.ResultCallback<ProtocolBack>() {
            @Override
            public void onSuccess(boolean isFromNet, ProtocolBack result) {
                mViewBinding.tvRule.setText(Html.fromHtml(result.content, Html.FROM_HTML_MODE_COMPACT));
            }

            @Override
            public void onError(Exception e) {

            }
        }, false);
    }

    @Override
    public void initView() {
        // Amount options are laid out three to a row.
        mViewBinding.recyclerview.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter = new BalanceAdapter(balanceList);
        // Keeps exactly one option checked: every flag is cleared, the tapped one is set and the
        // whole list is redrawn, so the old highlight disappears; tapping position 2 after 0
        // leaves only item 2 checked and selectedIndex at 2.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            for (BalanceBean balance : balanceList) {
                balance.isCheck = false;
            }
            balanceList.get(position).isCheck = true;
            selectedIndex = position;
            adapter1.notifyDataSetChanged();
        });
        mViewBinding.recyclerview.setAdapter(adapter);

        // First balance load passes refresh false; the reloads after binding or withdrawing pass
        // true. The flag is passed to loadUserInfo unchanged.
        loadBalance(false);

        mViewBinding.tvWithdraw.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Checks run in a fixed order: binding first, then a chosen amount, then enough
                // balance, and each failure returns before submitWithdrawal.
                if (!bindAli) {
                    XPopup.Builder b = new XPopup.Builder(TXActivity.this);
                    b.dismissOnBackPressed(true);
                    b.dismissOnTouchOutside(true);
                    b.navigationBarColor(getColor(R.color.main_color_night));
                    b.isDestroyOnDismiss(false);
                    b.hasShadowBg(true);

                    b.asCustom(new CenterPopupView(TXActivity.this) {
                        @Override
                        public void onCreate() {
                            ((TextView) findViewById(R.id.title)).setText("未绑定提现方式！需要绑定后才能申请提现！");
                            findViewById(R.id.btn_cancel).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });
                            ((TextView) findViewById(R.id.btn_ok)).setText("知道了");
                            findViewById(R.id.btn_ok).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();

                                }
                            });
                        }

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_yj_common;
                        }


                    }).show();
                    return;
                }
                if (selectedIndex == -1) {
                    ToastUtil.showCenterToast(TXActivity.this, "请选择提现金额");
                    return;
                }

                // balance is still null if loadBalance has not succeeded yet; using "0" lets the
                // parse below succeed and leads to the insufficient-balance dialog.
                if (TextUtils.isEmpty(balance)){
                    balance = "0";
                }

                // Blocks when the balance is zero or below, or when the chosen amount is larger
                // than the balance; for example a balance of "5.00" with a chosen withdrawalAmount
                // of "10" gives 10 > 5.0, so the dialog shows and nothing is sent.
                if (new BigDecimal(balance).doubleValue() <= 0 || (selectedIndex != -1 && Double.parseDouble(balanceList.get(selectedIndex).withdrawalAmount) > new BigDecimal(balance).doubleValue())) {
                    XPopup.Builder b = new XPopup.Builder(TXActivity.this);
                    b.dismissOnBackPressed(true);
                    b.dismissOnTouchOutside(true);
                    b.navigationBarColor(getColor(R.color.main_color_night));
                    b.isDestroyOnDismiss(false);
                    b.hasShadowBg(true);

                    b.asCustom(new CenterPopupView(TXActivity.this) {
                        @Override
                        public void onCreate() {
                            ((TextView) findViewById(R.id.title)).setText("当前余额不足，快去福利页做任务赚钱吧！");
                            findViewById(R.id.btn_cancel).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();
                                }
                            });
                            ((TextView) findViewById(R.id.btn_ok)).setText("知道了");
                            findViewById(R.id.btn_ok).setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    dismiss();

                                }
                            });
                        }

                        @Override
                        public int getImplLayoutId() {
                            return R.layout.dialog_yj_common;
                        }


                    }).show();
                    return;
                }
                // Reached only with a bound account, a chosen amount and enough balance.
                submitWithdrawal();
            }
        });
    }

    /**
     * Sends the Alipay auth code to bindUser; the response and error handlers below both run on
     * the main thread.
     */
    public final void bindAlipay(String authCode) {
        BindBean req = new BindBean();
        req.authCode = authCode;
        getApiService().bindUser(req)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleBindResponse,
                        this::handleBindError
                );
    }

    /**
     * 处理绑定响应
     */
    private void handleBindResponse(BaseResponse response) {
        // Binding counts as done only when the code is 200 and the data is Boolean true; the
        // balance reload then updates bindAli and the label, and its callbacks close the loading
        // dialog opened when the Alipay row was tapped.
        if (response.getCode() == 200 && (Boolean) response.getData()) {
            loadBalance(true);
        } else {
            // The server message is shown and the dialog is closed here, because loadBalance is
            // not called on this path.
            ToastUtil.showCenterToast(mContext, response.getMsg());
            LoadingDialog.dismiss();
        }
    }

    /**
     * 处理绑定错误
     */
    private void handleBindError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    public final void submitWithdrawal() {
        LoadingDialog.show(mContext);
        TXBean params = new TXBean();
        // The request holds only the id of the chosen option, not its amount, and relies on
        // selectedIndex still pointing into balanceList.
        params.withdrawalConfigId = balanceList.get(selectedIndex).id;
        getApiService().addWithdrawal(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleWithdrawResponse,
                        this::handleWithdrawError
                );
    }

    /**
     * 处理提现响应
     */
    private void handleWithdrawResponse(BaseResponse<Boolean> response) {
        // Two checks: mErrorManager decides whether the response counts as success, and only code
        // 200 among those shows the success toast; other codes show the server message.
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                ToastUtil.showCenterToast(mContext, "提现成功！");
                // The balance shown follows the amount just taken off it.
                loadBalance(true);
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
        // Runs for every response outcome, so the dialog from submitWithdrawal is always closed
        // once a response arrives.
        LoadingDialog.dismiss();
    }

    /**
     * 处理提现错误
     */
    private void handleWithdrawError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    public final void loadWithdrawList() {
        LoadingDialog.show(mContext);
        BasePageBean basePageBean = new BasePageBean();
        basePageBean.condition = new BasePageBean.ConditionBean();
        // Requests page pageIndex with 10 items and an empty condition; the result replaces the
        // grid rather than adding to it.
        basePageBean.pageNum = pageIndex;
        basePageBean.pageSize = pageSize;
        getApiService().getWithdrawList(basePageBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleListResponse,
                        this::handleListError
                );
    }

    /**
     * 处理列表响应
     */
    private void handleListResponse(BaseResponse<ListBack<BalanceBean>> response) {
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                // balanceList is cleared and refilled rather than replaced, so the list object
                // given to the adapter in initView stays the same one.
                balanceList.clear();
                balanceList.addAll(response.getData().records);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    /**
     * 处理列表错误
     */
    private void handleListError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    public final void loadBalance(boolean refresh) {
        AppRepository.getInstance().loadUserInfo(new AppRepository.ResultCallback<UserInfoBean>() {
            @Override
            public void onSuccess(boolean isFromNet, UserInfoBean userInfoBean) {
                // A missing or empty balance becomes "0", so tvBalance shows 0 and the withdraw
                // checks see a number.
                balance = userInfoBean.balance;
                if (TextUtils.isEmpty(balance)){
                    balance = "0";
                }
                mViewBinding.tvBalance.setText(balance);
                // Only the bound case changes bindAli; the unbound branch only sets the label to
                // "绑定".
                if (userInfoBean.isBindAli) {
                    bindAli = true;
                    mViewBinding.bangding.setText("已绑定");
                } else {
                    mViewBinding.bangding.setText("绑定");
                }
                // Closes any loading dialog still open, whether this load came from initView, a
                // bind or a withdrawal.
                LoadingDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                // Failure only closes the dialog, leaving balance, bindAli and the labels as they
                // were.
                LoadingDialog.dismiss();
            }
        }, refresh);

    }

    /**
     * Draws each withdrawal option as a cell that shows its amount, a "new" tag and a background
     * that marks the selected cell.
     */
    public class BalanceAdapter extends BaseQuickAdapter<BalanceBean, BaseViewHolder> {

        public BalanceAdapter(List<BalanceBean> balanceList) {
            super(R.layout.item_mybalance, balanceList);
        }


        @Override
        public void convert(BaseViewHolder holder, BalanceBean item) {
            TextView view = holder.getView(R.id.tv_money);
            holder.setText(R.id.tv_money, item.withdrawalAmount);
            // The tag shows only when isNew equals 1; any other value hides it.
            holder.getView(R.id.tagNew).setVisibility(item.isNew == 1 ? View.VISIBLE : View.GONE);
            // Both branches set a background, so a recycled cell never keeps the selected look
            // from an item it showed earlier.
            if (item.isCheck){
                view.setBackgroundResource(R.drawable.shape_r8_black21_select);
            }else{
                view.setBackgroundResource(R.drawable.shape_r8_black21);
            }
        }
    }

}
