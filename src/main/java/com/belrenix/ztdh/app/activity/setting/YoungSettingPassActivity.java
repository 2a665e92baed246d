/*
 * Sets the young-mode password and turns the mode on. The OK button is enabled only when the code
 * field holds exactly 4 characters. Pressing it stores the trimmed code under "YOUNG_PASS" in the
 * default MMKV store, calls YoungModeManager.INSTANCE.enable(), and opens YoungActivity.
 * YoungCloseActivity later reads the same key to check the password.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcSettingYoungPassBinding;
import com.belrenix.ztdh.app.read.YoungModeManager;
import com.tencent.mmkv.MMKV;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;

public class YoungSettingPassActivity extends BaseActivity<AcSettingYoungPassBinding> {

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

        mViewBinding.etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, "123" or "12345" leaves OK disabled, and only a 4-character entry
                // enables it.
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
                // This overwrites any earlier password. Because the text is trimmed, an entry with
                // surrounding spaces is stored shorter than 4 characters.
                MMKV.defaultMMKV().putString("YOUNG_PASS", mViewBinding.etCode.getText().toString().trim());
                // The password is saved before the mode is enabled and before the lock screen
                // opens, so YoungCloseActivity can always find it.
                YoungModeManager.INSTANCE.enable();
                startActivity(new Intent(YoungSettingPassActivity.this, YoungActivity.class));
            }
        });
    }

    @Override
    public void bodyMethod() {

    }
}
