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

/**
 * Asks before adding to the collection: "确定" calls onConfirm, "取消" onCancel; both close it, and
 * any close calls onDismiss.
 */
public class CollectDialog extends BaseDialogFragmentCompat {

    public interface Listener {
        void onConfirm();

        void onCancel();

        void onDismiss();
    }

    public interface CollectListener extends Listener {
    }

    public interface OnActionListener extends Listener {
    }

    public Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOnActionListener(Listener listener) {
        this.listener = listener;
    }

    public String getMessage() {
        return "确定加入收藏吗？";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View rootView = inflater.inflate(R.layout.dialog_collect, container, false);
        ((TextView) rootView.findViewById(R.id.tv_content)).setText(getMessage());
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
            dismiss();
        });
        rootView.findViewById(R.id.tv_sure).setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
            dismiss();
        });
        return rootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
