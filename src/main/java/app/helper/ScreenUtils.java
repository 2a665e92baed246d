/*
 * Screen measurement helpers: dp-to-pixel conversion and the default display size.
 */
package app.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;

public abstract class ScreenUtils {

    public static int dp2px(Context context, float dpValue) {
        // The cast truncates: 3 dp at density 1.5 gives 4.5, which becomes 4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics()));
    }

    public static int[] getScreenSize(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();

        int[] whArr = new int[2];

        Point size = new Point();
        defaultDisplay.getSize(size);
        whArr[0] = size.x;
        whArr[1] = size.y;

        // Element 0 holds the width and element 1 the height.
        return whArr;
    }
}
