/*
 * Receives the user-info result that follows a WeChat login in LoginCenterActivity. It holds that
 * activity, the login response whose data is the WeChat token, and the visitor token cached before
 * it. On success it either sends an account without a phone to phone binding or completes the
 * login to HomeActivity; on failure it restores the visitor token. It reaches the activity's
 * context and settings only through LoginCenterActivity's static accessors.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Intent;
import android.text.TextUtils;

import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.UserInfoBean;
import com.tencent.mmkv.MMKV;

import cache.CacheStore;

import app.helper.ToastUtil;

public class LoginUserInfoCallback implements AppRepository.ResultCallback {

    /**
     * Used to start activities, show toasts and, on a completed login, finish the screen.
     */
    private final LoginCenterActivity loginActivity;
    private final BaseResponse response;
    /**
     * Token cached before the WeChat token replaced it; written back whenever the login does not
     * complete.
     */
    private final String visitorToken;

    public LoginUserInfoCallback(LoginCenterActivity loginActivity, BaseResponse response, String visitorToken) {
        this.loginActivity = loginActivity;
        this.response = response;
        this.visitorToken = visitorToken;
    }

    @Override
    public void onSuccess(boolean fromCache, Object result) {
        UserInfoBean data = ((UserInfoBean) result);
        handleUserInfo(fromCache, data);
    }

    @Override
    public void onError(Exception error) {
        // A failed read undoes the token swap and shows a retry toast; no activity is started.
        CacheStore.cacheUserToken(LoginCenterActivity.getSettingForToken(loginActivity), visitorToken);
        ToastUtil.showCenterToast(loginActivity, "获取用户信息失败！请稍后重试！");
    }

    public void handleUserInfo(boolean fromCache, UserInfoBean data) {
        // A null or empty phonenumber sends the token to WxBindPhoneActivity and puts the visitor
        // token back, so the WeChat token stays cached only once a phone is bound. This activity
        // stays open.
        if (TextUtils.isEmpty(data.phonenumber)) {
            CacheStore.cacheUserToken(LoginCenterActivity.getSettingForToken(loginActivity), visitorToken);
            Intent mobileIntent = new Intent(LoginCenterActivity.getContextForBindPhone(loginActivity), WxBindPhoneActivity.class);
            mobileIntent.putExtra("token", response.getData().toString());
            loginActivity.startActivity(mobileIntent);
        } else {
            // With a phone present the login completes: recommend is cleared, the WeChat token is
            // written again and the phone cached, then user info is refreshed without a callback
            // before the task is reset to HomeActivity.
            MMKV.defaultMMKV().putString("recommend", "");
            CacheStore.cacheUserToken(LoginCenterActivity.getSettingForToken(loginActivity), response.getData().toString());
            CacheStore.cacheCheckMobile(LoginCenterActivity.getSettingForPhone(loginActivity), data.phonenumber);
            AppRepository.getInstance().fetchUserInfo(null, true);

            Intent intent = new Intent(LoginCenterActivity.getContextForHome(loginActivity), HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            loginActivity.startActivity(intent);
            loginActivity.finish();
        }
    }
}
