/*
 * Runs a one-tap phone-number login screen backed by the fusion auth SDK, with SMS or a login hub
 * as fallbacks. On start it loads a switch config; if one-tap is off or the config is missing it
 * forwards to another login activity, otherwise it fetches an SDK token from the server,
 * initialises the SDK with it and opens the auth template page. A verification token returned by
 * the SDK is sent to the quick-login API, and a success lands on the home screen with a fresh
 * task. A 30-second countdown shared through isTokenValid and authAppTime decides whether a tap
 * reuses the current SDK session or fetches a new token first.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alicom.fusion.auth.AlicomFusionAuthCallBack;
import com.alicom.fusion.auth.AlicomFusionAuthUICallBack;
import com.alicom.fusion.auth.AlicomFusionBusiness;
import com.alicom.fusion.auth.HalfWayVerifyResult;
import com.alicom.fusion.auth.error.AlicomFusionEvent;
import com.alicom.fusion.auth.numberauth.FusionNumberAuthModel;
import com.alicom.fusion.auth.smsauth.AlicomFusionVerifyCodeView;
import com.alicom.fusion.auth.token.AlicomFusionAuthToken;
import com.alicom.fusion.auth.upsms.AlicomFusionUpSMSView;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.base.ErrorState;
import com.belrenix.ztdh.app.base.LoadingState;
import com.belrenix.ztdh.app.databinding.AcLoginPhonenewBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.SwitchConfig;
import com.library.net.bean.TokenBack;
import com.library.net.bean.TokenBean;
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.tencent.mmkv.MMKV;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;
import helper.DensityUtil;

import cache.CacheStore;

import loadstate.LoadService;
import loadstate.LoadServiceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import dialog.LoadingDialog;

/**
 * Binding-based screen; the base class supplies mViewBinding, mContext, mErrorManager, mSetting
 * and getApiService(), which every step below relies on.
 */
public class NewLoginPhoneActivity extends BaseActivity<AcLoginPhonenewBinding> {
    private String tag = getClass().getSimpleName();
    /**
     * Template passed to both startSceneWithTemplateId and stopSceneWithTemplateId, so the start
     * and stop calls act on the same scene.
     */
    private String templateId = "100001";

    /**
     * Written from the SDK token-success callback without a UI-thread hop, hence volatile.
     */
    private volatile boolean isAuthSuccess = false;
    /**
     * Null until the first successful token response; the login button treats null as "not
     * initialised yet" and fetches a token again.
     */
    private AlicomFusionBusiness fusionBusiness;
    /**
     * Server response holding the SDK auth token; its Model field feeds initFusionSdk.
     */
    private TokenBack tokenBack;
    private AlicomFusionAuthCallBack authCallBack;
    private AlicomFusionAuthUICallBack authUiCallBack;
    /**
     * Token from the SDK's verify-success callback, posted to the quick-login API; reset to empty
     * after any failed login.
     */
    private String verifyToken;
    /**
     * Load-state wrapper; its retry callback re-runs the whole config-then-token flow.
     */
    private LoadService loadingManager;

