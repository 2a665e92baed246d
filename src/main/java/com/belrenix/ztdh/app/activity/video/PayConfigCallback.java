/*
 * Applies the switch config loaded for PaySelectDialog. It stores whether the Wx and Ali options
 * are enabled, shows or hides their rows to match, then asks the dialog to pick its default again.
 * A load error is ignored, so the dialog keeps its initial state.
 */
package com.belrenix.ztdh.app.activity.video;

import android.view.View;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.SwitchConfig;

public class PayConfigCallback implements AppRepository.ResultCallback {
    public final PaySelectDialog dialog;

    public PayConfigCallback(PaySelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSuccess(boolean fromNet, Object data) {
        handleSwitchConfig(fromNet, (SwitchConfig) data);
    }

    @Override
    public void onError(Exception e) {

    }

    public void handleSwitchConfig(boolean fromNet, SwitchConfig switchConfig) {
        PaySelectDialog.setWxEnabled(dialog, switchConfig.payWxEnabled);
        PaySelectDialog.setAliEnabled(dialog, switchConfig.payAliEnabled);
        if (switchConfig.payWxEnabled) {
            PaySelectDialog.getLlWx(dialog).setVisibility(View.VISIBLE);
        } else {
            PaySelectDialog.getLlWx(dialog).setVisibility(View.GONE);
        }
        if (switchConfig.payAliEnabled) {
            PaySelectDialog.getLlZfb(dialog).setVisibility(View.VISIBLE);
        } else {
            PaySelectDialog.getLlZfb(dialog).setVisibility(View.GONE);
        }
        // Runs after both flags are stored so refreshSelection sees them; it changes nothing once
        // the user has tapped a row.
        PaySelectDialog.updateSelection(dialog);
    }
}
