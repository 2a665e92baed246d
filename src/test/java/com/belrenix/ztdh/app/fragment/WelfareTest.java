package com.belrenix.ztdh.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;

/** The welfare tab: claims, the balance they change, the item shown done. */
public class WelfareTest extends AppTestBase {

    HomeActivity home;

    /** The welfare tab (the centre image) of a user logged in at the given server time. */
    MoneyFragment welfare(String phone, Clock clock) {
        server.setClock(clock);
        login(phone);
        home = start(HomeActivity.class);
        waitUntil(() -> !home.getSupportFragmentManager().getFragments().isEmpty()); // tabs are built once the switch config is in
        home.findViewById(R.id.ivCenter).performClick();
        MoneyFragment[] f = new MoneyFragment[1];
        waitUntil(() -> (f[0] = (MoneyFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x instanceof MoneyFragment).findFirst().orElse(null)) != null
                && f[0].binding != null && f[0].binding.dayLl.getVisibility() == View.VISIBLE);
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
    }

    @Test
    public void lunchAndWatchAdTiersWithTheirCooldown() {
        MoneyFragment f = welfare("13700000002", at(12));
        f.binding.getFood.performClick();
        assertEquals("恭喜！获得80金币", reward());
        waitUntil(() -> "80".equals(f.binding.tvCoin.getText().toString()));

        // One rewarded ad (the ad stand-in pays out) reaches the first tier.
        assertEquals("看视频领金币(0/10)", f.binding.watchAdTitle.getText().toString());
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchAd); // clear of the shared fast-tap guard
        assertTrue(reward().startsWith("恭喜！获得"));
        waitUntil(() -> "130".equals(f.binding.tvCoin.getText().toString())
                && "看视频领金币(1/10)".equals(f.binding.watchAdTitle.getText().toString()));

        // Straight away again: the cooldown is shown instead of an ad.
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(f.binding.gotoWatchAd);
        View root = home.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.tv_count) != null);
        assertTrue(((TextView) root.findViewById(R.id.tv_count)).getText().toString().startsWith("广告冷却中，请等待"));
        assertEquals("130", f.binding.tvCoin.getText().toString());
    }
}
