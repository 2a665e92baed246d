/*
 * Handles a tap on a welfare item's claim button. After the fast-click and login checks it shows a
 * loading dialog and fetches the withdrawal config. The callback then starts the rewarded ad for
 * the stored position and bean.
 */
package com.belrenix.ztdh.app.fragment;

import android.view.View;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.WelfareBean;

import dialog.LoadingDialog;
import app.helper.OnSingleClickListener;
import app.helper.VideoEntryHelper;

public class ClaimClickListener extends OnSingleClickListener {
    public final MoneyFragment fragment;
    public final int position;
    public final WelfareBean bean;

    public ClaimClickListener(MoneyFragment fragment, int position, WelfareBean bean) {
        this.fragment = fragment;
        this.position = position;
        this.bean = bean;
    }

    @Override
    public void onSingleClick(View v) {
        if (VideoEntryHelper.isFastClick()) return;
        if (!VideoEntryHelper.isLoggedIn()) return;
        // The dialog covers the wait for the config request.
        LoadingDialog.show(fragment.getContext());
        AppRepository.getInstance().getWithdrawalConfig2(new ClaimConfigCallback(this), false);
    }
}
