// Stand-in for the short-drama SDK's unlock answer (com.bytedance.sdk.djx, not served here): the
// app's unlock listener confirms how many episodes, from the locked one on, an ad unlocks.
package com.bytedance.sdk.djx.model;

public class DJXDramaUnlockInfo {
    public final long dramaId;
    public final int lockSet;
    public final DJXDramaUnlockMethod method;

    /** The two flags and the text (the app passes false, "", false) are not used by the stand-in. */
    public DJXDramaUnlockInfo(long dramaId, int lockSet, DJXDramaUnlockMethod method, boolean flag,
            String text, boolean flag2) {
        this.dramaId = dramaId;
        this.lockSet = lockSet;
        this.method = method;
    }
}
