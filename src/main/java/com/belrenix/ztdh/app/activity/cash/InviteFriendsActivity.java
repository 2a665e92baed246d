/*
 * Invite-friends screen that shows the user's invite reward totals and opens a share dialog built
 * from platform settings. It also links to an invite-rewards web page and to the income screen,
 * and hosts two invite lists in a pager. bodyMethod loads the totals asynchronously into tvCoin
 * and tvMoney. The invite button fetches the share link again on each tap before opening the
 * dialog. The two InviteListFragment pages, told apart by a "type" argument of 1 or 2, are
 * switched by swiping or by the coinTv and cashTv labels, which a page-change listener restyles.
 */
package com.belrenix.ztdh.app.activity.cash;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrenix.ztdh.app.activity.setting.WebViewActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcInviteFriendsBinding;
import com.belrenix.ztdh.app.fragment.InviteListFragment;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.util.WeChatHelper;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.InvitateTotalBean;
import com.library.net.bean.PlatFormBack;

import app.helper.StatusBarUtil;
import app.helper.OnSingleClickListener;
import app.helper.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InviteFriendsActivity extends BaseActivity<AcInviteFriendsBinding> {

    public static final Logger logger = LoggerFactory.getLogger(InviteFriendsActivity.class);
    public ArrayList fragments = new ArrayList<>();

    @Override
    public void bodyMethod() {
        // Loads the totals on an IO thread and applies them on the main thread; a failure only
        // prints a stack trace, so the views keep their layout text.
        getApiService().getFundInvitateTotal()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        response -> handleInviteTotal(response),
                        throwable -> onInviteTotalError(throwable)
                ).isDisposed();
    }

    private void handleInviteTotal(BaseResponse<InvitateTotalBean> response) {
        // Only code 200 updates the views; any other code is dropped without a message.
        if (response.getCode() == 200) {
            // Appending an empty string turns coinTotal into text; cashTotal is passed as it is.
            mViewBinding.tvCoin.setText(response.getData().coinTotal + "");
            mViewBinding.tvMoney.setText(response.getData().cashTotal);
        }
    }

    public static void onInviteTotalError(Throwable throwable) {
        throwable.printStackTrace();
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
        mViewBinding.titleLayout.title.setText("邀请好友");

        mViewBinding.tvInvite.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Disabled while the platform request runs, so repeated taps cannot start
                // overlapping requests; both callbacks enable it again.
                mViewBinding.tvInvite.setEnabled(false);
                AppRepository.getInstance().getPlatform2(new AppRepository.ResultCallback<PlatFormBack>() {
                    @Override
                    public void onError(Exception e) {
                        mViewBinding.tvInvite.setEnabled(true);
                        ToastUtil.showCenterToast(InviteFriendsActivity.this, "信息获取失败！");
                    }

                    @Override
                    public void onSuccess(boolean hotfix, PlatFormBack data) {
                        mViewBinding.tvInvite.setEnabled(true);

                        // A null response, a null link or a link of only whitespace shows a toast
                        // instead of the dialog; the image URL is passed on without any check.
                        if (data != null && data.shareUrl != null && !data.shareUrl.trim().isEmpty()) {

                            WeChatHelper.ShareInfo info = new WeChatHelper.ShareInfo();

                            info.url = data.shareUrl;
                            info.title = "全网热门短剧免费看！重点是还能赚钱！";
                            info.description = "每天观看就看赚钱，提现立刻到账，赶紧下载吧！";
                            info.imageUrl = data.shareImg;


                            DialogManager.getInstance().showShareTaskDialog(InviteFriendsActivity.this, info);
                        } else {
                            ToastUtil.showCenterToast(InviteFriendsActivity.this, "分享链接暂不可用");
                        }
                    }
                }, false);
            }
        });
        mViewBinding.tvInviteTip.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The web page opened is chosen by the "type" extra, and its title comes from the
                // "name" extra.
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("type", "YQJL");
                intent.putExtra("name", "邀请奖励");
                startActivity(intent);
            }
        });

        mViewBinding.coinTv.setOnClickListener(this::onCoinClick);
        mViewBinding.cashTv.setOnClickListener(this::onCashClick);

        mViewBinding.tvWatch.setOnClickListener(this::onWatchClick);

    }

    @Override
    public void initView() {
        // Type 1 feeds the first page, matched by coinTv; type 2 feeds the second, matched by
        // cashTv.
        Fragment taskFragment = new InviteListFragment();
        Bundle taskBundle = new Bundle();
        taskBundle.putInt("type", 1);
        taskFragment.setArguments(taskBundle);

        Fragment historyFragment = new InviteListFragment();
        Bundle rankBundle = new Bundle();
        rankBundle.putInt("type", 2);
        historyFragment.setArguments(rankBundle);


        fragments.add(taskFragment);
        fragments.add(historyFragment);


        // The adapter keeps this same raw list and casts each entry to Fragment in getItem, so
        // only fragments may be added.
        MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPager2.setAdapter(mAdapter);

        // Keeping one neighbour alive means both pages stay created while switching.
        mViewBinding.viewPager2.setOffscreenPageLimit(1);

        mViewBinding.viewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected label turns white and the other translucent white, and only the
                // selected tab's underline shows. This runs on page changes only, so the starting
                // look comes from the layout.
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

    private void onWatchClick(View view) {
        Intent intent = new Intent(mContext, MyIncomeActivity.class);
        startActivity(intent);
    }


    /**
     * Returns the prebuilt fragments by position. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes
     * only the visible one and holds the other at started.
     */
    public class MyFragmentAdapter extends FragmentStatePagerAdapter {
        public List fragments;

        public MyFragmentAdapter(FragmentManager fm, List fragments) {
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
