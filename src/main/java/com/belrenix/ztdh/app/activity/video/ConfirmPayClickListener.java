/*
 * Starts the purchase for the dialog's unlock kind, using the pay type read from its three check
 * views. If no check is selected, it shows a toast saying no payment method is available.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;

public class ConfirmPayClickListener extends OnSingleClickListener {
    public final PaySelectDialog dialog;

    public ConfirmPayClickListener(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        if (!PaySelectDialog.getIvCheckBaihe(dialog).isSelected()
                && !PaySelectDialog.getIvCheckWx(dialog).isSelected()
                && !PaySelectDialog.getIvCheckZfb(dialog).isSelected()) {
            ToastUtil.showCenterToast(LocalVipShortVideoActivity.contextForSelect(dialog.activity), "暂无可用支付方式");
            return;
        }
        // BAIHE takes priority over Wx, and Wx over the rest, so a lone Zfb check falls through to
        // ALI. dialog.position is the unlock kind (0 for one episode, 1 for all), not a pager
        // index.
        String payType = PaySelectDialog.getIvCheckBaihe(dialog).isSelected() ? "BAIHE"
                : PaySelectDialog.getIvCheckWx(dialog).isSelected() ? "WECHAT" : "ALI";
        LocalVipShortVideoActivity.startBuy(dialog.activity, dialog.position, payType);
    }
}
