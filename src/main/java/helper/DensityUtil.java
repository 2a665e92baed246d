/*
 * Converts dp to pixels and reads screen sizes from the context's display metrics. The dip2px,
 * dipToPx and dpToPx names all delegate to dp2px, and screenWidth delegates to getScreenWidth.
 */
package helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/** dp to px and screen sizes. */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values. Example:
        // 10dp at density 2.75 is 27.5, and adding 0.5 gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /** The tallest a bottom popup may be: 70% of the screen height. */
    public static int getPopupMaxHeight(Context context) {
        // Example: a screen 2400 px tall gives 1680.
        return (int) (getScreenHeight(context) * 0.7f);
    }

    /** Makes view (an SDK's splash view) fill the container it is added to next. */
    public static void adaptView(View view) {
        if (view == null) {
            return;
        }
        // A view that still has a parent can't be added to another ViewGroup, so it is detached
        // first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
