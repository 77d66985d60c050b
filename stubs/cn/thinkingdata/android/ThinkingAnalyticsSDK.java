// Stand-in for the ThinkingData Android SDK (not served by any registry): plain replacement written from this app's callers.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingData";
    private static final Map<String, ThinkingAnalyticsSDK> INSTANCES = new LinkedHashMap<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private final String appId;
    private final String serverUrl;
    private final List<JSONObject> trackedEvents = new ArrayList<>();
    private final Map<String, Long> timedEvents = new HashMap<>();
    private final JSONObject userProfile = new JSONObject();
    private final JSONObject superProperties = new JSONObject();
    private String accountId;
    private String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = INSTANCES.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId, serverUrl);
            INSTANCES.put(appId, sdk);
            Log.i(TAG, "sharedInstance appId = " + appId + ", serverUrl = " + serverUrl);
        }
        return sdk;
    }

    public static synchronized void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public static synchronized Map<String, ThinkingAnalyticsSDK> instances() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(INSTANCES));
    }

    public static synchronized void reset() {
        INSTANCES.clear();
    }

    public synchronized void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        log("enableAutoTrack " + eventTypeList);
    }

    public synchronized void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject merged = new JSONObject();
        JSONObject event = new JSONObject();
        try {
            putAll(merged, superProperties);
            putAll(merged, properties);
            Long start = timedEvents.remove(eventName);
            if (start != null) {
                merged.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
            event.put("event", eventName);
            event.put("properties", merged);
        } catch (JSONException e) {
            log("track " + eventName + " failed: " + e.getMessage());
            return;
        }
        trackedEvents.add(event);
        log("track " + eventName + " " + merged);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, SystemClock.elapsedRealtime());
        log("timeEvent " + eventName);
    }

    public synchronized void user_set(JSONObject properties) {
        try {
            putAll(userProfile, properties);
        } catch (JSONException e) {
            log("user_set failed: " + e.getMessage());
        }
        log("user_set " + properties);
    }

    public synchronized void user_setOnce(JSONObject properties) {
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!userProfile.has(key)) {
                    try {
                        userProfile.put(key, properties.opt(key));
                    } catch (JSONException e) {
                        log("user_setOnce " + key + " failed: " + e.getMessage());
                    }
                }
            }
        }
        log("user_setOnce " + properties);
    }

    public synchronized void user_add(JSONObject properties) {
        if (properties != null) {
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = properties.opt(key);
                if (!(value instanceof Number)) {
                    log("user_add ignores non-number " + key + " = " + value);
                    continue;
                }
                Object old = userProfile.opt(key);
                Number base = old instanceof Number ? (Number) old : 0;
                try {
                    if (isIntegral(base) && isIntegral((Number) value)) {
                        userProfile.put(key, base.longValue() + ((Number) value).longValue());
                    } else {
                        userProfile.put(key, base.doubleValue() + ((Number) value).doubleValue());
                    }
                } catch (JSONException e) {
                    log("user_add " + key + " failed: " + e.getMessage());
                }
            }
        }
        log("user_add " + properties);
    }

    public synchronized void user_delete() {
        Iterator<String> keys = userProfile.keys();
        List<String> names = new ArrayList<>();
        while (keys.hasNext()) {
            names.add(keys.next());
        }
        for (String name : names) {
            userProfile.remove(name);
        }
        log("user_delete");
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        try {
            putAll(superProperties, properties);
        } catch (JSONException e) {
            log("setSuperProperties failed: " + e.getMessage());
        }
        log("setSuperProperties " + properties);
    }

    public synchronized void unsetSuperProperty(String name) {
        superProperties.remove(name);
        log("unsetSuperProperty " + name);
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
        log("login " + accountId);
    }

    public synchronized void logout() {
        accountId = null;
        log("logout");
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
        log("identify " + distinctId);
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    public synchronized List<JSONObject> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public synchronized JSONObject getUserProfile() {
        return userProfile;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    private void log(String message) {
        Log.i(TAG, "[" + appId + "] " + message);
    }

    private static void putAll(JSONObject target, JSONObject source) throws JSONException {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.opt(key));
        }
    }

    private static boolean isIntegral(Number number) {
        return number instanceof Integer || number instanceof Long || number instanceof Short || number instanceof Byte;
    }
}
