package com.belrenix.ztdh.app.read.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.databinding.AcReadBinding;

import java.util.List;
import java.util.concurrent.Callable;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * What the novel and comic readers share: the title bar (back, the "name" extra) and a list of the
 * items the subclass loads, off the main thread, from the file at the "bookUrl" extra ("暂无内容" when
 * there is none, it can't be read or it has none).
 */
abstract class ReaderActivity extends BaseActivity<AcReadBinding> {

    /** The list the adapter shows. */
    abstract List<String> items();

    abstract RecyclerView.Adapter<?> adapter();

    /** Called on the main thread; the loading it returns runs on the io scheduler. */
    abstract Callable<List<String>> loader(Uri uri);

    @Override
    public void initHeadView(Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarStyle(getWindow(), false);
        mViewBinding.titleLayout.leftIv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
        mViewBinding.titleLayout.title.setText(getIntent().getStringExtra("name"));
    }

    @Override
    public void initView() {
        mViewBinding.recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
        mViewBinding.recyclerview.setAdapter(adapter());
    }

    @Override
    public void bodyMethod() {
        String bookUrl = getIntent().getStringExtra("bookUrl");
        if (bookUrl == null) {
            showEmpty();
            return;
        }
        mCompositeDisposable.add(Observable.fromCallable(loader(Uri.parse(bookUrl)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, e -> showEmpty()));
    }

    private void show(List<String> result) {
        items().clear();
        items().addAll(result);
        mViewBinding.recyclerview.getAdapter().notifyDataSetChanged();
        if (items().isEmpty()) {
            showEmpty();
        }
    }

    private void showEmpty() {
        mViewBinding.tvEmpty.setText("暂无内容");
        mViewBinding.tvEmpty.setVisibility(View.VISIBLE);
    }
}
