// Stand-in for the AppLog (Rangers analytics SDK) id-binding callback (com.bytedance.applog, not
// served here); analytics/AppLog.java uses only the type.
package com.bytedance.applog.oneid;

public interface IDBindCallback {
}