    /**
     * Seconds left on the SDK session countdown; decremented on the timer thread and reset to 30
     * on each token-auth success.
     */
    private long authAppTime = 30;
    private Timer authAppTimer;
    /**
     * Cleared only when the countdown reaches zero; while false, both the login button and a
     * verify success fetch a new token instead of proceeding.
     */
    private boolean isTokenValid = true;
    /**
     * Reset on every resume; when set, handleTemplateFinish only dismisses the loading dialog and
     * leaves the scene running and the activity open.
     */
    private boolean isTemplateFinished = false;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(getWindow(),false);

    }

    @Override
    public void initView() {
        // Kept so the SDK callback can check isFinishing before calling finish.
        activity = this;
        mViewBinding.tvLogin.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Checkbox gate comes first, so no token fetch or SDK call happens until the
                // agreement is ticked.
                if (!mViewBinding.ckBox.isChecked()) {
                    ToastUtil.showCenterToast(mContext, "请同意勾选协议");
                    return;
                }
                // SDK not built yet, for example because the first token request failed; a
                // successful fetch runs initFusionSdk, which creates it.
                if (fusionBusiness == null) {
                    ToastUtil.showCenterToast(mContext, "初始化未完成，请稍等");
                    fetchToken(true);
                    return;
                }
                // After the 30-second window the old session is not reused; a new token is fetched
                // and initFusionSdk starts a fresh scene from its success callback.
                if (!isTokenValid) {
                    ToastUtil.showCenterToast(mContext, "token已过期,正在重新初始化");
                    fetchToken(true);
                } else {
                    // This call passes no UI callback, unlike the one in onSDKTokenAuthSuccess, so
                    // the custom page styling is not applied here.
                    fusionBusiness.startSceneWithTemplateId(mContext, templateId);
                }
            }
        });

        mViewBinding.tvOther.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                navigateToLoginPhone();
            }
        });

        // Hides the agreement tip once ticked and asks the app object to set up its device id at
        // that moment.
        mViewBinding.ckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mViewBinding.llTip.setVisibility(View.GONE);
                    App.instance.initDeviceId(mContext);
                }else{
                    mViewBinding.llTip.setVisibility(View.VISIBLE);
                }
            }
        });

        // The retry handler shows the loading state, then repeats fetchSwitchConfig, so a user
        // retry after an error goes through the config decision again.
        loadingManager = LoadServiceHelper.getInstance().register(this, v -> {
            loadingManager.showCallback(LoadingState.class);
            fetchSwitchConfig();
        });
        // Entry point of the flow: config first, then a token only if one-tap login is enabled.
        fetchSwitchConfig();
    }
    NewLoginPhoneActivity activity;
    /**
     * Plain forward to the SMS/phone login screen; this screen finishes so back does not return to
     * it.
     */
    public void navigateToLoginPhone() {
        Intent intent = new Intent(mContext, LoginPhoneActivity.class);
        startActivity(intent);
        finish();
    }
    private void fetchSwitchConfig() {
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback() {
                                                         @Override
                                                         public void onSuccess(boolean isOk, Object value) {
                                                             handleSwitchConfig(isOk,(SwitchConfig) value);
                                                         }

                                                         public void handleSwitchConfig(boolean isOk, SwitchConfig config) {
                                                             // A null config or disabled one-tap both lead to
                                                             // navigateByConfig; only an enabled config with a
                                                             // non-null object proceeds to fetch the SDK token.
                                                             if (config == null || !config.onekeyEnabled)
                                                                 navigateByConfig(config);
                                                             else {
                                                                 fetchToken(false);
                                                             }
                                                         }

                                                         // A failed config request is treated like a missing
                                                         // config, so the user lands on the login hub screen.
                                                         @Override
                                                         public void onError(Exception e) {
                                                             navigateByConfig(null);
                                                         }
                                                     },
                true);
    }

    // Counts down once per second; at zero the token is marked expired and the timer stops
    private void startCountdownTimer() {
        // Marks the session as valid before ticks start, so a tap right after token auth goes
        // straight to the scene.
        isTokenValid = true;
        if (authAppTimer == null) {
            authAppTimer = new Timer();
        }
        // Fixed-rate task with no initial delay: the first tick fires at once. Starting from 30,
        // ticks at 0 s, 1 s, ... bring authAppTime to 0 on the 30th tick, about 29 s after start,
        // and the check posted for that tick expires the token.
        authAppTimer.schedule(new TimerTask() {
            private void onCountdownTick() {
                if (authAppTime <= 0) {
                    isTokenValid = false;
                    stopCountdownTimer();
                }
            }

            @Override
            public void run() {
                // The decrement runs on the timer thread; the zero check is posted to the UI
                // thread so isTokenValid and the timer are changed alongside the click handlers.
                authAppTime = authAppTime - 1;
                runOnUiThread(() -> onCountdownTick());
            }
        }, 0, 1000);
    }

    private void stopCountdownTimer() {
        if (authAppTimer != null) {
            // A cancelled Timer cannot be rescheduled, so the field is cleared and
            // startCountdownTimer creates a new one next time.
            authAppTimer.cancel();
            authAppTimer = null;
        }
        // Zero keeps any check already posted from a late tick on the expired path rather than
        // leaving a positive count.
        authAppTime = 0;
    }
    private void navigateByConfig(SwitchConfig config) {
        // SMS enabled in the config picks the phone login screen; a null config or SMS disabled
        // picks the login hub.
        Class targetClass =
                (config != null && config.smsEnabled)
                        ? LoginPhoneActivity.class
                        : LoginCenterActivity.class;
        Intent intent = new Intent(mContext, targetClass);
        // If the target is already in the back stack, the activities above it are cleared and the
        // existing instance is reused rather than stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    /**
     * showToast is true only for user-triggered refetches, so the automatic first fetch from the
     * config path stays silent.
     */
    private void fetchToken(boolean showToast) {
        TokenBean tokenBean = new TokenBean();
        tokenBean.durationSeconds = 30000;
        tokenBean.packageName = getPackageName();
        tokenBean.packageSign = "YOUR_PACKAGE_SIGN";
        tokenBean.platform = "Android";
        tokenBean.schemeCode = "YOUR_SCHEME_CODE";
        // Request runs on the IO scheduler and the result is handled on the main thread, so the
        // handlers may touch views and toasts directly.
        getApiService().getToken(tokenBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onTokenResponse(showToast, response),
                        throwable -> onTokenError(throwable)
                );
    }

    private void onTokenResponse(boolean showToast, BaseResponse response) {
        // On success the token is stored and the SDK is (re)initialised; on failure the error page
        // is shown, whose retry restarts from fetchSwitchConfig.
        if ( mErrorManager.isSuccess(response)) {
            if (showToast) {
                ToastUtil.showCenterToast(mContext, "初始化完成");
            }
            ((TokenBack) response.getData()).toString();
            // initFusionSdk reads tokenBack.Model, so it must be set before that call.
            tokenBack = (TokenBack) response.getData();
            initFusionSdk();
        } else {
            loadingManager.showCallback(ErrorState.class);
            mErrorManager.handleError(response);
            LoadingDialog.dismiss();
        }
    }

    /**
     * Network or parsing failures take the same error page and retry path as a rejected response.
     */
    private void onTokenError(Throwable throwable) {
        throwable.printStackTrace();
        loadingManager.showCallback(ErrorState.class);
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Builds the callback that styles the SDK's number-auth page and adds custom views; the two
     * SMS hooks are left empty.
     */
    private AlicomFusionAuthUICallBack createAuthUiCallBack() {
        return new AlicomFusionAuthUICallBack() {
            @Override
            public void onPhoneNumberVerifyUICustomView(final String viewId, String vendorId, final FusionNumberAuthModel model) {
                // Offsets and sizes here share the dp scale used by the custom views added below:
                // number at 200, slogan at 240, login button at 300, placed between the welcome
                // text at 134 and the card at 180.
                model.getBuilder()
                        .setStatusBarColor(getResources().getColor(R.color.main_color_night))
                        .setLightColor(false)
                        .setStatusBarHidden(false)
                        .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        .setNavColor(getResources().getColor(R.color.transparent))
                        .setNavText("一键登录")
                        .setNavTextColor(Color.WHITE)
                        .setNavReturnImgPath(null)
                        .setNavReturnHidden(true)
                        .setNavHidden(true)
                        .setLogoHidden(true)
                        .setNumberColor(Color.WHITE)
                        .setNumberSizeDp(26)
                        .setNumFieldOffsetY(200)
                        .setNumberLayoutGravity(Gravity.CENTER)
                        .setNumberFieldOffsetX(0)
                        .setSloganText("阿里云为您提供认证服务")
                        .setSloganOffsetY(240)
                        .setSloganTextSizeDp(14)
                        .setSloganTextColor(Color.parseColor("#B2B2B2"))
                        .setLogBtnText("本机号码一键登录")
                        .setLogBtnTextColor(Color.WHITE)
                        .setLogBtnTextSizeDp(16)
                        .setLogBtnHeight(50)
                        .setLogBtnOffsetY(300)
                        .setLogBtnMarginLeftAndRight(26)
                        .setLogBtnBackgroundPath("shape_r50_red")
                        .setSwitchAccTextColor(Color.parseColor("#B2B2B2"))
                        .setSwitchAccTextSizeDp(12)
                        .setSwitchOffsetY(500)
                        .setSwitchAccHidden(true)
                        .setUncheckedImgPath("icon_login_uncheck")
                        .setCheckedImgPath("icon_selected1")
                        .setPrivacyState(false)
                        .setAppPrivacyOne("《用户协议》", "PAID")//设置用户协议内容和URL
                        .setAppPrivacyTwo("《隐私政策》", "AGENT")
                        .setAppPrivacyColor(Color.GRAY, getResources().getColor(R.color.appRed))//设置隐私条款相关颜色
                        .setPrivacyOperatorColor(getResources().getColor(R.color.appRed))//授权页运营商协议文字颜色
                        .setProtocolAction("com.fusion.auth")
                        .setPackageName(getPackageName())
                        .setPrivacyOffsetY_B(50)//授权页运营商协议位置
                        .setPrivacyAlertIsNeedShow(false)
                        .setPageBackgroundPath("bg_auth");//授权页背景图
                // Both registered custom-view lists are cleared first, so a second call to this
                // hook does not stack duplicate views.
                model.removeAuthRegisterXmlConfig();
                model.removeAuthRegisterViewConfig();
                model.addAuthRegistViewConfig("hello", new AuthRegisterViewConfig.Builder()
                        .setView(createHelloView(86)) //创建一个TextView
                        .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                        .build());
                model.addAuthRegistViewConfig("helloDetail", new AuthRegisterViewConfig.Builder()
                        .setView(createWelcomeTextView(134)) //创建一个TextView
                        .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                        .build());
                model.addAuthRegistViewConfig("bg", new AuthRegisterViewConfig.Builder()
                        .setView(createBackgroundView(180)) //创建一个bg
                        .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                        .build());
                // The close icon quits the SDK page, releases the SDK and finishes this screen,
                // skipping the fallback login screens.
                model.addAuthRegistViewConfig("close", new AuthRegisterViewConfig.Builder()
                        .setView(createCloseView(10))
                        .setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY)
                        .setCustomInterface(new CustomInterface() {
                            @Override
                            public void onClick(Context context) {
                                model.quitPrivacyPage();
                                fusionBusiness.destory();
                                finish();
                            }
                        })
                        .build());
                // The SDK page is ready at this point, so the screen's own loading layer is
                // hidden.
                loadingManager.hide();
            }


            @Override
            public void onSMSSendVerifyUICustomView(String s, String s1, final AlicomFusionUpSMSView alicomFusionUpSMSView, String smsNumber, String body) {
            }

            @Override
            public void onSMSCodeVerifyUICustomView(String vendorId, String templateId, boolean pageLoadStatus, AlicomFusionVerifyCodeView fusionAuthModelView) {
            }
        };
    }

    /**
     * Replaces any previous SDK object; the auth callback is set last, after init and after the UI
     * callback exists, because onSDKTokenAuthSuccess uses authUiCallBack to start the scene.
     */
    private void initFusionSdk() {
        fusionBusiness = new AlicomFusionBusiness();

        AlicomFusionAuthToken authToken = new AlicomFusionAuthToken();
        // Model from the server's token response becomes the SDK auth token; tokenBack must be
        // non-null here.
        authToken.setAuthToken(tokenBack.Model);

        fusionBusiness.initWithToken(mContext, "YOUR_SCHEME_CODE", authToken);
        authUiCallBack = createAuthUiCallBack();

        authCallBack = new AlicomFusionAuthCallBack() {
            // Stops the template scene and closes the screen when the SDK reports the template
            // finished, unless the flag was set since the last resume.
            private void handleTemplateFinish(AlicomFusionEvent event) {
                LoadingDialog.dismiss();
                if (isTemplateFinished) {
                    return;
                }
                fusionBusiness.stopSceneWithTemplateId(templateId);
                // Guards against calling finish on an activity already closing, for example after
                // the close icon or a successful login.
                if(activity!=null){
                    if(!activity.isFinishing())
                        finish();
                }
            }

            // Token auth failure closes this screen after a toast, with no automatic switch to
            // another login screen.
            private void handleAuthFailure(AlicomFusionEvent event) {
                LoadingDialog.dismiss();
                ToastUtil.showCenterToast(mContext, "一键登录失败，请使用其他方式。");//请使用其他登录方式
                finish();
            }

            private void handleVerifyFailed(AlicomFusionEvent event) {
                LoadingDialog.dismiss();
                ToastUtil.showCenterToast(mContext, "一键登录失败，请使用其他方式。");//请使用其他登录方式
                finish();
            }

            // A verify success after the 30-second window is discarded in favour of a token
            // refetch; otherwise the SDK token goes straight to the quick-login API.
            private void handleVerifySuccess(String token) {
                LoadingDialog.dismiss();
                verifyToken = token;
                if (!isTokenValid) {
                    ToastUtil.showCenterToast(mContext, "token已过期,正在重新初始化");
                    fetchToken(true);
                } else {
                    quickLogin2();
                }
            }

            @Override
            public void onAuthEvent(AlicomFusionEvent event) {
                // Every auth event first dismisses any loading dialog on the UI thread.
                runOnUiThread(() -> hideLoadingOnAuthEvent());

                // Only this error code is inspected; the toast appears when extendData is present
                // and its isChecked entry is false. A missing isChecked entry would fail on
                // unboxing.
                if (event.getErrorCode().equals("400008")) {
                    Map<String, Object> extendData = event.extendData;
                    if (extendData != null) {
                        if (!(Boolean) extendData.get("isChecked")) {//没有勾选协议给出提示
                            ToastUtil.showCenterToast(mContext, "请阅读并勾选协议");//请阅读并勾选协议
                        }
                    }
                }
            }

            @Override
            public void onHalfWayVerifySuccess(String vendorKey, String token, AlicomFusionEvent event, HalfWayVerifyResult verifyResult) {
                runOnUiThread(() -> hideLoadingOnHalfWay());
            }

            // Main start point of the page: restarts the 30-second countdown, then opens the
            // template scene with the custom UI callback.
            @Override
            public void onSDKTokenAuthSuccess() {
                runOnUiThread(() -> hideLoadingOnTokenSuccess());
                isAuthSuccess = true;
                authAppTime = 30;
                startCountdownTimer();
                fusionBusiness.startSceneWithTemplateId(mContext, templateId, authUiCallBack);
            }

            @Override
            public void onSDKTokenAuthFailure(AlicomFusionAuthToken authToken, AlicomFusionEvent event) {
                runOnUiThread(() -> handleAuthFailure(event));
            }

            // Returns a new, empty token object each time the SDK asks for an update.
            @Override
            public AlicomFusionAuthToken onSDKTokenUpdate() {
                runOnUiThread(() -> hideLoadingOnTokenUpdate());
                return new AlicomFusionAuthToken();
            }

            // Supplies an empty number, leaving the SDK to find the phone number itself.
            @Override
            public String onGetPhoneNumberForVerification(String vendorKey, AlicomFusionEvent event) {
                runOnUiThread(() -> hideLoadingOnPhoneVerify());
                return "";
            }

            // Every result callback posts its work to the UI thread, since the handlers show
            // toasts, dialogs and finish the activity.
            @Override
            public void onVerifySuccess(String token, String vendorKey, AlicomFusionEvent event) {
                runOnUiThread(() -> handleVerifySuccess(token));
            }

            @Override
            public void onVerifyFailed(AlicomFusionEvent event, String extendMessage) {
                runOnUiThread(() -> handleVerifyFailed(event));
            }

            @Override
            public void onVerifyInterrupt(AlicomFusionEvent event) {
                runOnUiThread(() -> hideLoadingOnInterrupt());
            }

            @Override
            public void onTemplateFinish(AlicomFusionEvent event) {
                runOnUiThread(() -> handleTemplateFinish(event));
            }


        };

        // Until this runs, no SDK events reach this screen, so token success and scene start
        // depend on it.
        fusionBusiness.setAlicomFusionAuthCallBack(authCallBack);
    }

    /**
     * Returns a card 100 dp tall spanning the width minus 26 dp on each side, with its top offset
     * by marginTop dp; called with 180.
     */
    public View createBackgroundView(int marginTop) {
        // Create the background view
        View backgroundView = new View(mContext);

        // 创建布局参数
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(mContext, 100));

        // 设置外边距为指定值
        layoutParams.setMargins(
                DensityUtil.dp2px(mContext, 26),
                DensityUtil.dp2px(mContext, marginTop),
                DensityUtil.dp2px(mContext, 26),
                0
        );

        // 设置视图在父布局中水平居中
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        // 应用布局参数到 backgroundView
        backgroundView.setLayoutParams(layoutParams);

        // 设置背景
        backgroundView.setBackgroundResource(R.drawable.bg_r12_common);

        return backgroundView;
    }

    // 创建欢迎文本视图
    public View createWelcomeTextView(int marginTop) {
        TextView textView = new TextView(mContext);

        // Wraps its text, so only the left and top margins matter; called with a top of 134 dp,
        // below the greeting at 86 dp.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置位置和边距
        layoutParams.setMargins(DensityUtil.dp2px(mContext, 26), DensityUtil.dp2px(mContext, marginTop), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE); // 左对齐

        // 设置文本内容和样式
        textView.setText("欢迎与我们一起开始旅程，发现更多精彩内容");
        textView.setTextColor(Color.parseColor("#8A8A8A"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        textView.setLayoutParams(layoutParams);

        return textView;
    }

    // 创建 Hello 文本视图
    public View createHelloView(int marginTop) {
        TextView helloTextView = new TextView(mContext);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置位置和边距
        layoutParams.setMargins(DensityUtil.dp2px(mContext, 26), DensityUtil.dp2px(mContext, marginTop), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, RelativeLayout.TRUE); // 左对齐

        // 设置文本内容和样式
        helloTextView.setText("Hello,朋友");
        helloTextView.setTextColor(Color.WHITE);
        helloTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);

        helloTextView.setLayoutParams(layoutParams);

        return helloTextView;
    }

    public View createCloseView(int marginTop) {
        ImageView closeView = new ImageView(mContext);

        // A 52 dp touch target with 16 dp padding on every side leaves 52 - 2 x 16 = 20 dp for the
        // icon itself.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 52), DensityUtil.dp2px(mContext, 52));

        // Only the top margin is set; the right edge comes from the parent-right rule, so the icon
        // sits in the top-right corner.
        layoutParams.setMargins(0, DensityUtil.dp2px(mContext, marginTop), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); //右对齐
        closeView.setImageResource(R.drawable.icon_white_close);

        closeView.setPadding(
                DensityUtil.dp2px(mContext, 16),
                DensityUtil.dp2px(mContext, 16),
                DensityUtil.dp2px(mContext, 16),
                DensityUtil.dp2px(mContext, 16));

        closeView.setLayoutParams(layoutParams);

        return closeView;
    }



    @Override
    public void bodyMethod() {
    }

    /**
     * Shows the loading dialog, which is dismissed by both response handlers, then sends the
     * stored verify token with the saved "recommend" value (empty string if none).
     */
    private void quickLogin2() {
        LoadingDialog.show(mContext);
        HashMap<String, String> params = new HashMap<>();
        params.put("verifyToken", verifyToken);

        String uniqueID = MMKV.defaultMMKV().getString("recommend", "");
        getApiService().quickLogin(uniqueID, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> onQuickLoginResponse(response),
                        throwable -> onQuickLoginError(throwable)
                );
    }
    @Override
    public void onDestroy() {
        // Releases the SDK and cancels the countdown so no timer thread keeps posting to a
        // destroyed activity.
        super.onDestroy();
        if (fusionBusiness != null) {
            fusionBusiness.destory();
        }
        stopCountdownTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return to the foreground, so handleTemplateFinish can stop the scene
        // and close the screen again.
        isTemplateFinished = false;
    }

    private void onQuickLoginResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            // Registration is logged only when the server marks the account as new; it is done
            // before the cached state is updated.
            if (response.isNewUser()) {
                App.instance.logRegister();
            }
            ToastUtil.showCenterToast(mContext, "登录成功");

            // The referral value is used once: after a successful login it is cleared so later
            // logins send an empty id.
            MMKV.defaultMMKV().putString("recommend", "");
            // 保存用户信息
            CacheStore.saveToken(mSetting, response.getData().toString());

            CacheStore.clearToken(mSetting,"");
            AppRepository.getInstance().refreshUserInfo(null,true);
            Intent intent = new Intent(mContext, HomeActivity.class);
            // NEW_TASK with CLEAR_TASK drops the whole login stack, so back from the home screen
            // does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            mErrorManager.handleError(response);
            // Dropping the token means the next login needs a fresh verification from the SDK.
            verifyToken = "";
        }
        // Runs on both branches, so the dialog shown by quickLogin2 is always closed.
        LoadingDialog.dismiss();
    }

    /**
     * Network failures clear the verify token just like a rejected response, and they show a
     * generic toast.
     */
    private void onQuickLoginError(Throwable throwable) {
        verifyToken = "";
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Each of these small helpers only dismisses the loading dialog; each SDK callback posts its
     * own one to the UI thread.
     */
    public void hideLoadingOnAuthEvent() {
        LoadingDialog.dismiss();
    }

    public void hideLoadingOnPhoneVerify() {
        LoadingDialog.dismiss();
    }

    public void hideLoadingOnHalfWay() {
        LoadingDialog.dismiss();
    }

    public void hideLoadingOnTokenSuccess() {
        LoadingDialog.dismiss();
    }

    public void hideLoadingOnTokenUpdate() {
        LoadingDialog.dismiss();
    }

    public void hideLoadingOnInterrupt() {
        LoadingDialog.dismiss();
    }
}
