// Stand-in for LoadSir's LoadLayout (com.kingja.loadsir, not served here): the frame put in the
// target's place; it holds the content and shows one callback's view over it, or the content alone.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays the content first and at most one callback view over it. Each callback's view is inflated
 * once and cached. The content turns invisible, not gone, while a callback shows.
 */
public class LoadLayout extends FrameLayout {
    private final Map<Class<? extends Callback>, Callback> callbacks;
    private final Map<Class<? extends Callback>, View> views = new HashMap<>();
    private final Callback.OnReloadListener listener;
    private final View content;
    private View shown;

    LoadLayout(Context context, View content, Map<Class<? extends Callback>, Callback> callbacks,
               Callback.OnReloadListener listener) {
        super(context);
        this.content = content;
        this.callbacks = callbacks;
        this.listener = listener;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    void showCallback(Class<? extends Callback> callbackClass) {
        Callback callback = callbacks.get(callbackClass);
        if (callback == null) {
            throw new IllegalArgumentException("The Callback (" + callbackClass.getName() + ") is nonexistent.");
        }
        View view = views.get(callbackClass);
        if (view == null) {
            view = callback.obtainRootView(this, listener);
            views.put(callbackClass, view);
        }
        if (shown != view) {
            if (shown != null) {
                removeView(shown);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            shown = view;
        }
        content.setVisibility(INVISIBLE);
    }

    void showSuccess() {
        if (shown != null) {
            removeView(shown);
            shown = null;
        }
        content.setVisibility(VISIBLE);
    }
}
