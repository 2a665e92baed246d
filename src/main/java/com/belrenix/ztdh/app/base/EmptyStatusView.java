package com.belrenix.ztdh.app.base;

import com.belrenix.ztdh.app.R;
import com.kingja.loadsir.callback.Callback;

/** Load state: nothing to show; a tap reloads through the registered listener. */
public class EmptyStatusView extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.view_common_empty;
    }
}
