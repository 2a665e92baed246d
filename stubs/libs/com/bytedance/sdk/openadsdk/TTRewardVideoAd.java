// Stand-in for the CSJ reward video ad (com.bytedance.sdk.openadsdk, not served here): showing it
// covers the activity with the placeholder and reports an ad watched to the end: shown, video
// complete, reward verified and arrived (valid, one "coin"), then closed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

public class TTRewardVideoAd extends CoveringVideoAd<TTRewardVideoAd.RewardAdInteractionListener> {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_NAME = "coin";
    private static final int REWARD_TYPE = 0;

    TTRewardVideoAd() {
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        show(activity, l -> {
            l.onAdShow();
            l.onVideoComplete();
            l.onRewardVerify(true, REWARD_AMOUNT, REWARD_NAME, 0, "");
            l.onRewardArrived(true, REWARD_TYPE, new Bundle());
        }, RewardAdInteractionListener::onAdClose);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode,
                String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }
}
