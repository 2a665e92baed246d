/*
 * Shows two charge-record lists in a swipeable pager, switched by swiping or by tapping the coinTv
 * and cashTv labels. Both pages are ChargeListFragment instances told apart by a "type" argument
 * of 1 or 2. A page-change listener restyles the labels and underlines to match the current page.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcChargerecordBinding;
import com.belrenix.ztdh.app.fragment.ChargeListFragment;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordActivity extends BaseActivity<AcChargerecordBinding> {


    /**
     * Raw list shared with MyFragmentAdapter, which keeps this same list. getItem casts each entry
     * to Fragment, so only fragments may be added.
     */
    public ArrayList fragments = new ArrayList<>();

    @Override
    public void bodyMethod() {

    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initView() {
        mViewBinding.coinTv.setOnClickListener(this::onCoinClick);
        mViewBinding.cashTv.setOnClickListener(this::onCashClick);

        Fragment taskFragment = new ChargeListFragment();
        Bundle taskBundle = new Bundle();
        // Type 1 goes to the first page, matched by the coinTv label; type 2 below goes to the
        // second, matched by cashTv.
        taskBundle.putInt("type", 1);
        taskFragment.setArguments(taskBundle);

        Fragment historyFragment = new ChargeListFragment();
        Bundle rankBundle = new Bundle();
        rankBundle.putInt("type", 2);
        historyFragment.setArguments(rankBundle);


        fragments.add(taskFragment);
        fragments.add(historyFragment);


        MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPager2.setAdapter(mAdapter);

        // A limit of 1 keeps the neighbouring page alive, so with only two pages both stay created
        // while switching.
        mViewBinding.viewPager2.setOffscreenPageLimit(1);

        mViewBinding.viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected label turns white and the other translucent white, and only the
                // selected tab's underline is visible. This runs only on a page change, so the
                // starting look comes from the layout.
                mViewBinding.coinTv.setTextColor(position == 0 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                mViewBinding.lineCoin.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

                mViewBinding.cashTv.setTextColor(position == 1 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                mViewBinding.lineCash.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void onCoinClick(View view) {
        // 切换到第一个页面
        mViewBinding.viewPager2.setCurrentItem(0);
    }

    private void onCashClick(View view) {
        mViewBinding.viewPager2.setCurrentItem(1);
    }

    /**
     * Serves the fragments built in initView by position rather than creating new ones in getItem.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public List fragments;

        public MyFragmentAdapter(FragmentManager fm, List fragments) {
            // With this behaviour only the visible page is resumed and the other is held at
            // started, so work tied to onResume runs only for the visible tab.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 不销毁页面，保留已创建的 Fragment
        }
    }
}
