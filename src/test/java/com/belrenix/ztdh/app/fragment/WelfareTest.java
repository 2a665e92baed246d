package com.belrenix.ztdh.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** The welfare tab: claims, the balance they change, the item shown done. */
public class WelfareTest extends AppTestBase {

    HomeActivity home;
    final java.util.List<ActivityController<HomeActivity>> started = new java.util.ArrayList<>();

    @Before
    public void playAnyVideo() {
        // The theatre tab a watch task opens starts its feed; Robolectric's MediaPlayer needs media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Ends the Home screens the test started, so they leave the process-wide EventBus. */
    @After
    public void destroyHomes() {
        for (ActivityController<HomeActivity> c : started) c.pause().stop().destroy();
    }

    /** The welfare tab (the centre image) of a user logged in at the given server time. */
    MoneyFragment welfare(String phone, Clock clock) {
        server.setClock(clock);
        login(phone);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        started.add(controller);
        home = controller.get();
        waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()); // tabs are built once the switch config is in
        home.findViewById(R.id.ivCenter).performClick();
        MoneyFragment[] f = new MoneyFragment[1];
        waitUntil(() -> (f[0] = (MoneyFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MoneyFragment).findFirst().orElse(null)) != null
                && f[0].binding != null && !f[0].firstLoad && f[0].binding.dayLl.getVisibility() == View.VISIBLE); // the task list is in
        return f[0];
    }

    static Clock at(int hour) {
        ZoneId zone = ZoneId.systemDefault();
        return Clock.fixed(LocalDate.now(zone).atTime(hour, 30).atZone(zone).toInstant(), zone);
    }

    /** The text of the reward dialog on screen, closing it. */
    String reward() {
        View root = home.getWindow().getDecorView();
        String[] tip = new String[1];
        // Home's system notice (same layout) may come up meanwhile: it is closed.
        waitUntil(() -> {
            View ok = root.findViewById(R.id.ok);
            if (ok == null) return false;
            View text = ((View) ok.getParent()).findViewById(R.id.tip);
            tip[0] = text instanceof TextView ? ((TextView) text).getText().toString() : "";
            ok.performClick();
            return tip[0].startsWith("恭喜");
        });
        return tip[0];
    }

    @Test
    public void signInNewUserGiftAndTreasureBox() {
        Clock clock = at(10);
        MoneyFragment f = welfare("13700000001", clock);
        assertEquals("0", f.binding.tvCoin.getText().toString());

        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.daySignin); // clear of the shared fast-tap guard
        assertEquals("恭喜！获得10金币", reward());
        waitUntil(() -> "10".equals(f.binding.tvCoin.getText().toString()));
        waitUntil(() -> !f.binding.daySignin.isEnabled());

