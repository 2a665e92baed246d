/*
 * Shows an article or protocol page as HTML inside a WebView. initHeadView reads the "name" and
 * "type" intent extras into title and essayType, and initView sets up the WebView and its clients.
 * bodyMethod then calls loadArticle, which fetches the HTML through one of two sources chosen by
 * essayType and passes it to loadDataWithBaseURL. When each page finishes, injected JavaScript
 * turns the body text white and shrinks images to the view width. loadArticle depends on
 * essayType, so initHeadView has to run before it.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcWebViewBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ProtocolBack;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import dialog.LoadingDialog;

public class WebViewActivity extends BaseActivity<AcWebViewBinding> {
    /**
     * Comes from the "name" extra and is shown only as the title-bar text.
     */
    public String title;
    /**
     * Comes from the "type" extra and may be null when the extra is absent. It selects the loading
     * branch and is sent as the article key.
     */
    public String essayType;

    /**
     * 处理文章接口的返回结果
     */
    private void handleArticleResponse(BaseResponse response) {
        // An invalid response goes to mErrorManager.handleInvalid. A valid response with a code
        // other than 200 only shows the server message in a toast.
        if (mErrorManager.isValid(response)) {
            if (response.getCode() == 200) {
                // The cast assumes the payload is a ProtocolBack. Its content field holds raw
                // HTML, which is loaded as a string, not fetched from a URL.
                ProtocolBack protocolBack = (ProtocolBack) response.getData();
                mViewBinding.webView.loadDataWithBaseURL(null, protocolBack.content, "text/html", "utf-8", null);
            } else {
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            mErrorManager.handleInvalid(response);
        }
    }

    /***
     * 处理文章接口的错误信息
     */
    private void handleArticleError(Throwable error) {
        // No retry happens. The user sees only a generic network toast.
        error.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
    }

    /**
     * The color is pasted into a single-quoted JS literal, so it must be a plain CSS value without
     * quotes. For example, "#FFFFFF" yields document.body.style.setProperty('color', '#FFFFFF').
     * The null callback discards the script result.
     */
    public final void setBodyTextColor(WebView webView, String color) {
        String script = "javascript:document.body.style.setProperty('color', '" + color + "');";
        webView.evaluateJavascript(script, null);
    }

    public final void loadArticle() {
        // Comparing the constant first keeps a null essayType from throwing; null falls through to
        // the repository branch. Only "INIVT" uses the API call, with essayType sent under the
        // "essayEnum" key.
        if ("INIVT".equals(essayType)) {
            Map<String, String> map = new HashMap<>();
            map.put("essayEnum", essayType);
            // The request runs on the IO scheduler, and results come back on the main thread so
            // the handlers can touch the WebView.
            this.getApiService().getArticel(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> { //成功回调lambda表达式
                                this.handleArticleResponse(response);
                            },
                            error -> { //错误回调lambda表达式
                                this.handleArticleError(error);
                            }
                    ).isDisposed();
        } else {
            AppRepository.getInstance().getProtocol2(essayType, new AppRepository.ResultCallback<ProtocolBack>() {
                @Override
                public void onError(Exception e) {
                    // A repository failure shows the exception message as the toast text.
                    ToastUtil.showCenterToast(WebViewActivity.this, e.getMessage());
                }

                @Override
                public void onSuccess(boolean state, ProtocolBack data) {
                    // The state flag is ignored, so any success callback loads data.content.
                    mViewBinding.webView.loadDataWithBaseURL(null, data.content, "text/html", "utf-8", null);
                }
            }, false);

        }
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        // A missing extra gives null, which leaves the title empty.
        title = getIntent().getStringExtra("name");
        mViewBinding.titleLayout.title.setText(title);
        essayType = getIntent().getStringExtra("type");
    }

    @Override
    public void initView() {

        // The night background pairs with the white body text that onPageFinished sets.
        mViewBinding.webView.setBackgroundColor(getColor(R.color.main_color_night));
        WebSettings webSettings = mViewBinding.webView.getSettings();
        // JavaScript must stay enabled for the text-color and image-sizing scripts below to run.
        webSettings.setJavaScriptEnabled(true);  //允许使用js
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The value 90 renders text at 90% of the default size.
        webSettings.setTextZoom(90);  //设置文字大小
        mViewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs after every finished page, including pages reached through links, so
                // each one gets white text and fitted images.
                setBodyTextColor(view, "#FFFFFF");
                // With max-width 100% and auto height, an image wider than the view scales down to
                // its width and keeps its aspect ratio.
                view.loadUrl("javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++) {var img = objs[i];  img.style.maxWidth = '100%'; img.style.height = 'auto'; }})()");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // On any certificate error the load is cancelled, so the page fails instead of
                // continuing.
                handler.cancel(); // 证书无效时不加载
            }

            /**
             * 自定义页面加载
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                // http and https links open in this same WebView, and returning true marks the
                // navigation as handled here.
                if (str.startsWith("http://") || str.startsWith("https://")) {
                    webView.loadUrl(str);
                    return true;
                } else {
                    // 非 http/https 链接交给系统处理
                    try {
                        // Other schemes, such as tel: or mailto:, are sent to ACTION_VIEW. If no
                        // app can handle one, the exception is caught and false lets the WebView
                        // try the URL itself.
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
                        startActivity(intent);
                        return true;
                    } catch (Exception unused) {
                        return false;
                    }
                }
            }
        });
        mViewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading dialog closes only when progress reaches exactly 100; lower values
                // are ignored.
                if (newProgress == 100) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void bodyMethod() {
        // The content is fetched only here, after the WebView settings and clients are in place.
        loadArticle();
    }

}
