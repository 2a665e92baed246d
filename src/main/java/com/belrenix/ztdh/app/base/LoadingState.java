package com.belrenix.ztdh.app.base;

import android.content.Context;
import android.view.View;

import com.belrenix.ztdh.app.R;
import com.kingja.loadsir.callback.Callback;

/** Load state: a spinner over the content while it loads; taps do nothing. */
public class LoadingState extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_state_loading;
    }

    @Override
    protected boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
