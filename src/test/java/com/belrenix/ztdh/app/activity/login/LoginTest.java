/*
 * Covers the login hub and SMS code login. The hub is checked for which buttons it shows, the
 * agreement box, and the two policy pages. The SMS number is checked locally before any code is
 * sent, and the backend also refuses repeats. Then a wrong code and the right one are entered. The
 * static click and toast helpers are shared with the other login tests. click clears the
 * single-click guard's timestamp so a tap is never ignored, and toast reads the latest toast text.
 */
package com.belrenix.ztdh.app.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.UserInfoBean;
import com.library.net.http.ApiFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import cache.CacheStore;

/** The login hub, the SMS code request and the SMS code login, through the backend stand-in. */
public class LoginTest extends AppTestBase {

    @Before
    public void freshToast() {
        ToastUtil.toast = null;
    }

    /** Clicks a view, past the 1.2 s guard of OnSingleClickListener. */
    public static void click(View v) {
        // The listener is read through the Robolectric shadow. Only an OnSingleClickListener has
        // its last click time set to 0, which makes the guard see a long gap; any other listener
        // is clicked as is.
        View.OnClickListener l = shadowOf(v).getOnClickListener();
        if (l instanceof OnSingleClickListener) {
            ((OnSingleClickListener) l).lastClickTime = 0;
        }
        v.performClick();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent next() {
        // Polls for the next started activity; the array carries the intent out of the lambda.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    @Test
    public void hubShowsPhoneLoginOnlyAndNeedsTheAgreement() throws Exception {
        visitor();
        // One-key login is switched on before the hub starts, so the test shows the hub ignores
        // the flag.
        SdkLoginTest.switchConfig(server, "onekeyEnabled", true);
        LoginCenterActivity hub = start(LoginCenterActivity.class);
        // The code always shows phone login only, whatever the switch config enables.
        waitUntil(() -> AppRepository.getInstance().switchConfig != null);
        assertTrue(AppRepository.getInstance().switchConfig.onekeyEnabled);
        assertEquals(View.VISIBLE, hub.mViewBinding.numLogin.getVisibility());
        assertEquals(View.GONE, hub.mViewBinding.oneKeyLogin.getVisibility());
        assertEquals(View.GONE, hub.mViewBinding.wxLogin.getVisibility());

        click(hub.mViewBinding.numLogin);
        assertEquals("请同意勾选协议", toast());
        assertNull(nextStarted());

        // The device id is blanked so the test can see that ticking the agreement fills it in and
        // hides the tip.
        ApiFactory.deviceIdOrMac = "";
        hub.mViewBinding.ckBox.setChecked(true);
        assertEquals(View.GONE, hub.mViewBinding.llTip.getVisibility());
        assertTrue(ApiFactory.deviceIdOrMac.length() > 0);
        click(hub.mViewBinding.numLogin);
        // With the agreement ticked, the phone button opens the SMS number screen.
        assertEquals(LoginPhoneActivity.class.getName(), nextStarted().getComponent().getClassName());

        click(hub.mViewBinding.tvRule);
        Intent rule = nextStarted();
        assertEquals(WebViewActivity.class.getName(), rule.getComponent().getClassName());
        // The two policy links open the same WebView screen, told apart by the "type" extra: PAID
        // for one and AGENT for the other.
        assertEquals("PAID", rule.getStringExtra("type"));
        click(hub.mViewBinding.tvPolicy);
        assertEquals("AGENT", nextStarted().getStringExtra("type"));
    }

    @Test
    public void smsCodeRequestRefusesEmptyAndMalformedNumbers() {
        visitor();
        LoginPhoneActivity phone = start(LoginPhoneActivity.class);

        click(phone.mViewBinding.tvSend);
        assertEquals("请输入手机号", toast());
        // Ten digits fail the check. Next, eleven digits starting with 2 also fail, so neither
        // reaches the backend and no code is recorded for the number.
        phone.mViewBinding.etPhone.setText("1234567890");
        click(phone.mViewBinding.tvSend);
        assertEquals("请输入正确的手机号", toast());
        phone.mViewBinding.etPhone.setText("23812345678");
        click(phone.mViewBinding.tvSend);
        assertEquals("请输入正确的手机号", toast());
        assertNull(nextStarted());
        assertNull(server.lastSmsCode("23812345678"));

        phone.mViewBinding.etPhone.setText("13812345678");
        click(phone.mViewBinding.tvSend);
        Intent code = next();
        assertEquals(LoginPasswordActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("13812345678", code.getStringExtra("phone"));
        // The backend records a six-digit code for the number that was accepted.
        assertTrue(server.lastSmsCode("13812345678").matches("\\d{6}"));

        // The backend refuses a second code within a minute; the screen shows its message.
        click(phone.mViewBinding.tvSend);
        // Only the start of the backend's message is matched.
        waitUntil(() -> toast() != null && toast().startsWith("验证码已发送"));
        assertNull(nextStarted());
    }

    @Test
    public void smsCodeLoginRefusesAWrongCodeThenLogsInWithTheRightOne() {
        String visitorToken = visitor();
        LoginPhoneActivity phone = start(LoginPhoneActivity.class);
        phone.mViewBinding.etPhone.setText("13912345678");
        click(phone.mViewBinding.tvSend);
        LoginPasswordActivity codeScreen = start(LoginPasswordActivity.class, next());
        // The number is masked, with its middle four digits hidden.
        assertEquals("验证码已发送至139****5678", codeScreen.mViewBinding.tvPhone.getText().toString());

        String right = server.lastSmsCode("13912345678");
        // The wrong code always differs from the right one: 222222 is used when the right code is
        // 111111.
        String wrong = right.equals("111111") ? "222222" : "111111";
        // No button is tapped; typing the code alone starts the login.
        codeScreen.mViewBinding.etCode.setText(wrong);
        waitUntil(() -> "验证码错误或已过期".equals(toast()));
        assertNull(nextStarted());
        // A refused code leaves the visitor token in place.
        assertEquals(visitorToken, CacheStore.getToken(prefs()));

        // The field is emptied before the right code is typed, so it changes from empty to the
        // full code.
        codeScreen.mViewBinding.etCode.setText("");
        codeScreen.mViewBinding.etCode.setText(right);
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home is started with CLEAR_TASK, so the login screens do not stay behind it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(codeScreen.isFinishing());
        assertEquals("登录成功", toast());
        assertNotEquals(visitorToken, CacheStore.getToken(prefs()));
        assertEquals("13912345678", prefs().getString(CacheStore.PHONE, ""));
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
        UserInfoBean user = AppRepository.getInstance().getUserInfo2();
        assertEquals("13912345678", user.phonenumber);
        assertEquals(1, user.userType);
    }
}
