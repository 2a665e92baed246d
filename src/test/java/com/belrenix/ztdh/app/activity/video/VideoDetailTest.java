/*
 * Drives VideoDetailActivity, opened with a "vid" and a "movieType", through its long-video
 * features: the episode list and popup, a source choice kept in history, collecting, speed and
 * head/tail skip settings saved in preferences, casting to a device and coming back, and a
 * reward-ad gate. open and waitPlaying advance the main looper in 100 ms steps so delayed player
 * starts run. layout gives a RecyclerView a fixed size so holders can be fetched by position.
 */
package com.belrenix.ztdh.app.activity.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The long-video detail and player. */
public class VideoDetailTest extends PlayerTestBase {

    /**
     * Reassigned by each open; a test destroys the old activity through it before opening a second
     * one.
     */
    ActivityController<VideoDetailActivity> controller;

    VideoDetailActivity open(int id, String typeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("vid", id).putExtra("movieType", typeId);
        controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        VideoDetailActivity a = controller.get();
        // With an extra condition that is always true, this just waits for playback.
        waitPlaying(a, () -> true);
        return a;
    }

    /** The player starts 600 ms after the play address arrives: the clock is moved on while waiting. */
    void waitPlaying(VideoDetailActivity a, java.util.function.BooleanSupplier also) {
        waitUntil(() -> {
            // Each poll moves the clock on by 100 ms before checking, so the 600 ms start delay
            // has passed after about six polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return also.getAsBoolean() && a.mViewBinding.player.isPlaying();
        });
    }

    static void layout(RecyclerView list) {
        // EXACTLY specs of 2000 px give a fixed area large enough for the rows looked up here to
        // be bound without scrolling.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
    }

    @Test
    public void detailPlaysTheSourcesEpisodeSwitchesEpisodeAndCollects() {
        login("13800000041");
        media(203, 8);
        // Title 203 with type "2" has one source and 8 episodes, and playback starts on episode
        // 1's file.
        VideoDetailActivity a = open(203, "2");
        assertEquals("家有儿女新传", a.mViewBinding.tvName.getText().toString());
        assertEquals("8集", a.mViewBinding.tvCount.getText().toString());
        assertEquals(server.baseUrl() + "com/media/203/1.mp4", a.playUrl);
        assertEquals(1, a.mViewBinding.source.getAdapter().getItemCount());
        assertEquals(8, a.mViewBinding.recyclerview.getAdapter().getItemCount());
        waitUntil(() -> a.mViewBinding.recommendRecyclerview.getAdapter().getItemCount() > 0);

        layout(a.mViewBinding.recyclerview);
        // Adapter position 2 is episode 3; waitPlaying also requires the new URL, so the old
        // episode still playing cannot satisfy the wait.
        a.mViewBinding.recyclerview.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitPlaying(a, () -> a.playUrl.endsWith("/203/3.mp4"));
        assertEquals(3, a.episodeIndex);

        a.mViewBinding.llCollect.performClick();
        // idle() lets the "collect" dialog fragment be added before its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View sure = a.getSupportFragmentManager().findFragmentByTag("collect").getView().findViewById(R.id.tv_sure);
        sure.performClick();
        waitUntil(() -> a.collected);
        assertEquals("家有儿女新传", api().collectList(page()).blockingFirst().getData().records.get(0).name);
        controller.pause().stop().destroy();
        // The loading overlay's speed loop ends with the screen.
        assertFalse(a.prepareView.speedHandler.hasMessages(0));
        waitUntil(() -> api().historyList(page()).blockingFirst().getData().records.stream().anyMatch(v -> "第3集".equals(v.historyEpisode)));
    }

    @Test
    public void theEpisodePopupSwitchesEpisodeAgainAfterAnEpisodeChange() {
        login("13800000046");
        media(203, 8);
        VideoDetailActivity a = open(203, "2");
        // Two rounds, episodes 3 and then 5, show the popup still works after an episode change;
        // each round first waits out the click guard so llCount does not ignore the tap.
        for (int episode : new int[]{3, 5}) {
            pauseForTheSingleClickGuard();
            a.mViewBinding.llCount.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView grid = a.getWindow().getDecorView().findViewById(R.id.dialogcountRecyclerview);
            layout(grid);
            grid.findViewHolderForAdapterPosition(episode - 1).itemView.performClick();
            // episodeIndex changes as soon as the item is clicked, while the new URL and playback
            // follow later.
            assertEquals(episode, a.episodeIndex);
            waitPlaying(a, () -> a.playUrl.endsWith("/203/" + episode + ".mp4"));
        }
    }

    @Test
    public void secondSourceIsChosenAndKeptForTheNextVisit() {
        login("13800000045");
        media(202, 1);
        VideoDetailActivity a = open(202, "1");
        assertEquals(2, a.mViewBinding.source.getAdapter().getItemCount());
        // Title 202 with type "1" has two sources, and the first one uses player id 11.
        assertEquals(11, a.playerId);
        layout(a.mViewBinding.source);
        // Choosing position 1, the second source, switches to player id 12; after destroy,
        // reopening the same title starts on 12.
        a.mViewBinding.source.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitPlaying(a, () -> a.detail.playerId == 12);
        controller.pause().stop().destroy();

        // The history keeps the source: the next visit opens on it.
        VideoDetailActivity again = open(202, "1");
        assertEquals(12, again.playerId);
    }

