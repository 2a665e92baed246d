/*
 * Drives the novel and comic detail screens under Robolectric, from loading a title through
 * collecting it to opening the matching reader. Each test builds a detail intent with detail() and
 * waits for the screen's bound views to reach the expected text. It then clicks the way a user
 * would, confirming dialogs through their tv_sure button. The intent the detail screen asks to
 * start is captured and started by hand to check the reader it opens. tapAgain gets a second tap
 * on the same view past the click guard, and waitTicking moves the main looper's clock forward so
 * delayed posts can run while waiting.
 */
package com.belrenix.ztdh.app.activity.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.read.ui.ReadBookActivity;
import com.belrenix.ztdh.app.read.ui.ReadComicActivity;
import com.library.net.bean.VideoDetailRecommendBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Novel and comic detail screens: detail, collect/uncollect, recommendations, reading. */
public class BookComicTest extends AppTestBase {

    /**
     * Both detail screens read the same two extras: the numeric title id and a type id string. The
     * tests pair novel ids 301 and 999 with "N1" and comic id 401 with "C1".
     */
    private static Intent detail(Class<?> type, int id, String typeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("id", id);
        intent.putExtra("typeId", typeId);
        return intent;
    }

    /** Clicks a view again after the app's 1.2 s double-tap guard (OnSingleClickListener, wall clock). */
    static void tapAgain(View view) {
        try {
            // 1250 ms clears the 1.2 s window with 50 ms to spare. Because the guard measures wall
            // time, idling Robolectric's looper would not open it, so the thread really sleeps.
            Thread.sleep(1250);
        } catch (InterruptedException e) {
            // Turning the interrupt into an AssertionError fails the test instead of clicking
            // before the guard window has passed.
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** waitUntil that also lets the main looper's clock run, for work posted with a delay. */
    void waitTicking(BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll advances looper time by 100 ms before it checks. For example, a callback
            // posted with a 500 ms delay becomes due on about the fifth poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    @Test
    public void novelShowsDetailCollectsUncollectsAndOpensTheReader() {
        login("13800000001");
        BookDetailActivity a = start(BookDetailActivity.class, detail(BookDetailActivity.class, 301, "N1"));
        // Waits for both the detail and the recommendation data before touching the title bar, so
        // no late response can overwrite the state under test.
        waitUntil(() -> "斗破乾坤".contentEquals(a.mViewBinding.tvTitle.getText()) && a.recommendAdapter.getData().size() > 1);
        // The fresh account starts with the uncollected label; waiting for it makes sure the
        // collect state has been read before the click.
        waitUntil(() -> "加入收藏".contentEquals(a.mViewBinding.titleLayout.rightTitle.getText()));

        a.mViewBinding.titleLayout.rightTitle.performClick();
        // The dialog field is set first and its Dialog exists only once the fragment is shown, so
        // both are checked before tv_sure is looked up.
        waitUntil(() -> a.collectDialog != null && a.collectDialog.getDialog() != null);
        a.collectDialog.getDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "已收藏".contentEquals(a.mViewBinding.titleLayout.rightTitle.getText()));

        // This is the second click on rightTitle within the guard window, so a plain performClick
        // would be dropped.
        tapAgain(a.mViewBinding.titleLayout.rightTitle);
        waitUntil(() -> a.cancelCollectDialog != null && a.cancelCollectDialog.getDialog() != null);
        a.cancelCollectDialog.getDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "加入收藏".contentEquals(a.mViewBinding.titleLayout.rightTitle.getText()));

        a.mViewBinding.tvWatch.performClick();
        // A one-slot array lets the lambda keep the intent it polled, so it can be checked after
        // the wait.
        Intent[] read = new Intent[1];
        waitTicking(() -> (read[0] = nextStarted()) != null);
        assertEquals(ReadBookActivity.class.getName(), read[0].getComponent().getClassName());
        assertEquals("斗破乾坤", read[0].getStringExtra("name"));
        // Robolectric records started intents instead of launching them, so the reader is started
        // here from the captured intent.
        ReadBookActivity reader = start(ReadBookActivity.class, read[0]);
        waitUntil(() -> reader.mViewBinding.recyclerview.getChildCount() > 1);
        assertEquals("第1章 斗破乾坤（1）", ((TextView) reader.mViewBinding.recyclerview.getChildAt(0)).getText().toString());
        // Counts every entry the reader holds in lines for the served chapter, not only the
        // children that were laid out.
        assertEquals(13, reader.lines.size());
        assertEquals("斗破乾坤", reader.mViewBinding.titleLayout.title.getText().toString());
    }

    @Test
    public void comicShowsDetailCollectsAndOpensTheComicReader() {
        login("13800000002");
        ComicDetailActivity a = start(ComicDetailActivity.class, detail(ComicDetailActivity.class, 401, "C1"));
        waitUntil(() -> "灵剑仙踪".contentEquals(a.mViewBinding.tvTitle.getText()) && a.recommendAdapter.getData().size() > 1);

        // Unlike the novel test, this does not wait for the uncollected label before clicking.
        a.mViewBinding.titleLayout.rightTitle.performClick();
        waitUntil(() -> a.collectDialog != null && a.collectDialog.getDialog() != null);
        a.collectDialog.getDialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> "已收藏".contentEquals(a.mViewBinding.titleLayout.rightTitle.getText()));

        a.mViewBinding.tvWatch.performClick();
        Intent[] read = new Intent[1];
        waitTicking(() -> (read[0] = nextStarted()) != null);
        assertEquals(ReadComicActivity.class.getName(), read[0].getComponent().getClassName());
        // Only the suffix is checked, because the rest of the URL comes from the test server.
        assertTrue(read[0].getStringExtra("bookUrl").endsWith(".epub"));
        ReadComicActivity reader = start(ReadComicActivity.class, read[0]);
        // The item count of 2 matches the two EPUB page paths asserted next.
        waitUntil(() -> reader.mViewBinding.recyclerview.getAdapter().getItemCount() == 2);
        assertEquals("[OEBPS/p1.png, OEBPS/p2.png]", reader.pages.toString());
        // Waits until the first page has been decoded into its ImageView, not only until the item
        // exists.
        waitUntil(() -> reader.mViewBinding.recyclerview.getChildCount() > 0
                && ((ImageView) reader.mViewBinding.recyclerview.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void recommendationsOfTheSameKindReloadInPlaceAndAnUnknownTitleShowsTheErrorAndCannotBeRead() {
        visitor();
        BookDetailActivity book = start(BookDetailActivity.class, detail(BookDetailActivity.class, 301, "N1"));
        // Waiting for the holder at position 1 means the second recommendation is bound and
        // clickable, not just present in the adapter data.
        waitUntil(() -> book.mViewBinding.recyclerview.findViewHolderForAdapterPosition(1) != null);
        assertEquals("[斗破乾坤, 都市修仙录]", names(book.recommendAdapter.getData()));
        book.mViewBinding.recyclerview.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> "都市修仙录".contentEquals(book.mViewBinding.tvTitle.getText()));
        // A same-kind recommendation reloads this activity: movieId goes from 301 to 302, and the
        // next line shows no new screen was requested.
        assertEquals(302, book.movieId);
        assertEquals(null, nextStarted());

        ComicDetailActivity comic = start(ComicDetailActivity.class, detail(ComicDetailActivity.class, 401, "C1"));
        waitUntil(() -> comic.mViewBinding.recyclerview.findViewHolderForAdapterPosition(1) != null);
        comic.mViewBinding.recyclerview.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> "校园日常".contentEquals(comic.mViewBinding.tvTitle.getText()));
        // The comic screen keeps its id in videoId, which goes from 401 to 402.
        assertEquals(402, comic.videoId);

        // A title the backend doesn't know: the error state covers the content, and "read" has no file.
        BookDetailActivity unknown = start(BookDetailActivity.class, detail(BookDetailActivity.class, 999, "N1"));
        // The error state hides the content with INVISIBLE, not GONE, so the wait checks for
        // exactly that value.
        waitUntil(() -> unknown.mViewBinding.content.getVisibility() == View.INVISIBLE);
        unknown.mViewBinding.tvWatch.performClick();
        // The toast is read straight after the click, so it is shown synchronously on the click.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // The condition is true at once, so this runs exactly one 100 ms tick, letting any delayed
        // launch fire before checking that nothing started.
        waitTicking(() -> true);
        assertEquals(null, nextStarted());
    }

    /**
     * Uses List.toString, giving the "[a, b]" form the assertion compares against.
     */
    private static String names(List<VideoDetailRecommendBack> list) {
        List<String> names = new ArrayList<>();
        for (VideoDetailRecommendBack item : list) {
            names.add(item.name);
        }
        return names.toString();
    }
}
