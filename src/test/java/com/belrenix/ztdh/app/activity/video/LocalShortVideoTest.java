/*
 * Tests for LocalShortVideoActivity: paging through episodes, the episode picker, collecting,
 * saving and resuming the play position, VIP trials and an unknown title. launch() sets the static
 * title fields and builds the activity, keeping its controller in a field so a test can destroy
 * it. open() also waits until playback has started. Results are checked through the views, the
 * LitePal VideoRecord table and the backend's collect and history lists.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.activity.cash.ChargeVipActivity;
import com.belrenix.ztdh.app.activity.login.LoginCenterActivity;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.database.VideoRecord;

import com.library.net.bean.BaseResponse;
import com.library.net.bean.ListBack;
import com.library.net.bean.VideoBack;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.litepal.LitePal;
import org.robolectric.RuntimeEnvironment;

/** The short-drama player: episodes in the pager, the episode picker, collect, resume position. */
public class LocalShortVideoTest extends PlayerTestBase {

    /**
     * Controller of the most recently launched player; each later launch replaces it, so the
     * previous player is destroyed first.
     */
    ActivityController<LocalShortVideoActivity> controller;

    static String firstTitle(BaseResponse<ListBack<VideoBack>> r) {
        // Returns null for an empty page, so a missing entry fails an equality check instead of
        // throwing.
        return r.getData().records.isEmpty() ? null : r.getData().records.get(0).name;
    }

    LocalShortVideoActivity open(int id) {
        LocalShortVideoActivity a = launch(id);
        // Waits until the first episode is actually playing.
        waitUntil(() -> a.videoView.isPlaying());
        return a;
    }

    LocalShortVideoActivity launch(int id) {
        LocalShortVideoActivity.videoId = id;
        LocalShortVideoActivity.typeId = "S1";
        controller = Robolectric.buildActivity(LocalShortVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocalShortVideoActivity.class)).setup();
        return controller.get();
    }

    @Test
    public void playsEpisodesPicksOneCollectsAndKeepsThePosition() {
        login("13800000001");
        media(101, 20);
        LocalShortVideoActivity a = open(101);
        // One pager page per episode, 20 in all, with the left title showing the current episode
        // number.
        assertEquals(20, a.mViewBinding.viewPager2.getAdapter().getCount());
        assertEquals("1", a.mViewBinding.leftTitle.getText().toString());

        // tv_more opens the episode-picker dialog; idling the looper lets it attach before its
        // grid is looked up.
        a.tiktokView.findViewById(R.id.tv_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.getWindow().getDecorView().findViewById(R.id.dialogcountRecyclerview);
        assertEquals(20, grid.getAdapter().getItemCount());
        // Measuring and laying out the grid at 1000×2000 creates the view holders so that position
        // 4 can be tapped.
        grid.measure(1000, 2000);
        grid.layout(0, 0, 1000, 2000);
        // Adapter position 4 is episode 5, so the title becomes "5" and the pager moves to item 4.
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.rl_type).performClick();
        waitUntil(() -> "5".equals(a.mViewBinding.leftTitle.getText().toString()) && a.videoView.isPlaying());
        assertEquals(4, a.mViewBinding.viewPager2.getCurrentItem());

        TextView count = a.tiktokView.findViewById(R.id.tv_collect_count);
        // The count starts at 980 and rises to 981 after the collect tap, and the title then heads
        // the collection list.
        waitUntil(() -> "980".equals(count.getText().toString()));
        a.tiktokView.findViewById(R.id.rlCollect).performClick();
        waitUntil(() -> "981".equals(count.getText().toString()));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("重生之逆袭人生", firstTitle(api().collectList(page()).blockingFirst()));

        // Leaving keeps the position of episode 5 and reports it as watched; the next visit resumes there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.pause().stop().destroy();
        // The watch record is written when the player is destroyed, so the test polls until it
        // appears in LitePal.
        waitUntil(() -> !LitePal.findAll(VideoRecord.class).isEmpty());
        VideoRecord record = LitePal.findAll(VideoRecord.class).get(0);
        // The record's id for this title's episode 5 is 101005, and its duration holds the saved
        // position.
        assertEquals(101005, record.getVideoId());
        assertTrue(record.getDuration() >= 3000);
        // The backend history also reports episode 5, which is the episode the next visit resumes.
        waitUntil(() -> "第5集".equals(api().historyList(page()).blockingFirst().getData().records.get(0).historyEpisode));
        LocalShortVideoActivity again = open(101);
        assertEquals(4, again.mViewBinding.viewPager2.getCurrentItem());
        // The resumed player sits on page 4 and plays from no earlier than the saved position.
        assertTrue(again.videoView.getCurrentPosition() >= record.getDuration());
    }

    @Test
    public void vipTitleEndsItsTrialWithLoginOrVipPageAndPlaysOnForVip() {
        media(104, 10);
        visitor();
        LocalShortVideoActivity a = open(104);
        TextView notice = a.tiktokView.findViewById(R.id.tv_vip_notice);
        assertEquals("VIP专享 · 试看中，登录后解锁全集", notice.getText().toString());
        // After play(16) the visitor's trial has ended: playback stops, the login screen is
        // started and a toast explains why.
        play(16);
        assertFalse(a.videoView.isPlaying());
        assertEquals(LoginCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("试看结束，请先登录", ShadowToast.getTextOfLatestToast());
        // Destroyed now because the next launch overwrites the controller field.
        controller.pause().stop().destroy();

        // The used-up trial is kept: a signed-in user without VIP is sent to the VIP page at once.
        login("13800000002");
        loadUser();
        // launch rather than open, since a logged-in user without VIP is sent to the VIP page and
        // playback never starts.
        LocalShortVideoActivity b = launch(104);
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(ChargeVipActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(b.videoView.isPlaying());
        controller.pause().stop().destroy();

        // A VIP user passes play(20) with playback still running, no screen started, and the VIP
        // notice changed.
        vip("13800000003");
        LocalShortVideoActivity c = open(104);
        play(20);
        assertTrue(c.videoView.isPlaying());
        assertNull(nextStarted());
        assertEquals("正在观看 VIP 内容", ((TextView) c.tiktokView.findViewById(R.id.tv_vip_notice)).getText().toString());
    }

    @Test
    public void aTitleTheServerDoesNotKnowShowsANoticeAndPlaysNothing() {
        login("13800000004");
        // Title 999 is unknown to the server, so launch is used and no playback is awaited.
        LocalShortVideoActivity a = launch(999);
        // The spinner stops and a notice is shown (the app reuses one toast, so its text is not checked).
        waitUntil(() -> a.mViewBinding.loadingProgress.getVisibility() == android.view.View.GONE);
        assertTrue(ShadowToast.shownToastCount() > 0);
        // No episodes arrive, so the pager is empty and nothing plays.
        assertEquals(0, a.mViewBinding.viewPager2.getAdapter().getCount());
        assertFalse(a.videoView.isPlaying());
    }
}
