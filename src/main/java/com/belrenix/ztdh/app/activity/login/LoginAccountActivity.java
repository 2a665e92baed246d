/*
 * Handles the account-and-password login screen. The login button is enabled only after an edit
 * leaves the edited field non-empty and the other field non-blank after trimming. Tapping it sends
 * the trimmed name and password. A response with code 200 stores the returned token and the user
 * name, starts a user-info refresh, and opens HomeActivity in a fresh task. The SMS and one-key
 * login entries start hidden and appear only if the switch config reports them enabled. Register
 * and forgot-password open on top of this screen, while the two alternative login entries replace
 * it.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginAccountBinding;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.SwitchConfig;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cache.CacheStore;

import dialog.LoadingDialog;

/**
 * 账号登录页面
 *
 */

public class LoginAccountActivity extends BaseActivity<AcLoginAccountBinding> {

    /**
     * Read through getClass() when the object is created, so a subclass would report its own
     * simple name.
     */
    public String className = getClass().getSimpleName();

    /**
     * mData is the request that was sent, so the saved user name is the trimmed value actually
     * submitted, even if the field changed later. Success here depends only on code 200. Unlike
     * the deletion screen, the error manager is not consulted.
     */
    private void onLoginResponse(BaseRequestBean mData, BaseResponse response) {
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            ToastUtil.showCenterToast(mContext, "登录成功");
            // The response data is expected to be the token as a String; any other type makes the
            // cast throw.
            CacheStore.saveToken(mSetting, ((String) response.getData()).toString());
            CacheStore.saveUserName(mSetting, mData.userName);
            AppRepository.getInstance().refreshUserInfo(null, true);
            Intent intent = new Intent(mContext, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK empties the back stack, so back from HomeActivity
            // cannot return to any login screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            ToastUtil.showCenterToast(mContext, response.getMsg());
        }
    }

    private void onLoginError(Throwable e) {
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Nothing is fetched when the screen starts; all setup happens in initView.
     */
    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(getWindow(), false);
    }

    @Override
    public void initView() {
        // The left icon is hidden and the right icon becomes a close button, so the title bar only
        // offers dismissal.
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });

        mViewBinding.register.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getRegisterContext(LoginAccountActivity.this), LoginAccountRegistActivity.class);
                startActivity(intent);
            }
        });
        // The HTML font tag colors only the trailing link text. FROM_HTML_MODE_COMPACT needs API
        // 24 or later.
        mViewBinding.register.setText(Html.fromHtml("没有账号，<font color='#F4D34E'>去注册</font>", Html.FROM_HTML_MODE_COMPACT));


        mViewBinding.frogetPass.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getForgetPassContext(LoginAccountActivity.this), LoginAccountFrogetPassActivity.class);
                startActivity(intent);
            }
        });

        mViewBinding.oneKeyLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // This entry and the number-login entry finish this screen. Register and
                // forgot-password do not, so back from those returns here.
                Intent intent = new Intent(getOneKeyContext(LoginAccountActivity.this), NewLoginPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mViewBinding.numLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent intent = new Intent(getNumLoginContext(LoginAccountActivity.this), LoginPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });

        mViewBinding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edited text is checked untrimmed, while the password is trimmed. A password
                // of only spaces keeps the button disabled, but an account field of only spaces
                // does not.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(((AcLoginAccountBinding) getPassBindingForPhone(LoginAccountActivity.this)).etPass.getText().toString().trim())) {
                    ((AcLoginAccountBinding) getPhoneBindingOnFilled(LoginAccountActivity.this)).tvLogin.setEnabled(true);
                } else {
                    ((AcLoginAccountBinding) getPhoneBindingOnEmpty(LoginAccountActivity.this)).tvLogin.setEnabled(false);
                }
            }
        });

        mViewBinding.etPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This mirrors the phone watcher: the password is checked untrimmed and the
                // account field trimmed. Whichever field changed last decides the button state.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(((AcLoginAccountBinding) getPhoneBindingForPass(LoginAccountActivity.this)).etPhone.getText().toString().trim())) {
                    ((AcLoginAccountBinding) getPassBindingOnFilled(LoginAccountActivity.this)).tvLogin.setEnabled(true);
                } else {
                    ((AcLoginAccountBinding) getPassBindingOnEmpty(LoginAccountActivity.this)).tvLogin.setEnabled(false);
                }
            }
        });

        // Both alternative entries stay hidden unless the config callback turns them on. On error
        // they stay hidden because onError does nothing.
        mViewBinding.numLogin.setVisibility(View.GONE);
        mViewBinding.oneKeyLogin.setVisibility(View.GONE);

        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean bFromInternet, Object result) {
                // Each flag controls its own entry independently, so either, both or neither may
                // appear.
                SwitchConfig config = (SwitchConfig) result;
                ((AcLoginAccountBinding) getSmsSwitchBinding(LoginAccountActivity.this)).numLogin.setVisibility(config.smsEnabled ? View.VISIBLE : View.GONE);
                ((AcLoginAccountBinding) getOneKeySwitchBinding(LoginAccountActivity.this)).oneKeyLogin.setVisibility(config.onekeyEnabled ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Exception e) {

            }
        },true);

        // Uses a custom background drawable and a transparent selection highlight. Focus is
        // requested so the account field is active when the screen opens.
        Drawable myDrawable = getResources().getDrawable(R.drawable.shape_cursor);
        mViewBinding.etPhone.setHighlightColor(Color.TRANSPARENT);
        mViewBinding.etPhone.setBackground(myDrawable);
        mViewBinding.etPhone.setFocusable(true);
        mViewBinding.etPhone.setFocusableInTouchMode(true);
        mViewBinding.etPhone.requestFocus();
        mViewBinding.tvLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                startLogin(LoginAccountActivity.this);
            }
        });
    }

    /**
     * All the binding getters below return the same mViewBinding, and the context getters return
     * the same mContext. They differ only in name and are cast back to AcLoginAccountBinding at
     * the call sites.
     */
    public static ViewBinding getPassBindingForPhone(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getPhoneBindingOnEmpty(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getPhoneBindingOnFilled(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getPhoneBindingForPass(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getPassBindingOnEmpty(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getPassBindingOnFilled(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static Context getNumLoginContext(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mContext;
    }

    public static Context getOneKeyContext(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mContext;
    }

    public static ViewBinding getOneKeySwitchBinding(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static ViewBinding getSmsSwitchBinding(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mViewBinding;
    }

    public static Context getForgetPassContext(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mContext;
    }

    /**
     * 账号登录
     */
    public final void performLogin() {
        LoadingDialog.showOn(this);
        // Both values are trimmed before sending. A name or password that was all spaces is
        // therefore sent as an empty string.
        BaseRequestBean mData = new BaseRequestBean();
        mData.userName = mViewBinding.etPhone.getText().toString().trim();
        mData.password = mViewBinding.etPass.getText().toString().trim();
        // The request runs on the io scheduler, and both callbacks run on the main thread because
        // they touch views and the dialog.
        getApiService()
                .login(mData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onLoginResponse(mData,response), this::onLoginError).isDisposed();
    }

    /**
     * Static entry point used by the login button; it only forwards to performLogin.
     */
    public static void startLogin(LoginAccountActivity loginAccountActivity) {
        loginAccountActivity.performLogin();
    }

    public static Context getRegisterContext(LoginAccountActivity loginAccountActivity) {
        return loginAccountActivity.mContext;
    }
}
