/*
 * Runs the VIP purchase screen. It shows the user's name, avatar and VIP status, and lays out the
 * plans in a three-column grid where exactly one plan is highlighted. Tapping open requires the
 * agreement checkbox and a confirmation dialog. After that, the pay types are fetched and shown in
 * a bottom popup, the server opens an order, and the order string goes to Alipay, WeChat or a
 * BAIHE pay page. Alipay reports its result through PayResultCallback. A BAIHE payment reports
 * nothing back, so the activity records a pending state and polls the user info until the VIP day
 * count rises, five retries pass or ten minutes elapse.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcChargevipBinding;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.OpenVipBean;
import com.library.net.bean.PayTypeBean;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VipListBack;
import com.lxj.xpopup.core.CenterPopupView;
import com.squareup.picasso.Picasso;

import app.callback.VipPayPopup;
import app.helper.AlipayAuthHelper;
import helper.AvatarTransformation;
import helper.BaiheHelper;
import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;
import dialog.LoadingDialog;
import com.lxj.xpopup.XPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.simple.eventbus.EventBus;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ChargeVipActivity extends BaseActivity<AcChargevipBinding> {
    /**
     * Filled only by onPayTypesLoaded and handed to the popup; while null or empty,
     * showPayTypeDialog refuses to open.
     */
    private String[] payTypes;
    /**
     * Replaced as a whole by each plan response. Selection lives in each element's isChecked flag,
     * and selectedIndex must point at the element whose flag is set.
     */
    private List<VipListBack> vipList = new ArrayList<>();
    /**
     * Sent as the page size of the plan request. Only the records of the returned page are shown,
     * because the list is replaced rather than appended.
     */
    private int pageSize = 10;
    private String userName;
    private String avatar;
    /**
     * Latest vipExpire from the server; copied into lastExpireDays when a BAIHE payment starts, to
     * serve as its baseline.
     */
    private int expireDays;
    /**
     * Created on first use and reused; its listener is set again each time it is shown.
     */
    private VipPayPopup payTypeDialog;
    private VipAdapter vipAdapter;
    private int selectedIndex = 0;
    /**
     * Together with the next four fields, tracks a pending BAIHE payment whose outcome is learned
     * only by re-reading the user info; resetPayStateInstance clears all five.
     */
    private boolean paying = false;
    /**
     * Selected plan price in fen, taken when the BAIHE page opens; while zero, updateUserInfo
     * skips the polling logic entirely.
     */
    private long orderAmount = 0;
    /**
     * Millisecond timestamp of the BAIHE launch; polling is abandoned once more than ten minutes
     * have passed since it.
     */
    private long startTime = 0;
    /**
     * Counts delayed re-polls; at most five are scheduled for one payment, because only
     * resetPayStateInstance and a new BAIHE launch clear it.
     */
    private int retryCount = 0;
    /**
     * True while a delayed re-poll is pending, so a second user-info response arriving meanwhile
     * does not schedule another.
     */
    private boolean refreshing = false;
    /**
     * VIP days before the payment; success is declared only when the server reports more days than
     * this.
     */
    private int lastExpireDays = 0;

    @Override
    public void bodyMethod() {
        // Also triggers refreshUserInfo, so the plan list and the user header load in parallel.
        loadVipList();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), true);
        // Intent extras fill the header immediately; refreshUserInfo later overwrites them with
        // server data.
        userName = getIntent().getStringExtra("name");
        avatar = getIntent().getStringExtra("head");
        mViewBinding.tvName.setText(userName);
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(mContext)
                    .load(avatar)
                    .transform(new AvatarTransformation())
                    .error(R.drawable.icon_new_head)
                    .into(mViewBinding.ivHead);
        } else {
            mViewBinding.ivHead.setImageResource(R.drawable.icon_new_head);
        }
    }

    @Override
    public void initView() {
        // The type and name extras tell WebViewActivity which agreement to load and what title to
        // show.
        mViewBinding.tvPolicy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "PRIVACY");
                intent.putExtra("name", "会员服务协议");
                startActivity(intent);
            }
        });
        mViewBinding.tvRule.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "10");
                intent.putExtra("name", "付款须知");
                startActivity(intent);
            }
        });
        mViewBinding.ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.tvDetail.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, ChargeRecordActivity.class);
                startActivity(intent);
            }
        });
        // Opening requires the agreement box. The tip dialog shown next starts loadPayTypes only
        // from its confirm button.
        mViewBinding.tvOpen.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!mViewBinding.ckBox.isChecked()) {
                    ToastUtil.showCenterToast(mContext, "请同意勾选协议");
                    return;
                }
                showSignTipDialog();
            }
        });
        // The reminder row is visible exactly while the agreement box is unchecked.
        mViewBinding.ckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mViewBinding.llTip.setVisibility(View.GONE);
                } else {
                    mViewBinding.llTip.setVisibility(View.VISIBLE);
                }
            }
        });

        VideoEntryHelper.expandTouchArea(mViewBinding.ckBox, 4);

        // Creates vipAdapter, which onVipListLoaded passes the plans into.
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While a BAIHE payment is pending, every return to this screen re-queries the user info
        // so updateUserInfo can detect the upgrade.
        if (paying) {
            refreshUserInfo();
        }
    }

    /**
     * lastExpireDays is left as is, since it is read only while paying and is overwritten at the
     * next launch.
     */
    private void resetPayStateInstance() {
        paying = false;
        orderAmount = 0;
        startTime = 0;
        retryCount = 0;
        refreshing = false;
    }

    /**
     * Success leads to showPayTypeDialog; the loading dialog is dismissed in every outcome.
     */
    private void loadPayTypes() {
        LoadingDialog.show(mContext);
        getApiService()
                .payList(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onPayTypesLoaded,
                        this::onPayTypesError
                );
    }

    private void onPayTypesLoaded(BaseResponse response) {
        // checkResponse failures go to the error manager, non-200 codes show the server message,
        // and only a 200 stores the pay types.
        if (mErrorManager.checkResponse(response)) {
            if (response.getCode() == 200) {
                // The payload is cast directly, so the server must return a string array here.
                payTypes = (String[]) response.getData();
                showPayTypeDialog();
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onPayTypesError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    private void loadVipList() {
        LoadingDialog.show(mContext);
        // The plan query carries an empty condition, so only page number and size filter it.
        BasePageBean api = new BasePageBean();
        api.condition = new BasePageBean.ConditionBean();
        api.pageNum = pageIndex;
        api.pageSize = pageSize;
        getApiService()
                .vipPage(api)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onVipListLoaded,
                        this::onVipListError
                );
        refreshUserInfo();
    }

    private void onVipListLoaded(BaseResponse response) {
        if (mErrorManager.checkResponse(response)) {
            if (response.getCode() == 200) {
                // A missing payload or missing records yields an empty list; the grid then shows
                // nothing and showPayTypeDialog refuses to open.
                if (response.getData() != null && ((ListBack) response.getData()).records != null) {
                    vipList = ((ListBack) response.getData()).records;
                } else {
                    vipList = new ArrayList<>();
                }
                // All flags are cleared before the first is set, so exactly one plan is
                // highlighted and it agrees with selectedIndex 0. For example, three plans give
                // the first a yellow card and the other two gray cards.
                for (int i = 0; i < vipList.size(); i++) {
                    vipList.get(i).isChecked = false;
                }
                if (!vipList.isEmpty()) {
                    vipList.get(0).isChecked = true;
                }
                selectedIndex = 0;
                vipAdapter.setList(vipList);
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onVipListError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 3);
        mViewBinding.recyclerview.setLayoutManager(layoutManager);
        vipAdapter = new VipAdapter();
        mViewBinding.recyclerview.setAdapter(vipAdapter);
        vipAdapter.setOnItemClickListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Tapping the already selected plan does nothing. Otherwise every flag is cleared,
                // the tapped one is set and the whole grid is redrawn.
                if (vipList.get(position).isChecked) return;
                for (VipListBack bean : vipList) {
                    bean.isChecked = false;
                }
                selectedIndex = position;
                vipList.get(position).isChecked = true;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds one plan per grid cell. The card and text colors depend only on the plan's isChecked
     * flag, so selection changes need a rebind of the list.
     */
    public static class VipAdapter extends BaseQuickAdapter<VipListBack, BaseViewHolder> {
        public VipAdapter() {
            super(R.layout.layout_item_vip);
        }

        @Override
        protected void convert(BaseViewHolder holder, VipListBack bean) {
            LinearLayout ll_container = holder.getView(R.id.ll_container);
            holder.setText(R.id.tv_tehui, bean.label);
            // The promotional label is hidden whenever the plan has no label text.
            holder.setGone(R.id.tv_tehui, TextUtils.isEmpty(bean.label));
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_tag = holder.getView(R.id.tv_tag);
            TextView tv_oldprice = holder.getView(R.id.tv_oldprice);
            TextView tv_type = holder.getView(R.id.tv_type);

            tv_price.setText(bean.price);
            // The current price is shown as the raw string, while the old price gets a yuan sign
            // prepended.
            tv_oldprice.setText("¥" + bean.originalPrice);
            tv_type.setText(bean.name);

            // Selected cards get a yellow background with dark brown text; unselected cards get a
            // gray background with lighter tan text.
            if (bean.isChecked) {
                ll_container.setBackgroundResource(R.drawable.shape_r6_yellow);
                tv_price.setTextColor(Color.parseColor("#764E1F"));
                tv_tag.setTextColor(Color.parseColor("#764E1F"));
                tv_oldprice.setTextColor(Color.parseColor("#764E1F"));
                tv_type.setTextColor(Color.parseColor("#764E1F"));
            } else {
                ll_container.setBackgroundResource(R.drawable.shape_r6_gray);
                tv_price.setTextColor(Color.parseColor("#D9A35E"));
                tv_tag.setTextColor(Color.parseColor("#D9A35E"));
                tv_oldprice.setTextColor(Color.parseColor("#95764F"));
                tv_type.setTextColor(Color.parseColor("#D9A35E"));
            }
        }
    }

    /**
     * Converts the selected plan's decimal price string to whole fen. For example, "19.9" moves
     * two places to 1990, and "0.015" becomes 1.5 and rounds half-up to 2. A bad index, a null or
     * unparseable price, or a value too large for a long all give 0.
     */
    private long getSelectedPriceFen() {
        if (selectedIndex < 0 || selectedIndex >= vipList.size()) return 0;
        try {
            return new BigDecimal(vipList.get(selectedIndex).price)
                    .movePointRight(2)
                    .setScale(0, RoundingMode.HALF_UP)
                    .longValueExact();
        } catch (Exception e) {
            return 0;
        }
    }

    private void refreshUserInfo() {
        // Errors are dropped, and no follow-up poll is scheduled from this path.
        AppRepository.getInstance().requestUserInfo(
                new AppRepository.ResultCallback<UserInfoBean>() {
                    @Override
                    public void onSuccess(boolean isCache, UserInfoBean bean) {
                        updateUserInfo(isCache, bean);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                }, true);
    }

    private void updateUserInfo(boolean isCache, UserInfoBean bean) {
        // Returns early once the binding or the VIP text view is gone, so late responses after
        // teardown touch no views.
        if (bean == null || mViewBinding == null || mViewBinding.tvViptime == null) {
            return;
        }
        userName = bean.nickName;
        avatar = bean.avatar;
        mViewBinding.tvName.setText(TextUtils.isEmpty(userName) ? "" : userName);
        if (!TextUtils.isEmpty(avatar)) {
            Picasso.with(mContext)
                    .load(avatar)
                    .transform(new AvatarTransformation())
                    .placeholder(R.drawable.icon_new_head)
                    .error(R.drawable.icon_new_head)
                    .into(mViewBinding.ivHead);
        } else {
            mViewBinding.ivHead.setImageResource(R.drawable.icon_new_head);
        }

        // The checks run in a fixed order: timeout, then success, then retry. For example, with
        // lastExpireDays 30, a response with isVip 1 and vipExpire 60 counts as paid. The same
        // response arriving eleven minutes after launch only resets the state, and one still
        // showing 30 schedules another poll.
        if (paying && orderAmount > 0) {
            if (System.currentTimeMillis() - startTime > 10 * 60 * 1000) {
                resetPayStateInstance();
            } else if (bean.isVip == 1 && bean.vipExpire > lastExpireDays) {
                // Logs the amount captured at launch, not the current grid selection, which the
                // user may have changed since.
                App.instance.logPurchase(orderAmount);
                // As after an Alipay success, the players waiting on a trial learn of the VIP.
                EventBus.getDefault().post("success", "vip_success");
                resetPayStateInstance();
            } else if (retryCount < 5 && !refreshing) {
                retryCount++;
                refreshing = true;
                // After two seconds the pending flag is cleared, and the poll runs only if the
                // payment is still pending. Five retries add roughly ten seconds of polling on top
                // of the fetches triggered by onResume.
                new Handler().postDelayed(() -> {
                    refreshing = false;
                    if (paying) {
                        refreshUserInfo();
                    }
                }, 2000);
            }
        }

        // Updated on every response, so the next BAIHE launch takes the latest day count as its
        // baseline.
        expireDays = bean.vipExpire;
        if (bean.isVip == 1) {
            mViewBinding.t1.setText("尊贵的VIP会员");
            // vipExpire is displayed as a count of remaining days.
            mViewBinding.tvViptime.setText("到期时间：" + bean.vipExpire + "天");
        } else {
            mViewBinding.t1.setText("畅享VIP");
            mViewBinding.tvViptime.setText("开通VIP，针对VIP标签的短剧可以无广告。");
        }
    }

    private void showPayTypeDialog() {
        // Blocks the popup when no plan is loaded, for example after an empty or failed plan
        // response.
        if (vipList == null || selectedIndex < 0 || selectedIndex >= vipList.size()) {
            ToastUtil.showCenterToast(mContext, "暂无可开通的会员套餐");
            return;
        }

        if (payTypes == null || payTypes.length == 0) {
            ToastUtil.showCenterToast(mContext, "暂无可用支付方式");
            return;
        }

        if (payTypeDialog == null) {
            payTypeDialog = new VipPayPopup(mContext);
        }

        // The popup receives the plan selected at this moment together with the fetched pay types.
        payTypeDialog.loadPayTypes(vipList.get(selectedIndex), payTypes);

        payTypeDialog.setPayListener(new VipPayPopup.PayTypeListener() {
            @Override
            public void onPay(PayTypeBean bean) {
                startPayment(bean);
            }
        });

        payTypeDialog.showAtBottom(mViewBinding.tvOpen);
    }

    /**
     * Re-checks the plan and pay type, because the popup can call back after the list has changed.
     */
    private void startPayment(PayTypeBean bean) {
        // 安全检查
        if (bean == null || vipList == null || selectedIndex < 0 || selectedIndex >= vipList.size()) {
            ToastUtil.showCenterToast(mContext, "会员套餐或支付方式不可用");
            return;
        }

        LoadingDialog.show(mContext);

        OpenVipBean openVipBean = new OpenVipBean();

        String originalType = bean.getType();
        openVipBean.payTypeEnum = originalType;

        // A type such as "BAIHE_X" is sent as payTypeEnum "BAIHE" with channel "X", which is
        // everything after the six-character prefix.
        if (originalType.startsWith("BAIHE_")) {
            openVipBean.payTypeEnum = "BAIHE";
            openVipBean.baiheChannel = originalType.substring(6);
        }

        openVipBean.vipId = vipList.get(selectedIndex).id;

        openVipBean.toString();

        // The result lambda captures openVipBean so the handler knows which pay type the order was
        // opened for.
        getApiService().vipOpen(openVipBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onOpenVipResult(openVipBean, response),
                        throwable -> onOpenVipError(throwable)
                );
    }

    private void onOpenVipResult(OpenVipBean openVipBean, BaseResponse response) {
        // The loading dialog is dismissed before any branch, so an empty order string or an
        // unknown pay type leaves no spinner behind.
        if (mErrorManager.checkResponse(response)) {
            LoadingDialog.dismiss();
            String orderString = (String) response.getData();
            if (TextUtils.isEmpty(orderString)) {
                ToastUtil.showCenterToast(mContext, "支付平台未返回有效支付信息");
                return;
            }
            // Dispatches on the normalized type. A value other than ALI, WECHAT or BAIHE does
            // nothing after the loading dialog closes.
            if (openVipBean.payTypeEnum.equals("ALI")) {
                AlipayAuthHelper.getInstance().pay(this, orderString, new PayResultCallback(this));
            } else if (openVipBean.payTypeEnum.equals("WECHAT")) {
                // For WeChat only the amount is stored on App once the request is sent; this
                // activity does not record a pending state for it.
                boolean success = WeChatHelper.getInstance().sendPayRequest(ChargeVipActivity.this, orderString);
                if (success) {
                    App.instance.setPendingPurchaseMoney(getSelectedPriceFen());
                }
            } else if (openVipBean.payTypeEnum.equals("BAIHE")) {
                boolean launched = BaiheHelper.openPayPage(this, orderString);
                if (!launched) {
                    ToastUtil.showCenterToast(mContext, "无法打开支付页面，请稍后重试");
                } else {
                    // Arms polling with the current day count as baseline and a fresh retry
                    // budget. Polling itself starts from the next onResume.
                    paying = true;
                    orderAmount = getSelectedPriceFen();
                    lastExpireDays = expireDays;
                    startTime = System.currentTimeMillis();
                    retryCount = 0;
                    ToastUtil.showCenterToast(mContext, "请在支付页面完成付款，结果以服务端确认为准");
                }
            }
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    private void onOpenVipError(Throwable throwable) {
        LoadingDialog.dismiss();
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * Shows the agreement tip as a full-width centered dialog that closes on an outside touch but
     * not on back. Its close button only dismisses, while its confirm button dismisses and then
     * fetches the pay types.
     */
    private void showSignTipDialog() {
        new XPopup.Builder(this)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(false)
                .navigationBarColor(getColor(R.color.main_color_night))
                .hasStatusBar(false)
                .maxWidth(DensityUtil.getScreenWidth(this))
                .hasShadowBg(true)
                .asCustom(new CenterPopupView(this) {
                    private WebView webView;
                    @Override
                    protected int getImplLayoutId() {
                        return R.layout.dialog_vip_sign_tip;
                    }

                    @Override
                    protected void onCreate() {
                        findViewById(R.id.close).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dismiss();
                            }
                        });
                        findViewById(R.id.tv_sure).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                dismiss();
                                loadPayTypes();
                            }
                        });
                        webView = findViewById(R.id.tip);
                        // Fetches the VIPKONW agreement into the dialog's WebView; on error the
                        // view simply stays empty.
                        AppRepository.getInstance().getProtocol2("VIPKONW", new AppRepository.ResultCallback<ProtocolBack>() {
                            public void onSuccess(boolean isCache, ProtocolBack bean) {
                                showProtocol(isCache, bean);
                            }

                            public void onError(Exception e) {

                            }
                        }, false);
                    }

                    public void showProtocol(boolean isCache, ProtocolBack bean) {
                        if (webView != null) {
                            // The agreement content is rendered as HTML in UTF-8.
                            webView.loadData(bean.content, "text/html", "UTF-8");
                        }
                    }
                }).show();
    }
    /**
     * Receives the Alipay outcome while holding the activity. Success logs the currently selected
     * price, posts the same vip_success event as the BAIHE path, opens the result screen with type
     * 1 and closes this screen. Failure opens the result screen with type 2 and keeps this screen
     * open.
     */
    static class PayResultCallback implements AlipayAuthHelper.PayCallback{
        private final ChargeVipActivity activity;

        public PayResultCallback(ChargeVipActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            App.instance.logPurchase(activity.getSelectedPriceFen());
            EventBus.getDefault().post("success", "vip_success");
            Intent intent = new Intent(activity.mContext, ChargeResultActivity.class);
            intent.putExtra("type", 1);
            activity.startActivity(intent);
            activity.finish();
        }

        @Override
        public void onError(String errorMessage) {
            Intent intent = new Intent(activity.mContext, ChargeResultActivity.class);
            intent.putExtra("type", 2);
            activity.startActivity(intent);
        }
    }
}
