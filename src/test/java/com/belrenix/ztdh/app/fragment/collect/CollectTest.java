/*
 * Drives the home screen's collect tab and the edit screen end to end against the test backend.
 * Each test logs in, then records collects, watch history or likes through the app's own
 * ApiService, blocking until each call answers. It then opens the tab or an EditCollectActivity
 * and reads titles, counts and checkboxes back from the RecyclerViews' laid-out child rows. Every
 * record first moves the backend's fixed clock one second on, so the lists' newest-first order is
 * known in advance. Clicks go through performClick, and waitUntil or settleUntil poll until the
 * lists catch up.
 */
package com.belrenix.ztdh.app.fragment.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.book.BookDetailActivity;
import com.belrenix.ztdh.app.activity.collect.EditCollectActivity;
import com.belrenix.ztdh.app.activity.book.ComicDetailActivity;
import com.belrenix.ztdh.app.activity.video.VideoDetailActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.CollectRequestBean;
import com.library.net.bean.HistoryRequestBean;
import com.library.net.bean.PraiseRequestBean;
import com.library.net.http.ApiService;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The "追剧" tab: what the user collected, watched and liked through the players' calls, listed and opened. */
public class CollectTest extends AppTestBase {
    /**
     * Epoch milliseconds for the backend's fixed clock; later() adds 1000 before each record, so a
     * test's first record is stamped one second after this value. JUnit makes a new instance per
     * test, so every test starts from the same value.
     */
    private long tick = 1_750_000_000_000L;

    @Test
    public void collectTabListsCollectedTitlesAndOpensOne() {
        login("13800000012");
        collect(301, "N1");
        collect(102, "S1");
        collect(202, "1");
        HomeTabCollectFragment tab = openCollectTab();

        RecyclerView list = tab.collectFragment.binding.recyclerview;
        // Four rows for three collects: the last row is the history tile, whose tv_name is not
        // visible, so names() reports it as "".
        waitUntil(() -> names(list).size() == 4);
        // Newest first: 202 was collected last and 301 first, and the history tile stays at the
        // end.
        assertEquals(Arrays.asList("星际远航", "闪婚后大佬宠上天", "斗破乾坤", ""), names(list));

        tap(list, "斗破乾坤");
        Intent book = nextStarted();
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        // The book's id extra is the id given to collect(301, "N1").
        assertEquals(301, book.getIntExtra("id", 0));
    }

    @Test
    public void historyTileOpensTheWatchedListWhichOpensATitle() {
        login("13800000013");
        watch(103, "S1", "3");
        watch(202, "1", "1");
        HomeTabCollectFragment tab = openCollectTab();
        RecyclerView collected = tab.collectFragment.binding.recyclerview;
        // With no collects, the only row is the history tile.
        waitUntil(() -> names(collected).size() == 1);

        collected.getChildAt(0).performClick();
        // Clicking the tile moves the tab's pager to page 1, and the history page's binding is
        // null until its view exists, so the wait needs both before the list is read.
        waitUntil(() -> tab.binding.viewPager2.getCurrentItem() == 1 && tab.historyFragment.binding != null);
        RecyclerView list = tab.historyFragment.binding.recyclerview;
        waitUntil(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("星际远航", "战神归来"), names(list));
        // The count text carries the episode passed to watch(): 202 was watched at "1", after 103
        // at "3", so it comes first.
        assertEquals(Arrays.asList("观看至第1集", "观看至第3集"), counts(list));

        tap(list, "星际远航");
        Intent detail = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The video detail screen takes its id as "vid", unlike the book and comic screens, which
        // use "id".
        assertEquals(202, detail.getIntExtra("vid", 0));
    }

