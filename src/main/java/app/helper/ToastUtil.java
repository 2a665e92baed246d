/*
 * Shows short, centered toasts through one shared Toast: the first call creates it with the given
 * context, and later calls only replace its text and show it again, so that first context stays in
 * use.
 */
package app.helper;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public abstract class ToastUtil {

    public static Toast toast;

    public static void showToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showCenterToast(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setText(text);
        }
        toast.show();
    }
}
