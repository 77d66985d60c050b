/*
 * Keeps advertising and network identifiers in one private preferences file, reached through the
 * application context so any Context opens the same file. Writes use apply, so later reads in the
 * process see the value at once while the disk write happens in the background. The OAID and GPS
 * ad id setters ignore empty input, so those setters never replace a stored value with an empty
 * one. The other setters store whatever they are given.
 */
package com.priletec.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class AnalyticsPrefers {

    private static final String USER_PROPERTY_FILE = "Analytics_User_property";
    private static final String TRACK_NETWORK = "TRACK_NETWORK";
    private static final String USER_IDFA = "USER_IDFA";
    private static final String OAID_NETWORK = "KK_OAID_NETWORK";
    private static final String GPS_ADID_NETWORK = "KK_GPS_ADID_NETWORK";
    private static final String ADJUST_ADID_NETWORK = "KK_ADJUST_ADID_NETWORK";
    private static final String USER_GP_GAID = "KK_USER_GP_GAID";

    private static SharedPreferences getSharedPreferences(Context context) {
        // A null context throws here, before any read or write.
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    public static void setTrackNetwork(Context context, String network) {
        getSharedPreferences(context)
                .edit()
                .putString(TRACK_NETWORK, network)
                .apply();
    }

    public static String getTrackNetwork(Context context) {
        // Returns "UnKnow" until a network has been stored.
        return getSharedPreferences(context).getString(TRACK_NETWORK, "UnKnow");
    }

    public static void setUserIDFA(Context context, String idfa) {
        getSharedPreferences(context)
                .edit()
                .putString(USER_IDFA, idfa)
                .apply();
    }

    public static String getUserIDFA(Context context) {
        return getSharedPreferences(context).getString(USER_IDFA, "");
    }

    public static void setUserOAID(Context context, String oaid) {
        if (TextUtils.isEmpty(oaid)){
            return;
        }
        getSharedPreferences(context)
                .edit()
                .putString(OAID_NETWORK, oaid)
                .apply();

    }

    public static String getUserOAID(Context context) {
        return getSharedPreferences(context).getString(OAID_NETWORK, "");
    }

    public static void setGpsAdId(Context context, String gpsAdId) {
        if (TextUtils.isEmpty(gpsAdId)){
            return;
        }

        getSharedPreferences(context)
                .edit()
                .putString(GPS_ADID_NETWORK, gpsAdId)
                .apply();

    }

    public static String getGpsAdId(Context context) {
        return getSharedPreferences(context).getString(GPS_ADID_NETWORK, "");
    }

    public static void setUserGAID(Context context, String userGAID) {
        // DeviceUtil may pass a null Adjust id here. Putting null removes the key, so getUserGAID
        // then returns "" and the next DeviceUtil.init tries the lookup again.
        getSharedPreferences(context)
                .edit()
                .putString(USER_GP_GAID, userGAID)
                .apply();
    }

    public static String getUserGAID(Context context) {
        return getSharedPreferences(context).getString(USER_GP_GAID, "");
    }
}
