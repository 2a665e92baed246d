package ad;

import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.JsonElement;
import com.library.net.bean.TaskIdsBack;

/**
 * Ad-unit code ids (AdSlot code ids) from the backend's TaskIdsBack (ad/getByConfigGomore), laid
 * out as {"<section>": {"<key>": "<code id>"}}: the copy AppRepository fetched this run first, else
 * the cached JSON the caller passes; "" when neither has one.
 *
 * Layout: banner {banner, splash}, reward {reward}, fullScreen {fullScreen, interstitial, second},
 * feed {feed} (the short-video feed ad), popup {popup} (the home popup ad).
 */
public class AdConfig {
    public static final String BANNER_SECTION = "banner";
    public static final String SECTION = BANNER_SECTION;
    public static final String KEY = BANNER_SECTION;
    public static final String PLATFORM = BANNER_SECTION;
    public static final String BANNER = BANNER_SECTION;
    public static final String TYPE_KEY = BANNER_SECTION;
    public static final String BANNER_CODE_KEY = BANNER_SECTION;
    public static final String SECTION_BANNER = BANNER_SECTION;
    public static final String KEY_BANNER = BANNER_SECTION;
    public static final String BANNER_TYPE = BANNER_SECTION;
    public static final String BANNER_KEY = BANNER_SECTION;
    public static final String BANNER_SCENE = BANNER_SECTION;
    public static final String CODE_SECTION = BANNER_SECTION;
    public static final String BANNER_CODE = BANNER_SECTION;
    public static final String primaryKey = BANNER_SECTION;
    public static final String secondaryKey = BANNER_SECTION;
    public static final String SLOT_TYPE = BANNER_SECTION;
    public static final String SLOT_KEY = BANNER_SECTION;
    public static final String CODE_ID_KEY = BANNER_SECTION;
    public static final String CODE_ID_DEFAULT = BANNER_SECTION;
    public static final String DEFAULT = "splash";

    public static final String SECTION_REWARD = "reward";
    public static final String KEY_REWARD = SECTION_REWARD;
    public static final String REWARD_TYPE = SECTION_REWARD;
    public static final String REWARD_KEY = SECTION_REWARD;

    public static final String GROUP = "fullScreen";
    public static final String FULL_SCREEN_TYPE = GROUP;
    public static final String FULL_SCREEN_KEY = GROUP;
    public static final String INTERSTITIAL = "interstitial";
    public static final String SECOND = "second";

    public static final String PAGE_AD_KEY = "feed";
    public static final String PAGE_AD_FALLBACK = PAGE_AD_KEY;

    public static final String FIRST_KEY = "popup";
    public static final String SECOND_KEY = FIRST_KEY;

    public static String getCodeId(String section, String key, String cachedJson) {
        JsonElement id = AdConfigReader.find(AdConfigReader.toJson(AppRepository.getInstance().taskIds), cachedJson, section, key);
        return id == null ? "" : AdConfigReader.text(id);
    }

    /** From the given code ids (SplashActivity passes the ones AppRepository returned). */
    public static String getCodeId(String section, String key, TaskIdsBack taskIds) {
        JsonElement id = AdConfigReader.find(AdConfigReader.toJson(taskIds), section, key);
        return id == null ? "" : AdConfigReader.text(id);
    }

    public static String resolveCodeId(String section, String key, String cachedJson) {
        return getCodeId(section, key, cachedJson);
    }

    public static String getSlotId(String section, String key, String cachedJson) {
        return getCodeId(section, key, cachedJson);
    }

    public static String resolve(String section, String key, String cachedJson) {
        return getCodeId(section, key, cachedJson);
    }

    public static String get(String section, String key, String cachedJson) {
        return getCodeId(section, key, cachedJson);
    }
}
