// Stand-in for the CSJ ad error (com.bytedance.sdk.openadsdk, not served here). The stand-in's
// loads never fail, so none is created; the type is what the app's failure callbacks read.
package com.bytedance.sdk.openadsdk;

public class CSJAdError {
    private final int code;
    private final String msg;

    CSJAdError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
