/*
 * Declares the tracker contract: initialization and lifecycle, event tracking with or without
 * priority, identity and session values, header and custom parameters, view and page tagging,
 * key-value storage and network access. TrackerFactory.create supplies instances by looking one up
 * by name through AppLogProvider. The small interfaces in this package plug in here: EventObserver
 * and HeaderCallback through the observer methods, ResultCallback as pre- and post-processor,
 * DurationCallback through registerCallback, AppInfo through setEventConfig and getAppInfo, and
 * Level2 as a parameter of getRemoteConfig and initWithParams.
 */
package analytics;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import callback.SendCallback;

import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.oneid.IDBindCallback;

import config.NetConfig;

import core.HeaderFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.NetClient;

import org.json.JSONObject;

import plugin.Plugin;

import store.Store;
import store.StoreProvider;

/**
 * The tracker API.
 */
public interface AppLog {

    /**
     * The level is passed as an enum whose code is 0 for L0 or 1 for L1, separately from the
     * needLoad flag. The implementation decides what each level changes.
     */
    String getRemoteConfig(Context context, String key, boolean needLoad, Level2 level2);

    NetClient getNetClient();

    boolean isNewUser();

    void ignoreClasses(Class... types);

    String getRegion();

    String getAbVersion();

    /**
     * Returns an EventListener, the same type that setEventListener takes.
     */
    EventListener getDataStore();

    void setDebug(boolean debug);

    void setGlobalParams(JSONObject params);

    void setLocalEventKey(String key);

    JSONObject getHeader();

    String getChannelName();

    void setCustomParams(HashMap<String, String> parames);

    void bindId(Map input, IDBindCallback callback);

    void setLocale(String locale);

    void setSensitiveKeys(List<String> userProperty, boolean isFilter);

    /**
     * Bundle-based counterpart of trackEventWithPriority, which takes a JSONObject. Both carry an
     * int priority.
     */
    void trackWithPriority(String eventName, Bundle bundle, int priority);

    void setExtra(String key, String value);

    String getDid();

    String getOpenId();

    String getSessionId();

    void setSessionTimeout(long sessionTimeout);

    void setViewTagName(View view, String classSimpleName);

    void sendWithCallback(JSONObject data, SendCallback callBack);

    void setReferrer(String referrer);

    void ignoreViews(Class... types);

    String getAid();

    InitConfig getInitConfig();

    void flush();

    void setViewTag(View view, String json);

    void setLogEnabled(boolean isLog);

    void setViewTrack(View view, JSONObject json);

    /**
     * Takes an AppInfo, for example one made with AppInfo.Builder or from AppInfo.fromType.
     * getAppInfo returns the same type.
     */
    void setEventConfig(AppInfo info);

    JSONObject getViewData(View view);

    void clearCache();

    void addDataObserver(IDataObserver observer);

    boolean isInitialized();

    boolean isIgnored(Class cls);

    /**
     * getStoredValueAs adds a Class argument next to the default value. Both read by the same
     * string key that setStoredValue writes under.
     */
    Object getStoredValue(String key, Object defaultValue);

    String getUserKey();

    String getSdkVersion();

    void setOaId(String oaId);

    void setBusinessKey(String key);

    String getAppId();

    void addEventFilter(EventFilter filter);

    void setViewName(View view, String activityLabel);

    void setPlugin(Plugin plugin);

    void setAppId(String appId);

    void setObjectTag(Object activity, String value);

    JSONObject getCustomParams();

    void setSwitch(boolean on, String reason);

    void onEventV3(String name, JSONObject json);

    String getSessionToken();

    Context getContext();

    void trackDialog(Dialog dialog, String pageName);

    void onActivityResume(Activity activity, int eventType);

    void start();

    void trackEventWithPriority(String eventName, JSONObject json, int priority);

    /**
     * Takes the same parameters as addObserver. addEventObserver registers an EventObserver
     * without a HeaderCallback, and removeEventObserver takes only the observer.
     */
    void addObserverWithType(EventObserver observer, HeaderCallback callback);

    String getLocalEventKey();

    void resume();

    void removeDataObserver(IDataObserver observer);

    void addOaidObserver(IOaidObserver observer);

    void setAccount(Account account);

    void trackEvent(String name, JSONObject json);

    void setProfile(JSONObject profile);

    void setTrackerSettings(TrackerSettings settings);

    void onActivityStart(Activity activity);

    void setPageName(String name);

    void setDeviceParams(JSONObject json);

    /**
     * addPostProcessor adds a processor while setPreProcessor sets one. Both take a ResultCallback
     * that receives a long code and a message.
     */
    void addPostProcessor(ResultCallback processor);

    void setSbjOriginEnterSource(Object source);

    void addObserver(EventObserver observer, HeaderCallback callback);

    boolean isTrackable(View view);

    void clearUser();

    /**
     * No constant in this package defines the int type. The callback receives a long duration.
     */
    void registerCallback(int type, DurationCallback callback);

    void setEncryption(boolean encrypt);

    /**
     * This method and initWithActivity both take an InitConfig, and initWithActivity adds an
     * Activity. initWithParams takes a parameter map, a store-header flag and a Level2 instead of
     * an InitConfig.
     */
    void init(Context context, InitConfig config);

    HeaderFilter getHeaderFilter();

    Map getAllParams();

    void setAutoTrack(boolean autoTrack);

    boolean isEnabled();

    void initWithActivity(Context context, InitConfig config, Activity activity);

    void setCustomHeader(JSONObject header);

    void setEventListener(EventListener listener);

    boolean isStarted();

    void setPreProcessor(ResultCallback processor);

    void initContext(Context context);

    void trackCustom(String event, JSONObject params);

    void setUid(Long uid);

    boolean isDebugEnabled();

    void setForceLogHost(String forceLogHost);

    Store getStore(String storeKey);

    void setChannel(String channel);

    void removeEventObserver(EventObserver observer);

    void setUserProfile(JSONObject profile);

    void bindView(View item);

    void setUserAttributes(Map<String, Object> properties);

    void setStoredValue(String key, Object value);

    String getAppName();

    void setHeaderParams(JSONObject params);

    void pause();

    boolean isDebugMode();

    void trackBundle(String event, Bundle bundle);

    void setHeaderValue(String key, String value);

    void trackActivity(Activity activity, JSONObject json);

    void initWithParams(Context context, Map<String, Object> params, boolean setStoreHead, Level2 level2);

    Object getStoredValueAs(String key, Object defaultValue, Class cls);

    String getUserUniqueId();

    void setAppLanguage(String language);

    void addEventObserver(EventObserver observer);

    void setTagValue(Object targetObj, JSONObject json);

    void setUserUniqueId(String userUniqueId);

    boolean isFirstLaunch();

    void trackClick(View view);

    void removeOaidObserver(IOaidObserver observer);

    void setAppName(String appName);

    boolean isTrackEnabled();

    TrackerSettings getTrackerSettings();

    void trackLocation(float x, float y, String mode);

    void setHeaderFilter(HeaderFilter headerFilter);

    NetConfig getNetConfig();

    AppInfo getAppInfo();

    void handleUri(Uri uri);

    void setStoreProvider(StoreProvider provider);

    void setViewParams(View view, JSONObject json);

    void setContext(Context context);

    /**
     * Has the same parameter shape as sendWithCallback: a JSONObject payload and a SendCallback.
     */
    void uploadWithCallback(JSONObject data, SendCallback callback);

}
