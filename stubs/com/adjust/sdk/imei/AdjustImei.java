// Stand-in for Adjust's IMEI plugin (com.adjust.sdk.imei; only the core Adjust SDK is on the classpath): plain replacement written from this app's callers.
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {

    public static void readImei() {
        Log.i("Adjust", "AdjustImei.readImei");
    }
}
