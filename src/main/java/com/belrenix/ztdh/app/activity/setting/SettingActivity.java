/*
 * Drives the settings screen: privacy switches, a filing link, cache clearing, a version check,
 * logout and account deletion. The `type` field comes from the launching intent and, when 0,
 * blocks both logout and logoff. Logout is a chain: `logOut2` calls the logout API,
 * `onLogOutResponse` clears the stored user and login data, and `loadVisitorInfo` then fetches a
 * visitor token. `onVisitorInfoResponse` installs that token and closes the screen. The loading
 * dialog opened by `logOut2` stays up across both requests and is dismissed by whichever callback
 * ends the chain.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.belrenix.ztdh.app.activity.login.LogOffActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcSettingBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.PlatFormBack;
import com.library.net.bean.VisitorBack;
import com.library.net.http.ApiFactory;

import helper.CacheUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cache.CacheStore;

import util.ClipboardUtil;

import dialog.LoadingDialog;

public class SettingActivity extends BaseActivity<AcSettingBinding> {

    /**
     * Set from the intent extra "type" in initView, defaulting to 0 when absent, and set back to 0
     * once a visitor token has been stored.
     */
    public int type;//0游客

    /**
     * Shows the loading dialog before the request; the request runs on the io scheduler, while
     * results come back on the main thread because the callbacks touch toasts and views.
     */
    public final void logOut2() {
        LoadingDialog.show(mContext);
        getApiService().logOut().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onLogOutResponse(response), throwable -> onLogOutError(throwable));
    }

    /**
     * Opens no dialog of its own; it relies on the one `logOut2` left open, and both of its
     * callbacks dismiss it.
     */
    public final void loadVisitorInfo() {
        getApiService().getVisitorInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onVisitorInfoResponse(response), throwable -> onVisitorInfoError(throwable));
    }

    /**
     * Two gates: the error manager must accept the response, then the code must be 200; any other
     * code only shows the server message.
     */
    private void onLogOutResponse(BaseResponse response) {
        if (mErrorManager.checkResponse(response)) {
            if (response.getCode() == 200) {
                ToastUtil.showCenterToast(mContext, "已退出登录");
                CacheStore.clearUserInfo(mSetting);
                CacheStore.clearLoginStatus(mSetting);
                // The dialog is deliberately left open here, since the visitor request callbacks
                // are the ones that dismiss it.
                loadVisitorInfo();
            } else {
                LoadingDialog.dismiss();
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    private void onLogOutError(Throwable t) {
        t.printStackTrace();
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The token is both assigned to `ApiFactory.apiHeaderToken` and persisted through CacheStore,
     * then the activity finishes, so the updated `type` is not read again on this screen.
     */
    private void onVisitorInfoResponse(BaseResponse response) {
        if (mErrorManager.checkResponse(response)) {
            LoadingDialog.dismiss();
            type = 0;
            VisitorBack visitorBack = (VisitorBack) response.getData();
            visitorBack.toString();
            ApiFactory.apiHeaderToken = visitorBack.token;
            CacheStore.saveToken(mSetting, visitorBack.token);
            finish();
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    private void onVisitorInfoError(Throwable t) {
        LoadingDialog.dismiss();
        t.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * Each switch is set from the App state before its listener is attached, so the initial
     * `setChecked` triggers no update call and no toast.
     */
    @Override
    public void initHeadView(Bundle bundle) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);

        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("设置");
        mViewBinding.personalizedAdsSwitch.setChecked(App.instance.isPersonalizedAdsEnabled());
        mViewBinding.personalizedAdsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            App.instance.updatePersonalizedAds(isChecked);
            ToastUtil.showCenterToast(mContext, isChecked ? "已开启个性化广告推荐" : "已关闭个性化广告推荐");
        });
        mViewBinding.baiduConversionSwitch.setChecked(App.instance.isBaiduConsentGranted());
        mViewBinding.baiduConversionSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            App.instance.updateBaiduConsent(isChecked);
            ToastUtil.showCenterToast(mContext, isChecked ? "已同意百度转化追踪数据处理" : "已关闭百度转化追踪");
        });
        mViewBinding.filling.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Fetches platform data on every click rather than reusing the result loaded in
                // initView; `onError` is empty, so a failed fetch leaves the click with no visible
                // effect.
                AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback<PlatFormBack>() {
                    @Override
                    public void onSuccess(boolean showMessageDialog, PlatFormBack back) {
                        openFilingUrl(showMessageDialog, back);
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                }, false);
            }

            // Builds a VIEW intent in the BROWSABLE category for `filingUrl`; an empty or null URL
            // means nothing is started.
            public void openFilingUrl(boolean showMessageDialog, PlatFormBack back) {
                if (!TextUtils.isEmpty(back.filingUrl)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.BROWSABLE");
                    Uri uri = Uri.parse(back.filingUrl);
                    intent.setData(uri);
                    mContext.startActivity(intent);
                }
            }

        });
    }

    /**
     * Bound through a method reference in initView; the View argument is unused.
     */
    private void openYoungSetting(View v) {
        Intent intent = new Intent(this, YoungSettingPassActivity.class);
        startActivity(intent);
    }

    private void openAboutUs(View v) {
        Intent intent = new Intent(mContext, AboutusActivity.class);
        startActivity(intent);
    }

    @Override
    public void initView() {
        // Read here rather than in initHeadView, so the logout and logoff guards below see the
        // caller's value.
        type = getIntent().getIntExtra("type", 0);
        // Any exception from the cache size lookup is rethrown unchecked, so it escapes initView
        // instead of leaving the label unset.
        try {
            mViewBinding.tvCache.setText(CacheUtil.getCacheSize(mContext));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        mViewBinding.llYoung.setOnClickListener(this::openYoungSetting);
        mViewBinding.llAboutUs.setOnClickListener(this::openAboutUs);
        mViewBinding.llCache.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                CacheUtil.clearCache(mContext);
                ToastUtil.showCenterToast(mContext, "已清除");
                // The label is set to a fixed "0K" after clearing instead of measuring the cache
                // size again.
                mViewBinding.tvCache.setText("0K");
            }
        });
        String versionNum = ClipboardUtil.getVersionName(mContext);
        mViewBinding.tvVersion.setText(versionNum);
        mViewBinding.llVersion.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Passes this activity as the context for the version check; the `true` flag's
                // effect lies inside AppRepository.
                AppRepository.getInstance().checkVersion(SettingActivity.this, true);
            }
        });
        mViewBinding.tvExit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // A visitor (type 0) gets only a toast; no request is sent and no dialog is shown.
                if (type == 0) {
                    ToastUtil.showCenterToast(mContext, "当前未登录,不可退出登录");
                    return;
                }
                logOut2();
            }
        });
        mViewBinding.rlLogoff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (type == 0) {
                    ToastUtil.showCenterToast(mContext, "当前未登录,不可注销");
                    return;
                }
                Intent intent = new Intent(mContext, LogOffActivity.class);
                startActivity(intent);
            }
        });
        // Loads the filing text once per initView; the layout's own text is kept when the server
        // value is empty or the request fails, since `onError` does nothing.
        AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback<PlatFormBack>() {
            @Override
            public void onSuccess(boolean showMessageDialog, PlatFormBack back) {
                showFilingText(showMessageDialog, back);
            }

            @Override
            public void onError(Exception e) {

            }

            public void showFilingText(boolean showMessageDialog, PlatFormBack back) {
                if (!TextUtils.isEmpty(back.filing)) {
                    mViewBinding.filling.setText(back.filing);
                }
            }

        }, false);
    }

    /**
     * Left empty; all setup for this screen happens in initHeadView and initView.
     */
    @Override
    public void bodyMethod() {

    }
}
