/*
 * Hosts the main bottom-tab screen. After an optional redirect to the teen-mode screen, it
 * registers a double-press back handler and wires five tab slots. It builds the five tab fragments
 * once the switch config request answers, either way, and starts on the recommend tab. Tab index i
 * maps to fragments[i]; slot 2 is the round center image rather than a layout tab and is never
 * marked selected. Switching hides the current fragment and shows or adds the target, tracked in
 * currentFragment. Event-bus messages and onNewIntent extras jump to given tabs, re-launching the
 * activity first when it is not resumed.
 */
package com.belrenix.ztdh.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.activity.setting.YoungActivity;
import com.belrenix.ztdh.app.base.AppRepository;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcHomeBinding;
import com.belrenix.ztdh.app.fragment.HomeFragment;
import com.belrenix.ztdh.app.fragment.HomeLocalFragment;
import com.belrenix.ztdh.app.fragment.MineFragment;
import com.belrenix.ztdh.app.fragment.MoneyFragment;
import com.belrenix.ztdh.app.fragment.collect.HomeTabCollectFragment;
import com.belrenix.ztdh.app.fragment.recommend.RecommendFragment;
import com.belrenix.ztdh.app.util.DialogManager;
import com.belrenix.ztdh.app.view.HomeTabItemView;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.SwitchConfig;
import com.tencent.mmkv.MMKV;

import app.helper.ToastUtil;

import io.reactivex.schedulers.Schedulers;

import java.util.List;

import cache.CacheStore;

import org.simple.eventbus.Subscriber;

public class HomeActivity extends BaseActivity<AcHomeBinding> {

    /**
     * Five slots indexed like fragments; slot 2 is a view created in code and not in the layout,
     * so the indexes line up.
     */
    public HomeTabItemView[] tabItems;
    /**
     * Null until the switch config request returns; showFragment and onTabClick do nothing while
     * it is null.
     */
    public Fragment[] fragments;
    public Fragment currentFragment;
    public RecommendFragment recommendFragment;
    public HomeTabCollectFragment collectFragment;
    public HomeFragment homeFragment;
    /**
     * Tracks the resume state so event handlers can choose between switching tabs in place and
     * re-launching the activity.
     */
    public boolean isResumed = false;
    /**
     * Id of the check-type entry matched by name in onCheckTypeLoaded; the same value is written
     * to CacheStore.
     */
    public String selectedTypeId;

