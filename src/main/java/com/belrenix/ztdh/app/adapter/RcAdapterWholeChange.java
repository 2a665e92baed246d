/*
 * Shows search suggestion rows and colours each match of the last key given to filter. filter only
 * stores the key and redraws; convert then scans each row's text for non-overlapping matches.
 */
package com.belrenix.ztdh.app.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.belrenix.ztdh.app.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.library.net.bean.SearchTipsBack;

import java.util.List;

/**
 * Search suggestions. The caller filters the list it passed in; filter(key) then redraws the rows
 * with every occurrence of the key highlighted (null or empty: no highlight).
 */
public class RcAdapterWholeChange extends BaseQuickAdapter<SearchTipsBack, BaseViewHolder> {

    /**
     * Null until filter is first called, which leaves the rows unhighlighted.
     */
    private String key;

    public RcAdapterWholeChange(List<SearchTipsBack> data) {
        super(R.layout.item_search_history, data);
    }

    public void filter(String key) {
        this.key = key;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, SearchTipsBack item) {
        // A null value shows as an empty row, with nothing to highlight.
        String value = item.value == null ? "" : item.value;
        SpannableString text = new SpannableString(value);
        if (!TextUtils.isEmpty(key)) {
            int color = ContextCompat.getColor(getContext(), R.color.main_important_color);
            // Each search resumes after the end of the previous match, so matches never overlap:
            // key "aa" in "aaaa" colours positions 0 and 2.
            for (int i = value.indexOf(key); i >= 0; i = value.indexOf(key, i + key.length())) {
                text.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        holder.setText(R.id.txtSearchKey, text);
    }
}
