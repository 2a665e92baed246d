// Stand-in for Aliyun fusion auth's event (com.alicom.fusion.auth, not served here). Code 400008
// means the privacy box was not ticked (extendData "isChecked"); the other codes are the
// stand-in's own: 600000 success, 600001 bad SDK token, 700000 scene left by the user.
package com.alicom.fusion.auth.error;

import java.util.Map;

public class AlicomFusionEvent {
    public Map<String, Object> extendData;
    private final String errorCode;

    public AlicomFusionEvent(String errorCode, Map<String, Object> extendData) {
        this.errorCode = errorCode;
        this.extendData = extendData;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
