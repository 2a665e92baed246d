// Stand-in for the AppLog (Rangers analytics SDK) app-info presets (not served here), under the
// package analytics/AppInfo.java imports them from. AppInfo has no field for the type, so every type
// gets the plainest AppInfo: one with no field set.
package presets;

import analytics.AppInfo;

public class AppInfoPresets {

    public static AppInfo forType(int type) {
        return new AppInfo.Builder().build();
    }
}
