/*
 * Tests for the three web-page activities, each started with the extras its real callers put in
 * the intent. WebViewActivity and CustomWebViewActivity take a type code, fetch the matching
 * protocol or article, and load its HTML with loadDataWithBaseURL. The html helper waits for that
 * call and returns the loaded data. H5WebviewActivity instead loads a URL directly, and its
 * WebViewClient decides per URL whether to stay in the view or hand off to the system.
 */
package com.belrenix.ztdh.app.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.belrenix.ztdh.app.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.helper.ToastUtil;

/** The protocol/article, H5 and custom web pages, with the extras their senders use. */
public class WebPagesTest extends AppTestBase {

    @Before
    public void freshToast() {
        // Clears ToastUtil's static toast; aTypeWithNoProtocolLoadsNothing waits for a toast and
        // must not see one from an earlier test.
        ToastUtil.toast = null;
    }

    private Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private String html(WebView view) {
        // Blocks until the page has loaded HTML, then requires the text/html MIME type before
        // returning the data.
        waitUntil(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(view).getLastLoadDataWithBaseURL();
        assertEquals("text/html", load.mimeType);
        return load.data;
    }

    @Test
    public void webViewActivityLoadsTheProtocolOrArticleOfItsType() {
        visitor();
        // The "type" extra chooses the document and "name" becomes the title; here "PAID" gives
        // the user agreement.
        WebViewActivity terms = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "PAID").putExtra("name", "用户协议"));
        assertEquals("用户协议", terms.mViewBinding.titleLayout.title.getText().toString());
        assertEquals("<h3>用户协议</h3><p>欢迎使用本应用（测试后端文本）。</p>", html(terms.mViewBinding.webView));

        // "YQJL", "PRIVACY" and "USER" each resolve to a different protocol, identified below by
        // the heading of its HTML.
        WebViewActivity rules = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "YQJL").putExtra("name", "邀请奖励"));
        assertTrue(html(rules.mViewBinding.webView).startsWith("<h3>邀请奖励规则</h3>"));

        // The VIP screen's 会员服务协议 and the welfare tab's 活动规则.
        WebViewActivity vip = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "PRIVACY").putExtra("name", "会员服务协议"));
        assertTrue(html(vip.mViewBinding.webView).startsWith("<h3>会员服务协议</h3>"));
        WebViewActivity welfare = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "USER").putExtra("name", "活动规则"));
        assertTrue(html(welfare.mViewBinding.webView).startsWith("<h3>活动规则</h3>"));

        // "INIVT" is an article, not a protocol.
        WebViewActivity invite = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "INIVT").putExtra("name", "邀请说明"));
        // The article's HTML is loaded exactly as returned, with no heading added.
        assertEquals("<p>邀请好友注册即可获得奖励。</p>", html(invite.mViewBinding.webView));
    }

    @Test
    public void aTypeWithNoProtocolLoadsNothing() {
        visitor();
        WebViewActivity unknown = start(WebViewActivity.class, intent(WebViewActivity.class).putExtra("type", "NOPE"));
        // The screen reports the missing protocol with a toast; once it appears, the WebView must
        // still have received nothing.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(unknown.mViewBinding.webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void h5PageLoadsItsUrlAndHandsOtherSchemesToTheSystem() {
        visitor();
        String url = server.baseUrl() + "com/page/share";
        H5WebviewActivity page = start(H5WebviewActivity.class, intent(H5WebviewActivity.class).putExtra("title", "活动").putExtra("url", url));
        assertEquals("活动", page.mViewBinding.titleLayout.title.getText().toString());
        // The "url" extra is loaded directly with loadUrl, and the "title" extra becomes the
        // title.
        assertEquals(url, shadowOf(page.mViewBinding.webView).getLastLoadedUrl());

        WebView view = page.mViewBinding.webView;
        String other = server.baseUrl() + "com/page/customer";
        // An http URL on the server is consumed by the client, which returns true and loads it in
        // the same view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other));
        assertEquals(other, shadowOf(view).getLastLoadedUrl());
        // A non-http scheme is also consumed, but it is handed to the system as an ACTION_VIEW
        // intent instead of being loaded.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business"));
        Intent app = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("weixin://dl/business", app.getDataString());
    }

    @Test
    public void customWebViewLoadsTheProtocolNamedByItsUrlExtra() {
        visitor();
        // Here the "url" extra holds a protocol type code rather than a URL, and the title is read
        // from titleView instead of a binding.
        CustomWebViewActivity page = start(CustomWebViewActivity.class, intent(CustomWebViewActivity.class).putExtra("url", "AGENT").putExtra("name", "隐私政策"));
        assertEquals("隐私政策", page.titleView.getText().toString());
        // The app puts its operator's name into the privacy text.
        assertTrue(html(page.webView).startsWith("<h3>隐私政策</h3><p>Example Beta Ltd."));
    }
}
