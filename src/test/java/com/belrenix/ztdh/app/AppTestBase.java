package com.belrenix.ztdh.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.JsonObject;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.BaseResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.simple.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cache.CacheStore;

/** Starts the backend stand-in for each test and points the app at it, as a run on this machine does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected BackendServer server;

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // The bus outlives a test in Robolectric's sandbox: drop the screens earlier tests left registered.
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((java.util.List<?>) subscribers.get(EventBus.getDefault())).clear();
        server = BackendServer.start(0);
        System.setProperty("app.api.host", server.baseUrl());
        AppRepository.InstanceHolder.instance = new AppRepository();
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    /** The backend stand-in's seeded data (catalog.json), which the tests change where a job depends on the backend's config. */
    protected static JsonObject backendData(BackendServer server) throws ReflectiveOperationException {
        java.lang.reflect.Field catalog = BackendServer.class.getDeclaredField("catalog");
        catalog.setAccessible(true);
        Object c = catalog.get(server);
        java.lang.reflect.Field data = c.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(c);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds (work on the io scheduler comes back through it). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Consent given (and what it starts) and a visitor token, as SplashActivity leaves them. */
    protected String visitor() {
        CacheStore.setPrivacyAgreed(prefs(), true);
        com.belrenix.ztdh.app.app.App.instance.initSdks();
        BaseResponse<?> r = AppRepository.getInstance().getApiService().getVisitorInfo().blockingFirst();
        String token = ((com.library.net.bean.VisitorBack) r.getData()).token;
        CacheStore.saveToken(prefs(), token);
        AppRepository.getInstance().setToken(token);
        return token;
    }

    /** Logs in by SMS code through the backend as LoginPasswordActivity does; returns the token. */
    protected String login(String phone) {
        visitor();
        Map<String, String> ask = new HashMap<>();
        ask.put("phone", phone);
        AppRepository.getInstance().getApiService().getPhoneCode(ask).blockingFirst();
        BaseRequestBean bean = new BaseRequestBean();
        bean.phone = phone;
        bean.code = server.lastSmsCode(phone);
        BaseResponse<?> r = AppRepository.getInstance().getApiService().phoneLogin("", bean).blockingFirst();
        String token = String.valueOf(r.getData());
        CacheStore.cacheUserToken(prefs(), token);
        AppRepository.getInstance().setToken(token);
        return token;
    }
}
