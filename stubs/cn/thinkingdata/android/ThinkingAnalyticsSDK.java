// Stand-in for the ThinkingData Android SDK (not served by any registry): plain replacement written from this app's callers.
// It logs what it is given (tag "ThinkingData", "[appId] call"); it keeps only the distinct id, which the app reads back.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

public class ThinkingAnalyticsSDK {

    private static final String TAG = "ThinkingData";

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_CRASH
    }

    private final String appId;
    private String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(String appId) {
        this.appId = appId;
    }

    /**
     * This stub builds a new instance on every call, while the ThinkingData SDK reuses one
     * instance per app id. Here serverUrl is only logged.
     */
    public static ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = new ThinkingAnalyticsSDK(appId);
        sdk.log("sharedInstance " + serverUrl);
        return sdk;
    }

    public static void enableTrackLog(boolean enable) {
        Log.i(TAG, "enableTrackLog " + enable);
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        log("enableAutoTrack " + eventTypeList);
    }

    /**
     * Events and user properties are only logged in this stub, whereas the real SDK queues them
     * for upload.
     */
    public void track(String eventName) {
        log("track " + eventName);
    }

    public void track(String eventName, JSONObject properties) {
        log("track " + eventName + " " + properties);
    }

    public void timeEvent(String eventName) {
        log("timeEvent " + eventName);
    }

    public void user_set(JSONObject properties) {
        log("user_set " + properties);
    }

    public void user_setOnce(JSONObject properties) {
        log("user_setOnce " + properties);
    }

    public void user_add(JSONObject properties) {
        log("user_add " + properties);
    }

    public void user_delete() {
        log("user_delete");
    }

    public void setSuperProperties(JSONObject properties) {
        log("setSuperProperties " + properties);
    }

    public void unsetSuperProperty(String name) {
        log("unsetSuperProperty " + name);
    }

    public void login(String accountId) {
        log("login " + accountId);
    }

    public void logout() {
        log("logout");
    }

    public synchronized void identify(String distinctId) {
        this.distinctId = distinctId;
        log("identify " + distinctId);
    }

    public synchronized String getDistinctId() {
        return distinctId;
    }

    private void log(String message) {
        Log.i(TAG, "[" + appId + "] " + message);
    }
}
