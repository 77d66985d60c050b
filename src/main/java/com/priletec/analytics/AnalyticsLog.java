/*
 * Wraps android.util.Log and prints nothing until enableDebug(true) is called. Messages use tag
 * "ads", or "ads:module" when a module is given, so module "adjust" logs under "ads:adjust".
 */
package com.priletec.analytics;

import android.util.Log;

public class AnalyticsLog {
    private final static String TAG = "ads";
    /**
     * Off by default and shared by every overload.
     */
    private static boolean debug = false;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void LogD(String msg) {
        if(!debug) return;
            Log.d(TAG, msg);
    }

    public static void LogD(String module, String msg) {
        if(!debug) return;
        Log.d(TAG+":"+module,msg);
    }

    public static void LogD(String msg, Throwable tr) {
        if(!debug) return;
        Log.d(TAG, msg, tr);
    }

    public static void LogE(String msg) {
        if(!debug) return;
        Log.e(TAG, msg);
    }

    public static void LogE(String module, String msg) {
        if(!debug) return;
        Log.e(TAG+":"+module,msg);
    }

    public static void LogE(String msg, Throwable tr) {
        if(!debug) return;
        Log.e(TAG,msg , tr);
    }
}
