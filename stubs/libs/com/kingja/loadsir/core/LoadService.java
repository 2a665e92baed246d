// Stand-in for LoadSir's LoadService (com.kingja.loadsir, not served here): switches a registered
// target between its callbacks' views and its content, on the main thread.
package com.kingja.loadsir.core;

import android.os.Handler;
import android.os.Looper;

import com.kingja.loadsir.callback.Callback;

public class LoadService {
    private final LoadLayout loadLayout;

    LoadService(LoadLayout loadLayout) {
        this.loadLayout = loadLayout;
    }

    public void showCallback(Class<? extends Callback> callback) {
        onMain(() -> loadLayout.showCallback(callback));
    }

    public void showSuccess() {
        onMain(loadLayout::showSuccess);
    }

    public LoadLayout getLoadLayout() {
        return loadLayout;
    }

    private static void onMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
