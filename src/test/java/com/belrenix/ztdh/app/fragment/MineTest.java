/*
 * Tests the Mine tab as reached from the launcher. openMine starts SplashActivity, builds
 * HomeActivity from the intent that splash starts, and selects tab4. Each test then taps views and
 * reads the next started intent, or the tab's own views, to see the result. Every Home built goes
 * into homes, and destroyHomes tears it down after each test. The home field is set by openMine
 * and used later to switch tabs away and back, which makes the fragment refresh its card and
 * banner. Tests must call visitor() or login() before openMine().
 */
package com.belrenix.ztdh.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.SplashActivity;
import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.cash.InviteFriendsActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.activity.setting.CooperateActivity;
import com.belrenix.ztdh.app.activity.setting.CustomerServiceActivity;
import com.belrenix.ztdh.app.activity.setting.HelpFeedBackActivity;
import com.belrenix.ztdh.app.activity.setting.SettingActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.OpenVipBean;

import org.junit.Test;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;

/** The Mine tab as a visitor and as a logged-in user, reached from the launcher through Home. */
public class MineTest extends AppTestBase {
    /**
     * Set by openMine, so it is null in any test that has not called it yet.
     */
    private HomeActivity home;

    /**
     * Every controller created by startHome goes here so that destroyHomes can end it after the
     * test.
     */
    private final List<ActivityController<?>> homes = new ArrayList<>();

    /** Home started as the app does; destroyed after the test as the system would, so it leaves the event bus. */
    private HomeActivity startHome(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its tabs can be
        // clicked straight away.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        homes.add(controller);
        // The always-true condition means this call is made only for the work waitUntil runs
        // before checking it.
        waitUntil(() -> true);
        return controller.get();
    }

    @After
    public void destroyHomes() {
        // Pause, stop, destroy follows the lifecycle from the resumed state that setup() left each
        // Home in.
        for (ActivityController<?> controller : homes) {
            controller.pause().stop().destroy();
        }
    }

    /** Launcher → Home (consent already given by visitor()/login()) → the Mine tab. */
    private MineFragment openMine() {
        start(SplashActivity.class);
        // A one-element array lets the lambda hand the started intent back out.
        Intent[] next = new Intent[1];
        // Home is launched with exactly the intent splash started, so it receives whatever extras
        // splash puts on it.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        home = startHome(next[0]);
        home.mViewBinding.tab4.performClick();
        MineFragment mine = (MineFragment) home.fragments[4];
        // The card is filled in only once both the view binding and the fetched user info are
        // present.
        waitUntil(() -> mine.binding != null && mine.userInfo != null);
        // Discards intents started while opening, so the next click() sees only the one its own
        // tap caused.
        while (nextStarted() != null) { }
        return mine;
    }

    /**
     * Returns the class name when the started intent names a component, and otherwise its action,
     * so explicit and implicit intents can both be compared as strings.
     */
    private String click(View v) {
        v.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        return next[0].getComponent() == null ? next[0].getAction() : next[0].getComponent().getClassName();
    }

    @Test
    public void visitorCardAndEachEntryOpensItsScreen() {
        // The visitor token is kept so the last assertion can check that none of the taps replaced
        // the stored session.
        String token = visitor();
        MineFragment mine = openMine();

        assertEquals("点击登录", mine.binding.tvName.getText().toString());
        assertEquals("ID: " + mine.userInfo.id, mine.binding.tvId.getText().toString());
        assertEquals("登录账号后享受会员权益", mine.binding.vipExp.getText().toString());
        assertEquals(View.VISIBLE, mine.binding.vipLl.getVisibility());
        assertEquals(View.VISIBLE, mine.binding.goToChargeLl.getVisibility());

        // A visitor is sent to log in from settings, the VIP card and the gated entries.
        assertEquals(LoginCenterActivity.class.getName(), click(mine.binding.titleLayout.rightIv));
        assertEquals(LoginCenterActivity.class.getName(), click(mine.binding.iconVip));
        assertEquals(LoginCenterActivity.class.getName(), click(mine.binding.llInvite));
        assertEquals(LoginCenterActivity.class.getName(), click(mine.binding.goToChargeLl));
        // Open entries.
        assertEquals(InviteFriendsActivity.class.getName(), click(mine.binding.llShare));
        assertEquals(HelpFeedBackActivity.class.getName(), click(mine.binding.llFeedback));
        assertEquals(CooperateActivity.class.getName(), click(mine.binding.llCooperate));
        // customerType 0 in the platform info: the in-app customer service screen.
        assertEquals(CustomerServiceActivity.class.getName(), click(mine.binding.llKefu));
        // History switches Home to the collect tab.
        mine.binding.llHistory.performClick();
        waitUntil(() -> home.currentFragment == home.collectFragment);
        // The history entry lands on page 1 of the collect tab's pager, not only on the tab
        // itself.
        assertEquals(1, home.collectFragment.binding.viewPager2.getCurrentItem());
        assertEquals(token, cache.CacheStore.getToken(prefs()));
    }

