// Stand-in for the CSJ mediation manager of a loaded ad (com.bytedance.sdk.openadsdk.mediation,
// not served here): destroy() releases the ad.
package com.bytedance.sdk.openadsdk.mediation;

public class MediationManager {
    private final Runnable release;

    public MediationManager(Runnable release) {
        this.release = release;
    }

    public void destroy() {
        release.run();
    }
}
