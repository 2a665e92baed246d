/*
 * Runs a search screen with a text input, a suggestion list and one result tab per category. At
 * start it fetches the category list, removes ids beginning with "S", puts two default categories
 * first when "provider_vod" is missing, and builds a SearchFragment tab for each category. While
 * the user types, the text is debounced and sent to the server as a suggestion request. Tapping a
 * suggestion fills the input and turns suggestions off (tipsEnabled) until the next search.
 * Searching trims and stores the keyword, saves it to history and has the fragment of the selected
 * tab (currentIndex, currentFragment) load that tab's category.
 */
package com.belrenix.ztdh.app.activity.search;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.adapter.RcAdapterWholeChange;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcSearchinputBinding;
import com.belrenix.ztdh.app.fragment.SearchFragment;
import com.library.net.bean.BaseResponse;
import com.library.net.bean.CheckTypeBack;
import com.library.net.bean.SearchTipsBack;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import app.helper.ToastUtil;
import app.helper.VideoEntryHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cache.CacheStore;

import util.ClipboardUtil;

import dialog.LoadingDialog;

import textwatch.TextChangeObservable;

public class SearchInputActivity extends BaseActivity<AcSearchinputBinding> {

    /**
     * One SearchFragment for each entry of checkTypeList, in the same order, so index i in both
     * lists belongs to the same tab; setupTabs rebuilds it.
     */
    public List<Fragment> fragments = new ArrayList<>();

    /**
     * Word passed in the launching intent under "word"; getKeyword returns it until a search has
     * been run on this screen.
     */
    public String intentWord;
    /**
     * Trimmed text of the last search submitted here; null until the first search.
     */
    public String keyword;
    /**
     * Position of the selected tab, used as an index into both checkTypeList and fragments.
     */
    public int currentIndex;

    /**
     * Fragment of the selected tab; it stays null until the category list has loaded, so a search
     * before then only saves history.
     */
    public SearchFragment currentFragment;

    /**
     * Suggestions from the server; loadSearchTips resets it to a new empty list for every request,
     * and the response then fills it.
     */
    public List<SearchTipsBack> allSearchTips = new ArrayList<>();
    /**
     * The list the suggestion adapter was built on; filterSearchTips clears and refills this same
     * instance so the adapter keeps showing it.
     */
    public List<SearchTipsBack> filteredTips = new ArrayList<>();
    public RcAdapterWholeChange searchTipsAdapter;

    public List<CheckTypeBack> checkTypeList = new ArrayList<>();
    /**
     * When false the debounced watcher ignores text changes; a suggestion tap sets it false and a
     * search sets it true again.
     */
    public boolean tipsEnabled = true;

    @Override
    public void initView() {
        intentWord = getIntent().getStringExtra("word");
        // Prefills the input and puts the cursor at the end, e.g. after "abc" at position 3.
        if (!TextUtils.isEmpty(intentWord)) {
            mViewBinding.etContent.setText(intentWord);
            mViewBinding.etContent.setSelection(intentWord.length());
        }

        // Suggestions start hidden; the text watchers show them only once the input is non-empty.
        mViewBinding.recyclerview.setVisibility(View.GONE);

        // The tabs are built only when this request succeeds, in onCheckTypeResponse.
        loadCheckTypes();

        initTipsRecycler();
    }


    @Override
    public void bodyMethod() {


    }


