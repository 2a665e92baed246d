/*
 * Second step of phone login: the user enters the verification code sent to the number from the
 * "phone" extra, and a complete code triggers the login. A one-second Timer counts 60 seconds down
 * and keeps the resend link disabled until it reaches zero; a successful resend restarts it at 60.
 * The countdown is decremented on the Timer thread and drawn on the UI thread. stopTimer ends it
 * on reaching zero, on back press and on destroy. A successful login caches the token and phone,
 * refreshes user info and opens HomeActivity as a fresh task.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginPasswordBinding;
import com.belrenix.ztdh.app.view.CodeEditText;
import com.library.net.bean.BaseRequestBean;
import com.tencent.mmkv.MMKV;

import cache.CacheStore;

import dialog.LoadingDialog;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginPasswordActivity extends BaseActivity<AcLoginPasswordBinding> {
    /**
     * Read from the "phone" intent extra; used for the masked label, the login request and resend
     * requests.
     */
    public String phone;
    /**
     * Countdown timer; null when no countdown is running, and replaced by each startCountdown.
     */
    public Timer timer;
    /**
     * Seconds left before resend is allowed; set to 60 before each start and decremented once per
     * tick.
     */
    public long countdown;

    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarMode(getWindow(), false);
        phone = getIntent().getStringExtra("phone");
        // Only an 11-character number is masked: for "12345678901" the label shows 123****8901,
        // keeping the first three and last four characters; other lengths keep the layout's text.
        if (phone.length() == 11) {
            mViewBinding.tvPhone.setText(String.format("验证码已发送至%s****%s", phone.substring(0, 3), phone.substring(7)));
        }
    }

    @Override
    public void initView() {
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.tvResend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                requestPhoneCode();
            }
        });
        // Login fires as soon as the CodeEditText reports its input complete, with no separate
        // submit button.
        mViewBinding.etCode.setOnTextFinishListener(new CodeEditText.OnTextFinishListener() {
            @Override
            public void onTextFinish(CharSequence s, int formBean) {
                loginWithCode(s.toString());
            }
        });
        // The code field takes focus at once, and a separate one-shot Timer raises the soft
        // keyboard after 200 ms; that local Timer is not the field, so stopTimer never cancels it.
        mViewBinding.etCode.setFocusable(true);
        mViewBinding.etCode.setFocusableInTouchMode(true);
        mViewBinding.etCode.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(mViewBinding.etCode, 0);
            }
        }, 200);
        // The countdown starts on entry, so resend is disabled for the first 60 seconds on this
        // screen.
        countdown = 60;
        startCountdown();
    }

    public final void stopTimer() {
        // A second call only resets countdown, because timer is already null; countdown is forced
        // to 0 in every case.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdown = 0;
    }

    public final void startCountdown() {
        // Grey text marks the link as waiting; the colour is switched back when the countdown
        // ends.
        mViewBinding.tvResend.setTextColor(Color.parseColor("#8A8A8A"));
        timer = new Timer();
        // Runs at once and then every 1000 ms. The first tick takes countdown from 60 to 59, so
        // the label reads 59 immediately, and each tick re-disables the link. The tick that
        // reaches 0 stops the timer and re-enables the link with its resend text.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                runOnUiThread(() -> {
                    mViewBinding.tvResend.setText(MessageFormat.format("{0}秒后重新获取", countdown));
                    mViewBinding.tvResend.setEnabled(false);
                    if (countdown <= 0) {
                        stopTimer();
                        mViewBinding.tvResend.setEnabled(true);
                        mViewBinding.tvResend.setText("重新获取验证码");
                        mViewBinding.tvResend.setTextColor(Color.parseColor("#F4D34E"));
                    }
                });
            }
        }, 0, 1000);
    }

    public final void loginWithCode(String code) {
        LoadingDialog.show(mContext);
        BaseRequestBean bean = new BaseRequestBean();
        bean.phone = phone;
        bean.code = code;
        // The saved "recommend" value is sent with the login and cleared only after a successful
        // one.
        String recommend = MMKV.defaultMMKV().getString("recommend", "");
        getApiService().phoneLogin(recommend, bean)
                .subscribeOn(Schedulers.io())//请求数据在子线程Schedulers.io()和Schedulers. newThread()
                .observeOn(AndroidSchedulers.mainThread()) //线程调度器切换结果接收线程
                .subscribe((response) -> {
                    if (mErrorManager.isSuccess(response)) {
                        // New users are also reported through App.logRegister before the usual
                        // success steps.
                        if (response.isNewUser()) {
                            App.instance.logRegister();
                        }
                        ToastUtil.showCenterToast(mContext, "登录成功");
                        MMKV.defaultMMKV().putString("recommend", "");
                        // The token is cached before fetchUserInfo is called; that call passes no
                        // callback, so the screen moves on without waiting for it.
                        CacheStore.cacheUserToken(mSetting, response.getData().toString());
                        CacheStore.cacheCheckMobile(mSetting, phone);
                        AppRepository.getInstance().fetchUserInfo(null, true);
                        Intent intent = new Intent(mContext, HomeActivity.class);
                        // NEW_TASK with CLEAR_TASK starts HomeActivity in a fresh task, removing
                        // this screen and any earlier login screens from the back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        // Unlike requestPhoneCode, a failed login shows response.getMsg() directly
                        // as a toast rather than going through mErrorManager.
                        ToastUtil.showCenterToast(mContext, response.getMsg());
                    }
                    LoadingDialog.dismiss();
                }, (throwable) -> {
                    throwable.printStackTrace();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                    LoadingDialog.dismiss();
                });
    }

    public final void requestPhoneCode() {
        LoadingDialog.show(mContext);
        Map<String, String> data = new HashMap<>();
        data.put("phone", phone);
        getApiService().getPhoneCode(data)
                .subscribeOn(Schedulers.io())//请求数据在子线程Schedulers.io()和Schedulers. newThread()
                .observeOn(AndroidSchedulers.mainThread()) //线程调度器切换结果接收线程
                .subscribe((response) -> {
                    if (mErrorManager.isSuccess(response)) {
                        // Only a successful resend restarts the countdown at 60; an error response
                        // leaves the link as it was for another try.
                        countdown = 60;
                        startCountdown();
                    } else {
                        mErrorManager.showError(response);
                    }
                    LoadingDialog.dismiss();
                }, (throwable) -> {
                    throwable.printStackTrace();
                    ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
                    LoadingDialog.dismiss();
                });
    }

    @Override
    public void onBackPressed() {
        // The timer is stopped here and again in onDestroy; the second call finds timer null and
        // only resets countdown.
        super.onBackPressed();
        stopTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
    }
}
