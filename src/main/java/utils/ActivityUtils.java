package utils;

import android.app.Activity;
import android.content.Context;

import xyz.doikki.videoplayer.util.PlayerUtils;

/** The player views' helpers, over DKPlayer's PlayerUtils. */
public class ActivityUtils {

    /** The Activity a (possibly wrapped) context belongs to, null when none. */
    public static Activity getActivity(Context context) {
        return PlayerUtils.scanForActivity(context);
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    /** ms as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int ms) {
        return PlayerUtils.stringForTime(ms);
    }
}
