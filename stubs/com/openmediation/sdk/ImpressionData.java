// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionData {
    private final String placementAdType;
    private final String networkName;
    private final String unitId;
    private final String placementId;
    private final String instanceName;
    private final double revenue;
    private final double lifetimeValue;

    public ImpressionData(String placementAdType, String networkName, String unitId, String placementId,
                          String instanceName, double revenue, double lifetimeValue) {
        this.placementAdType = placementAdType;
        this.networkName = networkName;
        this.unitId = unitId;
        this.placementId = placementId;
        this.instanceName = instanceName;
        this.revenue = revenue;
        this.lifetimeValue = lifetimeValue;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("placement_ad_type", placementAdType);
            json.put("ad_network_name", networkName);
            json.put("ad_network_unit_id", unitId);
            json.put("placement_id", placementId);
            json.put("instance_name", instanceName);
            json.put("revenue", revenue);
            json.put("lifetime_value", lifetimeValue);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }
}
