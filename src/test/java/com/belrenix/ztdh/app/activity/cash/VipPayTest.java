/*
 * Covers opening VIP under Robolectric, from Mine's VIP card through ChargeVipActivity, the
 * agreement check and the pay-type popup, to an order that turns the user VIP. openFromMine keeps
 * the activity's controller in vip, so a test can pause and resume the screen as if coming back
 * from an external pay page. Payment outcomes are watched through toasts, started intents, the
 * loading dialog and a vip_success EventBus subscriber. The other tests check order history built
 * from paid API orders, and how WXEntryActivity settles a pending purchase from a WeChat pay
 * answer. texts, tapAgain, settle and fromWeChat are static helpers that other test classes also
 * use.
 */
package com.belrenix.ztdh.app.activity.cash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.setting.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Opening VIP: plans, the agreement, pay types, the pay channels and the paid order turning the user VIP. */
public class VipPayTest extends AppTestBase {

    /**
     * Set only by openFromMine; tests that start ChargeVipActivity with start() leave it as it
     * was, so pause and resume through it apply only to a screen opened from Mine.
     */
    private ActivityController<ChargeVipActivity> vip;

    /** Mine's VIP card, as a logged-in user taps it. */
    private ChargeVipActivity openFromMine(String phone) {
        login(phone);
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()); // tabs are built once the switch config is in
        home.findViewById(R.id.tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.iconVip) != null && home.findViewById(R.id.iconVip).isShown());
        // Clears earlier started intents, so the intent taken after the VIP tap comes from that
        // tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        waitUntil(() -> {
            home.findViewById(R.id.iconVip).performClick();
            Intent next = nextStarted();
            if (next == null) return false;
            // setup() runs the activity through create, start and resume, and keeping the
            // controller allows later lifecycle calls.
            vip = Robolectric.buildActivity(ChargeVipActivity.class, next).setup();
            return true;
        });
        ChargeVipActivity a = vip.get();
        // Waits until the plans have arrived from the backend before any test reads them.
        waitUntil(() -> a.mViewBinding.recyclerview.getAdapter().getItemCount() > 0);
        return a;
    }

    public static List<String> texts(RecyclerView list, int id) {
        // Without a measure and layout pass the RecyclerView has no children. It is 1080 px wide
        // and at most 4000 px tall, so rows below that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // Rows without a view for id are skipped, so the result can be shorter than the child
            // count.
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** A second tap on a view guarded against double taps (1.2 s, wall clock). */
    public static void tapAgain(View v) {
        try {
            // 1250 ms clears the 1.2 s guard with a 50 ms margin; because the guard reads wall
            // time, looper idling cannot stand in for the sleep.
            Thread.sleep(1250);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        v.performClick();
    }

    /** Ticks the agreement, confirms the VIP notice and waits for the pay-type sheet. */
    private View openPaySheet(ChargeVipActivity a) {
        // tvOpen may already have been tapped within the window, for example by the agreement
        // check or an earlier pay, so the guarded tap is used.
        tapAgain(a.mViewBinding.tvOpen);
        View sure = a.getWindow().getDecorView().findViewById(R.id.tv_sure);
        assertNotNull("VIP notice shown", sure);
        sure.performClick();
        PopupWindow[] sheet = new PopupWindow[1];
        // Returns only once the latest popup is showing and its pay button is enabled, so pay()
        // never clicks a disabled button.
        waitUntil(() -> (sheet[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && sheet[0].isShowing()
                && sheet[0].getContentView().findViewById(R.id.tv_pay).isEnabled());
        return sheet[0].getContentView();
    }

    @Test
    public void plansAgreementAndPayTypesFromTheBackend() {
        ChargeVipActivity a = openFromMine("13800000101");
        List<String> plans = texts(a.mViewBinding.recyclerview, R.id.tv_type);
        // The list is passed as the message, so a failure shows the plan names that were read.
        assertTrue(plans.toString(), plans.size() > 1 && plans.contains("月卡会员"));
        assertEquals("畅享VIP", a.mViewBinding.t1.getText().toString());

        a.mViewBinding.tvOpen.performClick();
        // With the agreement unticked, tapping open only shows the toast and the tip.
        assertEquals("请同意勾选协议", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.mViewBinding.llTip.getVisibility());
        // setChecked fires the box's listener synchronously, so the tip is already gone on the
        // next line.
        a.mViewBinding.ckBox.setChecked(true);
        assertEquals(View.GONE, a.mViewBinding.llTip.getVisibility());

        View sheet = openPaySheet(a);
        assertEquals("¥ 19.90 立即支付", ((TextView) sheet.findViewById(R.id.tv_pay)).getText().toString());
        // The four pay types appear in the order the backend lists them.
        assertEquals(List.of("支付宝", "微信支付", "百合支付宝", "百合微信"), texts(sheet.findViewById(R.id.recyclerview), R.id.tv_type));

        a.mViewBinding.tvRule.performClick();
        WebViewActivity rule = start(WebViewActivity.class, nextStarted());
        assertEquals("付款须知", rule.mViewBinding.titleLayout.title.getText().toString());
        // The rule page loads HTML through loadDataWithBaseURL, which the shadow WebView records.
        waitUntil(() -> shadowOf(rule.mViewBinding.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(rule.mViewBinding.webView).getLastLoadDataWithBaseURL().data.startsWith("<h3>付款须知</h3>"));
    }

    /** Picks the pay type shown as label and pays. */
    private void pay(View sheet, String label) {
        RecyclerView list = sheet.findViewById(R.id.recyclerview);
        List<String> labels = texts(list, R.id.tv_type);
        // texts reads children in order and every pay row has tv_type, so the label's index is
        // also its child index. An absent label gives -1 and a null child.
        list.getChildAt(labels.indexOf(label)).findViewById(R.id.ll_content).performClick();
        sheet.findViewById(R.id.tv_pay).performClick();
    }

    /** Lets io work come back for ms of wall time, idling the main looper. */
    public static void settle(long ms) {
        // The deadline is wall time because io threads finish in real time, and idling every 20 ms
        // runs the results they post to the main looper.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean loading() {
        // A showing dialog means the loading spinner is still up.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    @Test
    public void alipayAndWechatEndUnpaidHereAndBaiheTurnsVipOncePaid() {
        ChargeVipActivity a = openFromMine("13800000102");
        a.mViewBinding.ckBox.setChecked(true);
        List<String> events = new ArrayList<>();
        // The anonymous subscriber records every vip_success post; unregistering in finally keeps
        // it from seeing events from later tests.
        Object listener = new Object() {
            @org.simple.eventbus.Subscriber(tag = "vip_success")
            public void onVip(String s) {
                events.add(s);
            }
        };
        org.simple.eventbus.EventBus.getDefault().register(listener);
        try {
            // Alipay: the SDK finds no Alipay here and answers a failure; the failure page opens.
            pay(openPaySheet(a), "支付宝");
            Intent[] next = new Intent[1];
            waitUntil(() -> (next[0] = nextStarted()) != null);
            assertEquals(ChargeResultActivity.class.getName(), next[0].getComponent().getClassName());
            ChargeResultActivity result = start(ChargeResultActivity.class, next[0]);
            assertEquals("支付失败", result.mViewBinding.tvType.getText().toString());
            // After the failure page opens, the VIP screen stays open.
            assertFalse(a.isFinishing());
            assertFalse(loading());

            // WeChat: not installed, reported, nothing left pending or spinning.
            pay(openPaySheet(a), "微信支付");
            waitUntil(() -> "未安装微信或微信暂不可用".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(loading());
            // A missing WeChat only gives the toast; no screen is started.
            assertNull(nextStarted());

            // BAIHE: the pay page opens outside; back in the app, user info is polled until the order is paid.
            pay(openPaySheet(a), "百合支付宝");
            waitUntil(() -> (next[0] = nextStarted()) != null);
            assertEquals(Intent.ACTION_VIEW, next[0].getAction());
            // The pay page is an ACTION_VIEW intent for a URL on the test server, meant for
            // outside the app.
            assertTrue(next[0].getDataString(), next[0].getDataString().startsWith(server.baseUrl()));
            // Pausing and resuming through the controller acts as a return from the browser, which
            // starts the polling of user info.
            vip.pause().resume();
            // One second of wall time lets the first poll finish while the order is still unpaid,
            // so the title and events stay unchanged.
            settle(1000);
            assertEquals("畅享VIP", a.mViewBinding.t1.getText().toString());
            assertTrue(events.isEmpty());
            // The order must exist on the server for this call to settle it.
            assertNotNull(server.testPayOrder(null));
            // The next poll comes 2 s later (looper time).
            waitUntil(() -> {
                // Each step advances 500 ms of looper time, so the 2 s poll delay is reached after
                // four steps.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                return "尊贵的VIP会员".equals(a.mViewBinding.t1.getText().toString());
            });
            // Exactly one vip_success post with "success" was seen.
            assertEquals(List.of("success"), events);
            assertEquals("到期时间：30天", a.mViewBinding.tvViptime.getText().toString());
        } finally {
            org.simple.eventbus.EventBus.getDefault().unregister(listener);
        }

        // Mine's VIP card follows.
        HomeActivity home = start(HomeActivity.class);
        waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()); // tabs are built once the switch config is in
        home.findViewById(R.id.tab4).performClick();
        waitUntil(() -> home.findViewById(R.id.vipTitle) != null
                && "尊贵的VIP会员".equals(((TextView) home.findViewById(R.id.vipTitle)).getText().toString()));
    }

    @Test
    public void orderHistoryListsPaidVipAndEpisodeOrders() {
        login("13800000103");
        com.library.net.http.ApiService api = com.belrenix.ztdh.app.base.AppRepository.getInstance().getApiService();
        com.library.net.bean.BuyBodyBean buy = new com.library.net.bean.BuyBodyBean();
        // One episode purchase by WeChat and two VIP plans by Alipay are created, each settled
        // straight away through testPayOrder.
        buy.shortId = 102;
        buy.episodeIndex = "4";
        buy.payTypeEnum = "WECHAT";
        api.buyEpisode(buy).blockingFirst();
        server.testPayOrder(null);
        for (int plan : new int[]{2, 3}) {
            com.library.net.bean.OpenVipBean order = new com.library.net.bean.OpenVipBean();
            order.payTypeEnum = "ALI";
            order.vipId = plan;
            api.vipOpen(order).blockingFirst();
            server.testPayOrder(null);
        }

        ChargeVipActivity a = start(ChargeVipActivity.class);
        a.mViewBinding.tvDetail.performClick();
        ChargeRecordActivity records = start(ChargeRecordActivity.class, nextStarted());
        com.belrenix.ztdh.app.fragment.ChargeListFragment vipTab = (com.belrenix.ztdh.app.fragment.ChargeListFragment) records.fragments.get(0);
        waitUntil(() -> vipTab.dataList.size() == 2);
        // The VIP tab lists only the two plan orders, without the episode purchase, with the first
        // row's amount checked next.
        assertEquals(List.of("支付宝  年卡会员", "支付宝  季卡会员"), texts(vipTab.binding.recyclerview, R.id.tv_type));
        assertEquals("168.00元", texts(vipTab.binding.recyclerview, R.id.tv_money).get(0));

        records.mViewBinding.cashTv.performClick();
        com.belrenix.ztdh.app.fragment.ChargeListFragment episodeTab = (com.belrenix.ztdh.app.fragment.ChargeListFragment) records.fragments.get(1);
        waitUntil(() -> episodeTab.dataList.size() == 1);
        // The episode purchase appears only in the second tab, labelled with its pay type and the
        // show's name.
        assertEquals(List.of("微信支付  闪婚后大佬宠上天"), texts(episodeTab.binding.recyclerview, R.id.tv_type));
        assertTrue(texts(episodeTab.binding.recyclerview, R.id.tv_time).get(0).endsWith("解锁5集"));
    }

    /** The intent WeChat sends back to WXEntryActivity, signed as the WeChat SDK checks it. */
    static Intent fromWeChat(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
        android.os.Bundle b = new android.os.Bundle();
        // The response's fields are written into the bundle that becomes the intent's extras.
        resp.toBundle(b);
        // The same content, SDK version and package values are put into the extras and passed for
        // the checksum, so they have to stay equal.
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.belrenix.ztdh.app.wxapi.WXEntryActivity.class);
        i.putExtras(b);
        i.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        i.putExtra("_mmessage_content", content);
        i.putExtra("_mmessage_sdkVersion", sdk);
        i.putExtra("_mmessage_appPackage", pkg);
        i.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, pkg));
        // The command type comes from resp, so a pay answer and a send-message answer are each
        // sent as their own type.
        i.putExtra("_wxapi_command_type", resp.getType());
        return i;
    }

    @Test
    public void weChatPayAnswerSettlesThePendingPurchase() throws Exception {
        visitor();
        com.belrenix.ztdh.app.app.App.instance.initSdks();
        // pendingPurchaseMoney is read by reflection, because the test only uses its setter.
        java.lang.reflect.Field pending = com.belrenix.ztdh.app.app.App.class.getDeclaredField("pendingPurchaseMoney");
        pending.setAccessible(true);
        // 0 is the WeChat SDK's success code and -2 its user-cancel code; both clear the pending
        // amount to 0.
        for (int code : new int[]{0, -2}) {
            com.belrenix.ztdh.app.app.App.instance.setPendingPurchaseMoney(1990);
            com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
            resp.errCode = code;
            resp.prepayId = "wxBK1";
            android.app.Activity entry = start(com.belrenix.ztdh.app.wxapi.WXEntryActivity.class, fromWeChat(resp));
            // The entry activity finishes itself after handling the answer.
            assertTrue(entry.isFinishing());
            assertEquals(0L, pending.getLong(com.belrenix.ztdh.app.app.App.instance));
        }
        // An intent not from WeChat is ignored: nothing settled.
        com.belrenix.ztdh.app.app.App.instance.setPendingPurchaseMoney(990);
        Intent forged = fromWeChat(new com.tencent.mm.opensdk.modelpay.PayResp());
        // A one-byte checksum replaces the real one, so the intent does not match the values it
        // carries and the pending 990 stays.
        forged.putExtra("_mmessage_checksum", new byte[]{1});
        start(com.belrenix.ztdh.app.wxapi.WXEntryActivity.class, forged);
        assertEquals(990L, pending.getLong(com.belrenix.ztdh.app.app.App.instance));
    }
}
