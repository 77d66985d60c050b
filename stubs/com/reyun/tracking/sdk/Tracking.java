// Stand-in for the ReYun (热云) tracking SDK (not served by any registry): plain replacement written from this app's callers.
// It logs each call it is given (tag "ReYun").
package com.reyun.tracking.sdk;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class Tracking {

    private static final String TAG = "ReYun";

    public interface IAttributionQueryListener {
        void onComplete(int code, JSONObject result);
    }

    public static void initWithKeyAndChannelId(Application application, String appKey, String channelId) {
        Log.i(TAG, "initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
    }

    public static void setAttributionQueryListener(IAttributionQueryListener listener) {
        Log.i(TAG, "setAttributionQueryListener");
    }

    public static void setEvent(String eventName) {
        Log.i(TAG, "setEvent(" + eventName + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        Log.i(TAG, "setRegisterWithAccountID(" + accountId + ")");
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType, float currencyAmount) {
        Log.i(TAG, "setPayment(" + transactionId + ", " + paymentType + ", " + currencyType + ", " + currencyAmount + ")");
    }
}
