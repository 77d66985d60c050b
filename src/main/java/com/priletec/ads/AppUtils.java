/*
 * Helpers for the ads code. Manifest reads and the event-id switch delegate to the analytics
 * classes; the rest convert dp to pixels, scale revenue, and check whether the country is in the
 * GDPR list.
 */
package com.priletec.ads;

import android.content.Context;
import android.text.TextUtils;

import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;
import com.priletec.analytics.thinking.ThinkingUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppUtils {
    private static final Set<String> GDPR_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "EL", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO",
            "GB", "UK"));

    public static String readValueFromManifestToString(Context context, String key) {
        return Analytics.instance().readValueFromManifestToString(context, key);
    }

    public static boolean readValueFromManifestForBool(Context context, String key) {
        return Analytics.instance().readValueFromManifestForBool(context, key);
    }

    public static String getIMEI(Context context) {
        return DeviceUtil.getIMEI(0);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String getDecimalFormat(String revenue) {
        // Scales the value by 1000 using exact decimal arithmetic, so "0.0025" becomes "2.5".
        // Input that is null or not a number throws.
        return new BigDecimal(revenue).multiply(BigDecimal.valueOf(1000)).stripTrailingZeros().toPlainString();
    }

    public static boolean checkGDPRCountry() {
        String country = AdsManager.instance().getRealCountry();
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Uses the ad manager's country first and falls back to the device locale. The code is
        // upper-cased first, so "de" matches.
        return GDPR_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static boolean checkEventId() {
        return ThinkingUtil.checkEventId();
    }
}
