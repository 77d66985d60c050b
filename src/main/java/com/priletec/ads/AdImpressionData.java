/*
 * Holds one mutable record of impression details for each ad format: interstitial, rewarded,
 * banner and splash. Each record is created with the object and returned by reference, so callers
 * fill it through its setters and later readers see those values. Every field is a string that
 * starts empty, so an unset value reads as "" rather than null.
 */
package com.priletec.ads;

public class AdImpressionData {
    /**
     * This field is final, so its getter always returns the same item; to update the record,
     * change its fields rather than replacing it.
     */
    private final ImpressionItem interstitialData = new ImpressionItem();
    private final ImpressionItem rewardData = new ImpressionItem();
    private final ImpressionItem bannerData = new ImpressionItem();
    private final ImpressionItem splashData = new ImpressionItem();

    public ImpressionItem getInterstitialData() {
        return interstitialData;
    }

    public ImpressionItem getRewardData() {
        return rewardData;
    }

    public ImpressionItem getBannerData() {
        return bannerData;
    }

    public ImpressionItem getSplashData() {
        return splashData;
    }

    /**
     * Revenue, eCPM and lifetime value are kept as text, so callers must parse them. Setters store
     * whatever they are given, null included, and overwrite the empty default.
     */
    public static class ImpressionItem {
        private String adNetworkName = "";
        private String instanceId = "";
        private String placementAdType = "";
        private String placementId = "";
        private String revenue = "";
        private String ecpm = "";
        private String lifeTimeValue = "";
        private String instanceName = "";
        private String sceneName = "";

        public String getAdNetworkName() {
            return adNetworkName;
        }

        public void setAdNetworkName(String adNetworkName) {
            this.adNetworkName = adNetworkName;
        }

        public String getInstanceId() {
            return instanceId;
        }

        public void setInstanceId(String instanceId) {
            this.instanceId = instanceId;
        }

        public String getPlacementAdType() {
            return placementAdType;
        }

        public void setPlacementAdType(String placementAdType) {
            this.placementAdType = placementAdType;
        }

        public String getPlacementId() {
            return placementId;
        }

        public void setPlacementId(String placementId) {
            this.placementId = placementId;
        }

        public String getRevenue() {
            return revenue;
        }

        public void setRevenue(String revenue) {
            this.revenue = revenue;
        }

        public String getEcpm() {
            return ecpm;
        }

        public void setEcpm(String ecpm) {
            this.ecpm = ecpm;
        }

        public String getLifeTimeValue() {
            return lifeTimeValue;
        }

        public void setLifeTimeValue(String lifeTimeValue) {
            this.lifeTimeValue = lifeTimeValue;
        }

        public String getInstanceName() {
            return instanceName;
        }

        public void setInstanceName(String instanceName) {
            this.instanceName = instanceName;
        }

        public String getSceneName() {
            return sceneName;
        }

        public void setSceneName(String sceneName) {
            this.sceneName = sceneName;
        }
    }
}
