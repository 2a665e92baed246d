// Stand-in for the Pangle/CSJ ad SDK entry point (com.bytedance.sdk.openadsdk, not served here):
// initialisation always counts as done, and the manager hands out loaders of placeholder ads.
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        return true;
    }
}
