/*
 * Screen for creating an account from an account name, a password and a six-character command
 * code, gated by an agreement checkbox. Two links open WebViewActivity for agreement texts, and
 * ticking the box hides a tip and stores an installation id in a static field of ApiFactory. Three
 * text watchers enable the register button only while every field holds text. A click runs
 * submitRegistration, which validates, shows the loading dialog and sends one register request. On
 * the main thread, code 200 logs the registration and finishes the screen, while other outcomes
 * show a toast.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginAccountRegistBinding;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.BaseResponse;
import com.library.net.http.ApiFactory;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import app.helper.InstallationIdUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import dialog.LoadingDialog;

/**
 * 类描述：账号登录页面-注册
 */

public class LoginAccountRegistActivity extends BaseActivity<AcLoginAccountRegistBinding> {
    public String tag = getClass().getSimpleName();

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(getWindow(), false);
    }

    @Override
    public void initView() {
        // The title bar shows only the right-hand close icon, which finishes the screen without
        // registering.
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // The two links differ only in the "type" key and the display "name" passed to
        // WebViewActivity: this one sends the user agreement pair, the next one the privacy policy
        // pair.
        mViewBinding.tvRule.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "PAID");
                intent.putExtra("name", "用户协议");
                startActivity(intent);
            }
        });

        mViewBinding.tvPolicy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "AGENT");
                intent.putExtra("name", "隐私政策");
                startActivity(intent);
            }
        });
        // While the box is unchecked the tip row is visible. Each time the box becomes checked,
        // the tip is hidden and ApiFactory.deviceIdOrMac is overwritten with
        // InstallationIdUtil.getInstallationId; because the field is static, the value is shared
        // by everything in the process that reads ApiFactory.
        mViewBinding.ckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mViewBinding.llTip.setVisibility(View.GONE);
                    ApiFactory.deviceIdOrMac = InstallationIdUtil.getInstallationId(LoginAccountRegistActivity.this);
                }else {
                    mViewBinding.llTip.setVisibility(View.VISIBLE);
                }
            }
        });
        // Each watcher enables the register button only when its own field is non-empty and the
        // other two are non-empty after trimming. The checkbox plays no part here, so the button
        // can turn on before the agreement is accepted; submitRegistration checks it instead.
        mViewBinding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The field being edited is tested untrimmed, so spaces alone here count as text.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewBinding.etPassAuth.getText().toString().trim()) && !TextUtils.isEmpty(mViewBinding.etPass.getText().toString().trim())){
                    mViewBinding.tvRegist.setEnabled(true);
                }else {
                    mViewBinding.tvRegist.setEnabled(false);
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
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewBinding.etPassAuth.getText().toString().trim()) && !TextUtils.isEmpty(mViewBinding.etPhone.getText().toString().trim())){
                    mViewBinding.tvRegist.setEnabled(true);
                }else {
                    mViewBinding.tvRegist.setEnabled(false);
                }
            }
        });
        mViewBinding.etPassAuth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewBinding.etPass.getText().toString().trim()) && !TextUtils.isEmpty(mViewBinding.etPhone.getText().toString().trim())){
                    mViewBinding.tvRegist.setEnabled(true);
                }else {
                    mViewBinding.tvRegist.setEnabled(false);
                }
            }
        });
        // The phone field gets the cursor shape as its background, a highlight colour of 0 and the
        // initial focus.
        Drawable cursorDrawable = getResources().getDrawable(R.drawable.shape_cursor);
        mViewBinding.etPhone.setHighlightColor(0);
        mViewBinding.etPhone.setBackground(cursorDrawable);
        mViewBinding.etPhone.setFocusable(true);
        mViewBinding.etPhone.setFocusableInTouchMode(true);
        mViewBinding.etPhone.requestFocus();

        mViewBinding.tvRegist.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitRegistration();
            }
        });

    }

    @Override
    public void bodyMethod() {
    }

    private void submitRegistration() {
        // Checks stop at the first failure, each with its own toast, and all run before any dialog
        // is shown: account at least 6 trimmed characters, password at least 6, command exactly 6,
        // then the checkbox. For example, account "abc12" fails here even if every other input is
        // valid.
        if (mViewBinding.etPhone.getText().toString().trim().length() < 6) {
            ToastUtil.show(mContext, "账户长度至少为6位");
            return;
        }
        if (mViewBinding.etPass.getText().toString().trim().length() < 6) {
            ToastUtil.show(mContext, "密码长度至少为6位");
            return;
        }
        // Only the length is tested, so any six characters pass, not just digits.
        if (mViewBinding.etPassAuth.getText().toString().trim().length() != 6) {
            ToastUtil.show(mContext, "密码口令为6位数字");
            return;
        }
        // The agreement is checked last, so length messages come before the prompt to tick the
        // box.
        if (!mViewBinding.ckBox.isChecked()){
            ToastUtil.show(mContext, "请同意勾选协议");
            return;
        }

        LoadingDialog.show(this);

        // All three values are sent trimmed: userName from the phone field, password from the
        // password field and command from the auth field.
        BaseRequestBean bean = new BaseRequestBean();
        bean.userName = mViewBinding.etPhone.getText().toString().trim();
        bean.password =  mViewBinding.etPass.getText().toString().trim();
        bean.command =  mViewBinding.etPassAuth.getText().toString().trim();

        // The request runs on the io scheduler and its result is delivered on the main thread,
        // because both handlers touch views, toasts and finish().
        getApiService().register(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleRegisterResponse(response),
                        e -> {
                            handleRegisterError(e);
                        }).isDisposed();
    }

    private void handleRegisterResponse(BaseResponse response) {
        // The dialog closes first, whatever the reply. Only code 200 is success:
        // App.instance.logRegister() runs before the toast and finish(). Any other code shows the
        // server's message and leaves the form filled for another try.
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            App.instance.logRegister();
            ToastUtil.show(mContext, "注册成功");
            finish();
        } else {
            ToastUtil.show(mContext, response.getMsg());
        }
    }

    private void handleRegisterError(Throwable e) {
        // Network or parsing failures land here: the trace is printed, a generic network toast is
        // shown and the dialog is closed, with no registration logged.
        e.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }
}
