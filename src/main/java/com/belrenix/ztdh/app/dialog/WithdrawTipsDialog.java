/*
 * Shows a fixed, non-cancellable withdrawal notice from the dialog_withdrawtips layout. The text
 * comes entirely from the layout, and the single confirm button dismisses the dialog.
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

public class WithdrawTipsDialog extends BaseDialogFragmentCompat {
    public String logTag = "CollectDialog";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the dialog's content is set, as the Dialog API
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        //点击周围触摸区域不消失
        getDialog().setCanceledOnTouchOutside(false);

        //设置不可取消，点击其他地方不会消失
        setCancelable(false);
        //去掉黑色边框
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialog_withdrawtips, container);
        // Fills the inherited mContext field. Nothing in this class reads it afterwards.
        mContext=getContext();


        TextView btnSure = rootView.findViewById(R.id.tv_sure);
        // This button is the only way to close the dialog, because cancelling and outside touches
        // are both turned off above.
        btnSure.setOnClickListener((v) -> dismiss());

        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }



}
