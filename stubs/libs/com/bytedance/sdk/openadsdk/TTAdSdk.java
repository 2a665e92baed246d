// Stand-in for the Pangle/CSJ ad SDK entry point (com.bytedance.sdk.openadsdk, not served here):
// init records the settings, start reports success, and only then does initialisation count as
// done; a later updateAdConfig replaces the recorded settings. The manager hands out loaders of
// placeholder ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();
    private static TTAdConfig config;
    private static boolean started;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static void start(Callback callback) {
        if (config == null) {
            callback.fail(4000, "init first");
            return;
        }
        started = true;
        callback.success();
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    /** The settings the app gave last (stand-in only: what a real SDK would send with its requests). */
    public static TTAdConfig getAdConfig() {
        return config;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        return started;
    }
}
