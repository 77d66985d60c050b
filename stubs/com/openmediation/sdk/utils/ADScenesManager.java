// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.utils;

import com.openmediation.sdk.core.OmManager;

import java.math.BigDecimal;

public class ADScenesManager {
    private static ADScenesManager sInstance;

    private String networkName = "";
    private String instanceID = "";
    private String adType = "";
    private double revenue;
    private String bannerNetworkName = "";
    private String bannerInstanceID = "";
    private String bannerAdType = "";
    private double bannerRevenue;

    public static synchronized ADScenesManager instance() {
        if (sInstance == null) {
            sInstance = new ADScenesManager();
        }
        return sInstance;
    }

    public void setAdScenes(String scenes) {
    }

    public void onAdShown(String type, OmManager.Fill fill) {
        if ("Banner".equals(type)) {
            bannerNetworkName = fill.network;
            bannerInstanceID = fill.instanceId;
            bannerAdType = type;
            bannerRevenue = fill.revenue;
        } else {
            networkName = fill.network;
            instanceID = fill.instanceId;
            adType = type;
            revenue = fill.revenue;
        }
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getInstanceID() {
        return instanceID;
    }

    public String getAdType() {
        return adType;
    }

    public String getECpm() {
        return eCpm(revenue);
    }

    public double getRevenue() {
        return revenue;
    }

    public String getBannerNetworkName() {
        return bannerNetworkName;
    }

    public String getBannerInstanceID() {
        return bannerInstanceID;
    }

    public String getBannerAdType() {
        return bannerAdType;
    }

    public String getBannerECpm() {
        return eCpm(bannerRevenue);
    }

    public double getBannerRevenue() {
        return bannerRevenue;
    }

    private static String eCpm(double revenue) {
        return BigDecimal.valueOf(revenue).multiply(BigDecimal.valueOf(1000)).stripTrailingZeros().toPlainString();
    }
}
