// Stand-in for the CSJ mediation splash fallback request (com.bytedance.sdk.openadsdk.mediation.ad,
// not served here); the app subclasses it anonymously.
package com.bytedance.sdk.openadsdk.mediation.ad;

public abstract class MediationSplashRequestInfo {
    /** The placeholder splash never falls back to another network, so the values are not kept. */
    public MediationSplashRequestInfo(String network, String slotId, String appId, String appKey) {
    }
}
