package app.stats;

/**
 * Process-wide settings of the stats client: its app key.
 */
public final class SdkSettings {

    private static final SdkSettings INSTANCE = new SdkSettings();

    private volatile String appKey;

    private SdkSettings() {
    }

    public static SdkSettings getInstance() {
        return INSTANCE;
    }

    public String getAppKey() {
        return appKey;
    }
}
