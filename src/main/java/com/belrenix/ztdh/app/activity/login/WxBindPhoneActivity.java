/*
 * Asks the user for a phone number, requests a verification code for it, and on success opens
 * WxBindPasswordActivity with that phone and the token this screen received. initView reads the
 * token, wires the close button, send button and input watcher, and focuses the field before
 * showing the keyboard. A send click validates the number and calls sendPhoneCode. The request
 * runs off the main thread, and its result comes back on the main thread to onPhoneCodeResponse or
 * onPhoneCodeError. Both of those close the loading dialog that sendPhoneCode opened.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcWxBindPhoneBinding;
import com.library.net.bean.BaseResponse;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import util.ClipboardUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dialog.LoadingDialog;

public class WxBindPhoneActivity extends BaseActivity<AcWxBindPhoneBinding> {
    public String simpleName = this.getClass().getSimpleName();

    /**
     * Holds the launching intent's "token" extra, which is null if that extra is absent, and is
     * forwarded unchanged to the password screen.
     */
    public String token;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(),false);
    }

    @Override
    public void initView() {
        // Read here, during view setup, so the value is set before any send click can forward it.
        token = getIntent().getStringExtra("token");
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);

        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mViewBinding.tvSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The empty check runs before the format check so an empty field gets its own
                // message. It still matters even though the watcher disables the button while the
                // field is empty.
                if (TextUtils.isEmpty(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入手机号");
                    return;
                }

                if (!ClipboardUtil.isPhoneNumber(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入正确的手机号");
                    return;
                }

                sendPhoneCode();
            }
        });

        mViewBinding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables sending whenever the field has at least one character. Format is checked
                // only on click, so "12" enables the button but is rejected there.
                if (TextUtils.isEmpty(editable)) {
                    mViewBinding.tvSend.setEnabled(false);
                } else {
                    mViewBinding.tvSend.setEnabled(true);
                }
            }
        });

        Drawable drawable = getResources().getDrawable(R.drawable.shape_cursor);
        // An all-zero ARGB value is fully transparent, so selected text gets no visible highlight.
        mViewBinding.etPhone.setHighlightColor(0x00000000);
        mViewBinding.etPhone.setBackground(drawable);
        mViewBinding.etPhone.setFocusable(true);
        mViewBinding.etPhone.setFocusableInTouchMode(true);
        mViewBinding.etPhone.requestFocus();

        // Show the keyboard once the input field has been laid out
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                inputManager.showSoftInput(mViewBinding.etPhone, 0);
            }
        }, 200);
    }

    @Override
    public void bodyMethod() {

    }

    /**
     * 发送手机验证码
     */
    public final void sendPhoneCode() {
        // Opened before the request, and closed by both the success and the error callback.
        LoadingDialog.show(mContext);

        Map<String, String> params = new HashMap<>();
        params.put("phone", mViewBinding.etPhone.getText().toString());

        // subscribeOn moves the network call onto the io scheduler. observeOn delivers results on
        // the main thread so the callbacks can touch views and start activities.
        getApiService().getPhoneCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> onPhoneCodeResponse(response), e -> onPhoneCodeError(e));
    }

    private void onPhoneCodeResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            Intent intent = new Intent(mContext, WxBindPasswordActivity.class);
            // The phone is read from the field again when the response arrives, so an edit made
            // while waiting is what gets forwarded. This screen is not finished, so going back
            // returns here.
            intent.putExtra("phone", mViewBinding.etPhone.getText().toString());
            intent.putExtra("token", token);
            startActivity(intent);
        } else {
            mErrorManager.showError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onPhoneCodeError(Throwable e) {
        // Any failure, network or otherwise, gets the same generic toast and no retry.
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }
}
