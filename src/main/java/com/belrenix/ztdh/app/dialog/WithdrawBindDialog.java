/*
 * Shows a non-cancellable notice telling the user that a payout account must be bound before
 * withdrawing. bindType chooses between the WeChat and the Alipay wording. Both buttons only
 * dismiss the dialog, and onDismiss does nothing beyond the base class.
 */
package com.belrenix.ztdh.app.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseDialogFragmentCompat;

public class WithdrawBindDialog extends BaseDialogFragmentCompat {
    public String logTag = "CollectDialog";
    /**
     * Read once in onCreateView, so it must be set before the dialog is shown. A value of 1
     * selects the WeChat message and any other value selects Alipay.
     */
    public int bindType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击周围触摸区域不消失
        getDialog().setCanceledOnTouchOutside(false);

        //设置不可取消，点击其他地方不会消失
        setCancelable(false);
        //去掉黑色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialog_withdrawbind, container);
        // Stores the fragment's context in the inherited mContext field. Nothing else in this
        // class reads it.
        mContext=getContext();

        TextView tvTips=rootView.findViewById(R.id.tv_tips);
        // For example, bindType 1 gives "WeChat not bound! Bind it before withdrawing", while 0 or
        // 2 give the same text for Alipay.
        if (bindType==1) {
            tvTips.setText("未绑定微信！需要绑定后才能提现");
        } else {
            tvTips.setText("未绑定支付宝！需要绑定后才能提现");
        }

        TextView btnSure = rootView.findViewById(R.id.tv_sure);
        TextView btnCancle = rootView.findViewById(R.id.tv_cancle);
        // The cancel and confirm buttons both just close the dialog. No binding flow is started
        // from here.
        btnCancle.setOnClickListener((v) -> dismiss());
        btnSure.setOnClickListener((v) -> dismiss());
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }



}
