/*
 * Tests the one-key login and WeChat login paths. One-key login uses the phone-auth SDK's sign-in
 * dialog, and the oneKeyPage helper finds its controls by walking the view tree. For WeChat, an
 * authorisation answer is built as the OpenSDK expects and delivered by launching WXEntryActivity
 * while a login hub is open to receive it. switchConfig edits the backend's switch config, so a
 * test can turn login methods on or off before a screen asks for them. clean empties the EventBus
 * subscriber list, so only screens from the current test receive events.
 */
package com.belrenix.ztdh.app.activity.login;

import static com.belrenix.ztdh.app.activity.login.LoginTest.click;
import static com.belrenix.ztdh.app.activity.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.helper.ToastUtil;
import backend.BackendServer;
import cache.CacheStore;

/** One-key login through the phone-auth stand-in, and WeChat login answered through WXEntryActivity. */
public class SdkLoginTest extends AppTestBase {

    @Before
    public void clean() throws Exception {
        ToastUtil.toast = null;
        // Screens left by earlier tests stay registered on the shared bus; only this test's count.
        Field f = EventBus.class.getDeclaredField("subscribers");
        f.setAccessible(true);
        ((List<?>) f.get(EventBus.getDefault())).clear();
    }

    /** Sets a flag of the backend's switch config (the stand-in's seed has one-key login off). */
    static void switchConfig(BackendServer server, String flag, boolean value) throws Exception {
        // The backend's data is edited in place, so later requests for the switch config see the
        // new flag.
        backendData(server).getAsJsonObject("switchConfig").addProperty(flag, value);
    }

    private Intent next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * Searches depth first and returns the first match, which may be the root itself, or null when
     * no view matches.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The SDK's sign-in page the one-key login screen shows, the number typed: get-code, code, confirm, the page root. */
    private View[] oneKeyPage(String phone) {
        Dialog[] page = new Dialog[1];
        // The latest dialog must be showing before its controls are read.
        waitUntil(() -> (page[0] = ShadowDialog.getLatestDialog()) != null && page[0].isShowing());
        View root = page[0].getWindow().getDecorView();
        ViewGroup verify = find(root, com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView.class);
        ((EditText) verify.getChildAt(0)).setText(phone);
        return new View[]{verify.getChildAt(1), verify.getChildAt(2), verify.getChildAt(3), root};
    }

    @Test
    public void oneKeyLoginVerifiesThroughTheSdkAndExchangesTheTokenWithTheBackend() throws Exception {
        String visitorToken = visitor();
        switchConfig(server, "onekeyEnabled", true);
        // The code the backend texts is asked for; a wrong one signs nobody in.
        start(NewLoginPhoneActivity.class);
        View[] page = oneKeyPage("13712345678");
        page[0].performClick();
        // The get-code button's text changes once the code has been sent.
        waitUntil(() -> "验证码已发送".contentEquals(((Button) page[0]).getText()));
        String sent = server.lastSmsCode("13712345678");
        ((EditText) page[1]).setText("123456".equals(sent) ? "654321" : "123456");
        find(page[3], CheckBox.class).setChecked(true);
        page[2].performClick();
        waitUntil(() -> "验证码错误或已过期".equals(toast()));
        assertNull(nextStarted());

        // A fresh screen and dialog are used for the second attempt.
        NewLoginPhoneActivity screen = start(NewLoginPhoneActivity.class);
        View[] again = oneKeyPage("13712345678");
        Button confirm = (Button) again[2];
        assertEquals("本机号码一键登录", confirm.getText().toString());
        ((EditText) again[1]).setText(sent);
        confirm.performClick();
        // The agreement box starts unticked on the new dialog, so confirming first only shows a
        // toast.
        assertEquals("请阅读并勾选协议", toast());
        assertNull(nextStarted());

        find(again[3], CheckBox.class).setChecked(true);
        confirm.performClick();
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals("登录成功", toast());
        String token = CacheStore.getToken(prefs());
        assertNotEquals(visitorToken, token);
        assertTrue(token.length() > 0);
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
        assertEquals("13712345678", AppRepository.getInstance().getUserInfo2().phonenumber);
    }

