package analytics;

import core.AppLogProvider;
import core.Utils;

public abstract class TrackerFactory {

    /**
     * Creates the tracker with the given name.
     *
     * @param name the tracker name
     * @return analytics tracker, or null for an empty name
     */
    public static AppLog create(final String name) {
        // Returns null for an empty name, so callers must check the result. Any other name goes to
        // AppLogProvider.
        if (Utils.Text.isEmpty(name)) return null;
        return AppLogProvider.get(name);
    }
}