        f.binding.newUserSignin.performClick();
        assertEquals("恭喜！获得1.00元现金", reward());
        waitUntil(() -> "1.00".equals(f.binding.tvMoney.getText().toString()));
        // Claimed twice: the backend refuses and says so.
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.newUserSignin);
        waitUntil(() -> "新人礼已领取，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));

        // The box counts down its 60 s; the server's time moves with it.
        waitUntil(() -> f.binding.rlBox.getVisibility() == View.VISIBLE);
        f.binding.rlBox.performClick();
        assertEquals("10", f.binding.tvCoin.getText().toString());
        server.setClock(Clock.offset(clock, Duration.ofSeconds(61)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("立即领取", f.binding.tvTime.getText().toString());
        f.binding.rlBox.performClick();
        assertEquals("恭喜！获得30金币", reward());
        waitUntil(() -> "40".equals(f.binding.tvCoin.getText().toString()));
        // The next box is asked for and counts down again.
        waitUntil(() -> f.binding.rlBox.getVisibility() == View.VISIBLE && !"立即领取".equals(f.binding.tvTime.getText().toString()));

        // The next day, with the tab kept open, sign-in is open again.
        server.setClock(Clock.offset(clock, Duration.ofDays(1)));
        f.loadWelfareData();
        waitUntil(() -> f.binding.daySignin.isEnabled());
    }

    @Test
    public void lunchAndWatchAdTiersWithTheirCooldown() {
        Clock clock = at(12);
        MoneyFragment f = welfare("13700000002", clock);
        f.binding.getFood.performClick();
        assertEquals("恭喜！获得80金币", reward());
        waitUntil(() -> "80".equals(f.binding.tvCoin.getText().toString()));

        // One rewarded ad (the ad stand-in pays out) reaches the first tier.
        assertEquals("看视频领金币(0/4)", f.binding.watchAdTitle.getText().toString());
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchAd); // clear of the shared fast-tap guard
        assertEquals("恭喜！获得50金币", reward());
        waitUntil(() -> "130".equals(f.binding.tvCoin.getText().toString())
                && "看视频领金币(1/4)".equals(f.binding.watchAdTitle.getText().toString()));

        // Straight away again: the cooldown is shown instead of an ad.
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchAd);
        View root = home.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.tv_count) != null);
        assertTrue(((TextView) root.findViewById(R.id.tv_count)).getText().toString().startsWith("广告冷却中，请等待"));
        assertEquals("130", f.binding.tvCoin.getText().toString());

        // 31 s later (on both clocks) the next ad pays the next tier, as the dialog says.
        root.findViewById(R.id.tv_sure).performClick();
        server.setClock(Clock.offset(clock, Duration.ofSeconds(31)));
        com.tencent.mmkv.MMKV.defaultMMKV().putLong("AD_VIDEO_TASK_WAITE_TIME", System.currentTimeMillis() - 31_000);
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchAd);
        assertEquals("恭喜！获得100金币", reward());
        waitUntil(() -> "230".equals(f.binding.tvCoin.getText().toString())
                && "看视频领金币(2/4)".equals(f.binding.watchAdTitle.getText().toString()));
    }


    @Test
    public void makeUpSignInAndMakeUpMeals() {
        // An account made two days ago, seen at 15:30: days 1 and 2 and breakfast and lunch were missed.
        Clock clock = at(15);
        server.setClock(Clock.offset(clock, Duration.ofDays(-2)));
        login("13700000003");
        MoneyFragment f = welfare("13700000003", clock);
        waitUntil(() -> f.binding.dayList.findViewHolderForAdapterPosition(1) != null);
        assertEquals("补签", dayCell(f, 0));
        assertEquals("补签", dayCell(f, 1));

        // Day 1 made up after the ad; a second make-up straight away meets the ad cooldown.
        tapDay(f, 0);
        assertEquals("恭喜！获得10金币", reward());
        waitUntil(() -> "10".equals(f.binding.tvCoin.getText().toString()) && "10".equals(dayCell(f, 0)));
        tapDay(f, 1);
        View root = home.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.tv_count) != null);
        assertTrue(((TextView) root.findViewById(R.id.tv_count)).getText().toString().startsWith("广告冷却中，请等待"));
        root.findViewById(R.id.tv_sure).performClick();
        assertEquals("补签", dayCell(f, 1));

        // Dinner is not open yet, so the make-up button stands in for it: breakfast, then lunch.
        assertEquals(View.VISIBLE, f.binding.getBeforeFood.getVisibility());
        assertEquals(View.GONE, f.binding.getFood.getVisibility());
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.getBeforeFood);
        assertEquals("恭喜！获得50金币", reward());
        waitUntil(() -> "60".equals(f.binding.tvCoin.getText().toString()) && mealCell(f, 0).startsWith("早餐·已领"));
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.getBeforeFood);
        assertEquals("恭喜！获得80金币", reward());
        waitUntil(() -> "140".equals(f.binding.tvCoin.getText().toString()) && mealCell(f, 1).startsWith("午餐·已领"));
        // Nothing left to make up: the dinner button is back, waiting for its hour.
        assertEquals(View.GONE, f.binding.getBeforeFood.getVisibility());
        assertEquals("领晚餐", f.binding.getFood.getText().toString());
        assertFalse(f.binding.getFood.isEnabled());
    }

    @Test
    public void sevenDayGiftAfterAnAdForAWeek() {
        MoneyFragment f = welfare("13700000004", at(10));
        assertEquals("新用户每天可领取0.30元现金", f.binding.newUserDayTitle.getText().toString());
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.newUserDaySignin);
        assertEquals("恭喜！获得0.30元现金", reward());
        waitUntil(() -> "0.30".equals(f.binding.tvMoney.getText().toString()) && !f.binding.newUserDaySignin.isEnabled());

        // An account a week old no longer sees the gift.
        Clock clock = at(10);
        server.setClock(Clock.offset(clock, Duration.ofDays(-7)));
        login("13700000006");
        MoneyFragment old = welfare("13700000006", clock);
        assertEquals(View.GONE, old.binding.newUserDayLl.getVisibility());
        assertEquals(View.VISIBLE, old.binding.newUserLl.getVisibility());
    }

    @Test
    public void watchTaskOpensTheTheatreAndWatchingPaysTheTier() {
        MoneyFragment f = welfare("13700000005", at(10));
        assertEquals("看短剧领金币(0/60分钟)", f.binding.watchShortVideoTitle.getText().toString());
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchShortVideo);
        waitUntil(f::isHidden);

        // Three minutes each of two dramas, reported as the players report them.
        for (int id : new int[]{101, 202}) {
            com.library.net.bean.HistoryRequestBean h = new com.library.net.bean.HistoryRequestBean();
            h.id = id;
            h.episode = "第1集";
            h.watchDuration = 180;
            com.belrenix.ztdh.app.base.AppRepository.getInstance().getApiService().commitHistotyMovie(h).blockingFirst();
        }

        home.findViewById(R.id.ivCenter).performClick();
        waitUntil(() -> "50".equals(f.binding.tvCoin.getText().toString())
                && "看短剧领金币(6/60分钟)".equals(f.binding.watchShortVideoTitle.getText().toString()));
        assertEquals("再看5分钟，可领80金币", f.binding.WatchShortVideoExtraTip.getText().toString());
        assertEquals(Color.parseColor("#B9B9B9"), lineCoin(f.binding.watchShortVideoList, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#F4D34E"), lineCoin(f.binding.watchShortVideoList, 1).getCurrentTextColor());
    }

    @Test
    public void novelAndComicTasksOpenTheirRecommendTabs() {
        MoneyFragment f = welfare("13700000007", at(10));
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoNovel);
        waitUntil(() -> "小说".equals(selectedTab()));
        home.findViewById(R.id.ivCenter).performClick();
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoComics);
        waitUntil(() -> "漫画".equals(selectedTab()));
    }

    String selectedTab() {
        com.google.android.material.tabs.TabLayout tabs = home.recommendFragment.binding.tabLayout;
        com.google.android.material.tabs.TabLayout.Tab tab = tabs.getTabAt(tabs.getSelectedTabPosition());
        return tab == null ? null : ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).getText().toString();
    }

    /** Taps a sign-in cell once the list has laid out its latest data (a stale cell ignores taps). */
    void tapDay(MoneyFragment f, int position) {
        androidx.recyclerview.widget.RecyclerView list = f.binding.dayList;
        waitUntil(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null
                && list.findViewHolderForAdapterPosition(position).getBindingAdapterPosition() == position);
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(list.findViewHolderForAdapterPosition(position).itemView); // clear of the shared fast-tap guard
    }

    static String dayCell(MoneyFragment f, int position) {
        return ((TextView) f.binding.dayList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.coinNum)).getText().toString();
    }

    static String mealCell(MoneyFragment f, int position) {
        return ((TextView) f.binding.foodList.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.coinDay)).getText().toString();
    }

    static TextView lineCoin(androidx.recyclerview.widget.RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.coinNum);
    }
}
