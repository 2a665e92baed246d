// Stand-in for the AppLog (Rangers analytics SDK) OAID observer (com.bytedance.applog, not served
// here); analytics/AppLog.java uses only the type.
package com.bytedance.applog;

public interface IOaidObserver {
}
