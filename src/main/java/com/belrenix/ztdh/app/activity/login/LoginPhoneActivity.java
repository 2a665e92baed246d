/*
 * Phone-number login screen: the user enters a number, it is checked locally, and a code is
 * requested through getPhoneCode; on success LoginPasswordActivity opens with the number as the
 * phone extra. The consent checkbox starts checked and copies the installation ID into
 * ApiFactory.deviceIdOrMac whenever it becomes checked. The one-key and wxLogin buttons get
 * handlers but are hidden at start and again when the switch config arrives. Requests run on an io
 * thread and report back on the main thread, where each outcome dismisses the loading dialog.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLoginPhoneBinding;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.SwitchConfig;
import com.library.net.http.ApiFactory;

import app.helper.InstallationIdUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import util.ClipboardUtil;
import dialog.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginPhoneActivity extends BaseActivity<AcLoginPhoneBinding> {
    public String className = getClass().getSimpleName();

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarDark(getWindow(), false);
    }

    @Override
    public void initView() {
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.rightIv.setImageResource(R.drawable.icon_white_close);
        // Closes the screen without opening another one.
        mViewBinding.titleLayout.rightIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        mViewBinding.oneKeyLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Switches to NewLoginPhoneActivity and finishes this one, so Back from there does
                // not return here.
                Intent intent = new Intent(mContext, NewLoginPhoneActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mViewBinding.wxLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                WeChatHelper.getInstance().sendLoginRequest();
            }
        });

        mViewBinding.tvSend.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The empty check runs first so a blank field gets its own prompt; the text
                // watcher below disables tvSend only after an edit, so this check also covers the
                // field's initial state.
                if (TextUtils.isEmpty(mViewBinding.etPhone.getText().toString())) {
                    ToastUtil.showCenterToast(mContext, "请输入手机号");
                    return;
                }
                // Format check via ClipboardUtil.isValidPhone; a code is requested only when both
                // checks pass.
                if (!ClipboardUtil.isValidPhone(mViewBinding.etPhone.getText().toString()))

                {
                    ToastUtil.showCenterToast(mContext, "请输入正确的手机号");
                    return;
                }
                requestPhoneCode();
            }
        });

        mViewBinding.tvRule.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The user-agreement and privacy-policy links differ only in the type and name
                // extras handed to WebViewActivity.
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


        VideoEntryHelper.expandTouchArea(mViewBinding.ckBox, 6);

        mViewBinding.ckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking hides the tip and sets the device ID; unchecking only shows llTip and
                // leaves ApiFactory.deviceIdOrMac as it was.
                if (b) {
                    mViewBinding.llTip.setVisibility(View.GONE);
                    ApiFactory.deviceIdOrMac = InstallationIdUtil.getInstallationId(LoginPhoneActivity.this);
                } else {
                    mViewBinding.llTip.setVisibility(View.VISIBLE);
                }

            }
        });

        // CompoundButton calls its listener only when the state changes, so the next two lines
        // repeat the listener's work, giving the same state whether or not the box starts checked.
        mViewBinding.ckBox.setChecked(true);
        mViewBinding.llTip.setVisibility(View.GONE);
        ApiFactory.deviceIdOrMac = InstallationIdUtil.getInstallationId(this);
        mViewBinding.etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button is enabled for any non-empty text; the number's format is
                // checked only on tap.
                if (TextUtils.isEmpty(editable)) {
                    mViewBinding.tvSend.setEnabled(false);
                } else {
                    mViewBinding.tvSend.setEnabled(true);
                }
            }
        });


        // Both alternate login buttons are hidden before the switch config arrives; if the request
        // fails, onError leaves them hidden.
        mViewBinding.oneKeyLogin.setVisibility(View.GONE);
        mViewBinding.wxLogin.setVisibility(View.GONE);

        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean fromCache, Object data) {
                applySwitchConfig(fromCache, (SwitchConfig) data);
            }

            @Override
            public void onError(Exception e) {
            }


            // Whatever the config holds, and whether or not it came from cache, both buttons stay
            // hidden.
            public void applySwitchConfig(boolean fromCache, SwitchConfig config) {
                mViewBinding.oneKeyLogin.setVisibility(View.GONE);
                mViewBinding.wxLogin.setVisibility(View.GONE);
            }
        },true);
        // The shape_cursor drawable becomes the field background, and the selection highlight is
        // made transparent.
        Drawable drawable1 = getResources().getDrawable(R.drawable.shape_cursor);


        mViewBinding.etPhone.setHighlightColor(android.graphics.Color.TRANSPARENT);
        mViewBinding.etPhone.setBackground(drawable1);

        // The field is focused now, but the keyboard is requested on a one-shot Timer 200 ms
        // later; the TimerTask runs on the Timer's thread, not the main thread.
        mViewBinding.etPhone.setFocusable(true);
        mViewBinding.etPhone.setFocusableInTouchMode(true);
        mViewBinding.etPhone.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mViewBinding.etPhone, 0);
            }
        }, 200);
    }

    @Override
    public void bodyMethod() {

    }

    /**
     * Sends the phone text as the only parameter; the request runs on an io thread and both
     * callbacks arrive on the main thread, so they can touch views.
     */
    public final void requestPhoneCode() {
        LoadingDialog.show(mContext);
        Map<String, String> params = new HashMap<>();
        params.put("phone", mViewBinding.etPhone.getText().toString());
        getApiService()
                .getPhoneCode(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPhoneCodeResponse, this::onPhoneCodeError);
    }

    /**
     * Success opens LoginPasswordActivity with the phone read again from the field and keeps this
     * screen in the back stack; other results go to mErrorManager.handleError. The loading dialog
     * is dismissed in both cases.
     */
    private void onPhoneCodeResponse(BaseResponse result) {
        if (mErrorManager.isSuccess(result)){
            Intent intent = new Intent(mContext,LoginPasswordActivity.class);
            intent.putExtra("phone",mViewBinding.etPhone.getText().toString());
            startActivity(intent);
        }else {
            mErrorManager.handleError(result);
        }
        LoadingDialog.dismiss();
    }

    /**
     * Transport failures log the stack trace, show a generic network-error toast and dismiss the
     * loading dialog, so the spinner does not stay up.
     */
    private void onPhoneCodeError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

}
