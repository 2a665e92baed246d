// Stand-in for the AppLog (Rangers analytics SDK) key-value store (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package store;

public interface Store {
}
