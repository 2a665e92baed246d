/*
 * Launches SplashActivity against the local BackendServer to check where start-up leads: privacy
 * consent, the visitor token, the picture ad and its countdown, retry while the backend is down,
 * and the agreement pages. firstLaunch runs a full consenting first start and waits for the cached
 * ad configs, so a later start within the same test behaves like a second launch. Navigation is
 * checked through the next intent the app started. Ad reports are read from the server by
 * reflection, and exitStatusOf turns a System.exit call into a returned status.
 */
package com.belrenix.ztdh.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.google.gson.JsonObject;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VisitorBack;
import com.library.net.http.ApiFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import cache.CacheStore;

/** Start-up routing, the splash ads and privacy consent, from the launcher activity through the backend stand-in. */
public class StartUpTest extends AppTestBase {

    @Test
    public void firstLaunchAgreesToPrivacyGetsAVisitorTokenAndReachesHome() {
        SplashActivity splash = start(SplashActivity.class);
        View agree = splash.getWindow().getDecorView().findViewById(R.id.tv_sure);
        // Nothing is stored yet, so the consent popup shows and no token exists before agreeing.
        assertTrue(TextUtils.isEmpty(CacheStore.getToken(prefs())));

        agree.performClick();
        Intent[] home = new Intent[1];
        // Home starts only after the backend answers, so this waits on the started intent.
        waitUntil(() -> (home[0] = nextStarted()) != null);

        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertNull(splash.getWindow().getDecorView().findViewById(R.id.tv_sure)); // the consent popup is gone
        assertTrue(CacheStore.isPrivacyAgreed(prefs()));
        assertFalse(TextUtils.isEmpty(CacheStore.getToken(prefs())));
        // Home built from that intent does not finish itself, so the state it needs is in place.
        ActivityController<HomeActivity> activity = Robolectric.buildActivity(HomeActivity.class, home[0]).setup();
        assertFalse(activity.get().isFinishing());
        activity.destroy();
    }

    @Test
    public void storedVisitorTokenChecksTheUserAndMovesTheVisitorToThisDevice() {
        firstLaunch();
        String token = CacheStore.getToken(prefs());
        // The visitor's account id under the first device id, compared below with the id the
        // backend returns under the new device id.
        int visitorId = AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData().id;

        // The same install comes back with another device id (e.g. restored onto a new phone).
        String installationId = ApiFactory.deviceIdOrMac;
        // deviceIdOrMac is static and shared, so the finally block restores it for later tests.
        ApiFactory.deviceIdOrMac = "phone-after-restore";
        try {
            SplashActivity splash = start(SplashActivity.class);
            // With a stored token the picture ad runs. skipPictureAd waits for it and lets the
            // countdown finish.
            skipPictureAd(splash);
            assertHomeStarted();

            // The token is kept, and asking for a visitor under the new device id returns the same
            // account id.
            assertEquals(token, CacheStore.getToken(prefs()));
            VisitorBack sameDevice = (VisitorBack) AppRepository.getInstance().getApiService().getVisitorInfo().blockingFirst().getData();
            assertEquals(visitorId, sameDevice.id);
        } finally {
            ApiFactory.deviceIdOrMac = installationId;
        }
    }

    @Test
    public void pictureAdFromTheBackendCountsDownAndSkipsOnlyOnceAllowed() throws InterruptedException {
        firstLaunch();
        SplashActivity splash = start(SplashActivity.class);
        TextView skip = splash.mViewBinding.skip;
        waitUntil(() -> skip.getVisibility() == View.VISIBLE);

        // The ad picture is the first child of the content frame.
        ImageView picture = (ImageView) splash.mViewBinding.fmContent.getChildAt(0);
        // The impression and a tap on the picture are reported to the backend (photo ad 6, the splash placement).
        picture.performClick();
        // adReports copies the server's counters, keyed by report kind and ad id. Both must arrive
        // before the countdown is checked.
        waitUntil(() -> adReports().containsKey("show:6") && adReports().containsKey("click:6"));
        assertEquals("3s", skip.getText().toString());
        // Each second of looper time ticks the label down by one.
        advance(1000);
        assertEquals("2s", skip.getText().toString());
        skip.performClick();
        // A tap before skipping is allowed starts nothing.
        assertNull(nextStarted());

        Thread.sleep(1300); // the click guard (OnSingleClickListener) counts wall-clock time
        // Once the guard's window has passed and a third second has run, the label gains its skip
        // text and a tap goes home.
        advance(1000);
        assertEquals("1s丨跳过", skip.getText().toString());
        skip.performClick();
        assertHomeStarted();
    }

    @Test
    public void pictureAdWithoutATokenIsNotCoveredByTheSpinner() {
        firstLaunch();
        // With the token blanked, the picture ad must still appear with no loading dialog over it.
        CacheStore.saveToken(prefs(), "");
        SplashActivity splash = start(SplashActivity.class);
        waitUntil(() -> splash.mViewBinding.skip.getVisibility() == View.VISIBLE);
        // getLatestDialog expects some dialog to have been created during this start.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void adSwitchOnSkipsThePictureAdAndGoesHomeWithoutAnSdkSplash() throws Exception {
        JsonObject banner = backendData(server).getAsJsonArray("adConfig").get(0).getAsJsonObject().getAsJsonObject("banner");
        // A banner splash flag of "1" in the first ad config, set before the first launch, makes
        // the later start go home without the picture ad.
        banner.addProperty("splash", "1");
        firstLaunch();

        SplashActivity splash = start(SplashActivity.class);
        assertHomeStarted();

        // The SDK splash condition begins with an always-true TextUtils.isEmpty(""): no ad is loaded.
        assertEquals(0, splash.mViewBinding.fmContent.getChildCount());
    }

