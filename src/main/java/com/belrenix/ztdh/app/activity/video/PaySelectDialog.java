/*
 * Bottom sheet for choosing how to pay for unlocking one episode or all of them, at the price
 * shown on the pay button. onCreate binds the views, selects the Zfb check and starts two
 * independent loads: the switch config, through PayConfigCallback, enables the Wx and Ali rows,
 * and the pay list enables BAIHE. Each load ends in refreshSelection, which picks a default again
 * until the user taps a row; after that the row listeners own the selection.
 * ConfirmPayClickListener reads the checks and starts the purchase on the activity.
 */
package com.belrenix.ztdh.app.activity.video;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BaseResponse;
import com.lxj.xpopup.core.BottomPopupView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PaySelectDialog extends BottomPopupView {
    public final String price;
    /**
     * Unlock kind passed on to buyEpisode: 0 for the current episode, 1 for all episodes.
     */
    public final int position;
    public final LocalVipShortVideoActivity activity;
    /**
     * Ali starts enabled and the other two disabled, matching the Zfb check that onCreate selects
     * before either load answers.
     */
    public boolean aliEnabled = true;
    public boolean wxEnabled;
    public boolean baiheEnabled;
    /**
     * Set by the three row listeners. Once it is true, refreshSelection leaves the checks as the
     * user set them.
     */
    public boolean userChose;
    public ImageView ivClose;
    public View llWx;
    public ImageView ivCheckWx;
    public View llZfb;
    public ImageView ivCheckZfb;
    public View llBaihe;
    public ImageView ivCheckBaihe;
    public TextView tvPay;

    public PaySelectDialog(LocalVipShortVideoActivity activity, Context context, String price, int position) {
        super(context);
        this.activity = activity;
        this.price = price;
        this.position = position;
    }

    public static ImageView getIvCheckBaihe(PaySelectDialog dialog) {
        return dialog.ivCheckBaihe;
    }

    public static ImageView getIvCheckWx(PaySelectDialog dialog) {
        return dialog.ivCheckWx;
    }

    public static ImageView getIvCheckZfb(PaySelectDialog dialog) {
        return dialog.ivCheckZfb;
    }

    public static View getLlWx(PaySelectDialog dialog) {
        return dialog.llWx;
    }

    public static View getLlZfb(PaySelectDialog dialog) {
        return dialog.llZfb;
    }

    public static void setAliEnabled(PaySelectDialog dialog, boolean enabled) {
        dialog.aliEnabled = enabled;
    }

    public static void setWxEnabled(PaySelectDialog dialog, boolean enabled) {
        dialog.wxEnabled = enabled;
    }

    public static void setUserChose(PaySelectDialog dialog, boolean chose) {
        dialog.userChose = chose;
    }

    public static void updateSelection(PaySelectDialog dialog) {
        dialog.refreshSelection();
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_lock_video;
    }

    @Override
    public void onCreate() {
        ivClose = findViewById(R.id.iv_close);
        llWx = findViewById(R.id.ll_wx);
        ivCheckWx = findViewById(R.id.iv_check_wx);
        llZfb = findViewById(R.id.ll_zfb);
        ivCheckZfb = findViewById(R.id.iv_check_zfb);
        llBaihe = findViewById(R.id.ll_baihe);
        ivCheckBaihe = findViewById(R.id.iv_check_baihe);
        tvPay = findViewById(R.id.tv_pay);

        ivCheckZfb.setSelected(true);

        // The switch config and the pay list are loaded in parallel, and either may finish first.
        // Each calls refreshSelection, so the final default reflects both.
        AppRepository.getInstance().getSwitchConfig2(new PayConfigCallback(PaySelectDialog.this), false);
        LocalVipShortVideoActivity.getApiServiceFor(activity).payList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                baseResponse -> onPayListLoaded(baseResponse),
                throwable -> onPayListError(throwable));

        tvPay.setText("¥" + price + " 立即支付");

        ivClose.setOnClickListener(new CloseClickListener(PaySelectDialog.this));
        llWx.setOnClickListener(new WxClickListener(PaySelectDialog.this));
        llZfb.setOnClickListener(new ZfbClickListener(PaySelectDialog.this));
        llBaihe.setOnClickListener(new BaihePayClickListener(PaySelectDialog.this));
        tvPay.setOnClickListener(new ConfirmPayClickListener(PaySelectDialog.this));
    }

    private void onPayListLoaded(BaseResponse response) {
        // An error code or missing data leaves BAIHE disabled and the selection unchanged.
        if (response == null || response.getCode() != 200 || response.getData() == null) {
            return;
        }
        // The data must be a String array of pay type names. Only BAIHE is looked for, and the
        // loop stops at its first match.
        String[] parts = (String[]) response.getData();
        for (String p : parts) {
            if ("BAIHE".equals(p)) {
                baiheEnabled = true;
                llBaihe.setVisibility(VISIBLE);
                break;
            }
        }
        refreshSelection();
    }

    private void onPayListError(Throwable throwable) {
        // The options from the switch config stay in place.
    }

    /**
     * Clears all three checks, then selects the first enabled option in the order Ali, Wx, BAIHE.
     * For example, with Ali and Wx disabled and BAIHE listed, the BAIHE check is selected. With
     * none enabled, no check is selected and confirming only shows a toast.
     */
    public final void refreshSelection() {
        if (userChose) {
            return;
        }
        ivCheckWx.setSelected(false);
        ivCheckZfb.setSelected(false);
        ivCheckBaihe.setSelected(false);
        if (aliEnabled) {
            ivCheckZfb.setSelected(true);
        } else if (wxEnabled) {
            ivCheckWx.setSelected(true);
        } else if (baiheEnabled) {
            ivCheckBaihe.setSelected(true);
        }
    }
}
