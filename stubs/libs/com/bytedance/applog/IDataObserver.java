// Stand-in for the AppLog (Rangers analytics SDK) data observer (com.bytedance.applog, not served
// here); analytics/AppLog.java uses only the type.
package com.bytedance.applog;

public interface IDataObserver {
}
