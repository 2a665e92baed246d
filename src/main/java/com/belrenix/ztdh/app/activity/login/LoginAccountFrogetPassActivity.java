/*
 * Screen for resetting a forgotten password from an account name, a new password and a
 * six-character command code. Three text watchers enable the submit button only while all three
 * fields hold text. A click runs submitReset, which checks lengths, shows the loading dialog and
 * sends one resetPassword request on an io thread. The reply returns on the main thread, where
 * handleResetResponse or handleResetError closes the dialog and then either finishes the screen or
 * shows a toast.
 */
package com.belrenix.ztdh.app.activity.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginAccountForgetPassBinding;
import com.library.net.bean.BaseRequestBean;
import com.library.net.bean.BaseResponse;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import dialog.LoadingDialog;

/**
 * 类描述：账号登录页面-忘记密码
 */

public class LoginAccountFrogetPassActivity extends BaseActivity<AcLoginAccountForgetPassBinding> {
    public String tag = getClass().getSimpleName();

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBar(getWindow(), false);
    }

    @Override
    public void initView() {

        // Only the right-hand close icon is used in the title bar; tapping it finishes the screen
        // without sending anything.
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // Each of the three watchers applies the same rule from its own field's side: the button
        // is on only if this field is non-empty and the other two are non-empty after trimming.
        // For example, typing a phone number while the password is filled but the command is blank
        // leaves the button disabled.
        mViewBinding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The edited field is tested untrimmed, so spaces alone here still count as
                // filled, while the other two fields are trimmed first.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(mViewBinding.etPassAuth.getText().toString().trim()) && !TextUtils.isEmpty(mViewBinding.etPass.getText().toString().trim())){
                    mViewBinding.tvChange.setEnabled(true);
                }else {
                    mViewBinding.tvChange.setEnabled(false);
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
                    mViewBinding.tvChange.setEnabled(true);
                }else {
                    mViewBinding.tvChange.setEnabled(false);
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
                    mViewBinding.tvChange.setEnabled(true);
                }else {
                    mViewBinding.tvChange.setEnabled(false);
                }
            }
        });
        // The phone field gets the cursor shape as its background, a highlight colour of 0 and
        // initial focus, so input starts there.
        Drawable cursorDrawable = getResources().getDrawable(R.drawable.shape_cursor);
        mViewBinding.etPhone.setHighlightColor(0);
        mViewBinding.etPhone.setBackground(cursorDrawable);
        mViewBinding.etPhone.setFocusable(true);
        mViewBinding.etPhone.setFocusableInTouchMode(true);
        mViewBinding.etPhone.requestFocus();

        mViewBinding.tvChange.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitReset();
            }
        });

    }

    @Override
    public void bodyMethod() {
    }

    private void submitReset() {

        // Checks run before the loading dialog is shown, so an early return leaves no dialog open.
        // The trimmed password must be at least 6 characters; "12345" is refused with a toast.
        if (mViewBinding.etPass.getText().toString().trim().length() < 6) {
            ToastUtil.show(mContext, "密码长度至少为6位");
            return;
        }
        // The trimmed command must be exactly 6 characters; only its length is tested, not whether
        // it is digits, and the phone field has no length rule here.
        if (mViewBinding.etPassAuth.getText().toString().trim().length() != 6) {
            ToastUtil.show(mContext, "密码口令为6位数字");
            return;
        }

        LoadingDialog.show(this);

        BaseRequestBean bean = new BaseRequestBean();
        bean.userName = mViewBinding.etPhone.getText().toString().trim();
        bean.password =  mViewBinding.etPass.getText().toString().trim();
        bean.command =  mViewBinding.etPassAuth.getText().toString().trim();

        // The request runs on the io scheduler and its result arrives on the main thread, because
        // both handlers touch toasts, the dialog and finish().
        getApiService().resetPassword(bean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResetResponse(response),
                        e -> {
                            handleResetError(e);
                        }).isDisposed();
    }

    private void handleResetResponse(BaseResponse response) {
        // The dialog closes before branching, so it goes away on every reply. Only code 200 counts
        // as success; any other code shows the server's message and keeps the form for another
        // try.
        LoadingDialog.dismiss();
        if (response.getCode() == 200) {
            ToastUtil.show(mContext, "密码修改成功");
            finish();
        } else {
            ToastUtil.show(mContext, response.getMsg());
        }
    }

    private void handleResetError(Throwable e) {
        // Any request failure ends here: the trace is printed, a generic network toast is shown
        // and the dialog is closed, with the fields left as typed.
        e.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }
}
