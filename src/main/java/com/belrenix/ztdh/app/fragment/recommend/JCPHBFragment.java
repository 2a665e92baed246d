package com.belrenix.ztdh.app.fragment.recommend;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.databinding.FragmentRankBinding;
import com.google.android.material.tabs.TabLayoutMediator;

/**
 * The "排行榜" tab of RecommendFragment: one JCPHBCommonFragment page per rank list, where the page
 * position is the list's "index" (0 hot, 1 word of mouth, 2 search, 3 drama list, 4 new dramas).
 * selectSubTab picks a page, also before the view exists.
 */
public class JCPHBFragment extends BaseFragment<FragmentRankBinding> {
    private static final String[] TITLES = {"实时热度", "口碑推荐", "搜索趋势", "短剧榜单", "新剧热播"};
    private int currentTab;

    @Override
    public void initView() {
        binding.titleLayout.getRoot().setVisibility(View.GONE);
        binding.viewPagerList.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                JCPHBCommonFragment fragment = new JCPHBCommonFragment();
                Bundle args = new Bundle();
                args.putInt("index", position);
                args.putString("name", TITLES[position]);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return TITLES.length;
            }
        });
        new TabLayoutMediator(binding.tabLayout, binding.viewPagerList,
                (tab, position) -> tab.setText(TITLES[position])).attach();
        binding.viewPagerList.setCurrentItem(currentTab, false);
    }

    /**
     * index is the text after "排行榜:" in a watch_task event, "0" when there is none.
     */
    public void selectSubTab(String index) {
        try {
            currentTab = Integer.parseInt(index.trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (binding != null) {
            binding.viewPagerList.setCurrentItem(currentTab, false);
        }
    }
}
