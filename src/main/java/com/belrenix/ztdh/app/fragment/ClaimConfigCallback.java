/*
 * Bridges the withdrawal-config request to the fragment's rewarded-ad flow. It passes the config's
 * ad interval on success and a fixed 60 on error, together with the position and bean held by the
 * originating click listener.
 */
package com.belrenix.ztdh.app.fragment;

import com.belrenix.ztdh.app.base.AppRepository;
import com.library.net.bean.WithdrawalConfig;

public class ClaimConfigCallback implements AppRepository.ResultCallback {
    public final ClaimClickListener claimClickListener;

    public ClaimConfigCallback(ClaimClickListener claimClickListener) {
        this.claimClickListener = claimClickListener;
    }

    @Override
    public void onSuccess(boolean success, Object t) {
        applyConfig(success, (WithdrawalConfig) t);
    }

    @Override
    public void onError(Exception e) {
        // 60 is the interval used when the config request fails.
        claimClickListener.fragment.rewardWatchAd(claimClickListener.position, claimClickListener.bean, 60);
    }

    public void applyConfig(boolean success, WithdrawalConfig config) {
        claimClickListener.fragment.rewardWatchAd(claimClickListener.position, claimClickListener.bean, config.adTimeInterval);
    }
}
