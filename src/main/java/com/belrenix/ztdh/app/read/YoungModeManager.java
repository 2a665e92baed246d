package com.belrenix.ztdh.app.read;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.stats.ActivityLifecycleAdapter;

/**
 * Keeps track of the app's open activities (App registers it with
 * registerActivityLifecycleCallbacks): the one in front, and all of them so teen mode and app exit
 * can close them.
 */
public final class YoungModeManager extends ActivityLifecycleAdapter {

    public static final YoungModeManager INSTANCE = new YoungModeManager();
    public static final YoungModeManager instance = INSTANCE;

    private final List<WeakReference<Activity>> open = new ArrayList<>();
    private WeakReference<Activity> current = new WeakReference<>(null);

    private YoungModeManager() {
    }

    /** The activity last resumed, or null when none is alive. */
    public Activity getCurrentActivity() {
        return current.get();
    }

    /**
     * Teen mode was switched on: closes every open screen, so the teen-mode screen the caller
     * starts next is the only one left.
     */
    public void enable() {
        finishAll();
    }

    /** The app is about to end its process: closes every open screen first. */
    public void onAppExit() {
        finishAll();
    }

    private void finishAll() {
        List<WeakReference<Activity>> copy;
        synchronized (open) {
            copy = new ArrayList<>(open);
        }
        for (WeakReference<Activity> ref : copy) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (open) {
            open.add(new WeakReference<>(activity));
        }
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (open) {
            open.removeIf(ref -> ref.get() == null || ref.get() == activity);
        }
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
