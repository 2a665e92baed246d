// Stand-in for the CSJ splash ad (com.bytedance.sdk.openadsdk, not served here): its view is the
// placeholder; once attached it reports shown, then closed as at the end of the countdown.
package com.bytedance.sdk.openadsdk;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.MediationManager;

public class CSJSplashAd {
    /** closeType reported when the splash ran to its end. */
    private static final int CLOSE_TYPE_FINISHED = 1;
    private final View view;
    private SplashAdListener listener;
    private boolean shown;

    CSJSplashAd(View view) {
        this.view = view;
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSplashAdClick(this);
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!shown) {
                    shown = true;
                    AdViews.MAIN.post(() -> {
                        if (listener != null) {
                            listener.onSplashAdShow(CSJSplashAd.this);
                            listener.onSplashAdClose(CSJSplashAd.this, CLOSE_TYPE_FINISHED);
                        }
                    });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    public MediationManager getMediationManager() {
        return new MediationManager(() -> {
            listener = null;
            AdViews.remove(view);
        });
    }

    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
