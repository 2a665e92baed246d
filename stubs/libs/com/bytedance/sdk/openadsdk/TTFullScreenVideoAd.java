// Stand-in for the CSJ full-screen video ad (com.bytedance.sdk.openadsdk, not served here):
// showing it covers the activity with the placeholder and reports an ad watched to the end:
// shown, video complete, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationManager;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;
    private View cover;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        cover = AdViews.cover(activity);
        AdViews.MAIN.post(() -> {
            FullScreenVideoAdInteractionListener l = listener;
            if (l != null) {
                l.onAdShow();
                l.onVideoComplete();
            }
            AdViews.remove(cover);
            if (l != null) {
                l.onAdClose();
            }
        });
    }

    public MediationManager getMediationManager() {
        return new MediationManager(() -> {
            listener = null;
            AdViews.remove(cover);
        });
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
