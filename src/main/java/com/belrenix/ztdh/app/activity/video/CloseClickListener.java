/*
 * Closes the PaySelectDialog it was built with when its close view is tapped. The unlock popup
 * underneath is not touched.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import app.helper.OnSingleClickListener;

public class CloseClickListener extends OnSingleClickListener {
    public final PaySelectDialog dialog;

    public CloseClickListener(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(View v) {
        dialog.dismiss();
    }
}
