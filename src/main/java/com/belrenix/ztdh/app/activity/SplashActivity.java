/*
 * Runs the app's launch screen: it asks for privacy consent if none is stored, then starts a
 * 10-second fallback timer, loads startup config and routes the user. A stored token leads to a
 * user-info fetch, with an optional visitor-device migration, before the ad-or-home decision.
 * Without a token, an image or SDK splash may show first, and a visitor token is then requested.
 * Every path ends in enterHome or the retry button. The finished and requesting flags plus the
 * lifecycle checks keep late timer, network, Glide and ad callbacks from routing twice.
 */
package com.belrenix.ztdh.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationSplashRequestInfo;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.app.App;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcMediationSplashBinding;
import com.belrenix.ztdh.app.view.IntentSpan;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.PicParamsBean;
import com.library.net.bean.TaskConfigBean;
import com.library.net.bean.TaskIdsBack;
import com.library.net.bean.UserInfoBean;
import com.library.net.bean.VisitorBack;
import com.library.net.http.ApiFactory;
import com.lxj.xpopup.core.CenterPopupView;

import helper.DensityUtil;
import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cache.CacheStore;

import ad.AdConfig;
import ad.AdConfigReader;
import ad.AdPlacementUtil;

import dialog.LoadingDialog;

import com.lxj.xpopup.XPopup;

public class SplashActivity extends BaseActivity<AcMediationSplashBinding> {
    /**
     * Created only once a splash image has loaded; enterHome and onDestroy cancel it so no tick or
     * finish runs after leaving.
     */
    private CountDownTimer countDownTimer;
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where it may start activities
     * and touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance because removeCallbacks only matches the exact Runnable that was
     * posted; a fresh method reference each time would never be removed.
     */
    private final Runnable timeoutRunnable = this::onTimeout;
    /**
     * Becomes true once the image countdown reaches the skip threshold; until then, taps on the
     * skip view are ignored.
     */
    private boolean skipEnabled;
    protected String className = this.getClass().getSimpleName();
    private CSJSplashAd splashAd;
    /**
     * Set from the task ids in resolveStartState; an empty result is stored as an empty string
     * rather than null.
     */
    private String codeId;
    private FrameLayout contentFrame;
    private TaskIdsBack taskIds;
    private TaskIdsBack secondTaskIds;
    private TaskConfigBean taskConfig;
    /**
     * Set only by enterHome; isFinishedOrDestroyed checks it first so a second caller returns at
     * once.
     */
    private boolean finished;
    /**
     * Prevents overlapping visitor-token requests; both response handlers clear it before anything
     * else so a retry is possible afterwards.
     */
    private boolean requesting;

    @Override
    public void bodyMethod() {

    }

    /**
     * Fallback posted 10 s after the splash flow starts; it routes the same way as a finished ad.
     */
    private void onTimeout() {
        goToVisitorOrHome();
    }

    /**
     * Bound only by showRetryButton: it hides the retry label, shows the loading dialog and
     * repeats the visitor request, which the requesting flag keeps from doubling on repeated taps.
     */
    private void onSkipClicked(View view) {
        mViewBinding.skip.setVisibility(View.GONE);
        LoadingDialog.show(this);
        requestVisitorInfo();
    }

    /**
     * Treats ads as enabled when either the global switch reads "1" or splash-image params exist.
     * For example, switch "0" with cached params still gives adEnabled true, and loadSplashAd then
     * shows the image.
     */
    private void resolveStartState() {
        boolean topOpen = "1".equals(AdConfigReader.readConfig(
                AppRepository.getInstance().getAppConfig(),
                AdConfigReader.KEY,
                AdConfigReader.DEFAULT,
                CacheStore.getCachedAdSwitch(mSetting)
        ));

        boolean currentOpen = AdPlacementUtil.getSplashParams(
                AppRepository.getInstance().getAppConfig(),
                AdPlacementUtil.PLACEMENT_KEY,
                CacheStore.getCachedSplashParams(mSetting)
        ) != null;

        boolean adEnabled = topOpen || currentOpen;

        taskIds = AppRepository.getInstance().getTaskIds(null, true);
        // Without task ids, routing happens before codeId is computed, so codeId stays null on
        // this path.
        if (taskIds == null) {
            goToVisitorOrHome();
            return;
        }

        codeId = AdConfig.getCodeId(
                AdConfig.KEY,
                AdConfig.DEFAULT,
                taskIds
        );

        if (TextUtils.isEmpty(codeId)) {
            codeId = "";
        }


        // A stored token takes priority over the ad check; the ad decision is deferred to
        // decideNextScreen once user info is known.
        if (!TextUtils.isEmpty(CacheStore.getToken(mSetting))) {
            fetchUserInfoThenRoute();
            return;
        }

        if (adEnabled) {
            loadSplashAd();
            return;
        }

        goToVisitorOrHome();
    }

