package app.stats;

/**
 * Keeps the device id the stats server assigned, per app key; supplied through {@link LocalStorage}.
 */
public interface DeviceIdProvider {

    String getId(String appKey);

    void saveId(String appKey, String id);
}
