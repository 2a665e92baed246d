// Stand-in for the AppLog (Rangers analytics SDK) header filter (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package core;

public interface HeaderFilter {
}
