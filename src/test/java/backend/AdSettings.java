package backend;

import com.google.gson.JsonObject;

/** Test-side operator setting of the backend stand-in: one value of its ad config (getByConfigId). */
public final class AdSettings {
    private AdSettings() {
    }

    public static void set(BackendServer server, String section, String key, String value) {
        synchronized (server) {
            JsonObject config = server.catalog.data.getAsJsonArray("adConfig").get(0).getAsJsonObject();
            config.getAsJsonObject(section).addProperty(key, value);
        }
    }
}
