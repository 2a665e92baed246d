/*
 * Base for screens built on a view binding. onCreate fills the shared fields, inflates the binding
 * named by the subclass's type argument, sets it as content, and registers with EventBus. It then
 * calls the three abstract hooks in order. onDestroy unregisters and clears the disposables.
 */
package com.belrenix.ztdh.app.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewbinding.ViewBinding;

import com.library.net.http.ApiService;

import org.simple.eventbus.EventBus;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Base of the app's screens: inflates the screen's binding (its type argument), registers the screen
 * for the EventBus tags its @Subscriber methods take, then runs initHeadView, initView and bodyMethod.
 */
public abstract class BaseActivity<VB extends ViewBinding> extends AppCompatActivity {
    public VB mViewBinding;
    public Context mContext;
    public Activity mActivity;
    public SharedPreferences mSetting;
    public ResponseChecker mErrorManager = new ResponseChecker();
    public CompositeDisposable mCompositeDisposable;
    public int pageIndex = 1;
    /** Log tag of the screen (LogOffActivity, ComicDetailActivity, CSJShortVideoDetailActivity log under it). */
    public final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        mSetting = PreferenceManager.getDefaultSharedPreferences(this);
        mCompositeDisposable = new CompositeDisposable();
        // Must run before the hooks, which can use mViewBinding.
        mViewBinding = inflateBinding(getClass(), BaseActivity.class, getLayoutInflater(), null);
        setContentView(mViewBinding.getRoot());
        // Registered before the hooks and unregistered in onDestroy, so events can arrive while
        // initView and bodyMethod run.
        EventBus.getDefault().register(this);
        initHeadView(savedInstanceState);
        initView();
        bodyMethod();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // clear disposes every subscription added to mCompositeDisposable, so their callbacks stop
        // once the screen is gone.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    public abstract void initHeadView(Bundle savedInstanceState);

    public abstract void initView();

    public abstract void bodyMethod();

    public ApiService getApiService() {
        return AppRepository.getInstance().getApiService();
    }

    public void resetPageIndex() {
        pageIndex = 1;
    }

    public void pageIndexPlus() {
        pageIndex++;
    }

    /** Calls inflate(LayoutInflater, ViewGroup, boolean) of the binding class that cls gives base as its type argument. */
    @SuppressWarnings("unchecked")
    public static <T> T inflateBinding(Class<?> cls, Class<?> base, LayoutInflater inflater, ViewGroup parent) {
        // Walks up to the direct subclass of base, since only its generic superclass names the
        // binding type; cls must extend base, or the walk reaches null.
        while (cls.getSuperclass() != base) {
            cls = cls.getSuperclass();
        }
        Type arg = ((ParameterizedType) cls.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            // Calls the static inflate(inflater, parent, false) that generated view bindings
            // provide; with false, parent only supplies layout params and the view is not
            // attached.
            return (T) ((Class<?>) arg).getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
                    .invoke(null, inflater, parent, false);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so the screen or fragment fails during
            // creation.
            throw new IllegalStateException(e);
        }
    }
}
