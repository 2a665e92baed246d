/*
 * Shows one site article as HTML in a dark-themed WebView. The article key comes from the "type"
 * extra and the title from the "name" extra, both read in initHeadView. bodyMethod shows the
 * loading dialog and calls loadArticle, which posts essayEnum and renders the returned content. On
 * success, the dialog is closed by the WebChromeClient at 100% progress; on failure, the response
 * or error handler closes it. After each page loads, scripts set white text and shrink images to
 * the view width.
 */
package com.belrenix.ztdh.app.activity.setting;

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

import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcWebViewBinding;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.ProtocolBack;

import dialog.LoadingDialog;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class AboutusDetailActivity extends BaseActivity<AcWebViewBinding> {

    /**
     * Must be set from the intent before loadArticle runs, or essayEnum is sent as null.
     */
    public String essayType;
    public ProtocolBack protocolBack;

    /**
     * 文章
     */
    public final void loadArticle() {
        Map<String, String> map = new HashMap<>();
        map.put("essayEnum",essayType);
        getApiService().getArticel(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((t) -> {
            handleArticleResponse(t);
        }, (t) -> {
            handleArticleError(t);
        });
    }

    private void handleArticleResponse(BaseResponse response) {
        if (mErrorManager.isSuccess(response)) {

            // A response can pass isSuccess and still carry a non-200 code; that case shows the
            // server message instead of content.
            if (response.getCode() == 200) {
                protocolBack = (ProtocolBack) response.getData();
                // A null base URL renders the HTML string directly. The dialog stays open until
                // onProgressChanged reports 100.
                mViewBinding.webView.loadDataWithBaseURL(null, protocolBack.content, "text/html", "utf-8", null);
            } else{
                LoadingDialog.dismiss();
                ToastUtil.showCenterToast(mContext, response.getMsg());
            }
        } else {
            LoadingDialog.dismiss();
            mErrorManager.handleError(response);
        }
    }

    /**
     * The loading dialog is dismissed here because no page load will follow to dismiss it.
     */
    private void handleArticleError(Throwable t) {
        t.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();

    }

    public String title;

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        title = getIntent().getStringExtra("name");
        mViewBinding.titleLayout.title.setText(title);
        essayType = getIntent().getStringExtra("type");

    }

    @Override
    public void initView() {
        // Dark background to match the white text that setWebTextColor applies after each page
        // load.
        mViewBinding.webView.setBackgroundColor(Color.parseColor("#0f0f0f"));
        WebSettings webSettings = mViewBinding.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //图片加载自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDisplayZoomControls(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Renders text at 90% of the default size.
        webSettings.setTextZoom(90);
        mViewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs after every finished page, so each in-view navigation is recolored too.
                setWebTextColor(view, "#FFFFFF");

                // Caps every img at 100% of the page width with auto height, so wide images keep
                // their aspect ratio instead of overflowing.
                String js = "javascript:(function(){"
                        + "var objs = document.getElementsByTagName('img');"
                        + " for(var i=0;i<objs.length;i++) " + "{"
                        + "var img = objs[i]; "
                        + " img.style.maxWidth = '100%'; img.style.height = 'auto'; "
                        + "}" + "})()";
                view.loadUrl(js);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error stops that load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果不是http或https开头
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    // Non-web schemes go to the system as ACTION_VIEW. If no app can handle them,
                    // startActivity throws, and returning false lets the WebView try the URL
                    // itself.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        return false;
                    }
                }
                // 加载其它网页
                view.loadUrl(url);
                return true;
            }
        });
        mViewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    LoadingDialog.dismiss();
                }
            }
        });

    }

    @Override
    public void bodyMethod() {
        LoadingDialog.show(mContext);
        loadArticle();
    }

    public final void setWebTextColor(WebView view, String textColor) {
        // The color is spliced into the script as a quoted CSS value, so callers pass a plain
        // color string such as "#FFFFFF".
        view.evaluateJavascript("javascript:document.body.style.setProperty('color', '" + textColor + "');", null);
    }
}
