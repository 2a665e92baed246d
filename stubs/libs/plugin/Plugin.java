// Stand-in for the AppLog (Rangers analytics SDK) plugin (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package plugin;

public interface Plugin {
}
