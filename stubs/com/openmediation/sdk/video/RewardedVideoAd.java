// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.video;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.utils.error.Error;
import com.openmediation.sdk.utils.model.Scene;


public class RewardedVideoAd {
    private static final String AD_TYPE = "Rewarded Video";
    private static RewardedVideoListener sListener;
    private static OmManager.Fill sLoaded;
    private static boolean sLoading;
    private static Scene sShown;

    public static void setAdListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void setExtId(String scene, String extId) {
    }

    public static void loadAd() {
        if (!OmManager.getInstance().isInit() || sLoaded != null || sLoading) {
            return;
        }
        sLoading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            sLoading = false;
            sLoaded = OmManager.getInstance().getNetworkFill();
            if (sLoaded != null && sListener != null) {
                sListener.onRewardedVideoAvailabilityChanged(true);
            }
        });
    }

    public static boolean isReady() {
        return sLoaded != null;
    }

    public static void showAd() {
        showAd("default");
    }

    /**
     * This stub plays no video: it records an impression and fires showed and started at once. The
     * OpenMediation SDK plays a full-screen video.
     */
    public static void showAd(String scene) {
        Scene shown = new Scene(scene);
        if (sLoaded == null) {
            if (sListener != null) {
                sListener.onRewardedVideoAdShowFailed(shown, new Error(301, "Rewarded video ad not ready"));
            }
            return;
        }
        OmManager.Fill fill = sLoaded;
        sLoaded = null;
        sShown = shown;
        OmManager.getInstance().impression(AD_TYPE, OmManager.getInstance().getAppKey() + "_rewarded_video", fill);
        if (sListener != null) {
            sListener.onRewardedVideoAdShowed(shown);
            sListener.onRewardedVideoAdStarted(shown);
            sListener.onRewardedVideoAvailabilityChanged(false);
        }
    }

    public static void clickShown() {
        if (sShown != null && sListener != null) {
            sListener.onRewardedVideoAdClicked(sShown);
        }
    }

    public static void closeShown(boolean watchedToEnd) {
        if (sShown == null) {
            return;
        }
        Scene shown = sShown;
        sShown = null;
        if (sListener != null) {
            if (watchedToEnd) {
                sListener.onRewardedVideoAdEnded(shown);
                sListener.onRewardedVideoAdRewarded(shown);
            }
            sListener.onRewardedVideoAdClosed(shown);
        }
        loadAd();
    }
}
