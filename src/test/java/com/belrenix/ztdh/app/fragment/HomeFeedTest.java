/*
 * Drives Home's theatre tab against the test server: fixed media lengths are registered for every
 * episode URL the feeds may play, Home is started and switched to the tab, and the tests then
 * watch the players. One test checks that the good feed plays, pages to a title whose source is 2,
 * and switches episodes through the episode dialog. The other checks that a visitor on the hot
 * feed has playback stopped after the trial window and is sent to login. theatre() must run after
 * login() or visitor(), since it starts Home.
 */
package com.belrenix.ztdh.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The home feed of the theatre tab (LocalShortVideoFragment in HomeLocalFragment). */
public class HomeFeedTest extends AppTestBase {

    /**
     * Registers a 60-second, instantly prepared MediaInfo for episodes 1 to episodes of one media
     * id, at baseUrl + "com/media/<id>/<n>.mp4". For example, media(502, 8) covers 1.mp4 through
     * 8.mp4. A player given a URL that was not registered here cannot be prepared.
     */
    void media(int id, int episodes) {
        for (int n = 1; n <= episodes; n++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "com/media/" + id + "/" + n + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
    }

    /** Home, then the theatre tab. */
    HomeLocalFragment theatre() {
        // These ids and counts must cover every URL the server's feeds hand out, including
        // episodes chosen later from the dialog.
        media(501, 6);
        media(502, 8);
        media(503, 5);
        media(601, 6);
        media(602, 4);
        HomeActivity home = start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        // Home builds its fragments array asynchronously, and clicking tab1 before it exists would
        // find nothing to show.
        waitUntil(() -> home.fragments != null);
        home.mViewBinding.tab1.performClick();
        // Running the main looper commits the tab switch, so fragments[0] is attached by the time
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (HomeLocalFragment) home.fragments[0];
    }

    @Test
    public void feedPlaysAndPagesAndAHongguoTitleListsItsEpisodes() {
        login("13800000061");
        HomeLocalFragment theatre = theatre();
        LocalShortVideoFragment good = theatre.goodVideoFragment;
        waitUntil(() -> good.videoView != null && good.videoView.isPlaying());
        assertEquals(4, good.models.size());
        assertEquals("总裁的替身新娘", good.models.get(0).getTitle());

        // Paging on to a hongguo title (not the last page: that one wraps the feed to the start):
        // its episode list, then one of its episodes.
        int hongguo = -1;
        // Scans downward from the second-to-last page to page 1 and overwrites on each match, so
        // the lowest matching index wins. With 4 models it checks index 2 and then index 1. Page 0
        // and the last page are never picked.
        for (int i = good.models.size() - 2; i > 0; i--) {
            if (good.models.get(i).getSource() == 2) hongguo = i;
        }
        // A final copy is needed because the lambdas below capture it.
        int page = hongguo;
        good.binding.viewPager2.setCurrentItem(page);
        // The provider book id decides which registered media set this title's episode URLs should
        // point at.
        int id = "hg2001".equals(good.models.get(page).getProviderBookId()) ? 601 : 602;
        waitUntil(() -> (server.baseUrl() + "com/media/" + id + "/1.mp4").equals(good.models.get(page).getUrl())
                && good.videoView.isPlaying());
        good.currentTikTokView.findViewById(R.id.tv_more).performClick();
        View decor = theatre.getActivity().getWindow().getDecorView();
        waitUntil(() -> decor.findViewById(R.id.dialogcountRecyclerview) != null);
        RecyclerView list = decor.findViewById(R.id.dialogcountRecyclerview);
        // A RecyclerView that has never been measured and laid out has no view holders, so the
        // dialog list is sized by hand.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        // Adapter position 2 is the third entry, which is why 3.mp4 is awaited next.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_type).performClick();
        waitUntil(() -> (server.baseUrl() + "com/media/" + id + "/3.mp4").equals(good.models.get(page).getUrl())
                && good.videoView.isPlaying());
    }

    @Test
    public void hotTabGivesAVisitorFifteenSecondsOfAVipTitle() {
        visitor();
        HomeLocalFragment theatre = theatre();
        theatre.binding.csjTv.performClick();
        LocalShortVideoFragment hot = theatre.hotVideoFragment;
        waitUntil(() -> hot.videoView != null && hot.videoView.isPlaying());
        assertEquals("豪门千金的逆袭（会员）", hot.models.get(0).getTitle());
        // 64 steps of 250 ms advance the main looper 16 seconds, just past the 15-second trial.
        // Small steps let timer callbacks run in order instead of all at once.
        for (int i = 0; i < 64; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertFalse(hot.videoView.isPlaying());
        Intent next = null;
        // Drains every intent started so far and keeps the last, so login has to be the most
        // recent screen opened.
        for (Intent i = nextStarted(); i != null; i = nextStarted()) next = i;
        assertEquals(LoginCenterActivity.class.getName(), next.getComponent().getClassName());
    }
}
