/*
 * Base fragment that inflates its view binding through BaseActivity.inflateBinding, with baseClass
 * marking the class whose type argument is read. onAttach fills the alias fields, and the fragment
 * stays registered with EventBus from onCreate to onDestroy. The view hooks run in a fixed order
 * once the view exists. Three page counters move together through resetPage and nextPage, and each
 * of them is also reachable under other method names.
 */
package com.belrenix.ztdh.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

import com.library.net.http.ApiService;

import org.simple.eventbus.EventBus;

/**
 * Base of the app's fragments: inflates the binding of its type argument, registers for EventBus
 * tags, and once the view exists runs initView/initViews, initListeners, then initData (which, unless overridden, runs
 * loadData); loadOnVisible runs each time it is resumed.
 * The fields and methods stand under the several names the fragments use for them.
 */
public abstract class BaseFragment<VB extends ViewBinding> extends Fragment {
    /**
     * binding and mBinding hold the same object, set together in onCreateView.
     */
    public VB binding;
    public VB mBinding;
    public Context context;
    public Context mContext;
    public Activity mActivity;
    public Activity activity;
    public Activity host;
    public SharedPreferences cacheKey;
    public SharedPreferences prefs;
    public SharedPreferences sp;
    public SharedPreferences sharedPreferences;
    public ResponseChecker responseChecker = new ResponseChecker();
    /**
     * The same object as responseChecker, not a second checker.
     */
    public ResponseChecker responseHandler = responseChecker;
    public int page = 1;
    public int pageNum = 1;
    public int mPage = 1;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        context = mContext = ctx;
        mActivity = activity = host = getActivity();
        cacheKey = prefs = sp = sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans onCreate to onDestroy, outliving the view, so subscribers can run
        // while binding's views are not shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = mBinding = BaseActivity.inflateBinding(getClass(), baseClass(), inflater, container);
        return binding.getRoot();
    }

    /**
     * A subclass in this package whose binding is declared further down the chain can return
     * another base here, so inflateBinding reads the right type argument.
     */
    Class<?> baseClass() {
        return BaseFragment.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initViews();
        initListeners();
        // initData runs last, after the listeners are set; an override that does not call super
        // skips loadData.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so on first show it follows initData.
        loadOnVisible();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void initData() {
        loadData();
    }

    public void loadData() {
    }

    public void loadOnVisible() {
    }

    public ApiService getApiService() {
        return AppRepository.getInstance().getApiService();
    }

    public ApiService getApi() {
        return getApiService();
    }

    public ApiService apiService() {
        return getApiService();
    }

    public ApiService api() {
        return getApiService();
    }

    public void resetPage() {
        // Resets all three counters to 1 together; the alias methods below only delegate here.
        page = pageNum = mPage = 1;
    }

    public void resetPageNum() {
        resetPage();
    }

    public void resetPaging() {
        resetPage();
    }

    public void prepareReload() {
        resetPage();
    }

    public void onReload() {
        resetPage();
    }

    /**
     * Increments all three counters, so page, pageNum and mPage stay equal when moved through
     * these methods.
     */
    public void nextPage() {
        page++;
        pageNum++;
        mPage++;
    }

    public void nextPageNum() {
        nextPage();
    }

    public void loadNextPage() {
        nextPage();
    }
}
