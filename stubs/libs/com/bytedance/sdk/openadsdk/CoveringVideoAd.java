// Part of the CSJ ad SDK stand-in (com.bytedance.sdk.openadsdk, not served here): what the full-screen
// and reward video ads share: showing covers the activity with the placeholder, reports an ad watched
// to the end to the listener, removes the cover and reports the close; destroying drops both.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationManager;

import java.util.function.Consumer;

abstract class CoveringVideoAd<L> {
    L listener;
    private View cover;

    /** watched tells the listener everything up to the close; close then tells it the ad closed. */
    void show(Activity activity, Consumer<L> watched, Consumer<L> close) {
        cover = AdViews.cover(activity);
        AdViews.MAIN.post(() -> {
            L l = listener;
            if (l != null) {
                watched.accept(l);
            }
            AdViews.remove(cover);
            if (l != null) {
                close.accept(l);
            }
        });
    }

    public MediationManager getMediationManager() {
        return new MediationManager(() -> {
            listener = null;
            AdViews.remove(cover);
        });
    }
}
