/*
 * Receives the result of an Alipay payment started by onBuyResponse. On success it reloads the
 * video detail, closes the pay and unlock popups and shows a success toast; on error it only shows
 * a failure toast.
 */
package com.belrenix.ztdh.app.activity.video;

import app.helper.AlipayAuthHelper;
import app.helper.ToastUtil;

public class PayResultListener implements AlipayAuthHelper.PayCallback {
    public final LocalVipShortVideoActivity activity;

    public PayResultListener(LocalVipShortVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // Unlike onPayFinished, this reload does not set needReload first.
        LocalVipShortVideoActivity.refreshAfterPay(activity);
        LocalVipShortVideoActivity.getPayPopup(activity).dismiss();
        LocalVipShortVideoActivity.getLockPopup(activity).dismiss();
        ToastUtil.showCenterToast(LocalVipShortVideoActivity.contextForToast(activity), "支付成功");
    }

    @Override
    public void onError(String message) {
        ToastUtil.showCenterToast(LocalVipShortVideoActivity.contextForPayError(activity), "支付失败");
    }
}
