/*
 * Robolectric tests that drive SettingActivity through its view binding and check what each tap
 * leads to: toasts, started intents, the stored token, the ad SDK config and the cache label. Each
 * test first sets up a session with login(...) or visitor() from AppTestBase. It then opens the
 * screen with openSettings, which reads the current user's type from the API the same way the real
 * caller would. Asynchronous results such as backend text or popups are polled with waitUntil
 * rather than asserted at once.
 */
package com.belrenix.ztdh.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.login.LogOffActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.library.net.bean.UserInfoBean;
import com.lxj.xpopup.core.BasePopupView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import app.helper.ToastUtil;
import cache.CacheStore;

/** The settings screen as Mine opens it: extra "type" = the user's type (0 = visitor). */
public class SettingTest extends AppTestBase {

    @Before
    public void freshToast() {
        // Clears ToastUtil's static toast before every test so that no toast object carries over
        // from an earlier test.
        ToastUtil.toast = null;
    }

    private SettingActivity openSettings() {
        // blockingFirst waits for the first emission, so the extra always reflects whatever
        // session login() or visitor() has just created.
        UserInfoBean user = (UserInfoBean) AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class);
        intent.putExtra("type", user.userType);
        return start(SettingActivity.class, intent);
    }

    private String toast() {
        // Robolectric records every toast, and this returns the text of the most recent one, or
        // null if none was shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The title of the popup shown over the screen (the XPopup stand-in adds it to the decor view), or null. */
    private String popupTitle(SettingActivity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Children are scanned from last to first, so when popups are stacked the most recently
        // added one is the one read.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof BasePopupView) {
                // This assumes the popup's layout has a TextView with id title; a popup without
                // one would fail here instead of returning null.
                return ((TextView) decor.getChildAt(i).findViewById(R.id.title)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void loggedInUserLogsOutAndBecomesAVisitor() {
        String userToken = login("13800000001");
        SettingActivity settings = openSettings();
        assertEquals("设置", settings.mViewBinding.titleLayout.title.getText().toString());
        // The filing number comes from the backend after the screen opens, so it is polled rather
        // than asserted at once.
        waitUntil(() -> "测试ICP备00000000号".equals(settings.mViewBinding.filling.getText().toString()));
        assertEquals("1.0.0", settings.mViewBinding.tvVersion.getText().toString());

        // Logging out finishes the screen, so the checks that follow run only after isFinishing
        // becomes true.
        settings.mViewBinding.tvExit.performClick();
        waitUntil(settings::isFinishing);
        assertEquals("已退出登录", toast());
        String token = CacheStore.getToken(prefs());
        // The session is replaced rather than cleared: a fresh, non-empty token is stored in place
        // of the user's token.
        assertFalse(token.isEmpty());
        assertNotEquals(userToken, token);
        UserInfoBean now = (UserInfoBean) AppRepository.getInstance().getApiService().getUserInfo().blockingFirst().getData();
        assertEquals(0, now.userType);
    }

    @Test
    public void logoutAndDeletionAreOfferedOnlyToALoggedInUser() {
        visitor();
        SettingActivity asVisitor = openSettings();
        asVisitor.mViewBinding.tvExit.performClick();
        // For a visitor, both buttons only show a refusal toast; the next lines prove that no
        // screen was started and that settings stayed open.
        assertEquals("当前未登录,不可退出登录", toast());
        asVisitor.mViewBinding.rlLogoff.performClick();
        assertEquals("当前未登录,不可注销", toast());
        assertNull(nextStarted());
        assertFalse(asVisitor.isFinishing());

        login("13800000002");
        SettingActivity asUser = openSettings();
        asUser.mViewBinding.rlLogoff.performClick();
        // The same tap by a logged-in user opens the account-deletion screen.
        assertEquals(LogOffActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void versionCheckOffersTheUpdateOrSaysTheAppIsCurrent() throws Exception {
        login("13800000003");
        SettingActivity older = openSettings();
        older.mViewBinding.llVersion.performClick();
        // The backend's version 2 (1.1.0) is newer than this build's 1: the update dialog shows its notes.
        waitUntil(() -> popupTitle(older) != null && popupTitle(older).contains("新增会员专区"));

        // This sets the installed versionCode to 2, equal to the backend's version, so a screen
        // opened afterwards finds no newer build.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0);
        info.versionCode = 2;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        SettingActivity current = openSettings();
        current.mViewBinding.llVersion.performClick();
        waitUntil(() -> "当前版本已是最新版本！".equals(popupTitle(current)));
    }

    @Test
    public void adsSwitchCacheFilingTeenModeAndAbout() throws Exception {
        login("13800000004");
        // This writes 3 × 1024 = 3072 bytes into the cache directory, which the screen shows as
        // "3.00K" below.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024]);
        }
        SettingActivity settings = openSettings();

        assertTrue(settings.mViewBinding.personalizedAdsSwitch.isChecked());
        assertTrue(TTAdSdk.isInitSuccess());
        // Personalized ads start enabled, and the SDK config JSON carries personal_ads_type "1";
        // one tap flips both the App flag and the config value to "0".
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"personal_ads_type\",\"value\":\"1\""));
        settings.mViewBinding.personalizedAdsSwitch.performClick();
        assertFalse(App.instance.isPersonalizedAdsEnabled());
        assertTrue(TTAdSdk.getAdConfig().getData().contains("\"personal_ads_type\",\"value\":\"0\""));
        assertEquals("已关闭个性化广告推荐", toast());

        assertEquals("3.00K", settings.mViewBinding.tvCache.getText().toString());
        // Clearing the cache deletes the file written above and resets the label to "0K".
        settings.mViewBinding.llCache.performClick();
        assertEquals("0K", settings.mViewBinding.tvCache.getText().toString());
        assertFalse(cached.exists());

        settings.mViewBinding.filling.performClick();
        // A one-element array lets the lambda store the intent it found, because a lambda may only
        // capture effectively final locals.
        Intent[] link = new Intent[1];
        waitUntil(() -> (link[0] = nextStarted()) != null);
        assertEquals(Intent.ACTION_VIEW, link[0].getAction());
        // The filing link is handed to the system as an ACTION_VIEW intent on the test server's
        // filing page.
        assertEquals(server.baseUrl() + "com/page/filing", link[0].getDataString());

        // Teen mode and About only start their own screens; the intents are checked without
        // running those screens.
        settings.mViewBinding.llYoung.performClick();
        assertEquals(YoungSettingPassActivity.class.getName(), nextStarted().getComponent().getClassName());
        settings.mViewBinding.llAboutUs.performClick();
        assertEquals(AboutusActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
