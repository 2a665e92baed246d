/*
 * One static Dialog is shared by the whole app, and every show variant ends in show(context,
 * cancelable). That method unwraps the context to its Activity and skips one that is finishing or
 * destroyed. A dialog already showing for the same activity is kept, with only its cancelability
 * updated; otherwise the old dialog is dismissed and a new spinner dialog is built. All dialog
 * work runs on the main thread through onMain.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The app's one loading dialog (a spinner). show() replaces the one showing; with a context that
 * is no live Activity nothing is shown. dismiss() is safe when none is showing.
 */
public class LoadingDialog {
    private static Dialog dialog;

    public static void show(Context context) {
        show(context, true);
    }

    public static void showLoading(Context context) {
        show(context, true);
    }

    public static void showOn(Context context) {
        show(context, true);
    }

    public static void showOnActivity(Context context) {
        show(context, true);
    }

    /** Back does not close it (a reward ad is loading). */
    public static void showNoCancel(Context context) {
        show(context, false);
    }

    public static void dismiss() {
        onMain(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignored) {
                    // its window went with a destroyed activity
                }
            }
            // Cleared even when nothing was showing, so no reference to a closed dialog or its
            // activity is kept.
            dialog = null;
        });
    }

    private static void show(Context context, boolean cancelable) {
        Activity activity = activityOf(context);
        // A dialog needs an activity window; a context that is no Activity, such as the
        // application, unwraps to null and nothing is shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        onMain(() -> {
            if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
                dialog.setCancelable(cancelable);
                return;
            }
            // This already runs on the main thread, so dismiss() does its work inline and dialog
            // is null before the new one is stored.
            dismiss();
            Dialog d = new Dialog(activity);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(new ProgressBar(activity));
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setOwnerActivity(activity);
            d.setCancelable(cancelable);
            d.setCanceledOnTouchOutside(false);
            d.show();
            dialog = d;
        });
    }

    private static Activity activityOf(Context context) {
        // Walks the ContextWrapper chain, for example a ContextThemeWrapper around an Activity,
        // until it finds an Activity; reaching a context that is no wrapper returns null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void onMain(Runnable action) {
        // On the main thread the action runs at once, in order with the caller; from any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
