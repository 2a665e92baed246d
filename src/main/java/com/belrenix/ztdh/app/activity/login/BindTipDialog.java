/*
 * Centered XPopup dialog built from dialog_bind_tip. It keeps the WxBindPasswordActivity that
 * opened it, so its button listeners can close that screen.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;

import com.belrenix.ztdh.app.R;
import com.lxj.xpopup.core.CenterPopupView;

public class BindTipDialog extends CenterPopupView {

    public final WxBindPasswordActivity activity;

    public BindTipDialog(WxBindPasswordActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Both buttons get listeners that dismiss this popup and then finish the stored activity.
     */
    @Override
    public void onCreate() {

        // 绑定取消按钮
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        // 绑定确定按钮
        findViewById(R.id.btn_ok).setOnClickListener(new ConfirmClickListener(this));

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_bind_tip;
    }
}