    /**
     * 页面标题布局
     */
    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setFitsSystemWindows(getWindow(), false);
        mViewBinding.ivBack.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.tvSearch.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Empty or whitespace-only input only shows a toast; otherwise the trimmed text
                // becomes keyword and is searched.
                if (TextUtils.isEmpty(mViewBinding.etContent.getText().toString().trim())) {
                    ToastUtil.showCenterToast(mContext, "请输入搜索内容");
                } else {
                    keyword = mViewBinding.etContent.getText().toString().trim();
                    ClipboardUtil.hideKeyboard((Activity) mContext);
                    saveSearchHistory(keyword);

                    // Turns suggestions back on after a tip tap turned them off, and hides the
                    // list so the results can be seen.
                    tipsEnabled = true;
                    mViewBinding.recyclerview.setVisibility(View.GONE);


                    // currentFragment is null until the category request has built the tabs; the
                    // category id passed is the selected tab's.
                    if (currentFragment != null) {
                        currentFragment.loadSearchPage(checkTypeList.get(currentIndex).id, true);
                    }

                }
            }

        });
        mViewBinding.etContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action reuses the button's handler, so both paths check
                // and search alike; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mViewBinding.tvSearch.performClick();
                    return true;
                }
                return false;
            }
        });
        mViewBinding.ivClear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Clearing the text fires both watchers, which hide the clear icon and the
                // suggestion list.
                mViewBinding.etContent.setText("");
                ClipboardUtil.hideKeyboard(SearchInputActivity.this);
            }
        });


        // Sets visibility on every edit with no delay; the debounced stream below repeats this and
        // also requests suggestions.
        mViewBinding.etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    mViewBinding.ivClear.setVisibility(View.VISIBLE);
                    //输入框内容不为空时才展示搜索联想 recyclerview
                    mViewBinding.recyclerview.setVisibility(View.VISIBLE);
                } else {
                    mViewBinding.ivClear.setVisibility(View.GONE);
                    //否则隐藏recyclerview
                    mViewBinding.recyclerview.setVisibility(View.GONE);
                }
            }
        });


        // Emits only after 300 ms with no further edits, so typing "abc" quickly yields one
        // request for "abc"; the first debounced value is dropped.
        TextChangeObservable.create(mViewBinding.etContent)
                .debounce(300, TimeUnit.MILLISECONDS)
                .skip(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CharSequence>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CharSequence s) {
                        // After a tip tap the text it set is not looked up again, so the list
                        // stays hidden.
                        if (!tipsEnabled) {
                            return;
                        }
                        if (s.toString().length() > 0) {
                            mViewBinding.ivClear.setVisibility(View.VISIBLE);
                            //输入框内容不为空时才展示搜索联想 recyclerview
                            mViewBinding.recyclerview.setVisibility(View.VISIBLE);
                            loadSearchTips(s.toString());
                        } else {
                            mViewBinding.ivClear.setVisibility(View.GONE);
                            //否则隐藏recyclerview
                            mViewBinding.recyclerview.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Saves text unless it already equals one of the ";"-separated stored entries; e.g. with
     * "cat;dog" stored, "dog" saves nothing. Matching is exact and case-sensitive.
     */
    public final void saveSearchHistory(String text) {
        String history = CacheStore.getSearchHistory(mSetting);
        if (!TextUtils.isEmpty(history)) {
            String[] historyList = history.split(";");
            for (int i = 0; i < historyList.length; i++) {
                if (text.equals(historyList[i])) {
                    return;
                }
            }
        }
        CacheStore.putSearchHistory(mSetting, text);
    }


    /**
     * 获取输入框的值
     */
    public String getInputText() {
        return mViewBinding.etContent.getText().toString();
    }

    /**
     * The keyword the result pages search for: the last one searched here, else the word passed in.
     */
    public String getKeyword() {
        return keyword != null ? keyword : intentWord;
    }

    /**
     * Builds one fragment per category with its id under "type", binds the pager to the tab
     * layout, adds selection listeners, then gives each tab a custom view titled from
     * checkTypeList.
     */
    public final void setupTabs() {
        fragments = new ArrayList<>();
        for (int i = 0; i < checkTypeList.size(); i++) {
            Fragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", checkTypeList.get(i).id);
            // Only the two default categories get a "searchSource" argument, 3 and 4; the rest get
            // none.
            if ("provider_vod".equals(checkTypeList.get(i).id)) {
                bundle.putInt("searchSource", 3);
            } else if ("provider_vod_vip".equals(checkTypeList.get(i).id)) {
                bundle.putInt("searchSource", 4);
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        SearchInputFragmentAdapter adapter = new SearchInputFragmentAdapter(getSupportFragmentManager(), fragments);
        mViewBinding.viewPagerList.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        mViewBinding.viewPagerList.setOffscreenPageLimit(1);

        mViewBinding.tabLayout.setupWithViewPager(mViewBinding.viewPagerList);
        // 对viewpager添加滑动的监听
        mViewBinding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
                tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tabTitle.setTextColor(getColor(R.color.main_text_color_night));
                v.findViewById(R.id.vw_tag).setVisibility(View.VISIBLE);
                currentIndex = tab.getPosition();
                currentFragment = (SearchFragment) fragments.get(currentIndex);
                currentFragment.loadSearchPage(checkTypeList.get(currentIndex).id, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Gives a tab that loses selection the plain look back.
                View v = tab.getCustomView();
                TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
                tabTitle.setTypeface(Typeface.DEFAULT);
                tabTitle.setTextColor(getColor(R.color.main_text_detail_color_night));
                v.findViewById(R.id.vw_tag).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // 对viewpager添加滑动的监听
        mViewBinding.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
                tabTitle.setTypeface(Typeface.DEFAULT_BOLD);
                tabTitle.setTextColor(getColor(R.color.main_text_color_night));
                v.findViewById(R.id.vw_tag).setVisibility(View.VISIBLE);
                currentIndex = tab.getPosition();
                currentFragment = (SearchFragment) fragments.get(currentIndex);
                currentFragment.loadSearchPage(checkTypeList.get(currentIndex).id, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                TextView tabTitle = (TextView) v.findViewById(R.id.tab_title);
                tabTitle.setTypeface(Typeface.DEFAULT);
                tabTitle.setTextColor(getColor(R.color.main_text_detail_color_night));
                v.findViewById(R.id.vw_tag).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab 0 is made current in code before any search or tab change.
        currentIndex = 0;
        currentFragment = (SearchFragment) fragments.get(0);
        mViewBinding.tabLayout.getTabAt(0).select();

        // Gives each tab a custom view with the category name at the same index, styled by whether
        // that tab is selected, since the listeners only restyle tabs on later changes.
        for (int i = 0; i < mViewBinding.tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mViewBinding.tabLayout.getTabAt(i);
            if (tab != null) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_rank_tablayout, null);
                TextView tabTextView = (TextView) view.findViewById(R.id.tab_title);
                View vwTag = view.findViewById(R.id.vw_tag);
                tabTextView.setText(checkTypeList.get(i).name);
                if (tab.isSelected()) {
                    tabTextView.setTextColor(getColor(R.color.main_text_color_night));
                    vwTag.setVisibility(View.VISIBLE);
                    tabTextView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    tabTextView.setTextColor(getColor(R.color.main_text_detail_color_night));
                    vwTag.setVisibility(View.INVISIBLE);
                    tabTextView.setTypeface(Typeface.DEFAULT);
                }
                tab.setCustomView(view);
            }
        }
    }


    /**
     * Serves the list built in setupTabs; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the
     * visible page is resumed. destroyItem has an empty body, so the base class does not remove
     * pages that leave the offscreen range.
     */
    public class SearchInputFragmentAdapter extends FragmentStatePagerAdapter {
        public List<Fragment> fragments;

        public SearchInputFragmentAdapter(@NonNull FragmentManager supportFragmentManager, List<Fragment> fragments) {
            super(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        }

    }

    /**
     * Requests suggestions for word under the "value" parameter on the io scheduler and handles
     * the answer on the main thread.
     */
    public final void loadSearchTips(String word) {
        allSearchTips = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        params.put("value", word);
        getApiService().searchTips(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                            onSearchTipsResponse(word, response);
                        }, (throwable) -> {
                            onSearchTipsError(throwable);
                        }
                ).isDisposed();
    }

    /**
     * On success the results are appended to allSearchTips and filtered by the same word the
     * request used, not the current input.
     */
    private void onSearchTipsResponse(String word, BaseResponse<List<SearchTipsBack>> response) {
        if (mErrorManager.isSuccess(response)) {
            allSearchTips.addAll(response.getData());
            filterSearchTips(word);

        } else {
            mErrorManager.handleError(response);
        }
        // The loading dialog is dismissed after success and after a server error alike.
        LoadingDialog.dismiss();
    }

    private void onSearchTipsError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }

    /**
     * Keeps tips whose value contains word anywhere; e.g. "ab" keeps "cab" and "abc" but not "ba".
     * An empty word keeps all tips and passes null to the adapter's filter.
     */
    public final void filterSearchTips(String word) {
        filteredTips.clear();
        if (word.equals("")) {
            filteredTips.addAll(allSearchTips);
            searchTipsAdapter.filter(null);
        } else {
            for (SearchTipsBack tip : allSearchTips) {
                if (tip.value.contains(word)) {
                    filteredTips.add(tip);
                }
            }
            searchTipsAdapter.filter(word);
        }
    }


    public final void loadCheckTypes() {
        getApiService().checkTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                            onCheckTypeResponse(response);
                        }, (throwable) -> {
                            onCheckTypeError(throwable);
                        }
                );
    }

    /**
     * Replaces the categories and then removes ids starting with "S". The loop walks backwards so
     * a removal does not shift entries still to be checked; e.g. [A, S1, S2] removes S2 at i=2,
     * then S1 at i=1. After that the defaults are added and the tabs built.
     */
    private void onCheckTypeResponse(BaseResponse<List<CheckTypeBack>> response) {
        if (mErrorManager.isSuccess(response)) {
            response.getData().toString();
            checkTypeList.clear();
            checkTypeList.addAll(response.getData());
            for (int i = checkTypeList.size() - 1; i >= 0; i--) {
                if (null != checkTypeList.get(i).id && checkTypeList.get(i).id.startsWith("S")) {
                    checkTypeList.remove(i);
                }
            }
            addDefaultCheckTypes();
            setupTabs();
        } else {
            mErrorManager.handleError(response);
        }
        LoadingDialog.dismiss();
    }

    private void onCheckTypeError(Throwable throwable) {
        throwable.printStackTrace();
        ToastUtil.showCenterToast(mContext, "网络异常，请稍后再试");
        LoadingDialog.dismiss();
    }


    /**
     * Only when no category has id "provider_vod" does it insert that one at position 0 and
     * "provider_vod_vip" at 1, ahead of the server's. If "provider_vod" is present, neither is
     * added, even when the VIP one is missing.
     */
    public final void addDefaultCheckTypes() {

        for (CheckTypeBack checkType : checkTypeList) {
            if ("provider_vod".equals(checkType.id)) {
                return;
            }
        }
        CheckTypeBack type1 = new CheckTypeBack();
        type1.id = "provider_vod";
        type1.name = "优选";

        CheckTypeBack type2 = new CheckTypeBack();
        type2.id = "provider_vod_vip";
        type2.name = "推荐VIP";

        checkTypeList.add(0, type1);
        checkTypeList.add(1, type2);
    }


    public final void initTipsRecycler() {
        // The adapter holds filteredTips and shows the common empty layout when no tip matches.
        searchTipsAdapter = new RcAdapterWholeChange(filteredTips);
        searchTipsAdapter.setOnItemClickListener((adapter, view, position) -> {
            onSearchTipClick(adapter, view, position);
        });
        searchTipsAdapter.setEmptyView(R.layout.view_common_empty);

        VideoEntryHelper.setupLinearRecycler(mViewBinding.recyclerview);
        mViewBinding.recyclerview.setAdapter(searchTipsAdapter);
    }


    /**
     * Sets tipsEnabled false before setText so the debounced watcher ignores the filled text. The
     * list is hidden after setText because the immediate watcher has just shown it. The cursor
     * goes to the end of the tip.
     */
    private void onSearchTipClick(BaseQuickAdapter adapter, View view, int position) {
        ClipboardUtil.hideKeyboard((Activity) mContext);
        tipsEnabled = false;
        mViewBinding.etContent.setText(filteredTips.get(position).value);
        mViewBinding.etContent.setSelection(filteredTips.get(position).value.length());
        mViewBinding.recyclerview.setVisibility(View.GONE);
    }

}
