// Stand-in for the AppLog (Rangers analytics SDK) tracker lookup (not served here), under the package
// analytics/TrackerFactory.java imports it from. No tracker is installed on this machine, so no name
// finds one.
package core;

import analytics.AppLog;

public class AppLogProvider {

    public static AppLog get(String name) {
        return null;
    }
}
