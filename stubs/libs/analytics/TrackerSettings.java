// Stand-in for the AppLog (Rangers analytics SDK) tracker settings (not served
// here), in package analytics, where analytics/AppLog.java names it without an import; it uses
// only the type.
package analytics;

public class TrackerSettings {
}
