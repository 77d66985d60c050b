// Stand-in for Adjust's IMEI plugin (com.adjust.sdk.imei; only the core Adjust SDK is on the classpath): plain replacement written from this app's callers.
package com.adjust.sdk.imei;

import android.util.Log;

public class AdjustImei {

    private static boolean readImei;

    public static void readImei() {
        readImei = true;
        Log.i("Adjust", "AdjustImei.readImei");
    }

    public static boolean isReadImei() {
        return readImei;
    }
}
