// Stand-in for the AppLog (Rangers analytics SDK) send callback (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package callback;

public interface SendCallback {
}
