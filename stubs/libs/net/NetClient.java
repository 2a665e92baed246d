// Stand-in for the AppLog (Rangers analytics SDK) network client (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package net;

public interface NetClient {
}
