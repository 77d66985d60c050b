// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk;

import android.app.Activity;

import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.interstitial.InterstitialAd;
import com.openmediation.sdk.video.RewardedVideoAd;

public class OmAds {

    public static void init(Activity activity, InitConfiguration configuration, InitCallback callback) {
        if (configuration.isLogEnable()) {
            OmManager.getInstance().setLogEnable(true);
        }
        OmManager.getInstance().init(configuration, callback);
        if (OmManager.getInstance().isInit()) {
            InterstitialAd.loadAd();
            RewardedVideoAd.loadAd();
        }
    }

    public static boolean isInit() {
        return OmManager.getInstance().isInit();
    }

    public static void setLogEnable(boolean enable) {
        OmManager.getInstance().setLogEnable(enable);
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        OmManager.getInstance().addImpressionDataListener(listener);
    }

    public static void setNetworkFill(String network, String instanceId, double revenue) {
        OmManager.getInstance().setNetworkFill(network == null ? null : new OmManager.Fill(network, instanceId, revenue));
    }
}
