// Stand-in for Adjust's OAID plugin (com.adjust.sdk.oaid; only the core Adjust SDK is on the classpath): plain replacement written from this app's callers.
package com.adjust.sdk.oaid;

import android.util.Log;

public class AdjustOaid {

    public static void readOaid() {
        Log.i("Adjust", "AdjustOaid.readOaid");
    }
}
