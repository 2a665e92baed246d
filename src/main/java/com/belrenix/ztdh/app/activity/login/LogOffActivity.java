/*
 * Shows the account-deletion terms in a WebView and runs the deletion request when the user
 * confirms. The terms HTML is fetched under the key "LOGOUT" and loaded into the WebView. The
 * loading dialog shown at start closes when the page reaches 100% progress or when the fetch
 * fails. A successful deletion clears the cached login and account data, then requests a visitor
 * token, stores it both in ApiFactory and in the cache, and replaces this screen with
 * LoginCenterActivity. Network calls run on the io scheduler and their results come back on the
 * main thread.
 */
package com.belrenix.ztdh.app.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.viewbinding.ViewBinding;

import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcLogoffBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ProtocolBack;
import com.library.net.bean.VisitorBack;
import com.library.net.http.ApiFactory;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import cache.CacheStore;

import dialog.LoadingDialog;

public class LogOffActivity extends BaseActivity<AcLogoffBinding> {

    /**
     * Called on the main thread. The dialog is dismissed in both branches, so it never stays open
     * after a visitor reply.
     */
    private void onVisitorInfoResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {
            LoadingDialog.dismiss();
            VisitorBack info = (VisitorBack) response.getData();
            info.toString();

            // Both the in-memory header token and the persisted copy are replaced, so later
            // requests and later launches use the same visitor token.
            ApiFactory.apiHeaderToken = info.token;
            CacheStore.saveToken(mSetting, info.token);

            // finish() removes the deletion page, so pressing back from the login center does not
            // return to it.
            startActivity(new Intent(mContext, LoginCenterActivity.class));
            finish();
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    /**
     * 处理游客信息错误
     */
    private void onVisitorInfoError(Throwable e) {
        LoadingDialog.dismiss();
        e.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /** 注销后以游客身份重新获取令牌 */
    public final void fetchVisitorInfo() {
        // Called only after a successful deletion, once the cached login data has been cleared.
        // This call does not show the loading dialog itself.
        getApiService()
                .getVisitorInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onVisitorInfoResponse, this::onVisitorInfoError);
    }

    @Override
    public void bodyMethod() {
        // The dialog stays up until the WebChromeClient reports progress 100 or the terms fetch
        // reports an error.
        LoadingDialog.show(mContext);
        loadLogOffPage();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightMode(getWindow(), false);
        mViewBinding.ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });

        mViewBinding.tvLogoff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                startLogOff(LogOffActivity.this);
            }
        });
    }

    @Override
    public void initView() {
        // Dark background; onPageFinished later sets the body text to white so it stays readable
        // on it.
        mViewBinding.webView.setBackgroundColor(Color.parseColor("#0f0f0f"));
        final WebSettings s = mViewBinding.webView.getSettings();
        // JavaScript must be enabled because onPageFinished injects scripts for the text color and
        // for image sizing.
        s.setJavaScriptEnabled(true);
        s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        s.setDomStorageEnabled(true);
        s.setDefaultTextEncodingName("utf-8");
        s.setDisplayZoomControls(false);
        s.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mViewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every page load, including links followed inside this WebView.
                injectPageColor(LogOffActivity.this, view, "#FFFFFF");

                // Caps each img at the container width and sets height to auto, keeping the aspect
                // ratio on narrow screens.
                view.loadUrl("javascript:(function(){var objs = document" +
                        ".getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++) " +
                        "{var img = objs[i];  " +
                        "img.style.maxWidth = '100%'; img.style.height = " +
                        "'auto'; " +
                        "}" +
                        "})()");
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // http and https links stay inside this WebView. Returning true means the WebView
                // does not load the URL again itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    getHttpLinkLogTag(LogOffActivity.this);
                    view.loadUrl(url);
                    return true;
                } else {
                    // Other schemes such as tel: or mailto: are handed to the system with
                    // ACTION_VIEW.
                    getExternalLinkLogTag(LogOffActivity.this);
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                        return false;
                    }

                }
            }
        });
        mViewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress 100 marks the end of the load; the dialog shown in bodyMethod is closed
                // here.
                if (progress == 100) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    public final void loadLogOffPage() {
        AppRepository.getInstance().getProtocol2("LOGOUT", new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean bFromInternet, Object result) {
                // The result is the terms HTML. A null base URL means relative links inside it
                // have no host to resolve against.
                ProtocolBack back = (ProtocolBack) result;
                ((AcLogoffBinding) getLogOffBinding(LogOffActivity.this)).webView
                        .loadDataWithBaseURL(null, back.content, "text/html", "utf-8", null);
            }

            @Override
            public void onError(Exception e) {
                // The page never loads on this path, so progress 100 never arrives and the dialog
                // must be closed here.
                LoadingDialog.dismiss();
                ToastUtil.showCenterToast(LogOffActivity.this, e.getMessage());
            }
        },false);
    }


    /** 开始注销 */
    public static void startLogOff(LogOffActivity activity) {
        activity.requestLogOut();
    }

    private void onLogOutResponse(BaseResponse response) {
        // Deletion counts only when the error manager accepts the response and its code is 200.
        // Any other code shows the server message.
        if (mErrorManager.isSuccess(response)) {
            if (response.getCode() == 200) {
                ToastUtil.showCenterToast(mContext, "注销成功");

                // Stored login and account data are cleared before the visitor token is requested.
                CacheStore.clearLoginData(mSetting);
                CacheStore.clearAccountData(mSetting);
                fetchVisitorInfo();
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleError(response);
        }

        // Runs for every branch, before the visitor-token request started above has replied.
        LoadingDialog.dismiss();
    }

    /** 处理注销错误 */
    private void onLogOutError(Throwable e) {
        e.printStackTrace();
        LoadingDialog.dismiss();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /** 请求注销 */
    public final void requestLogOut() {
        // Dismissed by onLogOutResponse or onLogOutError.
        LoadingDialog.show(mContext);
        getApiService()
                .logOutUser()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLogOutResponse, this::onLogOutError);
    }

    public static void injectPageColor(LogOffActivity ac, final WebView webView,
                                       String color) {
        ac.setPageTextColor(webView,color);
    }

    public final void setPageTextColor(final WebView webView,String color) {
        // The color is placed inside a single-quoted JS string, so it must be a plain CSS color
        // value such as #FFFFFF.
        final String setColor = "javascript:document.body.style.setProperty('color', '" + color + "');";
        // A null callback means the script's result is discarded.
        webView.evaluateJavascript(setColor, null);
    }

    /**
     * Both tag getters return the same TAG; their callers ignore the value.
     */
    public static String getExternalLinkLogTag(LogOffActivity logOffActivity) {
        return logOffActivity.TAG;
    }

    public static String getHttpLinkLogTag(LogOffActivity logOffActivity) {
        return logOffActivity.TAG;
    }

    /**
     * Returns the generic ViewBinding; callers cast it back to AcLogoffBinding.
     */
    public static ViewBinding getLogOffBinding(LogOffActivity logOffActivity) {
        return logOffActivity.mViewBinding;
    }
}
