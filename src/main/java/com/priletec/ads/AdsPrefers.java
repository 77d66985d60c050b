/*
 * Records in a private preferences file the local day the app was first seen. It answers whether
 * today is that day and, only once, whether today is the day after it.
 */
package com.priletec.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

public class AdsPrefers {
    private static final String FILE_NAME = "AdsPrefers";
    private static final String KEY_INSTALL_DAY = "install_day";
    private static final String KEY_RETENTION_SENT = "retention_sent";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringByKey(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    public static boolean onFirstDayEvent(Context context) {
        return today() == getInstallDay(context);
    }

    public static boolean onRetentionEvent(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        long installDay = getInstallDay(context);
        // Returns true at most once: the stored flag blocks repeats, and only day installDay + 1
        // passes. A first check made on day three or later therefore never returns true.
        if (sp.getBoolean(KEY_RETENTION_SENT, false) || today() != installDay + 1) {
            return false;
        }
        sp.edit().putBoolean(KEY_RETENTION_SENT, true).apply();
        return true;
    }

    private static long getInstallDay(Context context) {
        SharedPreferences sp = getSharedPreferences(context);
        if (!sp.contains(KEY_INSTALL_DAY)) {
            sp.edit().putLong(KEY_INSTALL_DAY, today()).apply();
        }
        return sp.getLong(KEY_INSTALL_DAY, today());
    }

    private static long today() {
        long now = System.currentTimeMillis();
        // The zone offset is added before dividing so days roll over at local midnight; for
        // example, 20:00 UTC in a UTC+8 zone already counts as the next day.
        return (now + TimeZone.getDefault().getOffset(now)) / DAY_MILLIS;
    }
}
