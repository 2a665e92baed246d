// Stand-in for the AppLog (Rangers analytics SDK) network settings (not served here), under the package
// analytics/AppLog.java imports it from; analytics/AppLog.java uses only the type.
package config;

public class NetConfig {
}