    @Test
    public void backendDownShowsRetryWhichWorksOnceTheBackendIsBack() {
        CacheStore.setPrivacyAgreed(prefs(), true);
        // The port is cut from the base URL, so the server can be restarted at the address the app
        // already uses.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        // Stopping the server before the splash starts makes its first request fail.
        server.stop();

        SplashActivity splash = start(SplashActivity.class);
        TextView retry = splash.mViewBinding.skip;
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        // The skip view doubles as the retry button, and nothing starts until it is tapped.
        assertEquals("重试", retry.getText().toString());
        assertNull(nextStarted());

        // A new server on the same port lets retry finish start-up and store a token.
        server = BackendServer.start(port);
        retry.performClick();
        assertHomeStarted();
        assertFalse(TextUtils.isEmpty(CacheStore.getToken(prefs())));
    }

    @Test
    public void privacyLinksOpenTheAgreementPagesFromTheBackend() {
        SplashActivity splash = start(SplashActivity.class);
        TextView content = splash.getWindow().getDecorView().findViewById(R.id.tv_content);
        // The consent text carries two clickable spans: the user agreement first, then the privacy
        // policy.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        // Each link starts WebViewActivity, which is built here from the started intent.
        links[0].onClick(content);
        WebViewActivity terms = start(WebViewActivity.class, nextStarted());
        links[1].onClick(content);
        WebViewActivity privacy = start(WebViewActivity.class, nextStarted());

        assertEquals("用户协议", terms.mViewBinding.titleLayout.title.getText().toString());
        assertEquals("隐私政策", privacy.mViewBinding.titleLayout.title.getText().toString());
        // Page content comes from the backend and is shown through loadDataWithBaseURL, so this
        // waits for both pages.
        waitUntil(() -> page(terms) != null && page(privacy) != null);
        assertTrue(page(terms).contains("欢迎使用本应用"));
        // The agent text has its company name swapped (AppRepository.fixProtocolData).
        assertTrue(page(privacy).contains("Example Beta Ltd. 重视您的隐私"));
        // Opening the pages gives no consent.
        assertFalse(CacheStore.isPrivacyAgreed(prefs()));
    }

    @Test
    public void decliningPrivacyExitsWithoutConsentOrToken() {
        SplashActivity splash = start(SplashActivity.class);
        View decline = splash.getWindow().getDecorView().findViewById(R.id.tv_cancle);
        // Declining calls System.exit with status 0.
        assertEquals(0, exitStatusOf(decline::performClick));
        assertFalse(CacheStore.isPrivacyAgreed(prefs()));
        assertNull(nextStarted());
        assertTrue(TextUtils.isEmpty(CacheStore.getToken(prefs())));
    }

    /** Runs a first launch through the splash and waits until the ad configs it fetched are cached, as a later launch finds them. */
    private void firstLaunch() {
        SplashActivity splash = start(SplashActivity.class);
        splash.getWindow().getDecorView().findViewById(R.id.tv_sure).performClick();
        // assertHomeStarted takes the Home intent off the started list, so later checks see only
        // new starts.
        assertHomeStarted();
        // These three caches are written by requests that may finish after Home has started.
        waitUntil(() -> CacheStore.getTaskIds(prefs()) != null && CacheStore.getTaskConfig(prefs()) != null
                && CacheStore.getPhotoAdsTaskIds(prefs()) != null);
        // A new AppRepository drops what the old one held in memory, so the next start reads from
        // storage as a fresh process would.
        AppRepository.InstanceHolder.instance = new AppRepository();
    }

    private static String page(WebViewActivity activity) {
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(activity.mViewBinding.webView).getLastLoadDataWithBaseURL();
        // Null until a page has been loaded. Otherwise the HTML that was passed in.
        return load == null ? null : load.data;
    }

    private void skipPictureAd(SplashActivity splash) {
        waitUntil(() -> splash.mViewBinding.skip.getVisibility() == View.VISIBLE);
        // Three seconds of looper time run the countdown to its end, after which the splash moves
        // on.
        advance(3000);
    }

    private void assertHomeStarted() {
        Intent[] home = new Intent[1];
        waitUntil(() -> (home[0] = nextStarted()) != null);
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Integer> adReports() {
        try {
            Field money = BackendServer.class.getDeclaredField("money");
            money.setAccessible(true);
            Object m = money.get(server);
            Field reports = m.getClass().getDeclaredField("adReports");
            reports.setAccessible(true);
            // The copy is made while holding the server object's lock, which orders this read with
            // any code that synchronizes on the server.
            synchronized (server) {
                return new HashMap<>((Map<String, Integer>) reports.get(m));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action and returns the status it called System.exit with (the exit is stopped), or -1. */
    @SuppressWarnings("removal")
    static int exitStatusOf(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything, so only exits are stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit. The exception unwinds out of action.run and is caught
                // below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException stopped) {
            // the exit the action asked for
        } finally {
            // The previous manager is restored even if the action throws something else.
            System.setSecurityManager(before);
        }
        // Stays -1 when the action never called exit.
        return status[0];
    }
}
