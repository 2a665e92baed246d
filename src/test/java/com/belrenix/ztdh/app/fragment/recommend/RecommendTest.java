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
import com.library.net.bean.VideoBack;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The Recommend tab: server tabs, the catalogue, rank lists and group lists, paging, opening a title. */
public class RecommendTest extends AppTestBase {
    private HomeActivity home;
    private RecommendFragment recommend;

    private void openRecommend() {
        visitor();
        home = start(HomeActivity.class);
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
            if (type.isInstance(f) && name.equals(f.getArguments().getString("name"))) return (T) f;
        }
        throw new AssertionError("no page " + name);
    }

    private static List<String> names(List<VideoBack> list) {
        List<String> out = new ArrayList<>();
        for (VideoBack v : list) out.add(v.name);
        return out;
    }

    @Test
    public void recommendShowsServerTabsAndTheDefaultGroupAndOpensATitle() {
        openRecommend();
        assertEquals(List.of("短剧", "排行榜", "优选", "新剧", "口碑榜", "古装", "小说漫画"), tabTitles());
        assertEquals(2, recommend.binding.tabLayout.getSelectedTabPosition());
        assertEquals("重生", recommend.binding.keyWords.getText().toString());

        JCCommonFragment picks = page(JCCommonFragment.class, "优选");
        waitUntil(() -> picks.dataList.size() == 9);
        assertEquals("重生之逆袭人生", picks.dataList.get(0).name);
        RecyclerView grid = picks.mBinding.recyvlerview;
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        assertEquals("重生之逆袭人生", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_name)).getText().toString());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = nextStarted()) != null);
        assertEquals(LocalShortVideoActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
