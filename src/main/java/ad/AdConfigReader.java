package ad;

import android.text.TextUtils;

import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.library.net.bean.TaskConfigBean;

import java.util.Map;

/**
 * Reads one value of the backend's ad config (TaskConfigBean, ad/getByConfigId), laid out as
 * {"id": "...", "<section>": {"<key>": "<value>"}}: from the live copy first, else from the cached
 * JSON the caller passes (CacheStore). The live copy is the first argument when it is the config
 * itself (SplashActivity passes the app config), else the one AppRepository fetched this run.
 * Values: "1" = on, numbers as strings; "-1" (off) when neither copy has the value.
 *
 * Layout of the sections and keys below:
 * banner {banner: "1" = SDK express banner, else picture banner; splash: "1" = splash ad},
 * drama {pageSize: free episodes, unlockAmount: episodes per unlock},
 * reward {interval: minutes between reward ads}, fullScreen {interstitialPause, secondPause: minutes},
 * list {pageSize, pageLimit}, feed {interval: feed items between ads}, popup {jumpType}.
 */
public class AdConfigReader {
    public static final String NOT_SET = "-1";

    public static final String BANNER_SECTION = "banner";
    public static final String SECTION = BANNER_SECTION;
    public static final String SECTION_AD = BANNER_SECTION;
    public static final String SECTION_BANNER = BANNER_SECTION;
    public static final String SWITCH_KEY = BANNER_SECTION;
    public static final String FLAG_KEY = BANNER_SECTION;
    public static final String PLATFORM = BANNER_SECTION;
    public static final String BANNER_TYPE = BANNER_SECTION;
    public static final String BANNER_SCENE = BANNER_SECTION;
    public static final String switchKey = BANNER_SECTION;
    public static final String KEY = BANNER_SECTION;
    public static final String BANNER = BANNER_SECTION;
    public static final String BANNER_KEY = BANNER_SECTION;
    public static final String KEY_BANNER = BANNER_SECTION;
    public static final String KEY_BANNER_SWITCH = BANNER_SECTION;
    public static final String AD_TYPE_FIELD = BANNER_SECTION;
    public static final String SWITCH_DEFAULT = BANNER_SECTION;
    public static final String fallbackKey = BANNER_SECTION;
    public static final String DEFAULT = "splash";

    public static final String SECTION_VIDEO = "drama";
    public static final String dramaKey = SECTION_VIDEO;
    public static final String KEY_PAGE_SIZE = "pageSize";
    public static final String freeSetKey = KEY_PAGE_SIZE;
    public static final String KEY_UNLOCK_AMOUNT = "unlockAmount";
    public static final String lockSetKey = KEY_UNLOCK_AMOUNT;

    public static final String REWARD_TYPE = "reward";
    public static final String REWARD_KEY = "interval";

    public static final String GROUP = "fullScreen";
    public static final String INTERSTITIAL_PAUSE = "interstitialPause";
    public static final String SECOND_PAUSE = "secondPause";

    public static final String SECTION_LIST = "list";
    public static final String KEY_PAGE_LIMIT = "pageLimit";

    public static final String AD_INTERVAL_KEY = "feed";
    public static final String AD_INTERVAL_FALLBACK = "interval";

    public static final String FIRST_KEY = "popup";
    public static final String SECOND_KEY = "jumpType";

    public static String read(Object source, String section, String key, String cachedJson) {
        JsonElement value = find(live(source), cachedJson, section, key);
        return value == null ? NOT_SET : text(value);
    }

    public static String getValue(Object source, String section, String key, String cachedJson) {
        return read(source, section, key, cachedJson);
    }

    public static String getSwitch(Object source, String section, String key, String cachedJson) {
        return read(source, section, key, cachedJson);
    }

    public static String readConfig(Object source, String section, String key, String cachedJson) {
        return read(source, section, key, cachedJson);
    }

    public static String resolve(Object source, String section, String key, String cachedJson) {
        return read(source, section, key, cachedJson);
    }

    public static String readValue(Object source, String section, String key, String cachedJson) {
        return read(source, section, key, cachedJson);
    }

    /** The "id" of the config copy the value is read from ("" when neither has it). */
    public static String getConfigId(Object source, String section, String key, String cachedJson) {
        JsonObject config = live(source);
        if (find(config, section, key) == null) {
            config = parse(cachedJson);
            if (find(config, section, key) == null) {
                return "";
            }
        }
        JsonElement id = find(config, "id", null);
        return id == null ? "" : text(id);
    }

    private static JsonObject live(Object source) {
        return toJson(source instanceof TaskConfigBean ? (TaskConfigBean) source : AppRepository.getInstance().taskConfig);
    }

    /** The JSON tree of a config map (TaskConfigBean, TaskIdsBack), null when there is none. */
    static JsonObject toJson(Map<String, JsonElement> config) {
        if (config == null) {
            return null;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            json.add(entry.getKey(), entry.getValue());
        }
        return json;
    }

    /** The cached JSON as an object, null when empty or not JSON. */
    static JsonObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    static String text(JsonElement value) {
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    /** live[section][key], else the same in the cached JSON; null when neither has it. */
    static JsonElement find(JsonObject live, String cachedJson, String section, String key) {
        JsonElement value = find(live, section, key);
        return value != null ? value : find(parse(cachedJson), section, key);
    }

    /** config[section][key], or config[section] when key is null; null when absent. */
    static JsonElement find(JsonObject config, String section, String key) {
        if (config == null) {
            return null;
        }
        JsonElement value = config.get(section);
        if (value != null && key != null) {
            value = value.isJsonObject() ? value.getAsJsonObject().get(key) : null;
        }
        return value == null || value.isJsonNull() ? null : value;
    }
}