    @Test
    public void likedTabListsLikedTitlesAndOpensOne() {
        login("13800000014");
        praise(402, "C1");
        praise(101, "S1");
        // A watch record for a liked title feeds the liked list's count text below.
        watch(101, "S1", "5");
        HomeTabCollectFragment tab = openCollectTab();

        // tvDianzan switches the tab to the liked page, whose binding is only set once its view is
        // created.
        tab.binding.tvDianzan.performClick();
        waitUntil(() -> tab.dzFragment.binding != null);
        RecyclerView list = tab.dzFragment.binding.recyclerview;
        waitUntil(() -> names(list).size() == 2);
        assertEquals(Arrays.asList("重生之逆袭人生", "校园日常"), names(list));
        // 101 has a watch record at "5"; 402 has none, and its row reads "观看至1". The format
        // differs from the history list's.
        assertEquals(Arrays.asList("观看至5", "观看至1"), counts(list));

        tap(list, "校园日常");
        Intent comic = nextStarted();
        assertEquals(ComicDetailActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals(402, comic.getIntExtra("id", 0));
    }

    @Test
    public void editDeletesTheCheckedCollectsAndTheListFollows() {
        login("13800000015");
        collect(301, "N1");
        collect(102, "S1");
        collect(202, "1");
        // Type 1 edits collects, 2 watch history and 3 likes, as the tests below use them; the
        // edit list has no history tile, so three collects give three rows.
        EditCollectActivity edit = edit(1);
        RecyclerView list = edit.mViewBinding.recyclerview;
        waitUntil(() -> names(list).size() == 3);
        for (int i = 0; i < list.getChildCount(); i++) { // each grid cell has room for its title
            View name = list.getChildAt(i).findViewById(R.id.tv_name);
            // Rows without a tv_name are allowed; any title view must have been laid out with some
            // width.
            assertTrue(name == null || name.getWidth() > 0);
        }
        // A pull to refresh drops the checks, so delete then has nothing to remove.
        check(list, "斗破乾坤");
        // The refresh reloads the list, and the check set above does not survive it.
        edit.mViewBinding.refreshLayout.autoRefresh();
        // A state of None means the refresh animation has finished, so the next click meets a
        // settled screen.
        settleUntil(() -> edit.mViewBinding.refreshLayout.getState() == RefreshState.None);
        edit.mViewBinding.llDelete.performClick();
        assertEquals("请勾选需要删除的内容", ShadowToast.getTextOfLatestToast());
        // The next delete click would otherwise fall inside the click guard's 1.2 s window and be
        // dropped.
        afterDoubleClickGuard();

        check(list, "星际远航");
        check(list, "斗破乾坤");
        edit.mViewBinding.llDelete.performClick();
        // The list reloads from the backend after the delete and holds only the unchecked collect.
        waitUntil(() -> names(list).size() == 1);
        assertEquals(Arrays.asList("闪婚后大佬宠上天"), names(list));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        edit.mViewBinding.titleLayout.rightTv.performClick();
        // The title's right text closes the screen with RESULT_OK after a delete.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        RecyclerView collected = openCollectTab().collectFragment.binding.recyclerview;
        waitUntil(() -> names(collected).size() == 2);
        // A freshly opened tab shows the remaining collect plus the history tile.
        assertEquals(Arrays.asList("闪婚后大佬宠上天", ""), names(collected));
    }

    @Test
    public void listsPageByRefreshAndLoadMore() {
        login("13800000016");
        for (int id : new int[]{101, 102, 103, 106, 301}) {
            // Five collects: 301 as a book ("N1"), the rest as "S1".
            collect(id, id > 300 ? "N1" : "S1");
        }
        HomeTabCollectFragment tab = openCollectTab();
        CollectHomement page = tab.collectFragment;
        RecyclerView list = page.binding.recyclerview;
        waitUntil(() -> names(list).size() == 6);

        // From the next load on, the page asks for two items per page.
        page.pageSize = 2;
        SmartRefreshLayout refresh = page.binding.refreshLayout;
        refresh.autoRefresh();
        // Two titles plus the tile: 301 and 106 are the two newest collects.
        settleUntil(() -> names(list).size() == 3 && refresh.getState() == RefreshState.None);
        assertEquals(Arrays.asList("斗破乾坤", "古代女帝", ""), names(list));
        refresh.autoLoadMore();
        // The second page adds two titles, still before the tile.
        settleUntil(() -> names(list).size() == 5 && refresh.getState() == RefreshState.None);
        refresh.autoLoadMore();
        // The third page holds just one title, fewer than pageSize.
        settleUntil(() -> names(list).size() == 6 && refresh.getState() == RefreshState.None);
        assertEquals(Arrays.asList("斗破乾坤", "古代女帝", "战神归来", "闪婚后大佬宠上天", "重生之逆袭人生", ""), names(list));
        // After that short last page, the layout does not start another load.
        assertFalse(refresh.autoLoadMore());
    }

    @Test
    public void emptyListsShowTheEmptyStateAndFollowWhenTheTabIsShownAgain() {
        login("13800000017");
        HomeActivity home = startHome();
        HomeTabCollectFragment tab = openCollectTab(home);
        // The history page is checked through its root view for the empty-state text, since it has
        // no rows to read.
        waitUntil(() -> tab.historyFragment.binding != null && shows(tab.historyFragment.getView(), "暂无数据"));
        // With no collects, the collect list still shows the history tile.
        assertEquals(Arrays.asList(""), names(tab.collectFragment.binding.recyclerview));
        tab.binding.tvDianzan.performClick();
        waitUntil(() -> tab.dzFragment.binding != null && shows(tab.dzFragment.getView(), "暂无数据"));

        // Leaving for tab4 and coming back to tab3 makes the liked page reload, which picks up the
        // like recorded while it was hidden.
        home.mViewBinding.tab4.performClick();
        praise(402, "C1");
        home.mViewBinding.tab3.performClick();
        RecyclerView liked = tab.dzFragment.binding.recyclerview;
        waitUntil(() -> names(liked).equals(Arrays.asList("校园日常")));
    }

    @Test
    public void editSelectsAllOrNoneAndChecksThereIsSomethingToDelete() {
        login("13800000018");
        watch(103, "S1", "3");
        watch(202, "1", "1");
        praise(402, "C1");

        // Type 2 edits the watch history.
        EditCollectActivity history = edit(2);
        RecyclerView watched = history.mViewBinding.recyclerview;
        waitUntil(() -> names(watched).size() == 2);
        TextView all = history.mViewBinding.titleLayout.leftTv;
        // leftTv toggles select-all; its label flips and every row's box follows.
        all.performClick();
        // The guard wait keeps the second toggle from being dropped as a double click.
        afterDoubleClickGuard();
        assertEquals("取消全选", all.getText().toString());
        assertEquals(Arrays.asList(true, true), checks(watched));
        all.performClick();
        afterDoubleClickGuard();
        assertEquals(Arrays.asList(false, false), checks(watched));
        check(watched, "战神归来");
        check(watched, "星际远航");
        // Checking every row by hand also turns the label to its "deselect all" form.
        assertEquals("取消全选", all.getText().toString());
        history.mViewBinding.llDelete.performClick();
        // Deleting every checked row leaves the history list empty.
        waitUntil(() -> names(watched).isEmpty());

        EditCollectActivity liked = edit(3);
        waitUntil(() -> names(liked.mViewBinding.recyclerview).size() == 1);
        liked.mViewBinding.llDelete.performClick();
        // One liked row, but none checked: the delete asks the user to check something.
        assertEquals("请勾选需要删除的内容", ShadowToast.getTextOfLatestToast());

        EditCollectActivity collected = edit(1);
        waitUntil(() -> shows(collected.mViewBinding.getRoot(), "暂无数据"));
        collected.mViewBinding.llDelete.performClick();
        // With nothing listed, the delete shows the empty-state text instead of the check prompt.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // The failed deletes on the other screens left the like in place.
        assertEquals(Arrays.asList("校园日常"), names(liked.mViewBinding.recyclerview));
    }

    // ---------------------------------------------------------------- helpers

    /** The app's click listeners drop a second click within 1.2 s (of the wall clock). */
    private void afterDoubleClickGuard() {
        // Runs queued main-thread work first, so the click being guarded is handled before the
        // wait.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The guard reads the wall clock, which idling the looper does not move, so a real 1.3
            // s sleep clears the 1.2 s window with 0.1 s to spare.
            Thread.sleep(1300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private EditCollectActivity edit(int type) {
        // Starts the edit screen with its "type" extra: 1 collects, 2 history, 3 likes.
        return start(EditCollectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditCollectActivity.class).putExtra("type", type));
    }

    static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a checkbox are skipped; as with names() and counts(), only laid-out
            // children are visited.
            CheckBox box = list.getChildAt(i).findViewById(R.id.ck_box);
            if (box != null) {
                checks.add(box.isChecked());
            }
        }
        return checks;
    }

