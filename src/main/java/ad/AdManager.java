package ad;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

import cache.CacheStore;

/**
 * The ads screens ask for through the Pangle (CSJ) SDK: a rewarded video (welfare tasks), an
 * express ad inside a feed page, and the home popup (a full-screen video). One instance.
 */
public class AdManager {
    /** onFail: the ad did not load / it closed without a reward. */
    public static final int ERROR_LOAD = 1;
    public static final int ERROR_NO_REWARD = 2;

    private static final AdManager INSTANCE = new AdManager();

    /** Content pages the feed has shown since its last ad. */
    private int contentShown;

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Callers override the pair they need. */
    public interface AdCallback {
        default void onReward() {
        }

        default void onFail(int errType) {
        }

        default void onAdClosed() {
        }

        default void onAdFailed(int errorCode) {
        }
    }

    /**
     * Shows a rewarded video with the reward code id of the ad config; callback.onReward() once it
     * closes after a valid reward. taskId names the welfare task the reward is for (the caller
     * claims it); type, width, height and container are unused by a full-screen video.
     */
    public void showRewardAd(int type, Activity activity, String taskId, int width, int height, ViewGroup container, AdCallback callback) {
        String codeId = AdConfig.getCodeId(AdConfig.REWARD_TYPE, AdConfig.REWARD_KEY,
                CacheStore.getAdCodeConfig(PreferenceManager.getDefaultSharedPreferences(activity)));
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setOrientation(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onFail(ERROR_LOAD);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new RewardListener(callback));
                ad.showRewardVideoAd(activity);
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
            }
        });
    }

    /**
     * Loads the express ad codeId at width x height into container (the feed's ad page);
     * onAdClosed when the user dismisses it, onAdFailed when it does not load or render.
     */
    public void show(int type, Activity activity, String codeId, int width, int height, ViewGroup container, AdCallback callback) {
        contentShown = 0;
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setImageAcceptedSize(width, height).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                callback.onAdFailed(code);
            }

            @Override
            public void onNativeExpressAdLoad(List ads) {
                if (ads == null || ads.isEmpty()) {
                    callback.onAdFailed(0);
                    return;
                }
                showExpressAd(activity, (TTNativeExpressAd) ads.get(0), container, callback);
            }
        });
    }

    /** The home popup: the full-screen video ad codeId, shown once cached. */
    public void show(Activity activity, String codeId, int width, int height) {
        AdSlot slot = new AdSlot.Builder().setCodeId(codeId).setOrientation(1).build();
        TTAdSdk.getAdManager().createAdNative(activity).loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                if (!activity.isFinishing()) {
                    ad.showFullScreenVideoAd(activity);
                }
            }
        });
    }

    /** A content page of the feed was shown. */
    public void onContentItemShown() {
        contentShown++;
    }

    private static void showExpressAd(Activity activity, TTNativeExpressAd ad, ViewGroup container, AdCallback callback) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
            }

            @Override
            public void onAdShow(View view, int type) {
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                container.removeAllViews();
                callback.onAdFailed(code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                container.removeAllViews();
                callback.onAdClosed();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onCancel() {
            }
        });
        View view = ad.getExpressAdView();
        if (view == null) {
            callback.onAdFailed(0);
            return;
        }
        container.removeAllViews();
        container.addView(view);
        ad.render();
    }

    /** Reports the reward when the video closes: onReward after a valid reward, else onFail. */
    private static class RewardListener implements TTRewardVideoAd.RewardAdInteractionListener {
        private final AdCallback callback;
        private boolean rewarded;

        RewardListener(AdCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onAdShow() {
        }

        @Override
        public void onAdVideoBarClick() {
        }

        @Override
        public void onAdClose() {
            if (rewarded) {
                callback.onReward();
            } else {
                callback.onFail(ERROR_NO_REWARD);
            }
        }

        @Override
        public void onVideoComplete() {
        }

        @Override
        public void onVideoError() {
        }

        public void onRewardVerify(boolean verify, int amount, String name, int code, String msg) {
        }

        @Override
        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
            rewarded |= isRewardValid;
        }

        @Override
        public void onSkippedVideo() {
        }
    }
}
