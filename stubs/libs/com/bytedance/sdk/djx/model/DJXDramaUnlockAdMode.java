// Stand-in for the short-drama SDK's unlock ad mode (com.bytedance.sdk.djx, not served here).
// MODE_COMMON: the app's unlock listener shows the ad (showCustomAd). MODE_SPECIFIC: the stand-in
// plays its own placeholder ad and reports it to the ad listener.
package com.bytedance.sdk.djx.model;

public enum DJXDramaUnlockAdMode {
    MODE_COMMON,
    MODE_SPECIFIC
}
