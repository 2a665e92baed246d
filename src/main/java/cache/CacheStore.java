package cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.RecommendBannerBack;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.TaskConfigBean;
import com.library.net.bean.TaskIdsBack;
import com.library.net.bean.WithdrawalConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The values the app keeps between launches, on the default SharedPreferences (the store
 * LoggingInterceptor reads the token from), one key per value; objects are kept as Gson JSON.
 * The three ad caches are the JSON of the last ad config (TaskConfigBean: switches), ad code ids
 * (TaskIdsBack) and picture-ad placements (TaskIdsBack of getPhotoAds) the backend gave; callers
 * reach them under many names, each listed by the getter it returns.
 */
public class CacheStore {
    public static final String TOKEN = "token";
    public static final String PHONE = "phone";
    public static final String USER_NAME = "user_name";
    public static final String USER_TYPE = "user_type";
    public static final String PRIVACY_AGREED = "privacy_agreed";
    public static final String SEARCH_HISTORY = "search_history";
    public static final String HOME_TYPE = "home_type";
    public static final String TYPE_LIST = "type_list";
    public static final String TASK_CONFIG = "task_config";
    public static final String TASK_IDS = "task_ids";
    public static final String PHOTO_ADS = "photo_ads_task_ids";
    public static final String PLATFORM = "platform";
    public static final String WITHDRAWAL_CONFIG = "withdrawal_config";
    public static final String SWITCH_CONFIG = "switch_config";
    public static final String BANNERS = "banners";
    public static final String PLAYER_TYPE = "player_type";
    public static final String DENIED_PERMISSIONS = "denied_permissions";

    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static <T> T read(SharedPreferences sp, String key, Type type) {
        String json = sp.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static void write(SharedPreferences sp, String key, Object value) {
        sp.edit().putString(key, value == null ? null : GSON.toJson(value)).apply();
    }

    // Token. Never null: it goes into a request header.

    public static String getToken(SharedPreferences sp) {
        return sp.getString(TOKEN, "");
    }

    /** Written at once: a logout kills the process right after clearing. */
    public static void saveToken(SharedPreferences sp, String token) {
        sp.edit().putString(TOKEN, token).commit();
    }

    public static void cacheUserToken(SharedPreferences sp, String token) {
        saveToken(sp, token);
    }

    /**
     * Resets the account data kept beside the previous token (its phone number) to value. Every
     * login path saves the number after the token; one-key login has none and passes "".
     */
    public static void clearToken(SharedPreferences sp, String value) {
        savePhone(sp, value);
    }

    // Account

    public static void savePhone(SharedPreferences sp, String phone) {
        sp.edit().putString(PHONE, phone).apply();
    }

    public static void cacheCheckMobile(SharedPreferences sp, String phone) {
        savePhone(sp, phone);
    }

    public static void saveUserName(SharedPreferences sp, String userName) {
        sp.edit().putString(USER_NAME, userName).apply();
    }

    public static void setUserType(SharedPreferences sp, int userType) {
        sp.edit().putInt(USER_TYPE, userType).apply();
    }

    // Logout: the login status is the token, the user info / account data what was saved with it.

    public static void clearLoginStatus(SharedPreferences sp) {
        sp.edit().remove(TOKEN).commit();
    }

    public static void clearUserInfo(SharedPreferences sp) {
        sp.edit().remove(PHONE).remove(USER_NAME).remove(USER_TYPE).commit();
    }

    public static void clearLoginData(SharedPreferences sp) {
        clearLoginStatus(sp);
    }

    public static void clearAccountData(SharedPreferences sp) {
        clearUserInfo(sp);
    }

    public static void clear(SharedPreferences sp) {
        clearLoginStatus(sp);
        clearUserInfo(sp);
    }

    // Privacy consent

    public static boolean isPrivacyAgreed(SharedPreferences sp) {
        return sp.getBoolean(PRIVACY_AGREED, false);
    }

    public static void setPrivacyAgreed(SharedPreferences sp, boolean agreed) {
        sp.edit().putBoolean(PRIVACY_AGREED, agreed).apply();
    }

    // Search history: one ';'-joined string, newest first; callers drop duplicates before saving.

    public static String getSearchHistory(SharedPreferences sp) {
        return sp.getString(SEARCH_HISTORY, "");
    }

    public static void putSearchHistory(SharedPreferences sp, String keyword) {
        String history = getSearchHistory(sp);
        sp.edit().putString(SEARCH_HISTORY, TextUtils.isEmpty(history) ? keyword : keyword + ";" + history).apply();
    }

    public static void saveSearchHistory(SharedPreferences sp, String keyword) {
        putSearchHistory(sp, keyword);
    }

    public static void clearSearchHistory(SharedPreferences sp) {
        sp.edit().remove(SEARCH_HISTORY).apply();
    }

    // Categories

    /** Id of the home category named "短剧". */
    public static void saveType(SharedPreferences sp, String typeId) {
        sp.edit().putString(HOME_TYPE, typeId).apply();
    }

    public static List<CheckTypeBack> getTypeList(SharedPreferences sp) {
        return read(sp, TYPE_LIST, new TypeToken<List<CheckTypeBack>>() { }.getType());
    }

    public static void saveTypeList(SharedPreferences sp, List<CheckTypeBack> typeList) {
        write(sp, TYPE_LIST, typeList);
    }

    // Backend configs; each get returns the last saved copy or null.

    public static TaskConfigBean getTaskConfig(SharedPreferences sp) {
        return read(sp, TASK_CONFIG, TaskConfigBean.class);
    }

    public static void saveTaskConfig(SharedPreferences sp, TaskConfigBean config) {
        write(sp, TASK_CONFIG, config);
    }

    public static TaskIdsBack getTaskIds(SharedPreferences sp) {
        return read(sp, TASK_IDS, TaskIdsBack.class);
    }

    public static void saveTaskIds(SharedPreferences sp, TaskIdsBack taskIds) {
        write(sp, TASK_IDS, taskIds);
    }

    public static TaskIdsBack getPhotoAdsTaskIds(SharedPreferences sp) {
        return read(sp, PHOTO_ADS, TaskIdsBack.class);
    }

    public static void savePhotoAdsTaskIds(SharedPreferences sp, TaskIdsBack taskIds) {
        write(sp, PHOTO_ADS, taskIds);
    }

    public static void savePlatform(SharedPreferences sp, PlatFormBack platform) {
        write(sp, PLATFORM, platform);
    }

    /** The home list's footer: the filing text of the last platform settings. */
    public static String getFooterText(Context context) {
        PlatFormBack platform = read(prefs(context), PLATFORM, PlatFormBack.class);
        return platform == null || platform.filing == null ? "" : platform.filing;
    }

    public static WithdrawalConfig getWithdrawalConfig(SharedPreferences sp) {
        return read(sp, WITHDRAWAL_CONFIG, WithdrawalConfig.class);
    }

    public static void saveWithdrawalConfig(SharedPreferences sp, WithdrawalConfig config) {
        write(sp, WITHDRAWAL_CONFIG, config);
    }

    public static SwitchConfig getSwitchConfig(SharedPreferences sp) {
        return read(sp, SWITCH_CONFIG, SwitchConfig.class);
    }

    public static void saveSwitchConfig(SharedPreferences sp, SwitchConfig config) {
        write(sp, SWITCH_CONFIG, config);
    }

    public static List<RecommendBannerBack> loadBanners(SharedPreferences sp) {
        return read(sp, BANNERS, new TypeToken<List<RecommendBannerBack>>() { }.getType());
    }

    public static void saveBanners(SharedPreferences sp, List<RecommendBannerBack> banners) {
        write(sp, BANNERS, banners);
    }

    // Player factory: 0 = default, 1 = the backup after a playback error.

    public static int getPlayerType(SharedPreferences sp) {
        return sp.getInt(PLAYER_TYPE, 0);
    }

    public static void putPlayerType(SharedPreferences sp, int type) {
        sp.edit().putInt(PLAYER_TYPE, type).apply();
    }

    public static void saveDeniedList(SharedPreferences sp, List deniedList) {
        write(sp, DENIED_PERMISSIONS, deniedList);
    }

    /** The permissions last denied, empty when none were saved. */
    public static List<String> getDeniedList(SharedPreferences sp) {
        List<String> denied = read(sp, DENIED_PERMISSIONS, new TypeToken<List<String>>() { }.getType());
        return denied == null ? new ArrayList<>() : denied;
    }

    // Ad caches as JSON, "" when none: the fallback ad.AdConfigReader / AdConfig / AdPlacementUtil read.

    public static String getAdSwitchConfig(SharedPreferences sp) {
        return sp.getString(TASK_CONFIG, "");
    }

    public static String getAdCodeConfig(SharedPreferences sp) {
        return sp.getString(TASK_IDS, "");
    }

    public static String getPicAdConfig(SharedPreferences sp) {
        return sp.getString(PHOTO_ADS, "");
    }

    // Names callers use for getAdSwitchConfig.

    public static String getCachedAdSwitch(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getAdSwitches(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getCacheKey(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getChannel(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getConfig(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String keyOf(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String readIntervalSetting(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getSwitchCache(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    /** The switch config cached for the current user (the backend answers per user token). */
    public static String getUserType(SharedPreferences sp) { return getAdSwitchConfig(sp); }

    public static String getSwitchKey(Context context) { return getAdSwitchConfig(prefs(context)); }

    public static String getBannerCacheKey(Context context) { return getAdSwitchConfig(prefs(context)); }

    public static String getReaderData(Context context) { return getAdSwitchConfig(prefs(context)); }

    // Names callers use for getAdCodeConfig.

    public static String getAdCodes(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getCodeConfig(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getAdCacheKey(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getAppId(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getAdChannel(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String adCodeOf(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String readAdSetting(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getCodeIdCache(SharedPreferences sp) { return getAdCodeConfig(sp); }

    public static String getCodeKey(Context context) { return getAdCodeConfig(prefs(context)); }

    public static String getExpressCacheKey(Context context) { return getAdCodeConfig(prefs(context)); }

    public static String getConfigData(Context context) { return getAdCodeConfig(prefs(context)); }

    // Names callers use for getPicAdConfig.

    public static String getCachedSplashParams(SharedPreferences sp) { return getPicAdConfig(sp); }

    public static String placementKeyOf(SharedPreferences sp) { return getPicAdConfig(sp); }

    public static String getPlacementCache(SharedPreferences sp) { return getPicAdConfig(sp); }

    public static String getPicKey(Context context) { return getPicAdConfig(prefs(context)); }

    public static String getPlacementCacheKey(Context context) { return getPicAdConfig(prefs(context)); }
}
