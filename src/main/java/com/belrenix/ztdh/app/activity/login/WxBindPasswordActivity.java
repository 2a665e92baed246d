/*
 * Code-entry screen that binds the phone from the intent, together with its token, once the user
 * finishes typing the code. A 60-second resend countdown starts on open and after each successful
 * resend. Its state lives in timer and countdownSeconds: the count is decremented on a Timer
 * thread, shown on the main thread, and cleared by stopCountdown on Back and on destroy. A
 * successful bind saves token and phone and restarts the task at HomeActivity; code 500 opens
 * BindTipDialog, whose buttons both finish this activity.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginPasswordBinding;
import com.library.net.bean.BaseResponse;
import com.tencent.mmkv.MMKV;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import cache.CacheStore;

import dialog.LoadingDialog;

import com.lxj.xpopup.XPopup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WxBindPasswordActivity extends BaseActivity<AcLoginPasswordBinding> {

    /**
     * Current countdown timer, or null once stopCountdown has run.
     */
    public Timer timer;
    /**
     * Seconds left before resend is allowed again; written by the timer thread and read on the
     * main thread.
     */
    public long countdownSeconds;
    public String phone;
    /**
     * Saved through CacheStore only after a successful bind.
     */
    public String token;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarDark(getWindow(), false);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        token = intent.getStringExtra("token");
        // Masks the middle digits only for 11-character numbers, e.g. 12345678901 becomes
        // 123****8901; other lengths keep the layout's text.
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
                requestResendCode();
            }
        });


        // When the code view reports its input finished, the full sequence is submitted via
        // bindPhone.
        mViewBinding.etCode.setOnTextFinishListener((sequence, i) -> onTextFinish(sequence, i));
        mViewBinding.etCode.setFocusable(true);
        mViewBinding.etCode.setFocusableInTouchMode(true);
        mViewBinding.etCode.requestFocus();
        // This local Timer shadows the field, so stopCountdown does not touch it; it only shows
        // the keyboard once after 200 ms.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mViewBinding.etCode, 0);
            }
        }, 200);

        // The countdown starts on open, since the header already says a code was sent.
        countdownSeconds = 60;
        startCountdown();

    }


    @Override
    public void bodyMethod() {

    }

    /**
     * Sends the stored phone and the trimmed code to bingPhone; results come back on the main
     * thread.
     */
    public final void bindPhone(String toString) {
        LoadingDialog.show(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", toString.trim());
        getApiService()
                .bingPhone(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBindResponse, this::onBindError);
    }

    /**
     * Uses the same getPhoneCode request as the phone screen, with the stored phone as the only
     * parameter.
     */
    public final void requestResendCode() {
        LoadingDialog.show(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        getApiService()
                .getPhoneCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResendResponse, this::onResendError);
    }

    private void onBindResponse(BaseResponse result) {
        // On success the recommend key is set to an empty string, token and phone are saved, and
        // the repository is refreshed. HomeActivity then starts with NEW_TASK and CLEAR_TASK, so
        // this and earlier screens leave the back stack. A non-success result with code 500 shows
        // BindTipDialog, which Back can close but a touch outside cannot; other results toast the
        // server message.
        if (mErrorManager.isSuccess(result)) {
            ToastUtil.showCenterToast(mContext, "绑定成功");
            MMKV.defaultMMKV().putString("recommend", "");
            CacheStore.saveToken(mSetting, token);
            CacheStore.savePhone(mSetting, phone);
            AppRepository.getInstance().refresh(null, true);
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else if (result.getCode() == 500) {
            // 直接显示对话框
            new XPopup.Builder(this)
                    .dismissOnBackPressed(true)
                    .dismissOnTouchOutside(false)
                    .navigationBarColor(getColor(R.color.main_color_night))
                    .hasNavigationBar(false)
                    .isDestroyOnDismiss(true)
                    .asCustom(new BindTipDialog(this, this)).show();
        } else {
            ToastUtil.showCenterToast(mContext, result.getMsg());
        }
        // Reached after every branch, so the loading dialog closes whatever the result.
        LoadingDialog.dismiss();
    }

    private void onBindError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Only a successful resend restarts the countdown from 60; failures leave tvResend as it is.
     */
    private void onResendResponse(BaseResponse result) {
        if (mErrorManager.isSuccess(result)) {
            countdownSeconds = 60;
            startCountdown();
        } else {
            mErrorManager.handleError(result);
        }
        LoadingDialog.dismiss();
    }

    private void onResendError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Trace: starting from 60, the first tick at 0 ms shows 59. The sixtieth tick, about 59 s
     * later, reaches 0, so stopCountdown runs and tvResend is re-enabled with its original text
     * and bright color.
     */
    public final void startCountdown() {
        // 初始化文字颜色（灰色）
        mViewBinding.tvResend.setTextColor(Color.parseColor("#8A8A8A"));

        // Stored in the field so that stopCountdown can cancel this timer.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 每次自减1秒
                countdownSeconds--;

                // 在主线程里刷新UI（TextView属于UI组件，只能主线程修改）
                runOnUiThread(() -> {
                    // 拼接格式：N秒后重新获取
                    String countdownText = MessageFormat.format("{0}秒后重新获取", countdownSeconds);
                    // The lambda reads countdownSeconds when it runs on the main thread, not when
                    // it was posted.
                    mViewBinding.tvResend.setText(countdownText);
                    mViewBinding.tvResend.setEnabled(false); // 倒计时期间禁用点击

                    // 倒计时结束：恢复可点击状态+颜色变亮
                    if (countdownSeconds <= 0) {
                        stopCountdown(); // 停止定时器
                        mViewBinding.tvResend.setEnabled(true); // 解除禁用
                        mViewBinding.tvResend.setText("重新获取验证码"); // 还原文字
                        mViewBinding.tvResend.setTextColor(Color.parseColor("#F4D34E")); // 变回亮色
                    }
                });
            }
        }, 0, 1000); // 延迟0开始，每1000ms执行一次
    }

    /**
     * Can be called more than once: the null check skips cancel after the first call, and
     * countdownSeconds is zeroed each time.
     */
    public final void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownSeconds = 0;
    }

    // 页面销毁时停止定时器
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopCountdown();
    }

    private void onTextFinish(CharSequence sequence, int i) {
        bindPhone(sequence.toString());
    }

    @Override
    public void onBackPressed() {
        // Back also stops the countdown; onDestroy then calls stopCountdown again, which only
        // zeroes countdownSeconds.
        super.onBackPressed();
        stopCountdown();
    }
}
