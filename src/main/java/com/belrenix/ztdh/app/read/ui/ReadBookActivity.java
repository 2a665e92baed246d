package com.belrenix.ztdh.app.read.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.base.BaseActivity;
import com.belrenix.ztdh.app.data.entities.Book;
import com.belrenix.ztdh.app.databinding.AcReadBinding;
import com.belrenix.ztdh.app.read.BookReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.helper.OnSingleClickListener;
import app.helper.StatusBarUtil;
import helper.DensityUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows a downloaded novel: the text of the file at the "bookUrl" extra, one paragraph per line, with
 * the chapter headings BookReader finds in bold. The title bar shows the "name" extra.
 */
public class ReadBookActivity extends BaseActivity<AcReadBinding> {
    public final List<String> lines = new ArrayList<>();
    public final Set<String> headings = new HashSet<>();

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
        mViewBinding.recyclerview.setAdapter(new LineAdapter());
    }

    @Override
    public void bodyMethod() {
        String bookUrl = getIntent().getStringExtra("bookUrl");
        if (bookUrl == null) {
            showEmpty();
            return;
        }
        Uri uri = Uri.parse(bookUrl);
        mCompositeDisposable.add(Observable.fromCallable(() -> {
                    Book book = BookReader.INSTANCE.parseBook(uri);
                    headings.addAll(book.chapters);
                    List<String> result = new ArrayList<>();
                    for (String line : BookReader.INSTANCE.readText(uri).split("\\r?\\n")) {
                        line = line.trim();
                        if (!line.isEmpty()) {
                            result.add(line);
                        }
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showLines, e -> showEmpty()));
    }

    private void showLines(List<String> result) {
        lines.clear();
        lines.addAll(result);
        mViewBinding.recyclerview.getAdapter().notifyDataSetChanged();
        if (lines.isEmpty()) {
            showEmpty();
        }
    }

    private void showEmpty() {
        mViewBinding.tvEmpty.setText("暂无内容");
        mViewBinding.tvEmpty.setVisibility(View.VISIBLE);
    }

    public class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(mContext);
            int padding = DensityUtil.dp2px(mContext, 16);
            textView.setPadding(padding, padding / 2, padding, padding / 2);
            textView.setTextColor(getColor(R.color.main_text_color_night));
            textView.setLineSpacing(0, 1.4f);
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            String line = lines.get(position);
            boolean heading = headings.contains(line);
            textView.setText(heading ? line : "\u3000\u3000" + line);
            textView.setTypeface(heading ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            textView.setTextSize(heading ? 20 : 17);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