    /**
     * Reached only after a token exists, so without ads it goes straight to enterHome instead of
     * requesting a visitor token; the switch and params are read again at call time.
     */
    private void decideNextScreen() {
        if (isFinishedOrDestroyed()) {
            return;
        }

        boolean topOpen = "1".equals(AdConfigReader.readConfig(
                AppRepository.getInstance().getAppConfig(),
                AdConfigReader.KEY,
                AdConfigReader.DEFAULT,
                CacheStore.getCachedAdSwitch(mSetting)
        ));

        boolean currentOpen = AdPlacementUtil.getSplashParams(
                AppRepository.getInstance().getAppConfig(),
                AdPlacementUtil.PLACEMENT_KEY,
                CacheStore.getCachedSplashParams(mSetting)
        ) != null;

        boolean adEnabled = topOpen || currentOpen;

        if (adEnabled) {
            loadSplashAd();
            return;
        }

        enterHome();
    }

    private void handleVisitorResponse(BaseResponse response) {
        requesting = false;

        if (isFinishedOrDestroyed()) {
            return;
        }

        // Success needs a success code, non-null data and a non-empty token; anything else falls
        // through to the error path.
        if (mErrorManager.isSuccess(response) && response.getData() != null && !TextUtils.isEmpty(((VisitorBack) response.getData()).token)) {
            VisitorBack backTo = (VisitorBack) response.getData();
            // The token goes to the request header, preferences and the repository, so later calls
            // and the next launch all see it.
            ApiFactory.apiHeaderToken = backTo.token;

            CacheStore.saveToken(mSetting, backTo.token);
            AppRepository.getInstance().setToken(backTo.token);

            enterHome();
            return;
        }

        // showRetryButton also cancels the timeout, so the retry label stays until the user taps
        // it.
        mErrorManager.handleError(response);
        showRetryButton();
    }

    private void handleVisitorError(Throwable throwable) {
        requesting = false;

        if (isFinishedOrDestroyed()) {
            return;
        }

        // Network failures skip mErrorManager and only show a toast before offering retry.
        throwable.printStackTrace();
        ToastUtil.show(mContext, "网络异常，请稍后再试");
        showRetryButton();
    }

    /**
     * A null user or any userType other than 0 goes straight to the ad-or-home decision; userType
     * 0 first runs the device-id migration. A fetch error enters home directly, skipping any ad.
     */
    private void fetchUserInfoThenRoute() {
        AppRepository.getInstance().getUserInfo(new AppRepository.SimpleResultCallback<UserInfoBean>() {
            @Override
            public void handleUserInfo(boolean fromCache, UserInfoBean userInfoBean) {
                if (isFinishedOrDestroyed()) {
                    return;
                }

                if (userInfoBean == null || userInfoBean.userType != 0) {
                    decideNextScreen();
                    return;
                }

                migrateVisitorDeviceId2();
            }

            @Override
            public void onError(Exception e) {
                enterHome();
            }
        }, true);
    }