    @Test
    public void settingsKeepSpeedAndSkipHeadAndTail() {
        login("13800000042");
        media(203, 8);
        VideoDetailActivity a = open(203, "2");
        View decor = a.getWindow().getDecorView();
        a.mViewBinding.player.findViewById(R.id.speedSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        decor.findViewById(R.id.speed_4).performClick();
        decor.findViewById(R.id.screen_2).performClick();
        SeekBar head = decor.findViewById(R.id.movie_start);
        // setProgress does not call onStopTrackingTouch, so each seek bar's listener is called
        // directly to commit the value.
        head.setProgress(10);
        shadowOf(head).getOnSeekBarChangeListener().onStopTrackingTouch(head);
        SeekBar tail = decor.findViewById(R.id.movie_end);
        tail.setProgress(40);
        shadowOf(tail).getOnSeekBarChangeListener().onStopTrackingTouch(tail);
        assertEquals("40秒", ((TextView) decor.findViewById(R.id.end_time)).getText().toString());
        // Saved as head and tail in seconds, joined by "&", under a key built from the video id
        // and movie type.
        assertEquals("10&40", prefs().getString("id:203-movieType:2", ""));

        // The head is skipped at once, and 40 s before the end of a 60 s episode the next one starts.
        play(2);
        // Two seconds in, a position of at least 10 000 ms shows that the 10 s head was skipped.
        assertTrue(a.mViewBinding.player.getCurrentPosition() >= 10_000);
        // Play went on from the 10 s mark, so after 14 more seconds it is near 24 s, past the 20 s
        // mark (60 − 40) where the next episode starts.
        play(12);
        waitPlaying(a, () -> a.episodeIndex == 2 && a.playUrl.endsWith("/203/2.mp4"));

        // Reopened, the popup marks the chosen speed.
        decor.findViewById(R.id.iv_dialogcountsclose).performClick();
        // The settings popup is closed, and after the click-guard pause it is reopened; speed_4
        // must carry the selected background shape_impr_6dp.
        pauseForTheSingleClickGuard();
        a.mViewBinding.player.findViewById(R.id.speedSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.shape_impr_6dp, shadowOf(decor.findViewById(R.id.speed_4).getBackground()).getCreatedFromResId());
    }

    @Test
    public void castsToTheDeviceSetsItsVolumeAndComesBackAtTheRemotePosition() throws Exception {
        login("13800000043");
        media(203, 8);
        VideoDetailActivity a = open(203, "2");
        View decor = a.getWindow().getDecorView();
        a.mViewBinding.player.findViewById(R.id.tp_screen).performClick();
        // The cast popup is found by its type through find.
        waitUntil(() -> find(decor, VideoDetailActivity.MovieTPFullScreenPopupView.class) != null);
        View popup = find(decor, VideoDetailActivity.MovieTPFullScreenPopupView.class);
        RecyclerView devices = popup.findViewById(R.id.recyclerview);
        waitUntil(() -> devices.getAdapter().getItemCount() == 1
                && ((TextView) popup.findViewById(R.id.tip)).getText().toString().contains("请确保手机与电视在同一网络"));
        layout(devices);
        assertTrue(((TextView) devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.name)).getText().toString().startsWith("本机"));
        devices.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking the device enters cast mode: inTp is set, the phone player stops and tpView is
        // shown.
        waitUntil(() -> a.inTp && !a.mViewBinding.player.isPlaying());
        assertEquals(View.VISIBLE, a.tpView.getVisibility());

        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The volume-up key makes the activity pass the stream volume to the cast controller,
        // which keeps it as a percentage of the maximum; for example, a maximum of 15 gives 7 *
        // 100 / 15 = 46 under integer division.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        // volume is a private field of the controller, read through reflection.
        Field volume = a.tpController.getClass().getDeclaredField("volume");
        volume.setAccessible(true);
        assertEquals(7 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getInt(a.tpController));

        // 8 s later on the device, "退出投屏" plays on the phone from there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        ViewGroup tp = a.tpView;
        // Child 1 of tpView leaves cast mode; the phone resumes at 8000 ms or later, where the
        // device had got to.
        tp.getChildAt(1).performClick();
        waitPlaying(a, () -> !a.inTp);
        assertTrue(a.mViewBinding.player.getCurrentPosition() >= 8_000);
        assertEquals(View.GONE, a.tpView.getVisibility());
    }

    @Test
    public void rewardAdGateOpensPlaybackAndIsNotAskedAgainWithinTheInterval() {
        login("13800000044");
        media(203, 8);
        // The ad config as the splash screen loads it.
        AppRepository.getInstance().getTaskConfig(null, true);
        waitUntil(() -> AppRepository.getInstance().taskConfig != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("vid", 203).putExtra("movieType", "2");
        controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        VideoDetailActivity a = controller.get();
        waitUntil(() -> a.watchAdView != null);
        // A further second of idling shows that playback stays stopped while the gate is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(a.mViewBinding.player.isPlaying());

        // Watching the reward ad shows the reward toast, clears watchAdView and starts playback.
        a.watchAdView.findViewById(R.id.watch_ad).performClick();
        waitPlaying(a, () -> a.watchAdView == null);
        assertEquals("奖励已领取", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();

        VideoDetailActivity again = open(203, "2");
        // Reopened straight away, the gate is not shown again because the interval has not passed.
        assertNull(again.watchAdView);
    }

    /**
     * Depth-first search in child order that returns the first view of the given type, the root
     * included, or null when there is none.
     */
    static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app's buttons ignore a second tap within 1.2 s. */
    static void pauseForTheSingleClickGuard() {
        try {
            // Sleeps on the real clock for 100 ms longer than the 1.2 s guard; an interrupt is
            // turned into a test failure.
            Thread.sleep(1300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
