package app.stats;

/**
 * Process-wide settings of the stats client: the app key set by the host app.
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

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