    @Test
    public void loggedInCardOpensSettingsAndVipAndShowsVipOncePaid() {
        login("13800000001");
        MineFragment mine = openMine();

        assertEquals(mine.userInfo.nickName, mine.binding.tvName.getText().toString());
        assertNotEquals("点击登录", mine.binding.tvName.getText().toString());
        assertEquals("开通VIP", mine.binding.vipTitle.getText().toString());
        assertEquals("畅享平台所有精彩内容", mine.binding.vipExp.getText().toString());

        mine.binding.titleLayout.rightIv.performClick();
        Intent settings = nextStarted();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // A missing "type" extra would read as the default 0, so the value is checked against
        // userType and also against 0.
        assertEquals(mine.userInfo.userType, settings.getIntExtra("type", 0));
        assertNotEquals(0, settings.getIntExtra("type", 0));

        mine.binding.iconVip.performClick();
        Intent vip = nextStarted();
        assertEquals(ChargeVipActivity.class.getName(), vip.getComponent().getClassName());
        assertEquals(mine.userInfo.nickName, vip.getStringExtra("name"));

        // A month of VIP bought and paid; the tab refreshes the card when shown again.
        OpenVipBean order = new OpenVipBean();
        order.payTypeEnum = "ALI";
        order.vipId = 1;
        // blockingFirst waits for the order response before the payment is marked.
        AppRepository.getInstance().getApiService().vipOpen(order).blockingFirst();
        server.testPayOrder(null);
        // Switching to another tab and back is what makes the Mine tab reload the user and redraw
        // the VIP card.
        home.mViewBinding.tab1.performClick();
        home.mViewBinding.tab4.performClick();
        waitUntil(() -> "尊贵的VIP会员".equals(mine.binding.vipTitle.getText().toString()));
        assertEquals("到期时间：30天", mine.binding.vipExp.getText().toString());
    }

    @Test
    public void pictureBannerShowsOpensItsPageAndClosesUntilShownAgain() {
        visitor();
        MineFragment mine = openMine();
        waitUntil(() -> mine.binding.content.getChildCount() == 1);
        assertEquals(View.VISIBLE, mine.binding.rlBanner.getVisibility());
        assertTrue(mine.binding.content.getChildAt(0) instanceof ImageView);
        // Shown across the card at the 792:304 ratio MineFragment sets.
        waitUntil(() -> mine.binding.rlBanner.getWidth() > 0);
        assertEquals(mine.binding.rlBanner.getWidth(), mine.binding.content.getWidth());
        // The height is expected at width × 304 / 792 within 1 pixel, to allow for rounding. For
        // example, a width of 1000 gives integer 383, while the fragment may produce 384.
        assertEquals(mine.binding.content.getWidth() * 304 / 792, mine.binding.content.getHeight(), 1);

        // With a browser installed, a tap on the picture opens the ad's page.
        String page = server.baseUrl() + "com/page/ad-banner";
        // Registering this ResolveInfo lets the package manager resolve the VIEW intent for the ad
        // page, giving the tap a browser to open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        mine.binding.content.getChildAt(0).performClick();
        Intent opened = nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(page, opened.getDataString());

        mine.binding.ivClosead.performClick();
        // Closing both hides the banner container and removes its picture.
        assertEquals(View.GONE, mine.binding.rlBanner.getVisibility());
        assertEquals(0, mine.binding.content.getChildCount());
        home.mViewBinding.tab1.performClick();
        home.mViewBinding.tab4.performClick();
        // After leaving the tab and coming back, the banner is loaded again and its single picture
        // is shown again.
        waitUntil(() -> mine.binding.rlBanner.getVisibility() == View.VISIBLE && mine.binding.content.getChildCount() == 1);
    }
}