    /**
     * The migration result does not change routing: both the response and error handlers continue
     * with decideNextScreen, so a failed call never blocks startup.
     */
    private void migrateVisitorDeviceId2() {
        mCompositeDisposable.add(getApiService().migrateVisitorDeviceId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleMigrateResponse,
                        this::handleMigrateError
                ));
    }

    private void handleMigrateResponse(BaseResponse response) {
        if (response.getCode() == 200 && Boolean.TRUE.equals(response.getData())) {
        }
        decideNextScreen();
    }

    private void handleMigrateError(Throwable throwable) {
        decideNextScreen();
    }

    private void loadStartupConfig() {
        // Task config and second task ids are fetched before resolveStartState routes; preload is
        // started only after routing has begun.
        taskConfig = AppRepository.getInstance().getTaskConfig(null, true);
        secondTaskIds = AppRepository.getInstance().getSecondTaskIds(null, true);
        resolveStartState();
        AppRepository.getInstance().preload(null, true);

    }

    private void requestVisitorInfo() {
        // Skips the call when the screen is already leaving or a request is in flight.
        if (isFinishedOrDestroyed() || requesting) {
            return;
        }

        requesting = true;
        // The request runs on the io scheduler and results return on the main thread; adding it to
        // mCompositeDisposable lets onDestroy drop pending results.
        mCompositeDisposable.add(getApiService().getVisitorInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::handleVisitorResponse,
                        this::handleVisitorError
                ));
    }

    private boolean isFinishedOrDestroyed() {
        // Checks the local flag as well as the framework state, because finish() does not make
        // isFinishing true for callbacks already queued.
        return finished || isFinishing() || isDestroyed();
    }

    private void enterHome() {
        if (isFinishedOrDestroyed()) {
            return;
        }

        // Set before navigating so any timer, Glide or ad callback arriving afterwards returns
        // early.
        finished = true;
        // Stops the timeout and countdown so neither can fire goToVisitorOrHome again after
        // HomeActivity is launched.
        handler.removeCallbacks(timeoutRunnable);

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        LoadingDialog.dismiss();
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    /**
     * Builds two listeners: one for loading and rendering, and one for the shown ad. Load failure,
     * render failure and ad close all lead to goToVisitorOrHome.
     */
    private void createSplashListeners() {
        loadAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                String s = className;
                new StringBuilder().append("splash load fail, errCode: ").append(csjAdError.getCode()).append(", errMsg: ").append(csjAdError.getMsg())
                ;
                goToVisitorOrHome();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // If rendering completes after the screen has left, the ad's mediation manager is
                // released instead of attaching the view.
                if (isFinishedOrDestroyed()) {
                    if (ad.getMediationManager() != null) {
                        ad.getMediationManager().destroy();
                    }
                    return;
                }
                String s = className;
                LoadingDialog.dismiss();

                // Kept so onDestroy can release the ad's mediation manager.
                splashAd = ad;
                ad.setSplashAdListener(mAdSplashListener);

                View splashView = ad.getSplashView();
                DensityUtil.adaptView(splashView);
                // Clears the container first so the ad view replaces anything shown earlier.
                contentFrame.removeAllViews();
                contentFrame.addView(splashView);
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                String s = className;
                new StringBuilder().append("splash render fail, errCode: ").append(csjAdError.getCode()).append(", errMsg: ").append(csjAdError.getMsg())
                ;
                goToVisitorOrHome();
            }
        };
        mAdSplashListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                String s = className;
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                String s = className;
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int closeType) {
                String s = className;
                goToVisitorOrHome();
            }
        };
    }

    /**
     * Shared exit for timeouts, skips, failures and ad close: without a token it requests a
     * visitor token, which ends in enterHome or the retry button; with a token it enters home.
     */
    private void goToVisitorOrHome() {
        if (isFinishedOrDestroyed()) {
            return;
        }

        if (TextUtils.isEmpty(CacheStore.getToken(mSetting))) {
            requestVisitorInfo();
        } else {
            enterHome();
        }
    }


    @Override
    public void initHeadView(Bundle savedInstanceState) {
        // Lets content draw under the status and navigation bars; API 26+ also lays out behind the
        // navigation bar with light icons, and API 29+ turns off the contrast scrims so both bars
        // stay fully transparent.
        StatusBarUtil.setImmersive(getWindow(), true);

        View decorView = getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        decorView.setSystemUiVisibility(flags);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
    }

    @Override
    public void initView() {
        // mSetting is assigned before the privacy check because every CacheStore read and write
        // here takes it.
        contentFrame = findViewById(R.id.fm_content);
        mSetting = PreferenceManager.getDefaultSharedPreferences(App.instance);
        AppRepository.getInstance().loadInitData(null, null, true);
        // Startup waits on consent: with no stored agreement, the dialog's confirm button starts
        // the flow instead.
        if (!CacheStore.isPrivacyAgreed(mSetting)) {
            showPrivacyDialog();
        } else {
            startSplashFlow();
        }
    }

    /**
     * Entered either from initView or from the dialog's confirm button; removing any earlier
     * timeout first keeps only one pending.
     */
    private void startSplashFlow() {
        //超时兜底
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 10000L);

        // The loading dialog shows only when no token exists; the token path has no dialog up to
        // this point.
        if (TextUtils.isEmpty(CacheStore.getToken(mSetting))) {
            LoadingDialog.show(this);
        }
        loadStartupConfig();
    }

    private void loadSplashAd() {
        if (isFinishedOrDestroyed()) {
            return;
        }

        // With the global switch off, the image splash is used instead of the SDK; showSplashImage
        // routes onward on its own if the params are null.
        boolean isTopAdSwitchOpen = "1".equals(AdConfigReader.readConfig(
                AppRepository.getInstance().getAppConfig(),
                AdConfigReader.KEY,
                AdConfigReader.DEFAULT,
                CacheStore.getCachedAdSwitch(mSetting)
        ));

        if (!isTopAdSwitchOpen) {
            LoadingDialog.dismiss();
            showSplashImage(AdPlacementUtil.getSplashParams(
                    AppRepository.getInstance().getAppConfig(),
                    AdPlacementUtil.PLACEMENT_KEY,
                    CacheStore.getCachedSplashParams(mSetting)
            ));
            return;
        }

        if (TextUtils.isEmpty("")
                || TextUtils.isEmpty(codeId)
                || !TTAdSdk.isInitSuccess()) {
            goToVisitorOrHome();
            return;
        }

        LoadingDialog.dismiss();

        MediationSplashRequestInfo splashRequestInfo = new MediationSplashRequestInfo(
                "pangle",
                "",
                "",
                "appKey"
        ) {
        };

        // Requests a creative sized to the full screen in pixels so it fills the splash container.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setImageAcceptedSize(
                        DensityUtil.getScreenWidth(this),
                        DensityUtil.getScreenHeight(this)
                )
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMediationSplashRequestInfo(splashRequestInfo)
                        .build())
                .build();

        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(this);
        // Listeners are recreated on each load so their fields hold current instances before
        // loadSplashAd passes loadAdListener.
        createSplashListeners();
        adNative.loadSplashAd(adSlot, loadAdListener, 2000);
    }


    /**
     * Assigned in createSplashListeners; mAdSplashListener is attached to the ad only after
     * rendering succeeds.
     */
    private CSJSplashAd.SplashAdListener mAdSplashListener;
    private TTAdNative.CSJSplashAdListener loadAdListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the views inflated during creation use
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Timers are cancelled and subscriptions cleared before the activity is torn down, so no
        // network or countdown callback runs against a destroyed screen.
        handler.removeCallbacks(timeoutRunnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }

        super.onDestroy();

        // The ad's mediation manager is released after the framework teardown.
        if (splashAd != null && splashAd.getMediationManager() != null) {
            splashAd.getMediationManager().destroy();
        }
    }

    /**
     * 隐私弹窗
     */
    private void showPrivacyDialog() {
        // Outside taps and the back button cannot close the dialog, so the user must accept or
        // exit. Its size follows the screen; for example, a 1080 px wide screen gives a width of
        // (int)(1080×0.84) = 907 px.
        new XPopup.Builder(this)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .navigationBarColor(getColor(R.color.main_color_night))
                .popupWidth((int) (DensityUtil.getScreenWidth(this) * 0.84f))
                .popupHeight((int) (DensityUtil.getScreenHeight(this) * 0.62f))
                .asCustom(new CenterPopupView(this) {

                    @Override
                    public int getImplLayoutId() {
                        return R.layout.dialog_privacytips;
                    }

                    @Override
                    public void onCreate() {
                        TextView tv_content = (TextView) findViewById(R.id.tv_content);

                        /**
                          setSpan方法各个参数的含义：
                          第一个参数 what：要添加的CharacterStyle对象
                          第二个参数 start：添加span的起始位置
                          第三个参数 end：添加span的结束位置
                          第四个参数 flags：标识，是否点击超链接时，span向文本之外和之前扩张
                         */

                        //先设置成字符串类型
                        SpannableString span = new SpannableString("《用户协议》");
                        //设置颜色
                        span.setSpan(new ForegroundColorSpan(SplashActivity.this.mContext.getResources().getColor(R.color.main_important_color)), 0, 6,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //设置超链接跳转
                        span.setSpan(new IntentSpan(v -> {
                            // Range 0 to 6 covers the whole six-character bracketed title, so
                            // colour and click apply to all of it; the click opens WebViewActivity
                            // with type "PAID".
                            Intent intent = new Intent(SplashActivity.this.mContext, WebViewActivity.class);
                            intent.putExtra("type", "PAID");
                            intent.putExtra("name", "用户协议");
                            startActivity(intent);
                        }), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString span2 = new SpannableString("《隐私政策》");
                        //设置颜色
                        span2.setSpan(new ForegroundColorSpan(SplashActivity.this.mContext.getResources().getColor(R.color.main_important_color)), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        //设置超链接跳转
                        span2.setSpan(new IntentSpan(v -> {
                            // Same full-range span for the second link, opening WebViewActivity
                            // with type "AGENT".
                            Intent intent = new Intent(SplashActivity.this.mContext, WebViewActivity.class);
                            intent.putExtra("type", "AGENT");
                            intent.putExtra("name", "隐私政策");
                            startActivity(intent);
                        }), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        //设置未改变颜色的部分
                        tv_content.append("为提供播放、登录和账号安全服务，我们会处理必要信息。需要敏感权限时，会另行请求授权。\n\n" +
                                "百度转化追踪默认关闭，可在设置中单独授权。请阅读");
                        // Append order builds the sentence: intro text, first link, connector,
                        // second link, then the closing mark.
                        tv_content.append(span);
                        tv_content.append("和");
                        tv_content.append(span2);
                        tv_content.append("。");

                        // Without LinkMovementMethod, touches on the TextView never reach the
                        // IntentSpan click handlers.
                        MovementMethod movementMethod = LinkMovementMethod.getInstance();
                        //调用textview对象的setMovementMethod对象
                        tv_content.setMovementMethod(movementMethod);

                        // 2. 为“暂不”和“确定”按钮设置点击监听器
                        findViewById(R.id.tv_sure).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                //保存值
                                CacheStore.setPrivacyAgreed(mSetting, true);
                                // The consent flag is saved before SDK init and the splash flow,
                                // so the next launch skips the dialog even if startup is
                                // interrupted.
                                dismiss();
                                App.instance.initSdks();
                                startSplashFlow();
                            }
                        });
                        findViewById(R.id.tv_cancle).setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                // Declining ends the whole process, so no startup code runs
                                // without consent.
                                App.instance.disableBaiduPrivacy();
                                System.exit(0);
                            }
                        });
                    }
                }).show();
    }


    /**
     * Shows a full-screen clickable image, reports an impression and, once the image loads, runs a
     * countdown whose end or skip tap routes onward. Missing params or a failed load route onward
     * at once.
     */
    private void showSplashImage(PicParamsBean picParams) {
        if (isFinishedOrDestroyed()) {
            return;
        }

        if (picParams == null || picParams.ad == null) {
            goToVisitorOrHome();
            return;
        }


        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        imageView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The ad's params string is opened as a URI only when some activity can handle it;
                // the click is reported with type 1 either way.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(picParams.ad.params));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
                AppRepository.getInstance().reportAd(1, picParams.ad.id);
            }
        });

        // The impression is reported with type 0 as soon as the view is built, before Glide
        // finishes loading.
        AppRepository.getInstance().reportAd(0, picParams.ad.id);

        Glide.with(this)
                .load(picParams.ad.url)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .transition(DrawableTransitionOptions.withCrossFade(300))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        goToVisitorOrHome();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (isFinishedOrDestroyed()) {
                            return false;
                        }

                        // The countdown and skip label start only after the image is ready, so the
                        // timer matches what is on screen.
                        mViewBinding.skip.setText(picParams.COUNT_DOWN + "s");
                        mViewBinding.skip.setVisibility(View.VISIBLE);
                        mViewBinding.skip.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                if (skipEnabled) {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                    goToVisitorOrHome();
                                }
                            }
                        });

                        // COUNT_DOWN is whole seconds; for example "5" gives a 5000 ms timer
                        // ticking every 1000 ms.
                        countDownTimer = new CountDownTimer(
                                Integer.parseInt(picParams.COUNT_DOWN) * 1000,
                                1000L
                        ) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Skipping unlocks once the remaining whole seconds drop to
                                // SKIPPED or below. For example, with SKIPPED "3", a tick at 2600
                                // ms left gives seconds 2, so the label gains the skip text and
                                // skipEnabled becomes true.
                                long skipped = Integer.parseInt(picParams.SKIPPED);
                                long seconds = millisUntilFinished / 1000L;

                                if (skipped >= seconds) {
                                    mViewBinding.skip.setText(seconds + "s丨跳过");
                                    skipEnabled = true;
                                } else {
                                    mViewBinding.skip.setText(seconds + "s");
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Runs whether or not skipping was enabled; goToVisitorOrHome
                                // ignores it if the screen has already left.
                                goToVisitorOrHome();
                            }
                        };

                        countDownTimer.start();
                        return false;
                    }
                })
                .into(imageView);

        // The ImageView is placed in the container right away; Glide fills it when the load
        // completes.
        mViewBinding.fmContent.removeAllViews();
        mViewBinding.fmContent.addView(imageView);
    }


    /**
     * Reuses the skip view as a retry button; cancelling the timeout keeps the screen from routing
     * away while the user decides.
     */
    private void showRetryButton() {
        if (isFinishedOrDestroyed()) {
            return;
        }

        handler.removeCallbacks(timeoutRunnable);
        LoadingDialog.dismiss();

        mViewBinding.skip.setText("重试");
        mViewBinding.skip.setVisibility(View.VISIBLE);
        // Replaces the image-skip listener, so taps now repeat the visitor request instead of
        // checking skipEnabled.
        mViewBinding.skip.setOnClickListener(this::onSkipClicked);
    }
}
