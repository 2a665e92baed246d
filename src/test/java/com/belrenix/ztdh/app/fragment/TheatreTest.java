/*
 * Checks the theatre tab as a visitor. HomeLocalFragment holds a two-page pager: page 1 is the
 * good feed (mode 1) and page 0 is the hot feed (mode 0, trial mode). The tab opens on the good
 * feed, csjTv switches to the hot feed, goodTv switches back, and the search icon starts
 * SearchActivity. Visibility flags on both feed fragments are read after each switch. The Home
 * controller is kept in a field so that @After can destroy it even when an assertion fails.
 */
package com.belrenix.ztdh.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.search.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The theatre tab: HomeLocalFragment hosting its two feeds (hot/VIP and good), switching them, and its search icon. */
public class TheatreTest extends AppTestBase {
    /**
     * Stays null if the test fails before building Home, hence the null check in destroyHome.
     */
    private ActivityController<HomeActivity> controller;

    @After
    public void destroyHome() {
        if (controller != null) controller.destroy();
    }

    @Test
    public void theatreTabOpensOnTheGoodFeedAndSwitchesToTheHotFeed() {
        // A provider answers for every data source, so whatever URLs either feed receives can be
        // prepared without registering them one by one.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        visitor();
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity home = controller.get();
        home.mViewBinding.tab1.performClick();
        waitUntil(() -> home.currentFragment instanceof HomeLocalFragment && home.currentFragment.isVisible());
        HomeLocalFragment theatre = (HomeLocalFragment) home.currentFragment;
        LocalShortVideoFragment hot = theatre.hotVideoFragment;
        LocalShortVideoFragment good = theatre.goodVideoFragment;

        assertEquals(2, theatre.binding.viewPager.getAdapter().getCount());
        assertEquals(1, theatre.binding.viewPager.getCurrentItem());
        assertEquals("推荐，VIP会员专区，支持15秒试看", theatre.binding.csjTv.getContentDescription());
        // The feed loads asynchronously, so its mode and visibility flags are read only once it
        // has data.
        waitUntil(() -> !good.videoBacks.isEmpty());
        assertEquals(1, good.mode);
        assertTrue(good.userVisible);
        assertFalse(hot.userVisible);
        // The hot feed has not been paged while hidden.
        assertEquals(0, hot.currentPage);

        theatre.binding.csjTv.performClick();
        waitUntil(() -> !hot.videoBacks.isEmpty());
        assertEquals(0, theatre.binding.viewPager.getCurrentItem());
        assertEquals(0, hot.mode);
        assertTrue(hot.trialMode);
        assertFalse(good.userVisible);
        assertEquals(View.VISIBLE, theatre.binding.csjHot.getVisibility());
        assertEquals(View.GONE, theatre.binding.lineGood.getVisibility());
        // The two feeds are filled from different lists, so their first entries must differ.
        assertFalse(hot.videoBacks.get(0).name.equals(good.videoBacks.get(0).name));

        theatre.binding.goodTv.performClick();
        // Switching back with goodTv takes effect synchronously, so it is asserted without
        // waiting.
        assertEquals(1, theatre.binding.viewPager.getCurrentItem());
        assertTrue(good.userVisible && !hot.userVisible);

        theatre.binding.search.performClick();
        assertEquals(SearchActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
