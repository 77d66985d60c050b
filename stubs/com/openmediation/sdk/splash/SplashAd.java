// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.openmediation.sdk.core.imp.splash.SplashAdManager;

public class SplashAd {

    public static void setSplashAdListener(String placementId, SplashAdListener listener) {
        SplashAdManager.getInstance().setSplashAdListener(placementId, listener);
    }

    public static void setLoadTimeout(String placementId, long timeout) {
        SplashAdManager.getInstance().setLoadTimeout(placementId, timeout);
    }

    public static void loadAd(String placementId) {
        SplashAdManager.getInstance().loadAd(placementId);
    }

    public static boolean isReady(String placementId) {
        return SplashAdManager.getInstance().isReady(placementId);
    }

    public static void showAd(Activity activity, String placementId, ViewGroup container) {
        SplashAdManager.getInstance().showAd(activity, placementId, container);
    }

    public static void dismissShown() {
        SplashAdManager.getInstance().dismissShown();
    }
}
