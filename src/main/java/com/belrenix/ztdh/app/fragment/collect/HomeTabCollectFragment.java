/*
 * Hosts three pages (collect, history and dz) in a ViewPager, each with a matching header label.
 * initData builds the pages and the adapter, and restyles the labels whenever a page is selected.
 * initListeners makes each label jump to its page. The page fields are shared with the visibility
 * hooks, which refresh every page when the host becomes visible again.
 */
package com.belrenix.ztdh.app.fragment.collect;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseFragment;
import com.belrenix.ztdh.app.databinding.FragmentCollectBinding;

import app.helper.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class HomeTabCollectFragment extends BaseFragment<FragmentCollectBinding> {


    /**
     * Holds the same three instances as the fields below, in pager order. The indexes 0, 1 and 2
     * used by the label clicks and by showHistoryTab depend on the order in which initData adds
     * them.
     */
    public List fragments;
    public CollectHomement collectFragment;
    public HistoryHomement historyFragment;
    public DzHomement dzFragment;

    /**
     * Lets onResume skip its refresh on the first resume, because the pages were only just created
     * by initData.
     */
    public boolean firstResume = true;

    public HomeTabCollectFragment() {
    }


    @Override
    public void initData() {
        fragments = new ArrayList();
        collectFragment = new CollectHomement();
        // Gives the first page a reference to this host, so that it can reach methods such as
        // setCurrentTab or showHistoryTab.
        collectFragment.setHomeTabFragment(HomeTabCollectFragment.this);
        historyFragment = new HistoryHomement();
        dzFragment = new DzHomement();
        fragments.add(collectFragment);
        fragments.add(historyFragment);
        fragments.add(dzFragment);
        MyFragmentAdapter myFragmentAdapter = new MyFragmentAdapter(getChildFragmentManager());
        binding.viewPager2.setAdapter(myFragmentAdapter);
        binding.viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly one label is bold and uses the main color. For example, selecting page 1
                // makes tvHistory bold and dims the other two. Any position other than 0 or 1
                // falls through to the dianzan styling.
                if(position==0){
                    binding.tvCollect.setTextColor(getContext().getColor(R.color.main_text_color_night));
                    binding.tvCollect.setTypeface(Typeface.DEFAULT_BOLD);

                    binding.tvHistory.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvHistory.setTypeface(Typeface.DEFAULT);

                    binding.tvDianzan.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvDianzan.setTypeface(Typeface.DEFAULT);
                }else if(position==1){

                    binding.tvCollect.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvCollect.setTypeface(Typeface.DEFAULT);

                    binding.tvHistory.setTextColor(getContext().getColor(R.color.main_text_color_night));
                    binding.tvHistory.setTypeface(Typeface.DEFAULT_BOLD);

                    binding.tvDianzan.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvDianzan.setTypeface(Typeface.DEFAULT);
                }else{
                    binding.tvHistory.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvHistory.setTypeface(Typeface.DEFAULT);

                    binding.tvCollect.setTextColor(getContext().getColor(R.color.main_text_detail_color_night));
                    binding.tvCollect.setTypeface(Typeface.DEFAULT);

                    binding.tvDianzan.setTextColor(getContext().getColor(R.color.main_text_color_night));
                    binding.tvDianzan.setTypeface(Typeface.DEFAULT_BOLD);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initListeners() {
        binding.tvCollect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                binding.viewPager2.setCurrentItem(0);
            }
        });

        binding.tvHistory.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                binding.viewPager2.setCurrentItem(1);
            }
        });

        binding.tvDianzan.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                binding.viewPager2.setCurrentItem(2);
            }
        });
    }

    /**
     * Passes the index straight to the pager with no range check; 0 to 2 are the valid pages.
     */
    public void setCurrentTab(int index){
        binding.viewPager2.setCurrentItem(index);
    }

    public void showHistoryTab(){
        binding.viewPager2.setCurrentItem(1);
    }

    /**
     * Covers the case where the host is shown again through a hide/show transaction, which does
     * not trigger onResume. Each page is null-checked because initData may not have run yet.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (collectFragment != null) {
                collectFragment.reload();
            }

            if(historyFragment!=null){
                historyFragment.refreshPage();
            }

            if(dzFragment!=null){
                dzFragment.refreshPage();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstResume) {
            if (collectFragment != null) {
                collectFragment.reload();
            }
            if(historyFragment!=null){
                historyFragment.refreshPage();
            }
            if(dzFragment!=null){
                dzFragment.refreshPage();
            }
        }
        firstResume = false;
    }

    public class MyFragmentAdapter extends FragmentStatePagerAdapter {


        public MyFragmentAdapter(FragmentManager fm) {
            // With this behavior, only the visible page reaches RESUMED; the off-screen pages are
            // held at STARTED.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Reads the shared list, so the page count is fixed at the three pages added in
            // initData.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

    }
}
