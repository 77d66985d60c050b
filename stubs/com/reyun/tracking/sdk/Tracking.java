// Stand-in for the ReYun (热云) tracking SDK (not served by any registry): plain replacement written from this app's callers.
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Tracking {

    private static final String TAG = "ReYun";
    private static final List<String> CALLS = new ArrayList<>();

    public interface IAttributionQueryListener {
        void onComplete(int code, JSONObject result);
    }

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        record("initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
    }

    public static void setAttributionQueryListener(IAttributionQueryListener listener) {
        record("setAttributionQueryListener");
    }

    public static void setEvent(String eventName) {
        record("setEvent(" + eventName + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID(" + accountId + ")");
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        record("setPayment(" + transactionId + ", " + paymentType + ", " + currencyType + ", " + currencyAmount + ")");
    }

    public static List<String> getCalls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    public static void reset() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }

    private static void record(String call) {
        synchronized (CALLS) {
            CALLS.add(call);
        }
        Log.i(TAG, call);
    }
}
