/*
 * Tests the floating welfare task icon, which VideoEntryHelper keeps in static fields, on a
 * Robolectric-built HomeActivity. The icon is checked by whether it is attached to the activity's
 * decor view. It is present over the home tabs without a progress ring, moved away by tab changes
 * and its close button, and given a ring when a player calls loadSwitchConfig.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.fragment.HomeLocalFragment;
import com.belrenix.ztdh.app.fragment.MoneyFragment;
import com.belrenix.ztdh.app.view.CircleProgressBar;
import com.library.net.bean.HistoryRequestBean;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The floating welfare task icon (VideoEntryHelper.loadSwitchConfig / showTaskEntry) over the home tabs and the players. */
public class TaskIconTest extends AppTestBase {
    private ActivityController<HomeActivity> controller;

    @After
    public void destroyHome() {
        // Tests that never called home() leave controller null.
        if (controller != null) controller.destroy();
    }

    private HomeActivity home() {
        // Every media source reports a 60,000 ms duration and no preparation delay, so players can
        // run under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        visitor();
        controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        return controller.get();
    }

    private static boolean iconOn(ViewGroup decor) {
        // Checks that the icon is attached to this activity's decor view, not just built.
        return VideoEntryHelper.taskIcon != null && VideoEntryHelper.taskIcon.getParent() == decor;
    }

    @Test
    public void aCoinReplyAfterTheScreenLeftBuildsNoIcon() {
        // Cleared so an icon from an earlier test can't satisfy the assertion.
        VideoEntryHelper.taskIcon = null;
        VideoEntryHelper.removeTaskIcon(null); // the screen leaves before any icon was built
        VideoEntryHelper.showProgress = true;
        VideoEntryHelper.buildTaskIcon(); // then its coin reply comes in
        assertNull(VideoEntryHelper.taskIcon);
    }

    @Test
    public void iconOverTheHomeTabsOpensTheWelfareTabAndCanBeClosed() {
        HomeActivity home = home();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        waitUntil(() -> iconOn(decor));
        // Over the home tabs, the icon shows without its progress ring.
        assertEquals(View.GONE, VideoEntryHelper.taskIcon.findViewById(R.id.circle).getVisibility());

        VideoEntryHelper.taskIcon.findViewById(R.id.gotoFl).performClick();
        waitUntil(() -> home.currentFragment instanceof MoneyFragment && home.currentFragment.isVisible());
        // The recommend page is hidden and takes its icon away.
        assertNull(VideoEntryHelper.taskIcon.getParent());

        home.mViewBinding.tab1.performClick();
        // Back on the local home tab, the icon is attached again.
        waitUntil(() -> home.currentFragment instanceof HomeLocalFragment && iconOn(decor));
        VideoEntryHelper.taskIcon.findViewById(R.id.close).performClick();
        assertNull(VideoEntryHelper.taskIcon.getParent());
    }

    @Test
    public void playersGetAProgressRingAndTheIconGoesOnceEveryWatchTaskIsDone() {
        HomeActivity home = home();
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        waitUntil(() -> iconOn(decor));

        // Called as a player would call it, with the same decor view; the ring then appears.
        VideoEntryHelper.loadSwitchConfig(0, true, decor);
        CircleProgressBar ring = VideoEntryHelper.taskIcon.findViewById(R.id.circle);
        waitUntil(() -> ring.getVisibility() == View.VISIBLE);
        // Advances the main looper's clock by 15 seconds, running whatever was posted for that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After those 15 seconds, the ring is near a quarter full, within 0.05.
        assertEquals(0.25f, ring.getProgress(), 0.05f);
        assertSame(decor, VideoEntryHelper.taskIcon.getParent());

        // An hour watched finishes the last watch task: the next check takes the icon away.
        HistoryRequestBean watched = new HistoryRequestBean();
        watched.id = 101;
        watched.typeId = "S1";
        watched.episode = "第1集";
        watched.watchDuration = 3600;
        // Committed on the test server, so the next config check sees the task done.
        AppRepository.getInstance().getApiService().commitHistotyMovie(watched).blockingFirst();
        VideoEntryHelper.loadSwitchConfig(0, true, decor);
        waitUntil(() -> VideoEntryHelper.taskIcon.getParent() == null);
        // The container reference is cleared too, not just the icon detached.
        assertNull(VideoEntryHelper.container);
    }
}
