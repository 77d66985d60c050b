// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.utils.error.Error;
import com.openmediation.sdk.utils.model.Scene;

public class InterstitialAd {
    private static final String AD_TYPE = "Interstitial";
    private static InterstitialAdListener sListener;
    private static OmManager.Fill sLoaded;
    private static boolean sLoading;
    private static Scene sShown;

    public static void setAdListener(InterstitialAdListener listener) {
        sListener = listener;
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
                sListener.onInterstitialAdAvailabilityChanged(true);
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
     * This stub displays nothing: it records an impression and fires the callbacks. The
     * OpenMediation SDK opens a full-screen ad.
     */
    public static void showAd(String scene) {
        Scene shown = new Scene(scene);
        if (sLoaded == null) {
            if (sListener != null) {
                sListener.onInterstitialAdShowFailed(shown, new Error(301, "Interstitial ad not ready"));
            }
            return;
        }
        OmManager.Fill fill = sLoaded;
        sLoaded = null;
        sShown = shown;
        OmManager.getInstance().impression(AD_TYPE, OmManager.getInstance().getAppKey() + "_interstitial", fill);
        if (sListener != null) {
            sListener.onInterstitialAdShowed(shown);
            sListener.onInterstitialAdAvailabilityChanged(false);
        }
    }

    public static void clickShown() {
        if (sShown != null && sListener != null) {
            sListener.onInterstitialAdClicked(sShown);
        }
    }

    public static void closeShown() {
        if (sShown == null) {
            return;
        }
        Scene shown = sShown;
        sShown = null;
        if (sListener != null) {
            sListener.onInterstitialAdClosed(shown);
        }
        loadAd();
    }
}
