/*
 * Drives CheckTypeActivity under Robolectric against the test backend and reads the loaded grid
 * through the activity's private videos list by reflection. Each test starts as a visitor and
 * waits for the first page. It then clicks chips, found by their shown text in the filter rows,
 * and checks the grid's names and the tag line. The second test also shrinks the private page
 * size. It forces one load-more to fail by swapping in a repository aimed at a host with no
 * backend, then restores the live one and checks the next load-more completes the grid without
 * duplicates.
 */
package com.belrenix.ztdh.app.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.VideoBack;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Filter browse: type chips and child groups narrow a paged grid; no match shows the empty state. */
public class CheckTypeTest extends AppTestBase {

    /** The shown view (not hidden) whose text is exactly the given one, or null. */
    static View findText(View root, String text) {
        // A view that is GONE or INVISIBLE returns null before its own text or its children are
        // checked, so a chip inside a hidden row is never matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The match is on the whole text, so a chip reading "2022年" would not match a search for
        // "2022".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            // Depth-first in child order, and the first hit wins: when two shown views carry the
            // same text, the earlier one in the tree is returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = findText(((ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    static void click(View root, String text) {
        View v = findText(root, text);
        // Fails with the missing text named, instead of a NullPointerException on the click below.
        assertNotNull("no view showing " + text, v);
        v.performClick();
    }

    @SuppressWarnings("unchecked")
    private static List<String> names(CheckTypeActivity a) throws Exception {
        java.lang.reflect.Field f = CheckTypeActivity.class.getDeclaredField("videos");
        f.setAccessible(true);
        List<String> out = new ArrayList<>();
        // Each element is cast to VideoBack; anything else in the list would end the test with a
        // ClassCastException.
        for (Object v : (List<Object>) f.get(a)) out.add(((VideoBack) v).name);
        return out;
    }

    private List<String> namesOf(CheckTypeActivity a) {
        try {
            return names(a);
        } catch (Exception e) {
            // Turns the checked reflection exceptions into an AssertionError, so this can be
            // called from lambdas without a throws clause.
            throw new AssertionError(e);
        }
    }

    @Test
    public void aGenreChipNarrowsTheShortsAndAFilterWithNoMatchShowsTheEmptyState() {
        visitor();
        CheckTypeActivity activity = start(CheckTypeActivity.class);
        waitUntil(() -> namesOf(activity).size() > 0);
        // With no filter chosen, the first page holds 11 shorts and the tag line shows the default
        // type and sort.
        assertEquals(11, namesOf(activity).size());
        assertEquals("千金归来：会员专享", namesOf(activity).get(0));
        assertEquals("短剧 · 类型 · 最新", activity.mViewBinding.tvTag.getText().toString());

        click(activity.mViewBinding.typeRecyvlerview, "逆袭");
        waitUntil(() -> namesOf(activity).size() == 3);
        assertEquals(List.of("乡村小神医", "战神归来", "神医下山"), namesOf(activity));
        assertEquals("短剧 · 逆袭 · 最新", activity.mViewBinding.tvTag.getText().toString());

        click(activity.mViewBinding.topRecyvlerview, "电影");
        // The wait lets the new category's data arrive before its year chip is looked for.
        waitUntil(() -> namesOf(activity).size() > 0);
        click(activity.mViewBinding.typeRecyvlerview, "2022");
        waitUntil(() -> namesOf(activity).isEmpty());
        // An emptied list alone does not prove the empty-state text is drawn, so that text is
        // awaited on its own.
        waitUntil(() -> findText(activity.mViewBinding.recyclerview, "暂无数据") != null);
    }

    @Test
    public void aSortOrdersTheGridAndLoadMoreAppendsTheNextPageUntilTheLast() throws Exception {
        visitor();
        CheckTypeActivity activity = start(CheckTypeActivity.class);
        waitUntil(() -> namesOf(activity).size() == 11);
        java.lang.reflect.Field size = CheckTypeActivity.class.getDeclaredField("pageSize");
        size.setAccessible(true);
        // The page size changes only after the first load, so it applies from the next request,
        // which the sort click makes. With 11 items at 6 per page, the sorted first page has 6
        // items and the second has 5.
        size.setInt(activity, 6);
        click(activity.mViewBinding.hotRecyvlerview, "人气");
        waitUntil(() -> namesOf(activity).size() == 6);
        assertEquals("短剧 · 类型 · 人气", activity.mViewBinding.tvTag.getText().toString());
        assertEquals("重生之逆袭人生", namesOf(activity).get(0));

        // A load-more that fails (no backend answers) ends its pull, and the next one asks for the same page.
        AppRepository live = AppRepository.getInstance();
        // The repository singleton is rebuilt after the host property changes, so its requests go
        // where no backend answers. The live instance is kept so it can be put back.
        System.setProperty("app.api.host", "http://127.0.0.1:1/api/");
        AppRepository.InstanceHolder.instance = new AppRepository();
        SmartRefreshLayout refresh = activity.mViewBinding.refreshLayout;
        refresh.autoLoadMore();
        // Idling the main looper in 200 ms steps lets the failed request's callback run until the
        // layout is back at RefreshState.None.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return refresh.getState() == RefreshState.None;
        });
        System.setProperty("app.api.host", server.baseUrl());
        AppRepository.InstanceHolder.instance = live;
        // With the live host restored, this load-more must fetch page 2. Then 6 + 5 gives 11
        // names, and a set of 11 distinct names shows no page was appended twice.
        com.belrenix.ztdh.app.fragment.recommend.RecommendTest.loadMore(refresh);
        waitUntil(() -> namesOf(activity).size() == 11);
        assertEquals(11, new java.util.HashSet<>(namesOf(activity)).size());
    }
}
