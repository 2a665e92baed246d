/*
 * Drives HomeActivity against the local BackendServer, with a visitor token, to check its tab
 * shell. Tests read Home's fields directly (the view binding, the fragments and tabItems arrays,
 * currentFragment). assertShowing waits until the expected fragment is current and visible, then
 * checks that no other fragment is visible. Re-entry is simulated with controller.newIntent plus
 * fixed advances of the main looper clock. EventBus posts use the string tags Home subscribes to.
 * Every controller goes through track so destroyStarted can take it off the shared bus.
 */
package com.belrenix.ztdh.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.YoungActivity;
import com.belrenix.ztdh.app.fragment.HomeLocalFragment;
import com.belrenix.ztdh.app.fragment.MineFragment;
import com.belrenix.ztdh.app.fragment.MoneyFragment;
import com.belrenix.ztdh.app.fragment.collect.HomeTabCollectFragment;
import com.belrenix.ztdh.app.fragment.recommend.RecommendFragment;
import com.google.android.material.tabs.TabLayout;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.simple.eventbus.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home shell: its five tabs, re-entry with a tab to open, the EventBus tab events and the teen-mode gate. */
public class HomeTest extends AppTestBase {
    /**
     * The controller of the Home started by home(), kept for newIntent, pause and stop.
     */
    private ActivityController<HomeActivity> controller;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Test
    public void fiveTabsSwitchTheirFragments() {
        HomeActivity home = home();
        assertShowing(home, RecommendFragment.class);

        home.mViewBinding.tab1.performClick();
        assertShowing(home, HomeLocalFragment.class);
        // The centre button opens the money tab.
        home.mViewBinding.ivCenter.performClick();
        assertShowing(home, MoneyFragment.class);
        home.mViewBinding.tab3.performClick();
        assertShowing(home, HomeTabCollectFragment.class);
        home.mViewBinding.tab4.performClick();
        assertShowing(home, MineFragment.class);
        // tabItems follows tab order: tab4 selects index 4 and deselects index 3.
        assertTrue(home.tabItems[4].getSelectStatus());
        assertFalse(home.tabItems[3].getSelectStatus());

        home.mViewBinding.tab2.performClick();
        assertShowing(home, RecommendFragment.class);
        // Fragments visited before are only hidden, so they keep their state.
        assertTrue(home.fragments[0].isAdded() && home.fragments[0].isHidden());
        // Tapping the selected tab again changes nothing.
        home.mViewBinding.tab2.performClick();
        assertShowing(home, RecommendFragment.class);
    }

    @Test
    public void reEntryWithATypeOpensThatTab() {
        HomeActivity home = home();
        // The recommend page gets its tabs from the backend, so this waits until one is selected.
        waitUntil(() -> selectedRecommendTab(home) != null);
        assertEquals("优选", selectedRecommendTab(home));

        // newIntent alone does not settle the switch here. Advancing the looper clock 600 ms runs
        // the delayed work that does.
        controller.newIntent(typeIntent("fuli"));
        advance(600);
        assertShowing(home, MoneyFragment.class);

        // A type with a colon is expected to select the recommend tab titled by the part before
        // the colon.
        controller.newIntent(typeIntent("排行榜:3"));
        advance(600);
        assertShowing(home, RecommendFragment.class);
        assertEquals("排行榜", selectedRecommendTab(home));
    }

    @Test
    public void eventBusTagsSwitchTabsOrReplayAsReEntryWhileHomeIsBehind() {
        HomeActivity home = home();
        waitUntil(() -> selectedRecommendTab(home) != null);

        // While Home is resumed, each tag switches tabs in place. goto_collect's payload picks the
        // collect pager's page, and watch_task's picks the recommend tab by title.
        EventBus.getDefault().post("", "fuli_task");
        assertShowing(home, MoneyFragment.class);
        EventBus.getDefault().post(1, "goto_collect");
        assertShowing(home, HomeTabCollectFragment.class);
        assertTrue(home.tabItems[3].getSelectStatus());
        assertEquals(1, home.collectFragment.binding.viewPager2.getCurrentItem());
        EventBus.getDefault().post("新剧", "watch_task");
        assertShowing(home, RecommendFragment.class);
        assertEquals("新剧", selectedRecommendTab(home));

        // With another screen in front the event comes back as a re-entry intent.
        controller.pause();
        EventBus.getDefault().post("古装", "watch_task");
        // nextStarted hands back started intents in order, one per post here.
        Intent replay = nextStarted();
        assertEquals(HomeActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("古装", replay.getStringExtra("type"));
        EventBus.getDefault().post("", "fuli_task");
        assertEquals("fuli", nextStarted().getStringExtra("type"));
        // Stopped behind another screen (its state saved), a collect event still switches the tab.
        controller.stop();
        EventBus.getDefault().post(0, "goto_collect");
        assertTrue(home.tabItems[3].getSelectStatus());
    }

    @Test
    public void storedTeenModePasswordSendsHomeToTheTeenModeScreen() {
        visitor();
        // The teen-mode password has to be in MMKV before setup, so Home's creation finds it.
        MMKV.defaultMMKV().putString("YOUNG_PASS", "1234");
        HomeActivity home = track(Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup()).get();

        Intent next = nextStarted();
        assertEquals(YoungActivity.class.getName(), next.getComponent().getClassName());
        // Home finishes itself instead of staying behind the teen-mode screen.
        assertTrue(home.isFinishing());
        // The teen-mode screen is built from the captured intent.
        YoungActivity young = start(YoungActivity.class, next);
        assertEquals("青少年模式", young.mViewBinding.titleLayout.title.getText().toString());
    }

    @Before
    public void playAnyVideo() {
        // The theatre tab's feed starts playing; Robolectric's MediaPlayer needs media info for its URLs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
    }

    /** Ends the screens a test started, so they leave the process-wide EventBus. */
    @After
    public void destroyStarted() {
        for (ActivityController<?> c : started) {
            c.destroy();
        }
    }

    /**
     * Returns the same controller so calls can be chained.
     */
    private <T extends ActivityController<?>> T track(T c) {
        started.add(c);
        return c;
    }

    private HomeActivity home() {
        visitor();
        controller = track(Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup());
        HomeActivity home = controller.get();
        // Waits for the first fragment to be added, so every test starts from a shown tab.
        waitUntil(() -> home.currentFragment != null && home.currentFragment.isAdded());
        return home;
    }

    private static Intent typeIntent(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("type", type);
    }

    private void assertShowing(HomeActivity home, Class<? extends Fragment> type) {
        // Waiting first covers switches that finish on a later looper pass. After that, every
        // other fragment, hidden or not yet added, must not be visible.
        waitUntil(() -> type.isInstance(home.currentFragment) && home.currentFragment.isVisible());
        for (Fragment f : home.fragments) {
            if (f != home.currentFragment) {
                assertFalse(f.isVisible());
            }
        }
    }

    /** The selected tab's title on the recommend page, null before its tabs are loaded. */
    private static String selectedRecommendTab(HomeActivity home) {
        // recommendFragment and its binding must already exist. Only missing tabs and custom views
        // are guarded against.
        TabLayout tabs = home.recommendFragment.binding.tabLayout;
        TabLayout.Tab tab = tabs.getTabCount() == 0 ? null : tabs.getTabAt(tabs.getSelectedTabPosition());
        if (tab == null || tab.getCustomView() == null) {
            return null;
        }
        return ((TextView) tab.getCustomView().findViewById(R.id.tab_title)).getText().toString();
    }

    private static void advance(long millis) {
        // idleFor moves the looper clock forward and runs messages that fall due within that span,
        // unlike idle, which runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
