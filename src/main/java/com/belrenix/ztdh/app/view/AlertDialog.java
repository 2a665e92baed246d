/*
 * The platform dialog is built once, in the private constructor, from the Builder's values, and
 * the wrapper exposes only show and dismiss. Button listeners are wrapped by relay, so callers
 * receive this wrapper instead of the platform DialogInterface. A Builder can call create more
 * than once, and each call makes a separate platform dialog.
 */
package com.belrenix.ztdh.app.view;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A message dialog with up to two buttons over the platform AlertDialog; a button click closes the
 * dialog and reports this dialog and the button (DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE).
 */
public class AlertDialog {
    private final android.app.AlertDialog dialog;

    private AlertDialog(Builder builder) {
        android.app.AlertDialog.Builder platform = new android.app.AlertDialog.Builder(builder.context)
                .setTitle(builder.title)
                .setMessage(builder.message);
        // A button is added only when its text is non-null; a null listener still adds it, and a
        // click on it then just closes the dialog.
        if (builder.positiveText != null) {
            platform.setPositiveButton(builder.positiveText, relay(builder.positiveListener));
        }
        if (builder.negativeText != null) {
            platform.setNegativeButton(builder.negativeText, relay(builder.negativeListener));
        }
        dialog = platform.create();
        // In this order: allowing touch-outside would make the dialog cancelable again.
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        dialog.setCancelable(builder.cancelable);
    }

    private DialogInterface.OnClickListener relay(OnClickListener listener) {
        // The platform closes the dialog itself after this runs, so listeners need not call
        // dismiss.
        return (d, which) -> {
            if (listener != null) {
                // Hands over this wrapper and the platform's button constant, e.g. BUTTON_NEGATIVE
                // for the second button.
                listener.onClick(this, which);
            }
        };
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnClickListener {
        void onClick(AlertDialog dialog, int which);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        /**
         * Both flags start true, so a dialog can be dismissed by back or an outside tap unless the
         * caller turns this off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(this);
        }
    }
}
