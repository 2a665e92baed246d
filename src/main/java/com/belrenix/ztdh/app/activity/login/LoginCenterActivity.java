/*
 * Presents the login entry screen: a close button, a number-login entry gated on the agreement
 * checkbox, links to the two agreement pages, and a WeChat login flow that arrives as a "wx_login"
 * event. The layout is fixed to show only the number-login button, both at start and after the
 * switch config loads. Checking the agreement box also stores the installation id in
 * ApiFactory.deviceIdOrMac. The WeChat flow caches the WeChat token in place of the current one.
 * It then hands the user-info read to LoginUserInfoCallback, which reaches this activity's context
 * and settings through the static accessors at the end.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginCenterBinding;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.SwitchConfig;
import com.library.net.http.ApiFactory;
import com.tencent.mmkv.MMKV;

import cache.CacheStore;

import dialog.LoadingDialog;

import app.helper.InstallationIdUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.Subscriber;

public class LoginCenterActivity extends BaseActivity<AcLoginCenterBinding> {
    public String className = getClass().getSimpleName();

    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarMode(getWindow(), false);
    }

    @Override
    public void initView() {
        // The left icon is hidden and the right one becomes a close icon that finishes the screen,
        // so the title bar offers only that exit.
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        // Only the number-login button is shown; the one-key and WeChat buttons are GONE, so their
        // listeners below fire only if something makes them visible.
        mViewBinding.oneKeyLogin.setVisibility(View.GONE);
        mViewBinding.wxLogin.setVisibility(View.GONE);
        mViewBinding.numLogin.setVisibility(View.VISIBLE);

        // One-key login opens NewLoginPhoneActivity without checking the agreement box, unlike the
        // two buttons that follow.
        mViewBinding.oneKeyLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, NewLoginPhoneActivity.class);
                startActivity(intent);
            }
        });

        mViewBinding.wxLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // WeChat and number login both stop here until the agreement box is checked,
                // showing a centered toast asking the user to accept the agreement instead.
                if (!mViewBinding.ckBox.isChecked()) {
                    ToastUtil.showCenterToast(mContext, "请同意勾选协议");
                    return;
                }
                // This only sends the request; this screen acts on a WeChat code when one arrives
                // on the "wx_login" tag handled by wxLogin.
                WeChatHelper.getInstance().sendLoginRequest();
            }
        });
        mViewBinding.numLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!mViewBinding.ckBox.isChecked()) {
                    ToastUtil.showCenterToast(mContext, "请同意勾选协议");
                    return;
                }
                Intent intent = new Intent(mContext, LoginPhoneActivity.class);
                startActivity(intent);
            }
        });
        // The user agreement and privacy policy links open the same WebViewActivity and differ
        // only in the "type" and "name" extras it receives.
        mViewBinding.tvRule.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "PAID");
                intent.putExtra("name", "用户协议");
                startActivity(intent);
            }
        });
        mViewBinding.tvPolicy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "AGENT");
                intent.putExtra("name", "隐私政策");
                startActivity(intent);
            }
        });
        // applySwitchConfig re-applies the same visibility whatever the config or fromCache hold,
        // and onError leaves the layout as set above, so the screen looks the same in every
        // outcome.
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromCache, Object result) {
                applySwitchConfig(fromCache, (SwitchConfig) result);
            }

            public void applySwitchConfig(boolean fromCache, SwitchConfig config) {
                mViewBinding.oneKeyLogin.setVisibility(View.GONE);
                mViewBinding.wxLogin.setVisibility(View.GONE);
                mViewBinding.numLogin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Exception error) {

            }
        }, true);
        // Widens the checkbox's touch target by 6, in the unit VideoEntryHelper uses, so the small
        // box is easier to hit.
        VideoEntryHelper.expandTouchArea(mViewBinding.ckBox, 6);
        mViewBinding.ckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mViewBinding.llTip.setVisibility(View.GONE);
                // The device id is set from the installation id only once the agreement is
                // checked; unchecking shows the tip again but leaves the id as already set.
                ApiFactory.deviceIdOrMac = InstallationIdUtil.getInstallationId(this);
            } else {
                mViewBinding.llTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 微信登录传递微信code
     */
    @Subscriber(
            tag = "wx_login"
    )
    private void wxLogin(String msg) {
        // The loading dialog is dismissed as soon as this request finishes, whether by success,
        // error response or network failure, before the user-info read started below completes.
        LoadingDialog.show(mContext);
        // The WeChat code goes in the body under "code", while the "recommend" value saved in MMKV
        // (empty string if absent) is passed separately as the first argument.
        Map<String, String> params = new HashMap<>();
        params.put("code", msg);
        String code = MMKV.defaultMMKV().getString("recommend", "");
        getApiService().wxLogin(code, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    if (mErrorManager.isSuccess(response)) {
                        // On success the response data is the token. It is stored before the
                        // user-info read so that the read is the WeChat account's, not the
                        // visitor's. LoginUserInfoCallback decides between binding a phone (which
                        // puts the visitor token back) and going to HomeActivity.
                        String visitorToken = CacheStore.getToken(mSetting);
                        CacheStore.cacheUserToken(mSetting, response.getData().toString());
                        AppRepository.getInstance().fetchUserInfo(new LoginUserInfoCallback(this, response, visitorToken), true);
                    } else {
                        // A non-success response leaves the cached token untouched and lets
                        // mErrorManager show the error.
                        mErrorManager.showError(response);
                    }
                    LoadingDialog.dismiss();
                }, (throwable) -> {
                    throwable.printStackTrace();
                    // A network failure also leaves the token unchanged and shows a generic
                    // network-error toast.
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                    LoadingDialog.dismiss();
                });
    }

    // Give LoginUserInfoCallback access to the base activity's context and settings.
    static Context getContextForBindPhone(LoginCenterActivity activity) {
        return activity.mContext;
    }

    /**
     * getSettingForToken and getSettingForPhone return the same mSetting; the callback uses the
     * first to write tokens and the second to cache the phone number.
     */
    static SharedPreferences getSettingForToken(LoginCenterActivity activity) {
        return activity.mSetting;
    }

    static SharedPreferences getSettingForPhone(LoginCenterActivity activity) {
        return activity.mSetting;
    }

    /**
     * Returns the same mContext as getContextForBindPhone; the callback uses it to build the
     * HomeActivity intent.
     */
    static Context getContextForHome(LoginCenterActivity activity) {
        return activity.mContext;
    }

}
