/*
 * Turns young mode off once the user enters the stored password. A 4-character code is compared
 * with the "YOUNG_PASS" value in the default MMKV store. On a match the stored value is reset to
 * an empty string and HomeActivity opens. It shares its layout and key with
 * YoungSettingPassActivity, which writes the password.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcSettingYoungPassBinding;
import com.tencent.mmkv.MMKV;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

public class YoungCloseActivity extends BaseActivity<AcSettingYoungPassBinding> {

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
    }

    @Override
    public void initView() {
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.tvTitle.setText("关闭青少年模式");
        mViewBinding.tvTitleTip.setText("启动青少年模式，需要设置密码，该密码用于关闭青少年模式");
        mViewBinding.tvTip.setVisibility(View.VISIBLE);
        // OK is enabled only at exactly 4 characters. For example, 3 or 5 characters leave it
        // disabled.
        mViewBinding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 4) {
                    mViewBinding.tvOk.setEnabled(true);
                } else {
                    mViewBinding.tvOk.setEnabled(false);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mViewBinding.etCode.setFocusable(true);
        mViewBinding.etCode.setFocusableInTouchMode(true);
        // Focus is requested right away so the code field is ready for input when the screen
        // opens.
        mViewBinding.etCode.requestFocus();

        mViewBinding.tvOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // A missing key returns the empty default.
                String pass = MMKV.defaultMMKV().getString("YOUNG_PASS", "");
                String input = mViewBinding.etCode.getText().toString().trim();
                // An empty stored value never matches, so closing needs a password that was set
                // first. The input is trimmed here, while the length check above counts untrimmed
                // characters.
                if (pass != null && !pass.isEmpty() && input.equals(pass)) {
                    // Writing an empty string, instead of removing the key, is enough because the
                    // check above treats an empty value as no password.
                    MMKV.defaultMMKV().putString("YOUNG_PASS","");
                    startActivity(new Intent(YoungCloseActivity.this,HomeActivity.class));
                } else {
                    // Any mismatch, including a missing stored password, shows the same error
                    // toast and keeps the entered text.
                    ToastUtil.showCenterToast(YoungCloseActivity.this,"密码错误请重试！");
                }
            }
        });
    }

    @Override
    public void bodyMethod() {

    }

}