    /**
     * Time in ms of the last back press that showed the exit toast; 0 until the first press.
     */
    public long lastBackPressTime = 0;
    public OnBackPressedCallback backPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            // A second press within 2000 ms exits. A press at 10000 ms records the time. One at
            // 11500 ms satisfies 12000 > 11500 and finishes. One at 12500 ms only shows the toast
            // again and restarts the window.
            if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
                finish();
            } else {
                ToastUtil.showCenterToast(HomeActivity.this, "再按一次退出应用");
                lastBackPressTime = System.currentTimeMillis();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        backPressedCallback.remove();
    }

    @Override
    public void initHeadView(Bundle savedInstanceState) {
    }

    @Override
    public void initView() {
        // A stored non-empty YOUNG_PASS code sends the user to YoungActivity and finishes this
        // screen before any back handler, tab or fragment is set up.
        String youngCode = MMKV.defaultMMKV().getString("YOUNG_PASS", "");
        if (!TextUtils.isEmpty(youngCode)) {
            Intent intent = new Intent(this, YoungActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        initTabs();
        loadWelfareConfig();
    }

    @Override
    public void bodyMethod() {
        // A teen-mode redirect has already finished this screen: no popups or requests.
        if (isFinishing()) {
            return;
        }
        // Fetches the same switch config as loadWelfareConfig and loads its welfareImg, cropped to
        // a circle, into the center tab image; the tab drawable shows while loading and on
        // failure, and request errors are otherwise ignored.
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onSuccess(boolean fromServer, SwitchConfig originalData) {
                Glide.with(mContext)
                        .load(originalData.welfareImg)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_home_tab_fl)
                        .error(R.drawable.ic_home_tab_fl)
                        .transform(new CircleCrop())
                        .into(mViewBinding.ivCenter);
            }

            @Override
            public void onError(Exception error) {
            }
        }, false);
        // Posting to the decor view defers the popups and startup requests until the main thread's
        // queue reaches them, after this setup call has returned.
        getWindow().getDecorView().post(() -> loadStartupData());
    }

    /**
     * Shows the home popups, then fires the check-type request and several repository requests
     * that are passed null callbacks, so no result is handled here.
     */
    private void loadStartupData() {
        DialogManager.getInstance().showHomePopups(this);
        getType();
        AppRepository.getInstance().getWithdrawalConfig2(null, true);
        AppRepository.getInstance().getProtocol2("", null, true);
        AppRepository.getInstance().getPlatform2(null, true);
        AppRepository.getInstance().fetchHotShort();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle after the superclass filled it drops all saved state, including the
        // fragment manager's, so a recreated activity does not restore its previous fragments.
        outState.clear();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "type" extra selects the target: "fuli" opens the center tab, and any other
        // non-empty value goes to onChooseClick as the recommend sub-tab position; either runs 600
        // ms later via the decor view.
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("fuli")) {
                    getWindow().getDecorView().postDelayed(() -> deferFuliClick(type), 600);
                } else {
                    getWindow().getDecorView().postDelayed(() -> deferChooseClick(type), 600);
                }
            }
        }
    }

    private void deferFuliClick(String type) {
        onFuliClick(type);
    }

    private void deferChooseClick(String position) {
        onChooseClick(position);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch, before any view receives it, calls scheduleAutoHide on the home fragment
        // when that fragment exists and is visible.
        if (homeFragment != null && !homeFragment.isHidden()) {
            homeFragment.scheduleAutoHide();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both outcomes build the fragments, so the tabs work even when the config request fails; only
     * success hides flFl.
     */
    public final void loadWelfareConfig() {
        AppRepository.getInstance().getSwitchConfig2(new AppRepository.ResultCallback<SwitchConfig>() {
            @Override
            public void onSuccess(boolean fromServer, SwitchConfig data) {
                initFragments();
                mViewBinding.flFl.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception error) {
                initFragments();
            }
        }, false);
    }

    public final void initFragments() {
        recommendFragment = new RecommendFragment();
        collectFragment = new HomeTabCollectFragment();

        // Order must match tabItems: recommend is 1, the center MoneyFragment is 2 and collect is
        // 3; only recommend and collect are kept in fields because event handlers call into them.
        fragments = new Fragment[]{
                new HomeLocalFragment(),
                recommendFragment,
                new MoneyFragment(),
                collectFragment,
                new MineFragment()
        };

        // 默认加载推荐 Fragment（index=1）
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.homeTabContainer, fragments[1])
                .commit();
        // replace puts only the recommend fragment in the container; showFragment adds the others
        // when they are first visited.
        currentFragment = fragments[1];
        tabItems[1].setSelectStatus(true);
    }

    public final void initTabs() {
        // Slot 2 is a fresh view that is never attached; it only pads the array so the indexes
        // match fragments.
        tabItems = new HomeTabItemView[]{
                mViewBinding.tab1, mViewBinding.tab2, new HomeTabItemView(mContext), mViewBinding.tab3, mViewBinding.tab4
        };
        int selectedColor = ContextCompat.getColor(mContext, R.color.main_important_color);
        int unselectedColor = ContextCompat.getColor(mContext, R.color.main_text_detail_color_night);
        for (int i = 0; i < tabItems.length; i++) {
            if (i == 2) {
                // The center slot takes clicks on the ivCenter image instead and gets no text
                // colors.
                mViewBinding.ivCenter.setOnClickListener(this::onCenterTabClick);
            } else {
                HomeTabItemView tabItemView = tabItems[i];
                tabItemView.setTextColor(selectedColor, unselectedColor);
                int finalI = i;
                tabItemView.setOnClickListener(view -> onTabClick(tabItemView, finalI, view));
            }
        }
    }

    private void getType() {
        // Subscribes on an io thread with no observeOn, so onCheckTypeLoaded and logError also run
        // off the main thread; the result is only stored, not shown.
        getApiService().checkTypeList()
                .subscribeOn(Schedulers.io())
                .subscribe(
                        response -> onCheckTypeLoaded(response),
                        e -> logError(e)
                )
                .isDisposed();
    }

    private void onCheckTypeLoaded(BaseResponse<List<CheckTypeBack>> data) {
        if (mErrorManager.isSuccess(data)) {
            data.getData().toString();
            CheckTypeBack typeBack;
            // Each entry whose name equals the fixed label is saved, so with duplicates the last
            // match wins; with no match selectedTypeId keeps its previous value and nothing is
            // saved.
            for (int i = 0; i < data.getData().size(); i++) {
                typeBack = data.getData().get(i);
                if (typeBack.name.equals("短剧")) {
                    selectedTypeId = typeBack.id;
                    CacheStore.saveType(mSetting, selectedTypeId);
                }
            }
        } else {
            mErrorManager.handleError(data);
        }
    }

    public static void logError(Throwable e) {
        e.printStackTrace();

    }

    private void onCenterTabClick(View view) {
        // Clears the four regular tabs, since the center slot is never marked selected, then shows
        // the MoneyFragment at index 2.
        for (int i = 0; i < tabItems.length; i++) {
            if (i != 2) {
                tabItems[i].setSelectStatus(false);
            }
        }
        showFragment(2);
    }

    /**
     * Index 2 is always skipped, so passing 2 clears all four regular tabs.
     */
    public final void deselectTabsExcept(int exceptIndex) {
        for (int i = 0; i < tabItems.length; i++) {
            if (i != 2 && i != exceptIndex) {
                tabItems[i].setSelectStatus(false);
            }
        }
    }

    public final void showFragment(int index) {
        // Taps before initFragments has run do nothing.
        if (fragments == null || currentFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(currentFragment);
        Fragment targetFragment = fragments[index];
        // Fragments after the first are added on their first visit and afterwards only hidden and
        // shown, so each keeps its state between switches.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);
        } else {
            transaction.add(R.id.homeTabContainer, targetFragment);
        }
        // Allows state loss because handlers such as gotoCollect can run after
        // onSaveInstanceState, when a plain commit would throw.
        transaction.commitAllowingStateLoss();
        currentFragment = targetFragment;
    }

    private void onTabClick(HomeTabItemView tabItemView, int index, View view) {
        // Re-tapping the selected tab is ignored, as are taps before the fragments exist.
        if (fragments == null || tabItemView.getSelectStatus()) {
            return;
        }
        tabItemView.setSelectStatus(true);
        deselectTabsExcept(index);
        showFragment(index);
    }

    @Subscriber(tag = "watch_task")
    private void onChooseClick(String position) {
        // When not resumed, the position travels in a new intent to this activity and comes back
        // through onNewIntent when that instance receives it; otherwise the recommend tab is
        // selected and told which of its tabs to open.
        if (!isResumed) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("type", position);
            startActivity(intent);
        } else {
            tabItems[1].setSelectStatus(true);
            deselectTabsExcept(1);
            showFragment(1);
            recommendFragment.selectTab(position);
        }
    }

    @Subscriber(tag = "goto_collect")
    private void gotoCollect(int position) {
        // This switches tabs whether or not the activity is resumed.
        tabItems[3].setSelectStatus(true);
        deselectTabsExcept(3);
        showFragment(3);
        // On its first showing the tab's view must exist before its pager is set.
        getSupportFragmentManager().executePendingTransactions();
        collectFragment.setCurrentTab(position);
    }

    @Subscriber(tag = "fuli_task")
    private void onFuliClick(String position) {
        // The re-launch carries "fuli", which onNewIntent routes back here after 600 ms.
        if (!isResumed) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("type", "fuli");
            startActivity(intent);
        } else {
            // Passing 2 clears every regular tab, leaving only the center fragment shown.
            deselectTabsExcept(2);
            showFragment(2);
        }
    }

}
