/*
 * Opens ProviderVodPlaybackActivity and RedfruitPlaybackActivity the way the app does: each static
 * start call runs on a bare host Activity, and the Intent it started is then built into the real
 * activity. Titles come from the backend's provider list through title(id). The tests check play
 * URLs, moving on to the next episode, the history record, the trial limit for visitors, the
 * missing collect option, and closing when a title has nothing to play.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.library.net.bean.BasePageBean;
import com.library.net.bean.VideoBack;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The provider (source 3) and "hongguo" (source 2) players: episodes from the backend's play URLs. */
public class ProviderPlayerTest extends PlayerTestBase {

    /** A title of the provider feed, as the home feed receives it. */
    VideoBack title(int id) {
        // Asks for page 1 with 20 per page; get() throws if the id is not among those records.
        BasePageBean bean = page();
        bean.pageSize = 20;
        return api().providerVodList(bean).blockingFirst().getData().records.stream()
                .filter(v -> v.id == id).findFirst().get();
    }

    static Activity host() {
        // A plain resumed Activity serves only as the Context that start() launches from.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    <T extends Activity> T next(Class<T> type) {
        // Takes the Intent that the start call recorded, checks its target class and builds the
        // activity from it, so the extras arrive as the app set them.
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void providerTitlePlaysItsEpisodesInTurnAndIsKeptInHistory() {
        login("13800000031");
        // Episodes last 5 s here, so play(7) runs past the end of the first one and the player
        // moves to index 1, the second file.
        media(501, 6, 5_000);
        ProviderVodPlaybackActivity.start(host(), title(501));
        ProviderVodPlaybackActivity a = next(ProviderVodPlaybackActivity.class);
        waitUntil(() -> a.videoView.isPlaying());
        assertEquals(server.baseUrl() + "com/media/501/1.mp4", a.currentUrl);

        play(7);
        waitUntil(() -> a.playingIndex == 1 && a.videoView.isPlaying());
        assertEquals(server.baseUrl() + "com/media/501/2.mp4", a.currentUrl);
        // The history record is written asynchronously, so the test waits until the newest record
        // names episode 2.
        waitUntil(() -> "第2集".equals(api().historyList(page()).blockingFirst().getData().records.get(0).historyEpisode));
        assertEquals("总裁的替身新娘", api().historyList(page()).blockingFirst().getData().records.get(0).name);
    }

    @Test
    public void vipProviderTitleEndsItsTrialForAVisitor() {
        visitor();
        media(502, 8);
        ProviderVodPlaybackActivity.start(host(), title(502));
        ProviderVodPlaybackActivity a = next(ProviderVodPlaybackActivity.class);
        waitUntil(() -> a.videoView.isPlaying());
        assertEquals("VIP专享 · 试看中，登录后解锁全集", a.titleView.getText().toString());
        // After 16 s of play the visitor's trial is over: playback has stopped and the login
        // screen has been started.
        play(16);
        assertFalse(a.videoView.isPlaying());
        assertEquals(LoginCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void hongguoTitleResolvesEachEpisodesUrlAndOffersNoCollect() {
        login("13800000032");
        media(601, 6);
        RedfruitPlaybackActivity.start(host(), title(601));
        RedfruitPlaybackActivity a = next(RedfruitPlaybackActivity.class);
        waitUntil(() -> a.videoView.isPlaying());
        assertEquals(server.baseUrl() + "com/media/601/1.mp4", a.currentUrl);

        // switchEpisode(true) moves forward one episode, from index 0 to 1.
        a.switchEpisode(true);
        play(1); // the switch runs after its 185 ms slide
        waitUntil(() -> a.playingIndex == 1 && a.videoView.isPlaying());
        assertEquals(server.baseUrl() + "com/media/601/2.mp4", a.currentUrl);
        a.onCollectClick();
        assertEquals("该来源内容暂不支持收藏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aProviderTitleWithoutUrlOrBookClosesWithANotice() {
        login("13800000033");
        VideoBack broken = title(503);
        // With url, book id and episode list all null, the activity finishes during setup and
        // shows a toast.
        broken.url = null;
        broken.providerBookId = null;
        broken.providerEpisodes = null;
        ProviderVodPlaybackActivity.start(host(), broken);
        ProviderVodPlaybackActivity a = next(ProviderVodPlaybackActivity.class);
        assertTrue(a.isFinishing());
        assertEquals("暂无可播放剧集", ShadowToast.getTextOfLatestToast());
    }
}