    /** Like waitUntil, with the main looper's clock moving on so the refresh layout's animations end. */
    private void settleUntil(java.util.function.BooleanSupplier condition) {
        waitUntil(() -> {
            // Each poll first moves the main looper's clock 200 ms on, so timed animations advance
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** Whether a visible text under root reads text. */
    static boolean shows(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, because the check returns before
        // descending.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only an exact match of the whole text counts.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a row of the edit list (its checkbox follows). */
    private void check(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && title.equals(name.getText().toString())) {
                // The click goes to ll_content rather than the row itself, and idling afterwards
                // lets the checkbox update before the next step.
                row.findViewById(R.id.ll_content).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test if no laid-out row has that title.
        throw new AssertionError("no row " + title);
    }

    static List<String> counts(RecyclerView list) {
        List<String> counts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView count = list.getChildAt(i).findViewById(R.id.tv_count);
            if (count != null) {
                counts.add(count.getText().toString());
            }
        }
        return counts;
    }

    private ApiService api() {
        return AppRepository.getInstance().getApiService();
    }

    /** Moves the backend's clock a second on, so the lists' newest-first order is fixed. */
    private void later() {
        tick += 1000;
        // Clock.fixed stamps every request until the next later() with the same instant.
        server.setClock(Clock.fixed(Instant.ofEpochMilli(tick), ZoneId.systemDefault()));
    }

    private void collect(int id, String typeId) {
        later();
        CollectRequestBean bean = new CollectRequestBean();
        // Action 1 adds the collect; blockingFirst waits for the backend's answer, so the record
        // exists before any screen loads.
        bean.setAction(1);
        bean.setId(id);
        bean.setTypeId(typeId);
        // blockingFirst blocks until the backend answers.
        api().collectMovie(bean).blockingFirst();
    }

    private void praise(int id, String typeId) {
        later();
        PraiseRequestBean bean = new PraiseRequestBean();
        bean.id = id;
        bean.typeId = typeId;
        bean.action = 1;
        api().doPraise(bean).blockingFirst();
    }

    private void watch(int id, String typeId, String episode) {
        later();
        HistoryRequestBean bean = new HistoryRequestBean();
        bean.id = id;
        bean.typeId = typeId;
        bean.episode = episode;
        // The watch duration is always 30; only the id, type and episode vary.
        bean.watchDuration = 30;
        api().commitHistotyMovie(bean).blockingFirst();
    }

    /** Home as the start-up leaves it, then a tap on its "追剧" tab. */
    private HomeTabCollectFragment openCollectTab() {
        return openCollectTab(startHome());
    }

    private HomeActivity startHome() {
        HomeActivity home = start(HomeActivity.class);
        // The tab fragment field is set once the home activity has built it.
        waitUntil(() -> home.collectFragment != null);
        return home;
    }

    private HomeTabCollectFragment openCollectTab(HomeActivity home) {
        home.mViewBinding.tab3.performClick();
        // Waits for both the tab's binding and that of the collect page inside it, since the
        // collect list is read right after.
        waitUntil(() -> home.collectFragment.binding != null && home.collectFragment.collectFragment.binding != null);
        return home.collectFragment;
    }

    /** The titles the list shows, in order ("" for the history tile). */
    static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                // A row whose title view is hidden, such as the history tile, is reported as "".
                names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "");
            }
        }
        return names;
    }

    static void tap(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && title.equals(name.getText().toString())) {
                // Clicks the whole row, unlike check(), which clicks the row's content view.
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
