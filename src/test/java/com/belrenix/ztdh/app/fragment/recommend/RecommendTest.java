/*
 * Opens HomeActivity as a visitor and checks its Recommend fragment against the test backend: the
 * tab strip built from server data, the pages held by the fragment's child FragmentManager, and
 * their lists. Pages are found by their type and the "name" argument they carry. Lists are read
 * from the page fragments' own fields rather than from views. Paging is driven by calling the
 * refresh layout's load-more listener through reflection.
 */
package com.belrenix.ztdh.app.fragment.recommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.HomeActivity;
import com.belrenix.ztdh.app.activity.video.LocalShortVideoActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The Recommend tab: server tabs, the catalogue, rank lists and group lists, paging, opening a title. */
public class RecommendTest extends AppTestBase {
    private HomeActivity home;
    private RecommendFragment recommend;

    private void openRecommend() {
        visitor();
        home = start(HomeActivity.class);
        // More than two tabs means the server's tabs have arrived and the strip is built.
        waitUntil(() -> home.recommendFragment != null && home.recommendFragment.binding != null
                && home.recommendFragment.binding.tabLayout.getTabCount() > 2);
        recommend = home.recommendFragment;
    }

    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recommend.binding.tabLayout.getTabCount(); i++) {
            titles.add(((TextView) recommend.binding.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title)).getText().toString());
        }
        return titles;
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> type, String name) {
        for (Fragment f : recommend.getChildFragmentManager().getFragments()) {
            // Returns the first child page of that type whose "name" argument matches the title.
            if (type.isInstance(f) && name.equals(f.getArguments().getString("name"))) return (T) f;
        }
        throw new AssertionError("no page " + name);
    }

    /** The list's pull-up gesture: the layout's load-more listener (its animation does not run here). */
    public static void loadMore(SmartRefreshLayout layout) {
        try {
            // Reads the layout's private listener field; any reflection failure, such as a missing
            // field, becomes an AssertionError that fails the test.
            java.lang.reflect.Field f = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
            f.setAccessible(true);
            ((OnLoadMoreListener) f.get(layout)).onLoadMore(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static List<String> names(List<VideoBack> list) {
        List<String> out = new ArrayList<>();
        for (VideoBack v : list) out.add(v.name);
        return out;
    }

    @Test
    public void recommendShowsServerTabsAndTheDefaultGroupAndOpensATitle() {
        openRecommend();
        assertEquals(List.of("短剧", "排行榜", "优选", "新剧", "口碑榜", "古装", "小说", "漫画"), tabTitles());
        // Tab 2, "优选" in the list above, is selected by default, and the search hint comes from
        // the server.
        assertEquals(2, recommend.binding.tabLayout.getSelectedTabPosition());
        assertEquals("重生", recommend.binding.keyWords.getText().toString());
        // The tabs scroll, so every pill is as wide as its whole title.
        for (int i = 0; i < recommend.binding.tabLayout.getTabCount(); i++) {
            TextView title = recommend.binding.tabLayout.getTabAt(i).getCustomView().findViewById(R.id.tab_title);
            // measureText gives the full width of the title's text, so a narrower view would cut
            // it off.
            assertTrue(title.getWidth() >= title.getPaint().measureText(title.getText().toString()));
        }

        JCCommonFragment picks = page(JCCommonFragment.class, "优选");
        waitUntil(() -> picks.dataList.size() == 9);
        assertEquals("重生之逆袭人生", picks.dataList.get(0).name);
        RecyclerView grid = picks.mBinding.recyvlerview;
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("重生之逆袭人生", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        // nextStarted() can return null until the click's work has run; the assignment keeps the
        // intent that ended the wait.
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LocalShortVideoActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void aSecondAdPauseOfTwoMinutesShowsTheSecondAdAtOnce() throws Exception {
        // Edits the first ad config's fullScreen entry in the served data before the app fetches
        // its task config.
        backendData(server).getAsJsonArray("adConfig").get(0).getAsJsonObject()
                .getAsJsonObject("fullScreen").addProperty("secondPause", "2");
        AppRepository.getInstance().getTaskConfig(null, true); // as the splash does
        waitUntil(() -> AppRepository.getInstance().taskConfig != null);
        openRecommend();
        // secondAd is private, so it is read by reflection; it turns non-null once the second ad
        // is set up.
        waitUntil(() -> ReflectionHelpers.getField(recommend, "secondAd") != null);
    }

    @Test
    public void catalogueFiltersByGenreAndPagesWithItsSnapshot() {
        openRecommend();
        recommend.binding.tabLayout.getTabAt(0).select();
        JCDJFragment dj = page(JCDJFragment.class, "短剧");
        // The "全部" genre lists all five titles.
        waitUntil(() -> dj.videoList.size() == 5);
        List<String> genres = new ArrayList<>();
        for (var t : dj.typeList) genres.add(t.name);
        assertEquals(List.of("全部", "都市", "逆袭", "古装", "甜宠", "会员"), genres);
        assertEquals(List.of("总裁的替身新娘", "豪门千金的逆袭（会员）", "乡村小神医", "神医下山", "闪婚老公是首富"), names(dj.videoList));

        // Calls the genre adapter's click listener directly with the index of "逆袭"; the listener
        // is passed a null view.
        dj.typeAdapter.getOnItemClickListener().onItemClick(dj.typeAdapter, null, genres.indexOf("逆袭"));
        waitUntil(() -> dj.videoList.size() == 2);
        assertEquals(List.of("乡村小神医", "神医下山"), names(dj.videoList));

        // The smaller page size applies once the "全部" genre is clicked again and the list reloads
        // from page one.
        dj.pageSize = 2;
        dj.typeAdapter.getOnItemClickListener().onItemClick(dj.typeAdapter, null, 0);
        // Waiting for isLoading to clear keeps the load-more call from overlapping the reload.
        waitUntil(() -> dj.videoList.size() == 2 && !dj.isLoading);
        loadMore(dj.binding.refreshLayout);
        waitUntil(() -> dj.videoList.size() == 4);
        assertEquals(List.of("总裁的替身新娘", "豪门千金的逆袭（会员）", "乡村小神医", "神医下山"), names(dj.videoList));
        loadMore(dj.binding.refreshLayout);
        waitUntil(() -> dj.videoList.size() == 5);
        // The last page held one title, and after it the adapter carries a footer layout.
        assertTrue(dj.videoAdapter.hasFooterLayout());
    }

    @Test
    public void rankTabsListEachRankAndAWatchTaskPicksASubTab() {
        openRecommend();
        recommend.binding.tabLayout.getTabAt(1).select();
        JCPHBFragment ranks = page(JCPHBFragment.class, "排行榜");
        waitUntil(() -> ranks.binding != null && ranks.getChildFragmentManager().getFragments().size() > 0);
        // The first child page of the rank fragment is the first rank list.
        JCPHBCommonFragment hot = (JCPHBCommonFragment) ranks.getChildFragmentManager().getFragments().get(0);
        waitUntil(() -> hot.datalist.size() > 0);
        assertEquals(11, hot.datalist.size());
        assertEquals("重生之逆袭人生", hot.datalist.get(0).name);
        // The argument names a top tab and, after the colon, the sub-tab index; the rank pager
        // moves to that index.
        recommend.selectTab("排行榜:4");
        waitUntil(() -> ranks.binding.viewPagerList.getCurrentItem() == 4);
        JCPHBCommonFragment fresh = page(JCPHBCommonFragment.class, "新剧");
        recommend.binding.tabLayout.getTabAt(3).select();
        waitUntil(() -> fresh.datalist.size() > 0);
        // The page remembers the sub-tab index it was opened at.
        assertEquals(4, fresh.tabIndex);
        assertEquals("千金归来：会员专享", fresh.datalist.get(0).name);
    }
}
