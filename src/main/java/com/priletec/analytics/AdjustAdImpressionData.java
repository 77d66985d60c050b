/*
 * Queues Adjust event tokens and revenue entries as comma-joined strings in the preferences that
 * DeviceUtil.init opens, then replays them through Analytics on a background thread.
 * addAdImpressionData appends under the "ad_adjust_data" or "revenue_adjust" key.
 * updateAdImpressionData reads both keys, reports each entry, then clears what it sent. Every
 * append and the trim of the token list take the class lock, so they cannot interleave. Nothing is
 * stored or sent until DeviceUtil.init has set the preferences.
 */
package com.priletec.analytics;

import android.text.TextUtils;

public class AdjustAdImpressionData {
    /**
     * Set true when a flush starts with preferences available; it is never reset to false.
     */
    public static boolean isInit;

    public static void updateAdImpressionData() {
        if (null == DeviceUtil.getSharedPreferences()) {
            AnalyticsLog.LogE("adjust", " DeviceUtil.getSharedPreferences()不能为空 ");
            return;
        }
        isInit = true;

        AnalyticsLog.LogE("adjust", " updateAdImpressionData ");
        // The work runs on a new thread, so the caller returns at once. The outer catch logs any
        // exception so it does not escape the thread.
        new Thread(() -> {
            try {
                String strAd = DeviceUtil.getSharedPreferences().getString("ad_adjust_data", "");
                String strRevenue = DeviceUtil.getSharedPreferences().getString("revenue_adjust", "");

                AnalyticsLog.LogE("adjust", " adData = " + strAd + " revenue = " + strRevenue);

                if (TextUtils.isEmpty(strAd) && TextUtils.isEmpty(strRevenue)) {
                    return;
                }

                if (!TextUtils.isEmpty(strAd)) {
                    String[] tokens = strAd.split(",");
                    for (String s : tokens) {
                        Analytics.instance().logAdjustEvent(s);
                    }
                }

                // Tokens appended while the loop above ran sit after the prefix that was sent.
                // Example: strAd "a,b" and stored now "a,b,c" give the substring ",c". The leading
                // comma is dropped, the key is cleared and "c" is re-added. If stored no longer
                // starts with strAd, all of it is kept.
                synchronized (AdjustAdImpressionData.class) {
                    //读取之后新加入缓存的事件留待下次上报
                    String stored = DeviceUtil.getSharedPreferences().getString("ad_adjust_data", "");
                    String added = stored.startsWith(strAd) ? stored.substring(strAd.length()).replaceFirst("^,", "") : stored;
                    removeAdImpressionData("ad_adjust_data");
                    if (!TextUtils.isEmpty(added)) {
                        addAdImpressionData("other", added, null, null);
                    }
                }

                if (!TextUtils.isEmpty(strRevenue)) {
                    String[] revenueEntries = strRevenue.split(",");
                    for (String s : revenueEntries) {
                        if (!TextUtils.isEmpty(s)) {
                            // Each entry is token_revenue_currency, so "t1_0.99_USD" gives token
                            // "t1", 0.99 and "USD". A malformed entry is logged and skipped
                            // without stopping the rest.
                            try {
                                String[] parts = s.split("_");
                                String token = parts[0];
                                double revenue = Double.parseDouble(parts[1]);
                                String currency = parts[2];
                                AnalyticsLog.LogE("adjust", " token = " + token + " price = " + revenue + " currency = " + currency);
                                Analytics.instance().logAdjustRevenueEvent(token, revenue, currency);
                            } catch (Exception e) {
                                AnalyticsLog.LogE("adjust", "AdjustAdImpressionData 内购事件上报 异常 " + s);
                            }
                        }
                    }
                    // The whole key is cleared once the loop ends, whether or not each entry
                    // parsed.
                    removeAdImpressionData("revenue_adjust");
                }
            } catch (Exception e) {
                AnalyticsLog.LogE("adjust", "AdjustAdImpressionData 内购事件上报 异常");
            }
        }).start();
    }

    public static synchronized void addAdImpressionData(String type, String token, String revenue, String currency) {
        if (null == DeviceUtil.getSharedPreferences()) {
            return;
        }

        // Only "revenue" and "other" are handled and any other type is ignored. A null type throws
        // NullPointerException from the string switch.
        switch (type) {
            case "revenue": {
                String stored = DeviceUtil.getSharedPreferences().getString("revenue_adjust", "");
                // A null revenue or currency is stored as the text "null".
                String newData = token + "_" + revenue + "_" + currency;
                if (!TextUtils.isEmpty(stored)) {
                    newData = stored + "," + newData;
                }

                DeviceUtil.getSharedPreferences().edit().putString("revenue_adjust", newData).apply();
                break;
            }
            case "other": {
                String stored = DeviceUtil.getSharedPreferences().getString("ad_adjust_data", "");

                if (!TextUtils.isEmpty(stored)) {
                    token = stored + "," + token;
                }
                AnalyticsLog.LogE("adjust", "==================== other token ==== " + token);
                DeviceUtil.getSharedPreferences().edit().putString("ad_adjust_data", token).apply();
                break;
            }
        }
    }

    private static void removeAdImpressionData(String key) {
        if (null == DeviceUtil.getSharedPreferences()) {
            return;
        }
        DeviceUtil.getSharedPreferences().edit().remove(key).apply();
    }
}
