/*
 * Exercises two search screens: SearchActivity's landing, with hot words, history, hot ranks and
 * live tips, and SearchInputActivity, whose tabs each host a SearchFragment of results. Tests
 * start as a visitor against the test server. They reuse CheckTypeTest's findText and click to
 * find views by shown text, and read activity fields directly to wait on loaded data. Started
 * screens are checked through nextStarted and history through CacheStore on the test preferences.
 * The search record is checked by calling the search API directly and comparing a result's hot
 * count before and after it is opened.
 */
package com.belrenix.ztdh.app.activity.search;

import static com.belrenix.ztdh.app.activity.search.CheckTypeTest.click;
import static com.belrenix.ztdh.app.activity.search.CheckTypeTest.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.fragment.SearchFragment;
import com.library.net.bean.VideoBack;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cache.CacheStore;

/** Search landing (hot words, history, hot ranks, tips) and results (tabs, empty state, search record). */
public class SearchTest extends AppTestBase {

    private static List<String> tips(List<com.library.net.bean.SearchTipsBack> list) {
        // Collects each tip's value in order, so a whole tip list can be compared with one
        // assertEquals.
        List<String> out = new ArrayList<>();
        for (com.library.net.bean.SearchTipsBack t : list) out.add(t.value);
        return out;
    }

