// Stand-in for the AppLog (Rangers analytics SDK) init options (com.bytedance.applog, not served
// here); analytics/AppLog.java uses only the type.
package com.bytedance.applog;

public class InitConfig {
}
