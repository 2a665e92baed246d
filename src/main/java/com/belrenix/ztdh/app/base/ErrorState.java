package com.belrenix.ztdh.app.base;

import com.belrenix.ztdh.app.R;
import com.kingja.loadsir.callback.Callback;

/** Load state: the load failed; a tap reloads through the registered listener. */
public class ErrorState extends Callback {

    @Override
    protected int onCreateView() {
        return R.layout.layout_state_error;
    }
}
