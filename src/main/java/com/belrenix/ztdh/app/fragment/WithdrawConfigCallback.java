/*
 * Passes the withdrawal-config result to the fragment's repairSign for the stored position and
 * bean. It uses the config's ad interval on success and a fixed 60 when the request fails.
 */
package com.belrenix.ztdh.app.fragment;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.WelfareBean;
import com.library.net.bean.WithdrawalConfig;

public class WithdrawConfigCallback implements AppRepository.ResultCallback {
    public final MoneyFragment fragment;
    public final int position;
    public final WelfareBean bean;

    public WithdrawConfigCallback(MoneyFragment fragment, int position, WelfareBean bean) {
        this.fragment = fragment;
        this.position = position;
        this.bean = bean;
    }

    @Override
    public void onSuccess(boolean success, Object t) {
        applyConfig(success, (WithdrawalConfig) t);
    }

    @Override
    public void onError(Exception e) {
        // The same fallback of 60 that the claim flow's callback uses on error.
        fragment.repairSign(position, bean, 60);
    }

    public void applyConfig(boolean success, WithdrawalConfig config) {
        fragment.repairSign(position, bean, config.adTimeInterval);
    }
}