    @Test
    public void searchingBeforeTheResultTabsHaveLoadedKeepsTheWord() {
        visitor();
        // With the server stopped, the tap below runs before any result fragment exists, and the
        // word must still be kept.
        server.stop(); // the type list never comes
        SearchInputActivity activity = start(SearchInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchInputActivity.class).putExtra("word", "战神"));
        activity.mViewBinding.tvSearch.performClick();
        assertEquals("战神", activity.keyword);
    }

    @Test
    public void landingShowsHotWordsRanksAndTipsThenSearchesAndKeepsHistoryUntilCleared() throws InterruptedException {
        visitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("key", "重生");
        SearchActivity activity = start(SearchActivity.class, intent);
        // Six hot-word views and three rank groups must both be present before either is checked.
        waitUntil(() -> activity.mViewBinding.hotContainer.getChildCount() == 6 && activity.allList.size() == 3);
        assertNotNull(findText(activity.mViewBinding.hotContainer, "神医"));
        // With nothing stored, the history block stays hidden.
        assertEquals(View.GONE, activity.mViewBinding.layoutSearchHistory.getVisibility());
        assertEquals(10, activity.allList.get(0).videos.size());

        Thread.sleep(400); // the box's initial text passes its 300 ms debounce and is skipped, as a user's pause before typing
        activity.mViewBinding.etText.setText("神医");
        // Tips are requested only once the typed text has rested past the debounce, so newList is
        // awaited rather than checked at once.
        waitUntil(() -> activity.newList.size() > 0);
        assertEquals(List.of("神医下山", "乡村小神医", "神医"), tips(activity.newList));
        waitUntil(() -> activity.mViewBinding.recyclerview.findViewHolderForAdapterPosition(0) != null);
        TextView first = activity.mViewBinding.recyclerview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtSearchKey);
        Spanned text = (Spanned) first.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Exactly one colour span, from 0 to 2, covers the typed word at the start of "神医下山", so
        // only the match is highlighted.
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(2, text.getSpanEnd(spans[0]));

        activity.mViewBinding.tvSearch.performClick();
        // Searching from the landing opens SearchInputActivity with the word in its "word" extra
        // and stores that word as history.
        Intent results = nextStarted();
        assertEquals(SearchInputActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("神医", results.getStringExtra("word"));
        assertEquals("神医", CacheStore.getSearchHistory(prefs()));

        // Called directly so the stored history is drawn into searchContainer without waiting for
        // a resume.
        activity.refreshSearchHistory();
        assertNotNull(findText(activity.mViewBinding.searchContainer, "神医"));
        activity.mViewBinding.ivClear.performClick();
        assertEquals(View.GONE, activity.mViewBinding.layoutSearchHistory.getVisibility());
        // Clearing may leave the stored value null or empty; either counts as cleared.
        assertTrue(CacheStore.getSearchHistory(prefs()) == null || CacheStore.getSearchHistory(prefs()).isEmpty());
    }

    private static List<String> tabs(SearchInputActivity activity) {
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < activity.mViewBinding.tabLayout.getTabCount(); i++) {
            // Each tab uses a custom view, and its title is read from the tab_title TextView
            // inside it.
            tabs.add(((TextView) activity.mViewBinding.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        }
        return tabs;
    }

    @Test
    public void resultsListMatchesPerTabAndOpeningOneSendsTheSearchRecord() {
        visitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInputActivity.class).putExtra("word", "星际");
        SearchInputActivity activity = start(SearchInputActivity.class, intent);
        // The current fragment and its binding exist only once the tabs have been built.
        waitUntil(() -> activity.currentFragment != null && activity.currentFragment.binding != null);
        List<String> tabs = tabs(activity);
        assertEquals(List.of("优选", "推荐VIP", "电影", "电视剧", "会员", "小说", "漫画"), tabs);
        // The tab is chosen by its title's index, not a fixed position, so a reorder of tabs does
        // not change what is tested.
        activity.mViewBinding.tabLayout.getTabAt(tabs.indexOf("电影")).select();
        SearchFragment movies = activity.currentFragment;
        waitUntil(() -> movies.resultList.size() == 1 && movies.binding.recyclerview.findViewHolderForAdapterPosition(0) != null);
        assertEquals("星际远航", ((VideoBack) movies.resultList.get(0)).name);
        // This hot count is the baseline; opening the result must send a search record that raises
        // it by exactly one.
        int before = ((VideoBack) movies.resultList.get(0)).hotSreachNum;
        movies.binding.recyclerview.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(com.belrenix.ztdh.app.activity.video.VideoDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Polled, since the record reaches the backend some time after the detail screen starts.
        waitUntil(() -> searchCount("星际") == before + 1);
    }

    @Test
    public void shortDramasAreFoundInTheFreeAndVipTabs() {
        visitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInputActivity.class).putExtra("word", "重生");
        SearchInputActivity activity = start(SearchInputActivity.class, intent);
        waitUntil(() -> activity.currentFragment != null && activity.currentFragment.binding != null);
        // Tabs 0 and 1 are the first two titles listed in the previous test. The short appears in
        // the first tab, and member-only titles in the second.
        activity.mViewBinding.tabLayout.getTabAt(0).select();
        SearchFragment free = activity.currentFragment;
        waitUntil(() -> free.resultList.size() == 1 && free.binding.recyclerview.findViewHolderForAdapterPosition(0) != null);
        assertEquals("重生之逆袭人生", ((TextView) free.binding.recyclerview.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        activity.mViewBinding.tabLayout.getTabAt(1).select();
        SearchFragment vip = activity.currentFragment;
        // The new word is typed and searched while the VIP tab is current, so only that fragment's
        // results are checked.
        activity.mViewBinding.etContent.setText("千金");
        com.belrenix.ztdh.app.activity.cash.VipPayTest.tapAgain(activity.mViewBinding.tvSearch); // clear of the shared fast-tap guard
        waitUntil(() -> vip.resultList.size() == 2);
        assertEquals(List.of("千金归来：会员专享", "豪门千金的逆袭（会员）"), List.of(((VideoBack) vip.resultList.get(0)).name, ((VideoBack) vip.resultList.get(1)).name));
    }

    private int searchCount(String word) {
        com.library.net.bean.BaseSearchBean bean = new com.library.net.bean.BaseSearchBean();
        bean.condition = new com.library.net.bean.BaseSearchBean.ConditionBean();
        bean.condition.value = word;
        bean.pageNum = 1;
        bean.pageSize = 10;
        // Asks the search API directly for page 1 of up to 10 records and returns the first
        // record's hot count. If the word matches nothing, get(0) throws
        // IndexOutOfBoundsException.
        return com.belrenix.ztdh.app.base.AppRepository.getInstance().getApiService().search(bean).blockingFirst().getData().records.get(0).hotSreachNum;
    }

    @Test
    public void anEmptyBoxWithNoKeyAsksForTextAndSearchesNothing() {
        visitor();
        SearchActivity activity = start(SearchActivity.class);
        activity.mViewBinding.tvSearch.performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // The toast is the only effect: no screen is started.
        assertNull(nextStarted());
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyState() {
        visitor();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInputActivity.class).putExtra("word", "没有这部剧");
        SearchInputActivity activity = start(SearchInputActivity.class, intent);
        // Waits until the fragment exists and shows the empty-state text, then confirms that the
        // list behind it is empty.
        waitUntil(() -> activity.currentFragment != null && activity.currentFragment.binding != null
                && findText(activity.currentFragment.getView(), "暂无数据") != null);
        assertTrue(activity.currentFragment.resultList.isEmpty());
    }
}
