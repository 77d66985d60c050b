// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.core;

import android.text.TextUtils;
import android.util.Log;

import com.openmediation.sdk.ImpressionData;
import com.openmediation.sdk.ImpressionDataListener;
import com.openmediation.sdk.InitCallback;
import com.openmediation.sdk.InitConfiguration;
import com.openmediation.sdk.utils.ADScenesManager;
import com.openmediation.sdk.utils.AdsPrefersUtils;
import com.openmediation.sdk.utils.AdtUtil;
import com.openmediation.sdk.utils.error.Error;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OmManager {
    private static final String TAG = "OmAds";
    private static final String KEY_GDPR_CONSENT = "om_gdpr_consent";
    private static OmManager sInstance;

    private final List<ImpressionDataListener> impressionListeners = new ArrayList<>();
    private Fill fill = new Fill("OpenMediation", "0", 0);
    private BigDecimal lifetimeValue = BigDecimal.ZERO;
    private String appKey;
    private boolean init;
    private boolean logEnable;

    public static final class Fill {
        public final String network;
        public final String instanceId;
        public final double revenue;

        public Fill(String network, String instanceId, double revenue) {
            this.network = network;
            this.instanceId = instanceId;
            this.revenue = revenue;
        }
    }

    public static synchronized OmManager getInstance() {
        if (sInstance == null) {
            sInstance = new OmManager();
        }
        return sInstance;
    }

    /**
     * This stub makes no server request and reports success or failure before init returns,
     * judging only whether the app key is empty, whereas the SDK initialises asynchronously.
     */
    public void init(InitConfiguration configuration, InitCallback callback) {
        if (TextUtils.isEmpty(configuration.getAppKey())) {
            log("init failed: empty app key");
            callback.onError(new Error(101, "Init failed: app key is empty"));
            return;
        }
        appKey = configuration.getAppKey();
        init = true;
        log("init " + appKey + " channel " + configuration.getChannel());
        callback.onSuccess();
    }

    public boolean isInit() {
        return init;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public boolean getGDPRConsent() {
        return (Boolean) AdsPrefersUtils.getParam(AdtUtil.getApplication(), KEY_GDPR_CONSENT, false);
    }

    public void setGDPRConsent(boolean consent) {
        AdsPrefersUtils.setParam(AdtUtil.getApplication(), KEY_GDPR_CONSENT, consent);
    }

    public void setNetworkFill(Fill fill) {
        this.fill = fill;
    }

    public Fill getNetworkFill() {
        return fill;
    }

    public void addImpressionDataListener(ImpressionDataListener listener) {
        if (listener != null && !impressionListeners.contains(listener)) {
            impressionListeners.add(listener);
        }
    }

    public void impression(String adType, String placementId, Fill shown) {
        lifetimeValue = lifetimeValue.add(BigDecimal.valueOf(shown.revenue));
        ImpressionData data = new ImpressionData(adType, shown.network, shown.instanceId, placementId,
                shown.network + "_" + shown.instanceId, shown.revenue, lifetimeValue.doubleValue());
        ADScenesManager.instance().onAdShown(adType, shown);
        log("impression " + data);
        for (ImpressionDataListener listener : new ArrayList<>(impressionListeners)) {
            listener.onImpression(null, data);
        }
    }

    private void log(String msg) {
        if (logEnable) {
            Log.d(TAG, msg);
        }
    }
}
