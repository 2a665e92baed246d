/*
 * Hosts two short-video tabs in a ViewPager: a "hot" page in mode 0 and a "good" page in mode 1,
 * opening on the good page. Tab clicks and page changes keep the header styling and each child's
 * visible flag in step. Hiding or showing this fragment passes the active state on to both
 * children, and adds or removes the VideoEntryHelper views on the activity's decor view. Once the
 * main thread first goes idle after initView, an ad popup may be shown, sized to the pager.
 */
package com.belrenix.ztdh.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.activity.search.SearchActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.databinding.FragmentLocalHomeBinding;

import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;
import app.helper.VipTagUtils;

import java.util.ArrayList;
import java.util.List;

import ad.AdConfig;
import ad.AdConfigReader;

import ad.AdManager;

import cache.CacheStore;

public class HomeLocalFragment extends BaseFragment<FragmentLocalHomeBinding> {

    public LocalShortVideoFragment hotVideoFragment;
    public LocalShortVideoFragment goodVideoFragment;


    /**
     * The order in this list is the pager's page order: index 0 is hot and index 1 is good. The
     * adapter reads the same list.
     */
    public ArrayList fragments = new ArrayList();

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        binding.search.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, SearchActivity.class);
                //启动
                startActivity(intent);
            }
        });

        binding.csjTv.setOnClickListener((v) -> onCsjTabClick(v));
        binding.goodTv.setOnClickListener((v) -> onGoodTabClick(v));

        VipTagUtils.setVipBadge(binding.csjTv);

        //初始化
        initViewPager();
        //弹窗检查
        Looper.myQueue().addIdleHandler(() -> showPopupIfNeeded());
    }

    public final void initViewPager() {
        // Sets the initial header: the csj tab and its hot marker are visible, while hotTv and
        // lineHot stay hidden for the whole life of this fragment.
        binding.csjTv.setVisibility(View.VISIBLE);
        binding.csjHot.setVisibility(View.VISIBLE);
        binding.hotTv.setVisibility(View.GONE);
        binding.lineHot.setVisibility(View.GONE);
        // 模式：0=热门 1=优质

        hotVideoFragment = new LocalShortVideoFragment();
        Bundle args1 = new Bundle();
        args1.putInt("mode", 0);
        hotVideoFragment.setArguments(args1);
        // Only the hot page has trial enabled. The good page keeps the default.
        hotVideoFragment.setTrialEnabled(true);
        goodVideoFragment = new LocalShortVideoFragment();
        Bundle args5 = new Bundle();
        args5.putInt("mode", 1);
        goodVideoFragment.setArguments(args5);

        fragments.add(hotVideoFragment);
        fragments.add(goodVideoFragment);
        MyFragmentAdapter adapter1 = new MyFragmentAdapter(getChildFragmentManager(), fragments);
        binding.viewPager.setAdapter(adapter1);
        // With two pages, an offscreen limit of 1 keeps both pages alive at once.
        binding.viewPager.setOffscreenPageLimit(1);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected tab's text is white and the other's is semi-transparent white. Only
                // the selected tab's marker is visible.
                binding.csjTv.setTextColor(i == 0 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                binding.csjHot.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                binding.goodTv.setTextColor(i == 1 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                binding.lineGood.setVisibility(i == 1 ? View.VISIBLE : View.GONE);
                //切换 Tab 时更新子页面的可见状态
                hotVideoFragment.setUserVisible(i == 0);
                goodVideoFragment.setUserVisible(i == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The children's visible flags are set to match page 1 before the pager jumps to it
        // without animation.
        hotVideoFragment.setUserVisible(false);
        goodVideoFragment.setUserVisible(true);
        //设置默认选中 Tab2
        binding.viewPager.setCurrentItem(1, false);

        // Fetches the entry config onto the decor view. onHiddenChanged repeats this when the
        // fragment is shown again and removes the task icon when it is hidden.
        VideoEntryHelper.loadSwitchConfig(0, false, (ViewGroup) getActivity().getWindow().getDecorView());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 通知子 Fragment 前台/后台状态
        if (hotVideoFragment != null) hotVideoFragment.setPageActive(!hidden);
        if (goodVideoFragment != null) goodVideoFragment.setPageActive(!hidden);
        if (!hidden) {
            VideoEntryHelper.loadSwitchConfig(0, false, (ViewGroup) getActivity().getWindow().getDecorView());
        } else {
            VideoEntryHelper.removeTaskIcon((ViewGroup) getActivity().getWindow().getDecorView());
        }
    }

    /**
     * A result of "-1" means no popup. Otherwise the popup is sized to the pager, whose getWidth
     * and getHeight return 0 until it has been laid out.
     */
    private boolean showPopupIfNeeded() {
        String jumpType = AdConfigReader.read(AppRepository.getInstance().getUserInfo2(), AdConfigReader.FIRST_KEY, AdConfigReader.SECOND_KEY, CacheStore.getReaderData(mActivity));
        if (!"-1".equals(jumpType)) {
            String json = AdConfig.get(AdConfig.FIRST_KEY, AdConfig.SECOND_KEY, CacheStore.getConfigData(mActivity));
            int vw, vh;
            vw = binding.viewPager.getWidth();
            vh = binding.viewPager.getHeight();
            AdManager.getInstance().show(getActivity(), json, vw, vh);
        }
        return false;
    }

    private void onCsjTabClick(View view) {
        binding.viewPager.setCurrentItem(0);
    }

    private void onGoodTabClick(View view) {
        binding.viewPager.setCurrentItem(1);
    }

    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public List fragments;

        public MyFragmentAdapter(@NonNull FragmentManager fm, List fragments) {
            // With this behavior, only the current page is resumed. The other page is held at
            // STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        /**
         * Because the base implementation is not called, pages the pager drops stay attached with
         * their views and state.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // 不销毁页面，保留已创建的 Fragment
        }
    }

}
