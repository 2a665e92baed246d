/*
 * Shows the user's coin and cash balances and pages between two income lists with tabs. bodyMethod
 * fetches the user info and writes both balances into the header. initView builds two
 * IncomeListFragment instances, type 1 at page 0 and type 2 at page 1, and hands the shared
 * fragments list to MyFragmentAdapter. The coin and cash tabs only switch pages, and the page
 * listener restyles the tabs, so a swipe and a tap end in the same tab state.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcMyIncomeBinding;
import com.belrenix.ztdh.app.fragment.IncomeListFragment;
import com.library.net.bean.UserInfoBean;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MyIncomeActivity extends BaseActivity<AcMyIncomeBinding> {

    /**
     * Holds the pager's fragments in page order. The adapter keeps this same list reference, so
     * index 0 is the type 1 list and index 1 the type 2 list.
     */
    public ArrayList fragments = new ArrayList<>();


    @Override
    public void bodyMethod() {
        AppRepository.getInstance().getUserInfo(new AppRepository.ResultCallback() {
            @Override
            public void onSuccess(boolean b, Object o) {
                // The callback's object is cast to UserInfoBean before display. onError does
                // nothing, so a failed fetch leaves the balance views unchanged.
                handleUserInfo(b, (UserInfoBean) o);
            }

            @Override
            public void onError(Exception e) {
                //do nothing
            }
        }, true);
    }

    private void handleUserInfo(boolean reload, UserInfoBean userInfo) {
        mViewBinding.tvCoin.setText(userInfo.goldBalance + "");
        // A null or empty balance shows "0". goldBalance is concatenated with "" to turn it into
        // text, so a value of 120 becomes "120".
        mViewBinding.tvMoney.setText(TextUtils.isEmpty(userInfo.balance) ? "0" : userInfo.balance);
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setLightStatusBar(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText("我的收益");
        mViewBinding.tvWatch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(mContext, TXActivity.class);
                startActivity(intent);
            }
        });
        // Tab taps only move the pager. The highlight changes in onPageSelected, which ViewPager
        // calls when setCurrentItem lands on a different page.
        mViewBinding.coinTv.setOnClickListener(view -> showCoinPage(view));
        mViewBinding.cashTv.setOnClickListener(view -> showCashPage(view));
    }


    private void showCoinPage(View v) {
        mViewBinding.viewPager2.setCurrentItem(0);
    }

    private void showCashPage(View v) {
        mViewBinding.viewPager2.setCurrentItem(1);
    }

    @Override
    public void initView() {
        Fragment fragment1 = new IncomeListFragment();
        Bundle bundle1 = new Bundle();
        // The "type" argument is the only thing that tells the two otherwise identical fragments
        // apart.
        bundle1.putInt("type", 1);
        fragment1.setArguments(bundle1);

        Fragment fragment2 = new IncomeListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("type", 2);
        fragment2.setArguments(bundle2);

        fragments.add(fragment1);
        fragments.add(fragment2);
        MyFragmentAdapter adapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPager2.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps the neighbouring page alive, so both lists stay
        // created.
        mViewBinding.viewPager2.setOffscreenPageLimit(1);
        mViewBinding.viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int index) {
                // The selected tab gets solid white text and shows its underline. The other tab
                // uses the translucent white "#B3FFFFFF" and hides its line.
                mViewBinding.coinTv.setTextColor(index == 0 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                mViewBinding.lineCoin.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
                mViewBinding.cashTv.setTextColor(index == 1 ? Color.WHITE : Color.parseColor("#B3FFFFFF"));
                mViewBinding.lineCash.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public List fragments;

        public MyFragmentAdapter(FragmentManager fm, List fragments) {
            // With this behavior, only the visible page's fragment reaches the resumed state. The
            // off-screen one is held at started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions come straight from the shared list, so getItem and getCount always agree
            // with what initView added.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Intentionally empty: pages are never destroyed
        }

    }

}
