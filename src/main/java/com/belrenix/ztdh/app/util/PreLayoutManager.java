/*
 * A vertical LinearLayoutManager that always reports 300 px of extra layout space, so rows past
 * the screen are laid out early.
 */
package com.belrenix.ztdh.app.util;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PreLayoutManager extends LinearLayoutManager {
    public PreLayoutManager(Context context) {
        super(context);
    }


    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        return 300;
    }
}
