/*
 * Shows a protocol text, fetched through AppRepository, in a plain Activity rather than
 * BaseActivity. onCreate reads the "url" and "name" extras, wires the title bar, and then calls
 * configureWebView before loadContent, so the settings are in place when the HTML arrives. The
 * "url" extra is not opened directly; it is passed to getProtocol2 as the key, and the returned
 * ProtocolBack content is rendered as HTML.
 */
package com.belrenix.ztdh.app.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.ProtocolBack;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;

/**
 * 协议
 */
public class CustomWebViewActivity extends Activity {

    public WebView webView;
    public TextView titleView;
    public ImageView backIv;
    /**
     * The initial value is replaced in onCreate by the "url" extra, which is null if the caller
     * did not supply one.
     */
    public String url="PAID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web);
        StatusBarUtil.setLightStatusBar(this.getWindow(), true);
        url=getIntent().getStringExtra("url");
        String title=getIntent().getStringExtra("name");

        webView = findViewById(R.id.webView);
        titleView=findViewById(R.id.title);
        titleView.setText(title);
         backIv = findViewById(R.id.leftIv);
        backIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        configureWebView();
        loadContent();
    }


    /**
     * Some settings are applied twice, and the later calls win: the final state has zoom and
     * built-in zoom enabled with the on-screen zoom controls hidden.
     */
    public final void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setBlockNetworkImage(false);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // A wide viewport with overview mode scales pages to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setDatabaseEnabled(true);
        webView.setVerticalScrollbarOverlay(false);//设置滚动条不遮盖网页
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
    }

    public final void loadContent() {
        // The callback's onSuccess casts the data to ProtocolBack and renders its content with a
        // null base URL; errors show the exception message as a toast.
        AppRepository.getInstance().getProtocol2(url, new AppRepository.ResultCallback() {
            @Override
            public void onError(Exception e) {
                ToastUtil.showCenterToast(CustomWebViewActivity.this,e.getMessage());
            }

            public void showContent(boolean isInit, ProtocolBack protocolBack) {
                webView.loadDataWithBaseURL(null, protocolBack.content, "text/html", "utf-8", null);
            }

            @Override
            public void onSuccess(boolean isInit, Object data) {
                showContent(isInit, (ProtocolBack) data);
            }
        },false);
    }


}
