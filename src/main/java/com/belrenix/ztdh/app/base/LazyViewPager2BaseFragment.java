package com.belrenix.ztdh.app.base;

import android.os.Bundle;
import android.view.View;

import androidx.viewbinding.ViewBinding;

/**
 * A ViewPager2 page: sets up its views when created and loads its data once, the first time it is
 * resumed (the page is shown).
 */
public abstract class LazyViewPager2BaseFragment<VB extends ViewBinding> extends BaseFragment<VB> {
    public boolean loaded;

    @Override
    Class<?> baseClass() {
        return LazyViewPager2BaseFragment.class;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        initFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!loaded) {
            loaded = true;
            onLazyInit();
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        onPageDetached();
        super.onDestroyView();
    }

    public void setupView() {
    }

    public void initFragment() {
    }

    public void onLazyInit() {
    }

    public void lazyLoad() {
    }

    public void onLoadMore() {
    }

    public void onPageDetached() {
    }
}
