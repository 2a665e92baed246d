// Stand-in for the CSJ ad request (com.bytedance.sdk.openadsdk, not served here). Only the
// accepted size is used: it sizes the placeholder view.
package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

/**
 * Only the accepted image size is kept in this stub; the code id and other options are dropped,
 * unlike the real AdSlot, which carries them into the request.
 */
public class AdSlot {
    final int width;
    final int height;

    AdSlot(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static class Builder {
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder setCodeId(String codeId) {
            return this;
        }

        /** Size in pixels. */
        public Builder setImageAcceptedSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType type) {
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot slot) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(width, height);
        }
    }
}
