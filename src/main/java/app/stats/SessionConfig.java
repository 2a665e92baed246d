package app.stats;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * The session configuration the server sends as a flat JSON object. The device id it assigns is
 * read from key "iI", the name the client sends it under.
 */
public final class SessionConfig {

    private final Map<String, String> values = new TreeMap<>();

    public static SessionConfig fromJson(String json) {
        SessionConfig config = new SessionConfig();
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                config.values.put(key, obj.optString(key));
            }
        } catch (JSONException e) {
            // Not JSON: an empty configuration, which changes nothing when merged.
        }
        return config;
    }

    public String getInnerId() {
        return values.get("iI");
    }

    /**
     * Takes every value of the newer configuration over this one.
     */
    public void merge(SessionConfig latest) {
        values.putAll(latest.values);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SessionConfig && values.equals(((SessionConfig) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
