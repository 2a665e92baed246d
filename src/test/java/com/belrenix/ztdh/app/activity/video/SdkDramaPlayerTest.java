/*
 * Exercises the SDK-widget drama screens CSJShortVideoDetailActivity and DramaDetailActivity, and
 * HomeFragment's draw feed. Page text is read through widgetText, which takes the first child of
 * the fragment hosted in R.id.content. The tests check the drama title and episode count from the
 * backend, unlocking a later episode from the episode grid through a reward ad, a like tap that
 * does nothing when the detail request failed, the handoff from the feed's more button, and
 * stepping through episodes past the free ones.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The drama players built on the short-drama SDK stand-in: free episodes play, later ones unlock by a reward ad. */
public class SdkDramaPlayerTest extends PlayerTestBase {

    /** The SDK widget's page text ("穿越之锦绣田园\n第1集 / 共30集", plus "未解锁" while locked). */
    static String widgetText(android.app.Activity a) {
        // Expects a FragmentActivity with a fragment in R.id.content whose root view is a
        // ViewGroup with a TextView as its first child; any other shape fails with a cast or null
        // error.
        ViewGroup root = (ViewGroup) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.content).getView();
        return ((TextView) root.getChildAt(0)).getText().toString();
    }

    @Test
    public void csjPlayerPlaysTheServersDramaAndUnlocksALaterEpisodeByRewardAd() {
        login("13800000021");
        // Under Robolectric startActivity only records the Intent on the host; the next lines
        // build the real activity from it.
        CSJShortVideoDetailActivity.startActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "S1", 105,
                DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
        Intent intent = nextStarted();
        CSJShortVideoDetailActivity a = Robolectric.buildActivity(CSJShortVideoDetailActivity.class, intent).setup().get();
        waitUntil(() -> a.mViewBinding.tvMore.getVisibility() == android.view.View.VISIBLE);
        assertEquals("穿越之锦绣田园", a.mViewBinding.tvTitle.getText().toString());
        assertEquals("穿越之锦绣田园\n第1集 / 共30集", widgetText(a));

        waitUntil(() -> a.introduceBack != null);
        a.mViewBinding.tvMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = a.getWindow().getDecorView().findViewById(R.id.dialogcountRecyclerview);
        // The grid has one item per episode, 30 for this drama.
        assertEquals(30, grid.getAdapter().getItemCount());
        // Measure and layout give the list a size so it binds view holders; the second pass after
        // scrollToPosition(24) binds position 24, episode 25, which
        // findViewHolderForAdapterPosition would otherwise return as null.
        grid.measure(1000, 4000);
        grid.layout(0, 0, 1000, 4000);
        grid.scrollToPosition(24);
        grid.measure(1000, 4000);
        grid.layout(0, 0, 1000, 4000);
        grid.findViewHolderForAdapterPosition(24).itemView.findViewById(R.id.rl_type).performClick();

        // Episode 25 is past the 20 free ones: the reward ad of the ad stand-in unlocks it and it plays.
        waitUntil(() -> a.episodeIndex == 25);
        assertEquals("穿越之锦绣田园\n第25集 / 共30集", widgetText(a));
        // The locked marker must be gone once the ad has unlocked the episode.
        assertFalse(widgetText(a).contains("未解锁"));
    }

    @Test
    public void likeWithoutTheDramasDetailDoesNothing() {
        login("13800000024");
        // With the server stopped the detail request fails, the network toast appears, and a like
        // tap must leave the activity running.
        server.stop(); // the detail request fails
        CSJShortVideoDetailActivity.startActivity(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "S1", 105,
                DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT, "");
        CSJShortVideoDetailActivity a = Robolectric.buildActivity(CSJShortVideoDetailActivity.class, nextStarted()).setup().get();
        waitUntil(() -> "网络异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        a.mViewBinding.rlZan.performClick();
        assertFalse(a.isFinishing());
    }

    @Test
    public void drawFeedPlaysTheCataloguesSdkDramaAndItsDetailOpensIt() {
        login("13800000023");
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        com.belrenix.ztdh.app.fragment.HomeFragment feed = new com.belrenix.ztdh.app.fragment.HomeFragment();
        // commitNow adds the fragment at once, so its binding exists before the wait on the filing
        // text.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // The backend knows the feed's drama: its detail and filing come in.
        waitUntil(() -> "备案号：测试（105）".equals(feed.binding.beian.getText().toString()));
        assertEquals("穿越之锦绣田园", feed.binding.tvTitle.getText().toString());

        feed.binding.tvMore.performClick();
        Intent intent = nextStarted();
        // The more button passes the drama id as the "videoId" extra.
        assertEquals(105, intent.getIntExtra("videoId", 0));
        DramaDetailActivity a = Robolectric.buildActivity(DramaDetailActivity.class, intent).setup().get();
        waitUntil(() -> a.mViewBinding.tvMore.getVisibility() == android.view.View.VISIBLE);
        assertEquals("穿越之锦绣田园\n第1集 / 共30集", widgetText(a));
    }

    @Test
    public void drawFeedDetailOpensTheFeedsDramaAndEpisodeWithItsFreeCount() {
        login("13800000022");
        // As the draw feed's "more" button hands it over: its drama, 2 free episodes, 3 per ad, at episode 2.
        DramaDetailActivity.Companion.setDrama(new com.bytedance.sdk.djx.model.DJXDrama(8001));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DramaDetailActivity.class)
                .putExtra("key_drama_free_set", 2).putExtra("key_drama_lock_set", 3).putExtra("duration", 1)
                .putExtra("enterFrom", DJXWidgetDramaDetailParams.DJXDramaEnterFrom.SKIT_MIXED)
                .putExtra("videoId", 105).putExtra("typeId", "S1");
        DramaDetailActivity a = Robolectric.buildActivity(DramaDetailActivity.class, intent).setup().get();
        // Index 2 is shown as episode 2 of 30.
        waitUntil(() -> a.episodeIndex == 2 && a.mViewBinding.tvMore.getVisibility() == android.view.View.VISIBLE);
        assertEquals("Drama 8001\n第2集 / 共30集", widgetText(a));

        // A tap goes on to episode 3, past the free ones: one reward ad unlocks it (and the next two).
        ViewGroup widget = (ViewGroup) a.getSupportFragmentManager().findFragmentById(R.id.content).getView();
        // Each tap on the widget root moves one episode on; waiting after each tap makes the
        // second tap act on episode 3 after its ad unlock has finished.
        widget.performClick();
        waitUntil(() -> a.episodeIndex == 3);
        widget.performClick();
        waitUntil(() -> a.episodeIndex == 4);
        assertEquals("Drama 8001\n第4集 / 共30集", widgetText(a));
        // trim() drops whitespace around the description before it is compared.
        assertEquals("第4集 | Drama 8001 第4集", a.mViewBinding.tvDesc.getText().toString().trim());
    }
}
