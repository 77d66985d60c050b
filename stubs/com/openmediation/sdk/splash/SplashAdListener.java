// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.splash;

public interface SplashAdListener {
    void onSplashAdLoad(String placementId);

    void onSplashAdFailed(String placementId, String error);

    void onSplashAdTick(String placementId, long millisUntilFinished);

    void onSplashAdClicked(String placementId);

    void onSplashAdShowed(String placementId);

    void onSplashAdShowFailed(String placementId, String error);

    void onSplashAdDismissed(String placementId);
}
