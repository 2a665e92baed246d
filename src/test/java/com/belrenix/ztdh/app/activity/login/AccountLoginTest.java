/*
 * Tests login with a user name and password, registration with a six-digit command, and password
 * reset, which needs that command. The register and logIn helpers fill the fields and tap through
 * LoginTest.click, so the single-click guard never swallows a tap. The next helper polls until an
 * activity start is recorded. Each test starts as a visitor, so a change of the stored token shows
 * that a login took effect. Registration is checked field by field: name length, password length,
 * command format, the agreement box, then the backend's duplicate check.
 */
package com.belrenix.ztdh.app.activity.login;

import static com.belrenix.ztdh.app.activity.login.LoginTest.click;
import static com.belrenix.ztdh.app.activity.login.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.AppRepository;

import org.junit.Before;
import org.junit.Test;

import app.helper.ToastUtil;
import cache.CacheStore;

/** Account (user name and password) login, registration and password reset. */
public class AccountLoginTest extends AppTestBase {

    @Before
    public void freshToast() {
        // The toast field is static, so it is cleared before each test.
        ToastUtil.toast = null;
    }

    private Intent next() {
        // A one-element array lets the lambda hand back the intent it found, since a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /**
     * Opens registration from the login screen, fills every field, ticks the agreement and taps
     * once. The outcome (a toast or the screen finishing) is left to the caller, because the
     * backend answer may come later.
     */
    private LoginAccountRegistActivity register(LoginAccountActivity login, String name, String pass, String command) {
        click(login.mViewBinding.register);
        LoginAccountRegistActivity reg = start(LoginAccountRegistActivity.class, next());
        reg.mViewBinding.etPhone.setText(name);
        reg.mViewBinding.etPass.setText(pass);
        reg.mViewBinding.etPassAuth.setText(command);
        reg.mViewBinding.ckBox.setChecked(true);
        click(reg.mViewBinding.tvRegist);
        return reg;
    }

    private void logIn(LoginAccountActivity login, String name, String pass) {
        login.mViewBinding.etPhone.setText(name);
        login.mViewBinding.etPass.setText(pass);
        click(login.mViewBinding.tvLogin);
    }

    @Test
    public void registerThenLogInWithTheAccount() {
        String visitorToken = visitor();
        LoginAccountActivity login = start(LoginAccountActivity.class);
        LoginAccountRegistActivity reg = register(login, "reader01", "secret1", "123456");
        // A successful registration finishes the registration screen.
        waitUntil(reg::isFinishing);
        assertEquals("注册成功", toast());

        logIn(login, "reader01", "wrong99");
        waitUntil(() -> "账号或密码错误".equals(toast()));
        // A wrong password starts no screen.
        assertNull(nextStarted());

        logIn(login, "reader01", "secret1");
        Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("登录成功", toast());
        // Logging in replaces the visitor token with the account's own.
        assertNotEquals(visitorToken, CacheStore.getToken(prefs()));
        assertEquals("reader01", prefs().getString(CacheStore.USER_NAME, ""));
        waitUntil(() -> AppRepository.getInstance().getUserInfo2() != null);
        assertEquals("reader01", AppRepository.getInstance().getUserInfo2().userName);
        assertEquals(1, AppRepository.getInstance().getUserInfo2().userType);
    }

    @Test
    public void registrationChecksItsFieldsTheAgreementAndDuplicates() {
        visitor();
        LoginAccountActivity login = start(LoginAccountActivity.class);
        // SMS login is on in the backend's switch config, one-key login off.
        waitUntil(() -> login.mViewBinding.numLogin.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.mViewBinding.oneKeyLogin.getVisibility());

        // "abc" has 3 characters, under the minimum of 6. Each later step fixes one field so that
        // the next check is reached.
        LoginAccountRegistActivity reg = register(login, "abc", "secret1", "123456");
        assertEquals("账户长度至少为6位", toast());
        reg.mViewBinding.etPhone.setText("reader02");
        reg.mViewBinding.etPass.setText("12345");
        click(reg.mViewBinding.tvRegist);
        assertEquals("密码长度至少为6位", toast());
        reg.mViewBinding.etPass.setText("secret2");
        // Five digits fail the six-digit command rule.
        reg.mViewBinding.etPassAuth.setText("12345");
        click(reg.mViewBinding.tvRegist);
        assertEquals("密码口令为6位数字", toast());
        reg.mViewBinding.etPassAuth.setText("654321");
        reg.mViewBinding.ckBox.setChecked(false);
        click(reg.mViewBinding.tvRegist);
        assertEquals("请同意勾选协议", toast());
        // Every refusal so far is local, so the screen stays open.
        assertFalse(reg.isFinishing());

        reg.mViewBinding.ckBox.setChecked(true);
        click(reg.mViewBinding.tvRegist);
        waitUntil(reg::isFinishing);

        // The same name with a different password and command is refused by the backend, and the
        // screen stays open.
        LoginAccountRegistActivity again = register(login, "reader02", "other22", "111111");
        waitUntil(() -> "账号已存在".equals(toast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void passwordResetNeedsTheCommandAndReplacesThePassword() {
        visitor();
        LoginAccountActivity login = start(LoginAccountActivity.class);
        // register returns the registration screen, and its isFinishing serves as the wait
        // condition.
        waitUntil(register(login, "reader03", "secret3", "246810")::isFinishing);

        click(login.mViewBinding.frogetPass);
        LoginAccountFrogetPassActivity reset = start(LoginAccountFrogetPassActivity.class, next());
        reset.mViewBinding.etPhone.setText("reader03");
        // "new" fails the password length check before the command is compared.
        reset.mViewBinding.etPass.setText("new");
        reset.mViewBinding.etPassAuth.setText("246810");
        click(reset.mViewBinding.tvChange);
        assertEquals("密码长度至少为6位", toast());
        reset.mViewBinding.etPass.setText("newpass3");
        // A valid password with the wrong command reaches the backend and is refused.
        reset.mViewBinding.etPassAuth.setText("999999");
        click(reset.mViewBinding.tvChange);
        waitUntil(() -> "账号或口令错误".equals(toast()));
        assertFalse(reset.isFinishing());
        reset.mViewBinding.etPassAuth.setText("246810");
        click(reset.mViewBinding.tvChange);
        waitUntil(reset::isFinishing);
        assertEquals("密码修改成功", toast());

        // The old password no longer works after the reset.
        logIn(login, "reader03", "secret3");
        waitUntil(() -> "账号或密码错误".equals(toast()));
        logIn(login, "reader03", "newpass3");
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }
}
