/*
 * Holds one process-wide store of server data (user info, platform, protocols, check types, task
 * and ad config, switch and withdrawal config, welfare) together with the Retrofit service used to
 * fetch it. The config and user getters share one flow. With a value in memory and no forceUpdate,
 * they hand it to the callback with changed false and return it. Otherwise they start an RxJava
 * request on the io scheduler, deliver the handler's outcome on the main thread through
 * ResultCallback, and return what memory or SharedPreferences holds now, since the fresh value
 * only arrives later. The API factory and services are built lazily and dropped together when the
 * token changes. A token-expired signal clears storage and restarts the app at the splash.
 */
package com.belrenix.ztdh.app.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.SplashActivity;
import com.belrenix.ztdh.app.app.App;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.TaskConfigBean;
import com.library.net.bean.TaskIdsBack;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VersionBack;
import com.library.net.bean.WelfareBean;
import com.library.net.bean.WithdrawalConfig;
import com.library.net.http.ApiFactory;
import com.library.net.http.ApiService;
import com.library.net.http.TokenInterceptor;

import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cache.CacheStore;
import dialog.LoadingDialog;
import util.ClipboardUtil;
import com.lxj.xpopup.XPopup;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRepository {

    public static final Logger log = LoggerFactory.getLogger(AppRepository.class);

    public ApiFactory apiFactory;
    public ApiService apiService;
    public ApiService timeoutApiService;
    /**
     * Last user info from getUserInfo, null until the first 200 response; it is kept in memory
     * only and never written to CacheStore here.
     */
    public UserInfoBean userInfo;
    public PlatFormBack platform;
    /**
     * Raw list of ProtocolBack from the last 200 protocol response; fixProtocolData edits its
     * entries in place.
     */
    public ArrayList protocols;
    /**
     * Raw list of CheckTypeBack; getCheckTypeList indexes it with selectIndex, so that index must
     * be within its size.
     */
    public List checkTypes;

    public TaskConfigBean taskConfig;
    public TaskIdsBack taskIds;
    public SwitchConfig switchConfig;
    public WithdrawalConfig withdrawalConfig;
    /**
     * The whole response, not just its data; hasWelfareTasks casts getData() to WelfareBean.
     */
    public BaseResponse welfare;

    /**
     * Kept apart from taskIds: fetched with getPhotoAds and cached under its own CacheStore
     * methods.
     */
    public TaskIdsBack photoAdsTaskIds;

    /**
     * Created once per instance and passed to every Retrofit instance built in getApiService and
     * getTimeoutApiService, so a token expiry seen by any of them ends in logoutAndRestart.
     */
    public TokenInterceptor.OnTokenExpiredListener tokenExpiredListener;

    public AppRepository() {
        tokenExpiredListener = () -> onTokenExpired();
    }

    /**
     * The holder class is loaded at the first getInstance call, so the repository is created then
     * and, by JVM class initialisation, only once. The field is public and not final, so assigning
     * it changes what getInstance returns.
     */
    public abstract static class InstanceHolder {
        public static AppRepository instance = new AppRepository();

        public static AppRepository getInstance() {
            return instance;
        }
    }

    public static AppRepository getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * No-op consumers for fire-and-forget requests; passing an error consumer keeps RxJava from
     * sending failures to its global error handler.
     */
    public static void ignoreResponse(BaseResponse response) {
    }

    public static void ignoreError(Throwable error) {
    }

    private void onTokenExpired() {
        logoutAndRestart();
    }

    /**
     * Synchronized so that several requests reporting an expiry at once run this one at a time. It
     * does nothing when no token is stored. Storage is cleared and the API reset before the splash
     * is launched, then the process is killed, so nothing after this method runs.
     */
    public final synchronized void logoutAndRestart() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance);
        String token = CacheStore.getToken(prefs);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        CacheStore.clear(prefs);
        resetApiWithToken("");
        Intent intent = new Intent(App.instance, SplashActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.instance.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Fire-and-forget report with no observeOn, since both result and error are dropped, and the
     * Disposable is not kept. Example: ads 3 and id 41 send type 3 and adTypeSubAdListConfigId 41.
     */
    public void reportAdsWatch(int ads, int id) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", ads);
        map.put("adTypeSubAdListConfigId", id);
        log.debug("addAdsWatch type->" + ads + " id->" + id);
        getApiService().addAdsWatch(map)
                .subscribeOn(Schedulers.io())
                .subscribe(AppRepository::ignoreResponse, AppRepository::ignoreError)
                .isDisposed();
    }

    public void reportAd(int ads, int id) {
        reportAdsWatch(ads, id);
    }

    public void setToken(String token) {
        resetApiWithToken(token);
    }

    /**
     * Drops the cached factory and both services, so the next getApiService or
     * getTimeoutApiService builds new ones. The header token set here lasts only until that
     * rebuild, because getApiFactory then copies the token stored in CacheStore into
     * apiHeaderToken.
     */
    public void resetApiWithToken(String token) {
        apiFactory = null;
        apiService = null;
        timeoutApiService = null;
        ApiFactory.apiHeaderToken = token;
    }


    /**
     * Returns the installed versionCode, or -1 when the package lookup throws; with -1, any server
     * version of 0 or more counts as newer in handleVersionResponse.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * showCheckResult marks a check the user asked for: it shows the loading dialog and, when no
     * update is due, the latest-version dialog, or a toast on failure. Silent checks can still
     * open the update dialog.
     */
    public void checkVersion(Context ctx, boolean showCheckResult) {
        if (showCheckResult) {
            LoadingDialog.show(ctx);
        }
        Map<String, String> map = new HashMap<>();
        map.put("phoneEnum", "ANDROID");
        getApiService().getVersion(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleVersionResponse(ctx, showCheckResult, response), error -> onVersionCheckError(showCheckResult, ctx, error))
                .isDisposed();
    }


    /**
     * Dismisses the loading dialog first, whether or not it was shown. Example: server veriosnNum
     * 12 against installed 11 opens UpdateDialog only when isUpdate is 1, and any other isUpdate
     * value shows nothing even for a user-requested check. Installed 12 or higher with
     * showCheckResult opens LatestVersionDialog. A code other than 200 ends silently.
     */
    private void handleVersionResponse(Context ctx, boolean showCheckResult, BaseResponse response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            VersionBack versionBack = (VersionBack) response.getData();
            if (versionBack.veriosnNum > getVersionCode(ctx)) {
                if (versionBack.isUpdate == 1) {
                    showUpdateDialog(ctx, versionBack);
                }
            } else {
                if (showCheckResult) {
                    // Back press and an outside touch may both close this dialog.
                    new XPopup.Builder(ctx).dismissOnBackPressed(java.lang.Boolean.valueOf(true)).dismissOnTouchOutside(java.lang.Boolean.valueOf(true)).navigationBarColor(ctx.getColor(R.color.main_color_night)).hasShadowBg(false).isDestroyOnDismiss(java.lang.Boolean.valueOf(true)).asCustom(new LatestVersionDialog(this,ctx)).show();
                }
            }
        }

    }

    /**
     * Static so the subscribe lambda needs no instance; the loading dialog is dismissed on every
     * failure, and the toast appears only for user-requested checks.
     */
    public static void onVersionCheckError(boolean showCheckResult, Context ctx, Throwable error) {
        error.printStackTrace();
        LoadingDialog.dismiss();
        if (showCheckResult) {
            ToastUtil.showCenterToast(ctx, "网络异常，请稍后再试");
        }
    }

    /**
     * A forced update (isForce not 0) blocks closing by back press or outside touch, leaving only
     * the dialog's own buttons. The same ctx is passed as the dialog's context and as the host
     * context that InstallClickListener installs from; nothing is shown when ctx is null.
     */
    public final void showUpdateDialog(Context ctx, VersionBack versionBack) {
        if (ctx != null) {
            new XPopup.Builder(ctx).dismissOnBackPressed(java.lang.Boolean.valueOf(versionBack.isForce == 0)).dismissOnTouchOutside(java.lang.Boolean.valueOf(versionBack.isForce == 0)).navigationBarColor(ctx.getColor(R.color.main_color_night)).hasShadowBg(false).isDestroyOnDismiss(java.lang.Boolean.valueOf(true)).asCustom(new UpdateDialog(this, ctx, versionBack, ctx)).show();
        }
    }

    /**
     * Stores the response whatever its code, unlike storeWelfare, which keeps only 200 responses.
     */
    public void setWelfare(BaseResponse response) {
        this.welfare = response;
    }

    /**
     * Answers from memory without a request unless forceUpdate. On a fetch it returns at once the
     * copy saved by an earlier handleTaskConfigResponse, which may be null; the fresh value
     * reaches only the callback, with changed true.
     */
    public TaskConfigBean getTaskConfig(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        TaskConfigBean config = this.taskConfig;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.taskConfig;
        }
        Disposable disposable = getApiService().getTaskBaseConfig()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> handleTaskConfigResponse(callback, response),
                                error -> notifyConfigError(callback, error));
        // isDisposed only reads the state; the Disposable is not kept, so the request runs to
        // completion.
        disposable.isDisposed();
        return CacheStore.getTaskConfig(PreferenceManager.getDefaultSharedPreferences(App.instance));
    }

    public static void notifyConfigError(ResultCallback callback, Throwable error) {
        if (callback != null) {
            callback.onError(new Exception(error.toString()));
        }
    }

    /**
     * The server sends a list and only its first entry is kept. An empty list or a non-200 code
     * both end in onError with the response's toString, and leave taskConfig as it was. The
     * callback runs before the save to CacheStore.
     */
    private void handleTaskConfigResponse(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            ArrayList<TaskConfigBean> data = (ArrayList<TaskConfigBean>) response.getData();
            if (data.size() > 0) {
                TaskConfigBean config = data.get(0);
                taskConfig = config;
                if (callback != null) {
                    callback.onSuccess(true, config);
                }
                CacheStore.saveTaskConfig(PreferenceManager.getDefaultSharedPreferences(App.instance), taskConfig);
                return;
            }
        }
        if (callback != null) {
            String message = response.toString();
            callback.onError(new Exception(message));
        }
    }

    /**
     * Same flow as getTaskConfig, but the data is a single TaskIdsBack rather than a list, so
     * there is no empty-list case.
     */
    public TaskIdsBack getTaskIds(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        TaskIdsBack config = this.taskIds;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.taskIds;
        }

        Disposable disposable =  getApiService().getTaskId()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> handleTaskIdsResponse(callback, response),
                                error -> notifyTaskIdsError(callback, error));
        disposable. isDisposed();

        return CacheStore.getTaskIds(PreferenceManager.getDefaultSharedPreferences(App.instance));

    }

    public static void notifyTaskIdsError(ResultCallback callback, Throwable error) {
        if (callback != null) {
            callback.onError(new Exception(error.toString()));
        }
    }

    private void handleTaskIdsResponse(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            // Assigned from getData() as is; a null here is passed on to the callback and to
            // saveTaskIds.
            taskIds = (TaskIdsBack) response.getData();
            if (callback != null) {
                callback.onSuccess(true, taskIds);
            }
            CacheStore.saveTaskIds(PreferenceManager.getDefaultSharedPreferences(App.instance), taskIds);
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }

    /**
     * Built on first use with getApiHost(). Building also sets the static header fields: the token
     * from CacheStore, plus version name and code. resetApiWithToken forces a rebuild.
     */
    public final ApiFactory getApiFactory() {
        if (apiFactory == null) {
            apiFactory = new ApiFactory(App.instance, getApiHost());
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.instance);
            ApiFactory.apiHeaderToken = CacheStore.getToken(pref);
            ApiFactory.versionName = ClipboardUtil.getVersionName(App.instance);
            ApiFactory.versionCode = String.valueOf(ClipboardUtil.getVersionCode(App.instance));
        }
        return apiFactory;
    }

    /** The backend's address: the system property "app.api.host" where it is set (a run on this machine), else the production host. */
    public static String getApiHost() {
        return System.getProperty("app.api.host", "https://api.sample-host.example/api/");
    }

    /**
     * Cached until resetApiWithToken clears it; each build goes through getApiFactory and so picks
     * up the stored token.
     */
    public ApiService getApiService() {
        if (apiService == null) {
            apiService = getApiFactory().getRetrofitInstance(tokenExpiredListener).create(ApiService.class);
        }
        return apiService;
    }

    /**
     * timeoutMs counts only on the call that builds the service; later calls get that service
     * whatever they pass, until resetApiWithToken clears it. Example: calling with 5000 and then
     * 20000 keeps the 5000 ms service.
     */
    public ApiService getTimeoutApiService(long timeoutMs) {
        if (timeoutApiService == null) {
            timeoutApiService = getApiFactory().getRetrofitInstance(tokenExpiredListener, timeoutMs).create(ApiService.class);
        }
        return timeoutApiService;
    }

    public UserInfoBean getUserInfo2() {
        return userInfo;
    }


    public void loadHotSearch(ResultCallback callback) {
        fetchHotSearch(callback);
    }

    /**
     * Failures are only printed, so the callback hears nothing on an error, a non-200 code or an
     * empty keyword list.
     */
    public void fetchHotSearch(ResultCallback callback) {
        getApiService().hotSearch()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> notifyHotSearchResult(callback, response), AppRepository::logHotSearchError)
                .isDisposed();
    }

    /**
     * callback is not null-checked here, so callers of loadHotSearch and fetchHotSearch must pass
     * one.
     */
    public static void notifyHotSearchResult(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            List<String> keywords = (List<String>) response.getData();
            if (keywords.size() > 0) {
                callback.onSuccess(true, keywords);
            }
        }
    }

    public static void logHotSearchError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * changed tells whether result differs from what was held before; each handler decides it its
     * own way, so check the handler before relying on it.
     */
    public interface ResultCallback<T> {
        void onSuccess(boolean changed, T result);

        void onError(Exception exception);
    }

    /**
     * A callback with empty defaults. Success and failure also arrive together in onResult (success
     * false with a null result on error), and a user-info result also in handleUserInfo.
     */
    public abstract static class SimpleResultCallback<T> implements ResultCallback<T> {
        @Override
        public void onSuccess(boolean changed, T result) {
            onResult(true, result);
            // A null result also reaches handleUserInfo, because casting null succeeds; results of
            // other types reach only onResult.
            if (result == null || result instanceof UserInfoBean) {
                handleUserInfo(changed, (UserInfoBean) result);
            }
        }

        @Override
        public void onError(Exception exception) {
            onResult(false, null);
        }

        public void onResult(boolean success, T result) {
        }

        public void handleUserInfo(boolean changed, UserInfoBean userInfo) {
        }
    }

    /**
     * Raw-typed no-op callback, for callers that override only the method they need.
     */
    public abstract static class ResultCallbackAdapter implements ResultCallback {
        @Override
        public void onError(Exception exception) {
        }

        @Override
        public void onSuccess(boolean changed, Object result) {
        }
    }

    /** The picture-ad task ids, the second set of ids the splash loads. */
    public TaskIdsBack getSecondTaskIds(ResultCallback callback, boolean forceUpdate) {
        return getPhotoAdsTaskIds(callback, forceUpdate);
    }

    /**
     * Same flow as getTaskIds, for the picture-ad ids; a fetch returns the CacheStore copy at
     * once.
     */
    public TaskIdsBack getPhotoAdsTaskIds(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        TaskIdsBack config = this.photoAdsTaskIds;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.photoAdsTaskIds;
        }
        getApiService().getPhotoAds()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handlePhotoAdsResponse(callback, response),
                        error -> notifyPhotoAdsError(callback, error))
                .isDisposed();
        return CacheStore.getPhotoAdsTaskIds(PreferenceManager.getDefaultSharedPreferences(App.instance));

    }

    public static void notifyPhotoAdsError(ResultCallback callback, Throwable error) {
        if (callback != null) {
            callback.onError(new Exception(error.toString()));
        }
    }

    private void handlePhotoAdsResponse(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            photoAdsTaskIds = (TaskIdsBack) response.getData();
            if (callback != null) {
                callback.onSuccess(true, photoAdsTaskIds);
            }
            CacheStore.savePhotoAdsTaskIds(PreferenceManager.getDefaultSharedPreferences(App.instance), photoAdsTaskIds);
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }


    public PlatFormBack loadPlatformInfo(ResultCallback callback, boolean forceUpdate) {
        return getPlatform2(callback, forceUpdate);
    }

    /**
     * Unlike the other config getters, a fetch returns the in-memory platform, not the CacheStore
     * copy, and that is null before the first 200 response.
     */
    public PlatFormBack getPlatform2(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        PlatFormBack config = this.platform;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.platform;
        }
        getApiService().getPlatform()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handlePlatformResponse(callback, response),
                        error -> notifyPlatformError(callback, error))
                .isDisposed();
        return platform;
    }

    /**
     * Callers get a fixed network-error message instead of the throwable's text, which is only
     * printed.
     */
    public static void notifyPlatformError(ResultCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception("网络异常，请稍后再试"));
        }
    }

    private void handlePlatformResponse(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            PlatFormBack back = (PlatFormBack) response.getData();
            // True on the first response and whenever equals reports a difference. Inside the
            // parentheses, platform is already known to be non-null.
            boolean changed = platform == null || (platform != null && !platform.equals(back));
            platform = back;
            if (callback != null) {
                callback.onSuccess(changed, back);
            }
            // The share image is preloaded into Glide only on a change, so identical responses
            // start no new load.
            if (changed) {
                Glide.with(App.instance).load(platform.shareImg).preload();
            }
            CacheStore.savePlatform(PreferenceManager.getDefaultSharedPreferences(App.instance), platform);
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }


    /**
     * Puts the ad config, code ids and picture-ad placements an earlier run cached into memory, so
     * the splash's ad decision has them before the requests return. Local storage only: it runs
     * before privacy consent. Values already held are kept unless forceUpdate.
     */
    public void loadInitData(ResultCallback callback, SharedPreferences prefs, boolean forceUpdate) {
        // A null prefs falls back to the default SharedPreferences.
        SharedPreferences sp = prefs != null ? prefs : PreferenceManager.getDefaultSharedPreferences(App.instance);
        if (taskConfig == null || forceUpdate) {
            taskConfig = CacheStore.getTaskConfig(sp);
        }
        if (taskIds == null || forceUpdate) {
            taskIds = CacheStore.getTaskIds(sp);
        }
        if (photoAdsTaskIds == null || forceUpdate) {
            photoAdsTaskIds = CacheStore.getPhotoAdsTaskIds(sp);
        }
        // Only taskConfig is reported, with changed false, and nothing is reported when none was
        // cached; taskIds and photoAdsTaskIds load silently.
        if (callback != null && taskConfig != null) {
            callback.onSuccess(false, taskConfig);
        }
    }

    /**
     * A cached list answers only when it holds an entry with this flag; a missing flag falls
     * through to a network fetch. Both paths report changed false.
     */
    public void getProtocol2(String flag, ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        if (protocols != null && !forceUpdate) {
            // Runs on each cached read; the replacement text does not contain the searched text,
            // so repeat runs change nothing.
            fixProtocolData();
            for (ProtocolBack protocol : (ArrayList<ProtocolBack>) protocols) {
                if (protocol.flag.equals(flag)) {
                    if (callback != null) {
                        callback.onSuccess(false, protocol);
                    }
                    return;
                }
            }
        }
        AppRepository.getInstance().getApiService().getProtocol()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleProtocolResponse(flag, callback, response),
                        error -> notifyProtocolError(callback, error))
                .isDisposed();
    }

    public static void notifyProtocolError(ResultCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception(error.toString()));
        }
    }

    /**
     * Replaces the whole list and edits it before the lookup. A 200 response without the flag ends
     * in onError with the response's toString, as a non-200 code does, but protocols still keeps
     * the new list.
     */
    private void handleProtocolResponse(String flag, ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            protocols = (ArrayList) response.getData();
            fixProtocolData();
            for (ProtocolBack protocol : (ArrayList<ProtocolBack>) protocols) {
                if (protocol.flag.equals(flag)) {
                    if (callback != null) {
                        callback.onSuccess(false, protocol);
                    }
                    return;
                }
            }
        }
        if (callback != null) {
            String message = response.toString();
            callback.onError(new Exception(message));
        }
    }

    // Always off.
    public boolean isEnabled() {
        return false;
    }

    public boolean isFeatureEnabled() {
        return isEnabled();
    }

    /**
     * False until a switch config has been received; isOnekeyEnabled follows the same rule.
     */
    public boolean isSmsEnabled() {
        if (switchConfig == null) {
            return false;
        }
        return this.switchConfig.smsEnabled;
    }

    /** Fetches the switch config ahead of the home screen (its popups and tabs read it). */
    public SwitchConfig preload(ResultCallback callback, boolean forceUpdate) {
        return getSwitchConfig2(callback, forceUpdate);
    }

    /**
     * Same flow as getTaskConfig; a fetch returns the CacheStore copy at once.
     */
    public SwitchConfig getSwitchConfig2(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        SwitchConfig config = this.switchConfig;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.switchConfig;
        }
        getApiService().getSwitchConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleSwitchConfigResponse(callback, response),
                        error -> notifySwitchConfigError(callback, error))
                .isDisposed();
        return CacheStore.getSwitchConfig(PreferenceManager.getDefaultSharedPreferences(App.instance));

    }

    public boolean isOnekeyEnabled() {
        if (switchConfig == null) {
            return false;
        }
        return this.switchConfig.onekeyEnabled;
    }

    /**
     * Builds one tab's filter list. From checkTypes[selectIndex] it takes the first child group
     * named "类型", and returns a synthetic "全部" entry followed by that group's own entries; the
     * synthetic entry is selected and carries the group's id and parentId. Example: a group with
     * id 7, parentId 3 and entries a, b gives [全部(7, 3, selected), a, b]. No such group gives an
     * empty list. There is no forceUpdate: once cached, the list is never refetched here.
     */
    public void getCheckTypeList(ResultCallback<? super List<CheckTypeBack.ChildrenDTO.ChildrenBean>> callback, int selectIndex) {
        // If there is already data, just send to UI
        if (checkTypes != null) {
            List<CheckTypeBack.ChildrenDTO> children = ((CheckTypeBack) checkTypes.get(selectIndex)).children;
            List<CheckTypeBack.ChildrenDTO.ChildrenBean> list = new ArrayList<>();
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).name.equals("类型")) {
                    List<CheckTypeBack.ChildrenDTO.ChildrenBean> childrenList = new ArrayList<>();

                    CheckTypeBack.ChildrenDTO.ChildrenBean childrenBean = new CheckTypeBack.ChildrenDTO.ChildrenBean();
                    childrenBean.name = "全部";
                    childrenBean.id = children.get(i).id;
                    childrenBean.parentId = children.get(i).parentId;
                    childrenBean.setSelect(true);
                    childrenList.add(childrenBean);
                    // These are the same objects held in checkTypes, so selections from an earlier
                    // use are cleared before reuse.
                    for (CheckTypeBack.ChildrenDTO.ChildrenBean child : children.get(i).children) {
                        child.setSelect(false);
                    }
                    childrenList.addAll(children.get(i).children);
                    list.addAll(childrenList);
                    break;
                }
            }
            if (callback != null) {
                callback.onSuccess(false, list);
            }
            return;
        }
        getApiService().checkTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleCheckTypeResponse(selectIndex, callback, response),
                        error -> notifyCheckTypeError(callback, error))
                .isDisposed();


    }

    public static void notifyCheckTypeError(ResultCallback<?> callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception(error.toString()));
        }
    }

    /**
     * Builds the same list as the cached path and reports changed true. Fresh entries come
     * straight from the response, so they are not reset. The full list is stored in checkTypes for
     * later calls.
     */
    private void handleCheckTypeResponse(int selectIndex, ResultCallback<? super List<CheckTypeBack.ChildrenDTO.ChildrenBean>> callback, BaseResponse response) {
        if (response.getCode() == 200) {
            checkTypes = (List) response.getData();
            List<CheckTypeBack.ChildrenDTO.ChildrenBean> list = new ArrayList<>();
            List<CheckTypeBack.ChildrenDTO> children = ((CheckTypeBack) checkTypes.get(selectIndex)).children;
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).name.equals("类型")) {
                    CheckTypeBack.ChildrenDTO.ChildrenBean childrenBean = new CheckTypeBack.ChildrenDTO.ChildrenBean();
                    childrenBean.name = "全部";
                    childrenBean.id = children.get(i).id;
                    childrenBean.parentId = children.get(i).parentId;
                    childrenBean.setSelect(true);
                    list.add(childrenBean);
                    list.addAll(children.get(i).children);
                    break;
                }
            }

            if (callback != null) {
                callback.onSuccess(true, list);
            }
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }


    /** The app's ad config (ad/getByConfigId) as fetched this run; the splash reads its switches. */
    public TaskConfigBean getAppConfig() {
        return taskConfig;
    }

    /**
     * refreshUserInfo, loadUserInfo, fetchUserInfo, requestUserInfo and refresh all forward
     * unchanged to getUserInfo.
     */
    public UserInfoBean refreshUserInfo(ResultCallback callback, boolean forceUpdate) {
        return getUserInfo(callback, forceUpdate);
    }

    public UserInfoBean loadUserInfo(ResultCallback callback, boolean forceUpdate) {
        return getUserInfo(callback, forceUpdate);
    }

    public UserInfoBean fetchUserInfo(ResultCallback callback, boolean forceUpdate) {
        return getUserInfo(callback, forceUpdate);
    }

    public UserInfoBean requestUserInfo(ResultCallback callback, boolean forceUpdate) {
        return getUserInfo(callback, forceUpdate);
    }

    public UserInfoBean refresh(ResultCallback callback, boolean forceUpdate) {
        return getUserInfo(callback, forceUpdate);
    }

    /**
     * A fetch returns the current userInfo at once, which is null before the first success; the
     * fresh value reaches only the callback.
     */
    public UserInfoBean getUserInfo(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        if (this.userInfo != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, this.userInfo);
            }
            return this.userInfo;
        }
        getApiService().getUserInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleUserInfoResponse(callback, response),
                        error -> notifyUserInfoError(callback, error))
                .isDisposed();
        return this.userInfo;
    }


    public static void notifyUserInfoError(ResultCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception("网络异常，请稍后再试"));
        }
    }

    private void handleUserInfoResponse(ResultCallback callback, BaseResponse response) {
        if (response.getCode() == 200) {
            UserInfoBean data = (UserInfoBean) response.getData();
            // Unlike the config handlers, the first response reports changed false because nothing
            // was held; later ones report true when equals finds a difference.
            boolean changed = userInfo != null && !userInfo.equals(data);
            userInfo = data;
            if (callback != null) {
                callback.onSuccess(changed, userInfo);
            }
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }

    /**
     * Keeps the previous welfare when the code is not 200.
     */
    private void storeWelfare(BaseResponse response) {
        if (response.getCode() == 200) {
            welfare = response;
        }
    }

    /**
     * Stores the hot-short response as welfare for hasWelfareTasks; failures are only printed.
     */
    public void fetchHotShort() {
        AppRepository.getInstance().getApiService().getHotShort()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> storeWelfare(response), AppRepository::logHotShortError)
                .isDisposed();
    }

    public static void logHotShortError(Throwable error) {
        error.printStackTrace();
    }

    /**
     * True only when welfare holds WelfareBean data that is not done and has at least one
     * shortList entry; false before any welfare is stored.
     */
    public boolean hasWelfareTasks() {
        return welfare != null && welfare.getData() != null && !((WelfareBean) welfare.getData()).isDone && ((WelfareBean) welfare.getData()).shortList != null && ((WelfareBean) welfare.getData()).shortList.size() != 0;
    }

    /**
     * Same flow as getTaskConfig; a fetch returns the CacheStore copy at once.
     */
    public WithdrawalConfig getWithdrawalConfig2(ResultCallback callback, boolean forceUpdate) {
        // If there is already data, just send to UI
        WithdrawalConfig config = this.withdrawalConfig;
        if (config != null && !forceUpdate) {
            if (callback != null) {
                callback.onSuccess(false, config);
            }
            return this.withdrawalConfig;
        }
        getApiService().getWithdrawalConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleWithdrawalResponse(callback, response),
                        error -> notifyWithdrawalError(callback, error))
                .isDisposed();
        return CacheStore.getWithdrawalConfig(PreferenceManager.getDefaultSharedPreferences(App.instance));

    }

    public static void notifyWithdrawalError(ResultCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception("网络异常，请稍后再试"));
        }
    }

    private void handleWithdrawalResponse(ResultCallback callback, BaseResponse response) {
        log.debug("aaaa  response :" + response.toString());
        if (response.getCode() == 200) {
            WithdrawalConfig data = (WithdrawalConfig) response.getData();
            // True on the first response and whenever equals reports a difference; the data is
            // then saved to CacheStore after the callback.
            boolean changed = withdrawalConfig == null || (withdrawalConfig != null && !withdrawalConfig.equals(data));
            withdrawalConfig = data;
            if (callback != null) {
                callback.onSuccess(changed, withdrawalConfig);
            }
            CacheStore.saveWithdrawalConfig(PreferenceManager.getDefaultSharedPreferences(App.instance), withdrawalConfig);
        } else {

            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }

    private void handleSwitchConfigResponse(ResultCallback callback, BaseResponse response) {
        log.debug("aaaa  response :" + response.toString());
        if (response.getCode() == 200) {
            SwitchConfig data = (SwitchConfig) response.getData();
            // Same change rule as the withdrawal handler: the first response always counts as
            // changed.
            boolean changed = switchConfig == null || (switchConfig != null && !switchConfig.equals(data));
            switchConfig = data;
            if (callback != null) {
                callback.onSuccess(changed, switchConfig);
            }
            CacheStore.saveSwitchConfig(PreferenceManager.getDefaultSharedPreferences(App.instance), switchConfig);
        } else {
            if (callback != null) {
                String message = response.toString();
                callback.onError(new Exception(message));
            }
        }
    }

    public static void notifySwitchConfigError(ResultCallback callback, Throwable error) {
        error.printStackTrace();
        if (callback != null) {
            callback.onError(new Exception("网络异常，请稍后再试"));
        }
    }

    // Swaps the company name in the agent agreement text.
    public final void fixProtocolData() {
        // Edits the ProtocolBack objects in place, so holders of an entry see the new text. Only
        // entries with flag AGENT and non-empty content are touched.
        if (this.protocols == null) {
            return;
        }
        for (ProtocolBack protocol : (ArrayList<ProtocolBack>) protocols) {
            if (protocol != null && "AGENT".equals(protocol.flag)) {
                if (!TextUtils.isEmpty(protocol.content)) {
                    protocol.content = protocol.content.replace("Example Alpha Ltd.",
                            "Example Beta Ltd.");
                }
            }
        }
    }

}
