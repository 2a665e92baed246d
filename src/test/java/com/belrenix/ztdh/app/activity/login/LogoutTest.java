/*
 * Tests logout from Settings and account deletion through LogOffActivity. Each test reaches
 * Settings the way the Mine screen does, with the user type in the "type" extra. userInfo drops
 * the cached profile and fetches a fresh one for the stored token, so the tests check what the
 * backend now links to that token. After logout or deletion the token goes back to the device's
 * visitor, and a deleted number logs in as a new account.
 */
package com.belrenix.ztdh.app.activity.login;

import static com.belrenix.ztdh.app.activity.login.LoginTest.click;
import static com.belrenix.ztdh.app.activity.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.setting.SettingActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.UserInfoBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.helper.ToastUtil;
import cache.CacheStore;

/** Logout from Settings and account deletion (LogOffActivity). */
public class LogoutTest extends AppTestBase {

    @Before
    public void fresh() {
        ToastUtil.toast = null;
        App.instance.initSdks(); // the device id, as after the privacy consent at an earlier start
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** Settings as Mine opens it: extra "type" = the user's userType. */
    private SettingActivity settings(int userType) {
        return start(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("type", userType));
    }

    private UserInfoBean userInfo() {
        // The cached profile is dropped and a fetch is forced, so the bean returned matches the
        // token stored now rather than an earlier one.
        AppRepository.getInstance().userInfo = null;
        AppRepository.getInstance().getUserInfo(null, true);
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
        return AppRepository.getInstance().getUserInfo2();
    }

    @Test
    public void logoutFromSettingsGoesBackToTheVisitorToken() {
        visitor();
        // The visitor's id is kept so that, after logout, the test can check that the same visitor
        // comes back.
        int visitorId = userInfo().id;
        String token = login("13712340000");
        SettingActivity screen = settings(1);
        click(screen.mViewBinding.tvExit);
        waitUntil(screen::isFinishing);
        assertEquals("已退出登录", toast());
        // Logout replaces the account token and clears the stored phone.
        assertNotEquals(token, CacheStore.getToken(prefs()));
        assertEquals("", prefs().getString(CacheStore.PHONE, ""));
        // The stored token is this device's visitor again.
        assertEquals(0, userInfo().userType);
        // Both reads return the visitor's profile.
        assertEquals(visitorId, userInfo().id);
    }

    @Test
    public void visitorsCanNeitherLogOutNorDeleteTheAccount() {
        String visitorToken = visitor();
        // Type 0 marks a visitor: both buttons only show a toast, start nothing and keep the
        // token.
        SettingActivity screen = settings(0);
        click(screen.mViewBinding.tvExit);
        assertEquals("当前未登录,不可退出登录", toast());
        click(screen.mViewBinding.rlLogoff);
        assertEquals("当前未登录,不可注销", toast());
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
        assertEquals(visitorToken, CacheStore.getToken(prefs()));
    }

    @Test
    public void accountDeletionShowsTheTermsRemovesTheAccountAndReturnsToTheLoginHub() {
        String token = login("13712340001");
        int accountId = userInfo().id;

        SettingActivity screen = settings(1);
        click(screen.mViewBinding.rlLogoff);
        LogOffActivity logoff = start(LogOffActivity.class, next());
        // The terms load into the WebView after the screen starts, so the test waits until data
        // has been loaded.
        waitUntil(() -> shadowOf(logoff.mViewBinding.webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<h3>注销须知</h3><p>注销后账号数据将被清除且无法恢复。</p>",
                shadowOf(logoff.mViewBinding.webView).getLastLoadDataWithBaseURL().data);

        click(logoff.mViewBinding.tvLogoff);
        Intent hub = next();
        assertEquals(LoginCenterActivity.class.getName(), hub.getComponent().getClassName());
        assertTrue(logoff.isFinishing());
        assertEquals("注销成功", toast());
        assertNotEquals(token, CacheStore.getToken(prefs()));
        assertEquals("", prefs().getString(CacheStore.PHONE, ""));
        // After deletion the stored token is the visitor's again.
        assertEquals(0, userInfo().userType);

        // The account is gone on the backend: the same number now makes a new account.
        login("13712340001");
        UserInfoBean again = userInfo();
        assertEquals("13712340001", again.phonenumber);
        // A new account id shows the old account was removed rather than reused.
        assertNotEquals(accountId, again.id);
    }
}
