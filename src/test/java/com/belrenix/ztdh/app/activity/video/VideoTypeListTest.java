/*
 * Opens VideoTypeListActivity with the extras of a recommend group from the backend and checks its
 * header, its titles, tapping a title, paging and the empty state. refresh calls
 * SmartRefreshLayout's private refresh listener through reflection, and loadMore is imported from
 * RecommendTest, so pages can be requested without running gestures. Group 1 is used for the
 * listing and the tap, group 0 for paging with the page size cut to 4, and a group with id 99 for
 * the empty case.
 */
package com.belrenix.ztdh.app.activity.video;

import static com.belrenix.ztdh.app.fragment.recommend.RecommendTest.loadMore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.AppTestBase;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.RecommendListBack;
import com.library.net.bean.VideoBack;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** VideoTypeListActivity (no in-tree launcher; the orphan HomeRecommendFragment's group header starts it): one recommend group, paged. */
public class VideoTypeListTest extends AppTestBase {

    /** The intent HomeRecommendFragment builds for a tapped recommend group. */
    private VideoTypeListActivity open(RecommendListBack group) {
        // Carries the group's title, cover, id and desc as extras; start builds the activity from
        // the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoTypeListActivity.class);
        intent.putExtra("title", group.title);
        intent.putExtra("cover", group.cover);
        intent.putExtra("id", group.id);
        intent.putExtra("desc", group.desc);
        return start(VideoTypeListActivity.class, intent);
    }

    private RecommendListBack group(int index) {
        // Blocks on the recommend list and takes the group at the given index; an index out of
        // range throws.
        return AppRepository.getInstance().getApiService().recommendList().blockingFirst().getData().get(index);
    }

    private static List<String> names(VideoTypeListActivity activity) {
        List<String> out = new ArrayList<>();
        // Each element of videos is cast to VideoBack to read its name.
        for (Object v : activity.videos) out.add(((VideoBack) v).name);
        return out;
    }

    private static String header(VideoTypeListActivity activity, int id) {
        // The ids are looked up in the adapter's header layout, not in the grid rows.
        return ((TextView) activity.adapter.getHeaderLayout().findViewById(id)).getText().toString();
    }

    /** The list's pull-down gesture: the layout's refresh listener (its animation does not run here). */
    private static void refresh(SmartRefreshLayout layout) {
        try {
            // mRefreshListener is private; if the field is missing, the reflection error becomes
            // an AssertionError.
            java.lang.reflect.Field f = SmartRefreshLayout.class.getDeclaredField("mRefreshListener");
            f.setAccessible(true);
            ((OnRefreshListener) f.get(layout)).onRefresh(layout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aGroupListsItsTitlesUnderItsHeaderAndATapOpensOne() {
        visitor();
        VideoTypeListActivity activity = open(group(1));
        // Group 1 holds six titles, in the order checked below.
        waitUntil(() -> activity.videos.size() == 6);
        assertEquals("新剧", header(activity, R.id.tv_type));
        assertEquals("新剧抢先看", header(activity, R.id.tv_discrib));
        assertEquals(List.of("千金归来：会员专享", "闪婚后大佬宠上天", "豪门千金的逆袭（会员）", "总裁的替身新娘", "重生之逆袭人生", "闪婚老公是首富"), names(activity));

        RecyclerView grid = activity.mViewBinding.recyclerview;
        // Position 0 is the header.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(2) != null);
        // With the header at position 0, position 2 is the second title; tapping it starts
        // LocalShortVideoActivity.
        View second = grid.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("闪婚后大佬宠上天", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LocalShortVideoActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void pagesUntilAShortPageAndAnUnknownGroupShowsTheEmptyState() {
        visitor();
        VideoTypeListActivity activity = open(group(0));
        waitUntil(() -> activity.videos.size() == 9);
        // After a first load of 9 titles, page size 4 plus a refresh reloads from page 1: 4
        // titles, then 8 after one load-more, then 9 after a short third page of 1, which ends the
        // paging.
        activity.pageSize = 4;
        refresh(activity.mViewBinding.refreshLayout);
        waitUntil(() -> activity.videos.size() == 4);
        loadMore(activity.mViewBinding.refreshLayout);
        waitUntil(() -> activity.videos.size() == 8);
        loadMore(activity.mViewBinding.refreshLayout);
        waitUntil(() -> activity.videos.size() == 9);
        assertEquals("灵剑仙踪", names(activity).get(8));

        // Id 99 gives an empty list and no desc, so the scroll view turns INVISIBLE and the header
        // shows its fallback text.
        RecommendListBack none = new RecommendListBack();
        none.id = 99;
        none.title = "空";
        VideoTypeListActivity empty = open(none);
        waitUntil(() -> empty.mViewBinding.scrollView.getVisibility() == View.INVISIBLE);
        assertTrue(empty.videos.isEmpty());
        assertEquals("暂无简介", header(empty, R.id.tv_discrib));
    }
}
