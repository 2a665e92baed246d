package app.stats;

/**
 * Where the stats client keeps its state; supplied by the host app to StatsClient.getInstance.
 */
public interface LocalStorage {

    SessionConfig getSessionConfig();

    ConfigStore getConfigStore();

    DeviceIdProvider getDeviceIdProvider();

    /**
     * Persists the session configuration after the server changed it.
     */
    interface ConfigStore {
        void save(SessionConfig config);
    }
}
