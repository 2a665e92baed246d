/*
 * Loads a text novel and lists it one paragraph per row. The loader runs off the main thread under
 * ReaderActivity. It fills headings from the parsed book's chapters and returns the file's
 * non-blank, trimmed lines. ReaderActivity.show then copies those lines into lines and refreshes
 * LineAdapter, which indents body lines and sets chapter headings in bold.
 */
package com.belrenix.ztdh.app.read.ui;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrenix.ztdh.app.R;
import com.belrenix.ztdh.app.data.entities.Book;
import com.belrenix.ztdh.app.read.BookReader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import helper.DensityUtil;

/**
 * Shows a downloaded novel: the text of the file at the "bookUrl" extra, one paragraph per line, with
 * the chapter headings BookReader finds in bold. The title bar shows the "name" extra.
 */
public class ReadBookActivity extends ReaderActivity {
    public final List<String> lines = new ArrayList<>();
    /**
     * Filled on the io thread inside the loader before its result is returned, so it is complete
     * by the time show() refreshes the adapter.
     */
    public final Set<String> headings = new HashSet<>();

    @Override
    List<String> items() {
        return lines;
    }

    @Override
    RecyclerView.Adapter<?> adapter() {
        return new LineAdapter();
    }

    @Override
    Callable<List<String>> loader(Uri uri) {
        return () -> {
            Book book = BookReader.INSTANCE.parseBook(uri);
            headings.addAll(book.chapters);
            List<String> result = new ArrayList<>();
            // Splits on both \n and \r\n. Trimming and skipping empty lines drops blank
            // paragraphs, so "A\r\n\r\n  B " gives the rows "A" and "B".
            for (String line : BookReader.INSTANCE.readText(uri).split("\\r?\\n")) {
                line = line.trim();
                if (!line.isEmpty()) {
                    result.add(line);
                }
            }
            return result;
        };
    }

    public class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(mContext);
            // Gives 16dp of padding at the sides and 8dp above and below each paragraph.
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
            // A line counts as a heading only when the trimmed line equals a chapter title
            // exactly. Body lines get two ideographic spaces as a first-line indent.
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
