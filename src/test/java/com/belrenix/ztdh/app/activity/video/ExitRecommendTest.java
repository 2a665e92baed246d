/*
 * Tests for the popup of recommended dramas that a back press from LocalShortVideoActivity can
 * show, built on PlayerTestBase. openPlayer fetches the hot-drama welfare task, prepares title 101
 * and starts the player, waiting until it plays. Each test reads the popup's views from the
 * window's decor view by id: the video list, the title and the goBack button. One test taps a
 * recommended drama and expects a new screen to start and the player to finish. The other test
 * dismisses the popup six times and then expects a back press to leave at once.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Leaving a player shows the popup of recommended dramas (DialogManager.showRecommendDialog). */
public class ExitRecommendTest extends PlayerTestBase {

    LocalShortVideoActivity openPlayer() {
        // Home fetches the hot-drama task when it starts.
        AppRepository.getInstance().fetchHotShort();
        // Polls hasWelfareTasks until the fetch has finished, so the popup has task data to show
        // when it opens.
        waitUntil(() -> AppRepository.getInstance().hasWelfareTasks());
        media(101, 20);
        // The intent carries no extras; the player takes its title from these static fields, so
        // they must be set before the activity is built.
        LocalShortVideoActivity.videoId = 101;
        LocalShortVideoActivity.typeId = "S1";
        LocalShortVideoActivity a = Robolectric.buildActivity(LocalShortVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalShortVideoActivity.class)).setup().get();
        waitUntil(() -> a.videoView.isPlaying());
        return a;
    }

    @Test
    public void backShowsHotDramasAndATapOpensOne() {
        login("13800000051");
        loadUser();
        LocalShortVideoActivity a = openPlayer();
        // The back press opens the popup instead of finishing the player.
        a.onBackPressed();
        View decor = a.getWindow().getDecorView();
        RecyclerView list = decor.findViewById(R.id.videoList);
        // The list is looked up once and may be null if the popup has not been added yet; the
        // condition checks for that before reading the adapter.
        waitUntil(() -> list != null && list.getAdapter().getItemCount() > 0);
        assertFalse(a.isFinishing());
        // The popup lists at most three dramas.
        assertTrue(list.getAdapter().getItemCount() <= 3);
        assertEquals("看剧累计10分钟，得300金币可提现", ((TextView) decor.findViewById(R.id.videoTitle)).getText().toString());

        // The RecyclerView has to be measured and laid out before findViewHolderForAdapterPosition
        // can return a holder.
        VideoDetailTest.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertNotNull(next[0].getComponent());
        // Opening a recommended drama also finishes the player.
        assertTrue(a.isFinishing());
    }

    @Test
    public void sixPopupsADayThenBackLeavesAtOnce() {
        login("13800000052");
        LocalShortVideoActivity a = openPlayer();
        View decor = a.getWindow().getDecorView();
        // Each round opens the popup with back, then closes it with goBack; idling the main looper
        // runs the posted show and dismiss, after which goBack is gone from the decor.
        for (int i = 0; i < 6; i++) {
            a.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());
            decor.findViewById(R.id.goBack).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(null, decor.findViewById(R.id.goBack));
        }
        // After six popups in this run, the seventh back press leaves the player at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
