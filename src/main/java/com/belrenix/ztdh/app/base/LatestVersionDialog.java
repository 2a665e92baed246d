/*
 * Tells the user the installed version is current. It reuses the update dialog's layout with a new
 * title and ok text, and both of its buttons only close it.
 */
package com.belrenix.ztdh.app.base;

import android.content.Context;
import android.widget.TextView;

import com.belrenix.ztdh.app.R;
import com.lxj.xpopup.core.CenterPopupView;

class LatestVersionDialog extends CenterPopupView {
    final AppRepository repository;
    public LatestVersionDialog(AppRepository repository, Context context) {
        super(context);
        this.repository = repository;
    }

    @Override
    public void onCreate() {
        ((TextView) findViewById(R.id.title)).setText("当前版本已是最新版本！");
        findViewById(R.id.btn_cancel).setOnClickListener(new CancelClickListener(this));
        ((TextView) findViewById(R.id.btn_ok)).setText("知道了");
        findViewById(R.id.btn_ok).setOnClickListener(new OkClickListener(this));
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_yj_update;
    }
}
