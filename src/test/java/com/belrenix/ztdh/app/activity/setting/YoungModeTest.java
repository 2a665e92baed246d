/*
 * Tests for teen mode across the screens involved: setting the password from Settings, the lock
 * that sends Home to YoungActivity, and unlocking through YoungCloseActivity. The password is read
 * back from the default MMKV under "YOUNG_PASS", where an empty string means none is set. tap()
 * ignores disabled buttons, so an invalid password can be shown to be refused by the button's
 * enabled state. Home activities are built with controllers and torn down after each test.
 */
package com.belrenix.ztdh.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helper.ToastUtil;

/** Teen mode: set a password from Settings, the app locked to YoungActivity, unlocked with the password. */
public class YoungModeTest extends AppTestBase {

    /**
     * Holds the controller of every Home started in a test so that destroyHomes can end each one's
     * lifecycle.
     */
    private final List<ActivityController<?>> homes = new ArrayList<>();

    /** Home started as the app does; destroyed after the test as the system would, so it leaves the event bus. */
    private HomeActivity startHome(Intent intent) {
        // setup() takes Home through create, start and resume, the point at which it decides
        // whether to lock.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        homes.add(controller);
        waitUntil(() -> true);
        return controller.get();
    }

    @After
    public void destroyHomes() {
        for (ActivityController<?> controller : homes) {
            // Runs pause, stop and destroy in the same order as the system lifecycle.
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void freshToast() {
        ToastUtil.toast = null;
    }

    /** A user's tap: a disabled button takes none. */
    private void tap(View v) {
        if (v.isEnabled()) {
            v.performClick();
        }
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        // Polls until some activity has been started, then returns its intent; the one-element
        // array carries it out of the lambda.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private String pass() {
        // Empty string when no password is stored, which is also the value once unlocking has
        // cleared it.
        return MMKV.defaultMMKV().getString("YOUNG_PASS", "");
    }

    @Test
    public void teenModeLocksTheAppUntilThePasswordIsGiven() throws Exception {
        login("13800000005");
        // Type 1 is passed directly, as a logged-in user's type.
        Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("type", 1);
        SettingActivity settings = start(SettingActivity.class, settingsIntent);
        settings.mViewBinding.llYoung.performClick();
        YoungSettingPassActivity set = start(YoungSettingPassActivity.class, next());

        // A two-character code leaves the button disabled, so the tap is dropped and nothing is
        // stored.
        set.mViewBinding.etCode.setText("12");
        tap(set.mViewBinding.tvOk);
        assertEquals("", pass());
        // A four-character code enables the button, and confirming stores the password and opens
        // YoungActivity.
        set.mViewBinding.etCode.setText("2468");
        tap(set.mViewBinding.tvOk);
        assertEquals("2468", pass());
        Intent young = next();
        assertEquals(YoungActivity.class.getName(), young.getComponent().getClassName());
        // Every screen open before is closed.
        assertTrue(settings.isFinishing());

        // The next start of Home goes to the locked screen instead.
        HomeActivity home = startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // With a password stored, Home finishes straight away and starts YoungActivity in its
        // place.
        assertTrue(home.isFinishing());
        assertEquals(YoungActivity.class.getName(), next().getComponent().getClassName());

        // The locked screen is opened with the intent captured earlier, and its button leads to
        // the close screen.
        YoungActivity locked = start(YoungActivity.class, young);
        assertEquals("青少年模式", locked.mViewBinding.titleLayout.title.getText().toString());
        locked.mViewBinding.tvOk.performClick();
        YoungCloseActivity close = start(YoungCloseActivity.class, next());
        assertEquals("关闭青少年模式", close.mViewBinding.tvTitle.getText().toString());

        // A wrong code only shows the error toast; the stored password stays unchanged.
        close.mViewBinding.etCode.setText("1357");
        tap(close.mViewBinding.tvOk);
        assertEquals("密码错误请重试！", ShadowToast.getTextOfLatestToast());
        assertEquals("2468", pass());

        Thread.sleep(1300); // the button drops a second tap within 1.2 s
        // The correct code clears the stored password and starts Home, which this time stays open.
        close.mViewBinding.etCode.setText("2468");
        tap(close.mViewBinding.tvOk);
        assertEquals("", pass());
        Intent homeAgain = next();
        assertEquals(HomeActivity.class.getName(), homeAgain.getComponent().getClassName());
        assertFalse(startHome(homeAgain).isFinishing());
    }

    @Test
    public void lockedScreenNeedsTwoBackPressesAndPasswordsOtherThanFourCharactersAreRefused() {
        visitor();
        YoungSettingPassActivity set = start(YoungSettingPassActivity.class);
        // The button stays disabled for an empty or three-character code and turns enabled at
        // four.
        assertFalse(set.mViewBinding.tvOk.isEnabled());
        set.mViewBinding.etCode.setText("123");
        assertFalse(set.mViewBinding.tvOk.isEnabled());
        set.mViewBinding.etCode.setText("1234");
        assertTrue(set.mViewBinding.tvOk.isEnabled());

        YoungCloseActivity close = start(YoungCloseActivity.class);
        close.mViewBinding.etCode.setText("0000");
        tap(close.mViewBinding.tvOk);
        // With no password stored nothing unlocks.
        assertEquals("密码错误请重试！", ShadowToast.getTextOfLatestToast());

        YoungActivity locked = start(YoungActivity.class);
        // The first back press only shows the "press again to exit" toast; the second one finishes
        // the locked screen.
        locked.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(locked.isFinishing());
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        locked.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(locked.isFinishing());
    }
}
