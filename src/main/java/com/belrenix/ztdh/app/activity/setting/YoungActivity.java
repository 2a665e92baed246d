/*
 * Shows the young-mode lock screen, which has no back arrow. Its OK button opens
 * YoungCloseActivity to enter the password. The back key only finishes the screen when pressed
 * twice within 2 seconds.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcSettingYoungBinding;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

public class YoungActivity extends BaseActivity<AcSettingYoungBinding> {

    // 记录最后一次点击返回按钮的时间
    public long lastBackPressTime = 0;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);


    }

    @Override
    public void initView() {
        // With the arrow hidden, the screen can be left only through the back handler below or the
        // close screen.
        mViewBinding.titleLayout.leftIv.setVisibility(View.GONE);
        mViewBinding.titleLayout.title.setText("青少年模式");
        mViewBinding.tvOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                startActivity(new Intent(YoungActivity.this, YoungCloseActivity.class));
            }
        });

        // Passing true enables the callback at once, so it replaces the default back behavior.
        getOnBackPressedDispatcher().addCallback(
                new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {

                        // 获取当前时间
                        long currentTime = System.currentTimeMillis();
                        // Example: a first press at 10000 ms stores 10000. A second press at 11500
                        // finishes, because 12000 > 11500. A press at 12500 instead shows the
                        // toast again and resets the stored time.
                        if (lastBackPressTime + 2000 > currentTime) {
                            // 两次点击时间间隔小于2秒，退出应用
                            finish();
                        } else {
                            // 第一次点击，显示提示信息
                            ToastUtil.showCenterToast(YoungActivity.this, "再按一次退出应用");
                            lastBackPressTime = currentTime;
                        }
                    }
                }
        );
    }

    @Override
    public void bodyMethod() {

    }
}
