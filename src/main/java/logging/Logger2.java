package logging;

import android.util.Log;

/**
 * The app's one debug logger: a single line at debug level under one tag.
 */
public final class Logger2 {

    private static final String TAG = "ztdh";

    private Logger2() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
