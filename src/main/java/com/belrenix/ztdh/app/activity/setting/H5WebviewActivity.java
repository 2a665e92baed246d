/*
 * Shows a web page in a WebView, taking the URL and the title bar text from the Intent extras
 * "url" and "title". initHeadView reads the extras, initView configures the WebView and its
 * clients, and bodyMethod shows the loading dialog and loads url, so url must be set before
 * bodyMethod runs. The chrome client dismisses the dialog when loading reaches 100%. After each
 * page finishes, injected scripts make the page text white and make images fit the screen width.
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

import dialog.LoadingDialog;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;

public class H5WebviewActivity extends BaseActivity<AcWebViewBinding> {
    public String url;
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

        // Both extras are null when the caller does not supply them.
        title = getIntent().getStringExtra("title");

        url = getIntent().getStringExtra("url");

        mViewBinding.titleLayout.title.setText(title);
    }

    @Override
    public void initView() {
        // 设置背景色
        mViewBinding.webView.setBackgroundColor(Color.parseColor("#0f0f0f"));
        // 打开JS支持
        WebSettings setting = mViewBinding.webView.getSettings();
        setting.setJavaScriptEnabled(true);
        // SINGLE_COLUMN lays content out to fit the view's width.
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //启用存储
        setting.setDomStorageEnabled(true);
        // Used to decode pages that do not declare their own encoding.
        setting.setDefaultTextEncodingName("utf-8");
        //不显示缩放按钮
        setting.setDisplayZoomControls(false);

        //不允许不安全的脚本和框架
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //文字字体大小设定
        setting.setTextZoom(90);

        mViewBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on each finished page load, including links followed inside the WebView.
                // The colour script goes through evaluateJavascript, and the image-width script
                // goes through loadUrl with a javascript: URL.
                setPageTextColor(view,"#FFFFFF");

                //限制图片宽度，高度自适应
                String js = "javascript:(function(){" +
                        "var objs = document.getElementsByTagName('img'); " +
                        "for(var i=0;i<objs.length;i++) " +
                        "{var img = objs[i];  " +
                        "img.style.maxWidth = '100%'; img.style.height = 'auto'; " +
                        "}" +
                        "})()";


                //JS方法调用
               view.loadUrl(js);


            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling means a page whose certificate fails validation is not shown.
                handler.cancel();// 证书校验失败时取消加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //1.处理http和https开头的url
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // http and https links load in this same WebView, and returning true tells the
                    // WebView the URL has been handled.
                    view.loadUrl(url);
                    return true;
                } else {
                    //2.处理非http或者https开头的URL  app地址
                    try {

                        // Any other scheme is handed to the system as a browsable VIEW intent. The
                        // component and selector are cleared, so the intent is resolved only from
                        // its data and category.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {

                        // If starting the intent throws (for example, no app handles the scheme),
                        // false lets the WebView try to load the URL itself.
                        return false;
                    }

                    return true;
                }
            }
        });

        mViewBinding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is dismissed only when progress reaches exactly 100.
                if (newProgress == 100) {
                    LoadingDialog.dismiss();
                }
            }
        });



    }

    @Override
    public void bodyMethod() {
        // The dialog is dismissed by onProgressChanged in the chrome client.
        LoadingDialog.show(mContext);
        mViewBinding.webView.loadUrl(url);
    }

    /**
     * 设置网页文字颜色
     */
    public final void setPageTextColor(WebView view, String color) {
        // The colour string is placed inside a single-quoted JS string literal, so it must be a
        // plain CSS colour value.
        String js = "javascript:document.body.style.setProperty('color', '" + color + "');";

        // The null callback means the script's result is ignored.
        view.evaluateJavascript(js, null);

    }
}
