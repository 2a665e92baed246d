// Stand-in for the CSJ full-screen video ad (com.bytedance.sdk.openadsdk, not served here):
// showing it covers the activity with the placeholder and reports an ad watched to the end:
// shown, video complete, closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd extends CoveringVideoAd<TTFullScreenVideoAd.FullScreenVideoAdInteractionListener> {
    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        show(activity, l -> {
            l.onAdShow();
            l.onVideoComplete();
        }, FullScreenVideoAdInteractionListener::onAdClose);
    }

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
