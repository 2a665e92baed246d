/*
 * Sets the static instance and context, initialises MMKV and LitePal, registers YoungModeManager
 * for activity lifecycle events, and configures LoadSir and the refresh layouts. The privacy-bound
 * setup lives in initSdks, which onCreate calls only when consent is already stored. The default
 * SharedPreferences hold the personalised ad and Baidu consent switches. Conversion events are
 * logged only under Baidu consent, and a payment price waits in memory until flushPendingPurchase
 * logs and clears it.
 */
package com.belrenix.ztdh.app.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrenix.ztdh.app.base.EmptyStatusView;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.read.YoungModeManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kingja.loadsir.core.LoadSir;
import com.library.net.http.ApiFactory;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mmkv.MMKV;

import org.litepal.LitePal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.helper.InstallationIdUtil;
import cache.CacheStore;

/**
 * The application: local stores, the load states and the refresh layouts' header and footer at start; the device id, WeChat and the ad and short-drama SDKs
 * once the user has agreed to the privacy terms (now, or at a later start).
 */
public class App extends Application {
    private static final Logger log = LoggerFactory.getLogger(App.class);
    private static final String KEY_PERSONALIZED_ADS = "personalized_ads";
    private static final String KEY_BAIDU_CONSENT = "baidu_consent";

    /**
     * Set first in onCreate, so code that runs during startup can already reach the application
     * through these statics.
     */
    public static App instance;
    public static Context appContext;

    private long pendingPurchaseMoney;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
        MMKV.initialize(this);
        LitePal.initialize(this);
        registerActivityLifecycleCallbacks(YoungModeManager.INSTANCE);
        // LoadingState is the default callback, so views registered with LoadSir start in the
        // loading state.
        LoadSir.beginBuilder().addCallback(new LoadingState()).addCallback(new ErrorState())
                .addCallback(new EmptyStatusView()).setDefaultCallback(LoadingState.class).commit();
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
        // Without stored consent nothing privacy-bound starts here; initSdks must then be called
        // once the user agrees.
        if (CacheStore.isPrivacyAgreed(prefs())) {
            initSdks();
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /** Runs after privacy consent. */
    public void initSdks() {
        initDeviceId(this);
        WeChatHelper.getInstance().initApi(this);
        // init runs before start, and the config carries the currently saved personalised ad
        // choice.
        TTAdSdk.init(this, adConfig(isPersonalizedAdsEnabled()));
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void success() {
                log.info("ad sdk started");
            }

            @Override
            public void fail(int code, String msg) {
                log.warn("ad sdk start failed: " + code + " " + msg);
            }
        });
    }

    /** The ad SDK's settings; personal_ads_type "0" turns personalised ads off. */
    private static TTAdConfig adConfig(boolean personalizedAds) {
        // For example, false builds a JSON array whose single entry sets personal_ads_type to "0".
        return new TTAdConfig.Builder()
                .data("[{\"name\":\"personal_ads_type\",\"value\":\"" + (personalizedAds ? 1 : 0) + "\"}]")
                .build();
    }

    public void initDeviceId(Context context) {
        ApiFactory.deviceIdOrMac = InstallationIdUtil.getInstallationId(context);
    }

    public boolean isPersonalizedAdsEnabled() {
        // Returns true when the switch has never been saved.
        return prefs().getBoolean(KEY_PERSONALIZED_ADS, true);
    }

    public void updatePersonalizedAds(boolean enabled) {
        prefs().edit().putBoolean(KEY_PERSONALIZED_ADS, enabled).apply();
        // Saves the choice, then passes a config rebuilt from it to the ad SDK.
        TTAdSdk.updateAdConfig(adConfig(enabled));
    }

    /** Baidu conversion tracking is off until the user grants it in the settings. */
    public boolean isBaiduConsentGranted() {
        // Returns false when nothing has been saved.
        return prefs().getBoolean(KEY_BAIDU_CONSENT, false);
    }

    public void updateBaiduConsent(boolean granted) {
        prefs().edit().putBoolean(KEY_BAIDU_CONSENT, granted).apply();
    }

    public void disableBaiduPrivacy() {
        updateBaiduConsent(false);
    }

    public void logRegister() {
        if (isBaiduConsentGranted()) {
            log.info("conversion: register");
        }
    }

    public void logPurchase(long priceFen) {
        // Without Baidu consent nothing is recorded, and the price is dropped.
        if (isBaiduConsentGranted()) {
            log.info("conversion: purchase " + priceFen);
        }
    }

    /** Remembers the price of a WeChat payment until WeChat reports its result. */
    public void setPendingPurchaseMoney(long priceFen) {
        pendingPurchaseMoney = priceFen;
    }

    public void resetPendingPurchase() {
        pendingPurchaseMoney = 0;
    }

    /**
     * Logs the held price only if it is positive, then clears it either way, so a second flush
     * logs nothing.
     */
    public void flushPendingPurchase() {
        if (pendingPurchaseMoney > 0) {
            logPurchase(pendingPurchaseMoney);
        }
        resetPendingPurchase();
    }
}
