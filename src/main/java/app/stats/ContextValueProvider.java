/*
 * Single-method contract for deriving a string from an Android Context.
 */
package app.stats;

import android.content.Context;

/**
 * 从Context中获取一个字符串值
 */
public interface ContextValueProvider {
    String getValue(Context context);
}