    @Test
    public void oneKeyLoginOffForwardsToSmsLoginOrTheHub() throws Exception {
        visitor();
        NewLoginPhoneActivity screen = start(NewLoginPhoneActivity.class);
        Intent sms = next();
        assertEquals(LoginPhoneActivity.class.getName(), sms.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        switchConfig(server, "smsEnabled", false);
        start(NewLoginPhoneActivity.class);
        assertEquals(LoginCenterActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The intent WeChat sends back after the user authorises the app, as the OpenSDK reads it. */
    private static Intent weChatAuthAnswer(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "niu_niu_login";
        resp.errCode = 0;
        Bundle extras = new Bundle();
        // The response fields are written into the extras bundle.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdk);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
        return intent;
    }

    private LoginCenterActivity weChatAnswers(String code) {
        App.instance.initSdks(); // as SplashActivity does once the user has agreed to the privacy terms
        LoginCenterActivity hub = start(LoginCenterActivity.class);
        hub.mViewBinding.ckBox.setChecked(true);
        // Starting WXEntryActivity with the answer delivers the authorisation, and the hub, with
        // its agreement ticked, acts on it.
        Robolectric.buildActivity(WXEntryActivity.class, weChatAuthAnswer(code)).setup();
        return hub;
    }

    @Test
    public void weChatLoginWithoutAPhoneBindsOneThenLogsIn() {
        String visitorToken = visitor();
        LoginCenterActivity first = weChatAnswers("alice");
        Intent bind = next();
        assertEquals(WxBindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // The WeChat account's token goes to the bind screen as an extra, while the stored token
        // stays the visitor's until binding is done.
        String wxToken = bind.getStringExtra("token");
        assertNotEquals(visitorToken, wxToken);
        assertEquals(visitorToken, CacheStore.getToken(prefs()));

        WxBindPhoneActivity phone = start(WxBindPhoneActivity.class, bind);
        // Ten digits fail the number check.
        phone.mViewBinding.etPhone.setText("1361234567");
        click(phone.mViewBinding.tvSend);
        assertEquals("请输入正确的手机号", toast());
        phone.mViewBinding.etPhone.setText("13612345678");
        click(phone.mViewBinding.tvSend);
        Intent codeIntent = next();
        assertEquals(WxBindPasswordActivity.class.getName(), codeIntent.getComponent().getClassName());
        assertEquals(wxToken, codeIntent.getStringExtra("token"));

        WxBindPasswordActivity codeScreen = start(WxBindPasswordActivity.class, codeIntent);
        codeScreen.mViewBinding.etCode.setText(server.lastSmsCode("13612345678"));
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("绑定成功", toast());
        // Once binding succeeds, the WeChat token becomes the stored token.
        assertEquals(wxToken, CacheStore.getToken(prefs()));
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null
                && "13612345678".equals(AppRepository.getInstance().getUserInfo2().phonenumber));
        // This account has userType 2.
        assertEquals(2, AppRepository.getInstance().getUserInfo2().userType);

        // The same WeChat user again: the account has a phone now, so it is logged in at once.
        // The first hub was left behind a cleared task; it no longer listens.
        org.simple.eventbus.EventBus.getDefault().unregister(first);
        // The token is set back to the visitor's, so the second login has a token change to show.
        CacheStore.saveToken(prefs(), visitorToken);
        LoginCenterActivity hub = weChatAnswers("alice");
        Intent again = next();
        assertEquals(HomeActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(hub.isFinishing());
        assertNotEquals(visitorToken, CacheStore.getToken(prefs()));
        assertEquals("13612345678", prefs().getString(CacheStore.PHONE, ""));
    }

    @Test
    public void bindingAPhoneOfAnotherAccountShowsTheBindTip() {
        // The number first belongs to its own account, and the app then returns to a visitor
        // before the WeChat answer.
        login("13512345678");
        visitor();
        weChatAnswers("bob");
        Intent bind = next();
        // The code screen's intent is built here with the number and the WeChat token; only its
        // phone is compared with the intent the app starts.
        Intent codeIntent = new Intent(RuntimeEnvironment.getApplication(), WxBindPasswordActivity.class)
                .putExtra("phone", "13512345678").putExtra("token", bind.getStringExtra("token"));
        WxBindPhoneActivity phone = start(WxBindPhoneActivity.class, bind);
        phone.mViewBinding.etPhone.setText("13512345678");
        click(phone.mViewBinding.tvSend);
        assertEquals(codeIntent.getStringExtra("phone"), next().getStringExtra("phone"));

        WxBindPasswordActivity codeScreen = start(WxBindPasswordActivity.class, codeIntent);
        codeScreen.mViewBinding.etCode.setText(server.lastSmsCode("13512345678"));
        View[] ok = new View[1];
        // The tip dialog has both an OK and a cancel button, and no screen is started.
        waitUntil(() -> (ok[0] = codeScreen.getWindow().getDecorView().findViewById(R.id.btn_ok)) != null);
        assertNotNull(codeScreen.getWindow().getDecorView().findViewById(R.id.btn_cancel));
        ArrayList<View> tip = new ArrayList<>();
        codeScreen.getWindow().getDecorView().findViewsWithText(tip, "该手机号已绑定其他账号", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, tip.size());
        assertNull(nextStarted());
        // Tapping OK finishes the code screen.
        click(ok[0]);
        assertTrue(codeScreen.isFinishing());
    }
}
