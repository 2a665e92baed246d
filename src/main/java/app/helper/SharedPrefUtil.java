/*
 * Reads one value from the private share_data preferences, choosing the typed getter from the
 * runtime class of the default value.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class SharedPrefUtil {
    public static Object getPref(Context context, String key, Object defValue) {
        SharedPreferences pref = context.getSharedPreferences("share_data", Context.MODE_PRIVATE);
        if (defValue instanceof String) {
            return pref.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return pref.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return pref.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return pref.getLong(key, (Long) defValue);
        }
        // Any other default type, including null, returns null without looking up the key.
        return null;
    }
}
