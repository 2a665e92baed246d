// Stand-in for the CSJ ad load type (com.bytedance.sdk.openadsdk, not served here).
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
