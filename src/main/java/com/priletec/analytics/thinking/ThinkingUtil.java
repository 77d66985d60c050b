/*
 * Gathers device, network and app facts for ThinkingData analytics and keeps a session id and
 * string user properties. Most methods read one system service or Build field per call and return
 * it as a string or number. Apart from the session id, nothing is cached. User properties are
 * stored in the private preferences file Thinking_User_property.
 */
package com.priletec.analytics.thinking;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class ThinkingUtil {

    private static final String USER_PROPERTY_FILE = "Thinking_User_property";
    /**
     * Set once when the class loads, so getSessionId returns the same value until setSessionId
     * replaces it with a new random UUID.
     */
    private static String sessionId = UUID.randomUUID().toString();

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId() {
        sessionId = UUID.randomUUID().toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getDeviceId(Context context) {
        // On Android 8 and later, ANDROID_ID is scoped to the app's signing key and the user, so
        // other apps see a different value.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getNetworkOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the empty string when the telephony service or the operator name is null.
        if (tm == null || tm.getNetworkOperatorName() == null) {
            return "";
        }
        return tm.getNetworkOperatorName();
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getScreenDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
    }

    public static String getBatteryLevel(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The capacity is a percentage returned as text, for example "87". If the property is
        // unsupported, the result is 0 or Integer.MIN_VALUE, depending on the target SDK.
        return String.valueOf(bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
    }

    public static String getIMEI(Context context) {
        // Passes 1 to DeviceUtil.getIMEI, whereas AppUtils.getIMEI passes 0.
        return DeviceUtil.getIMEI(1);
    }

    public static String generateUid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 网络类型: wifi / 2g / 3g / 4g / 5g / none / unknown
     */
    public static String getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // The checks run in order: no connection first, then Wi-Fi, and only mobile links reach
        // the subtype table. Ethernet or VPN networks give "unknown".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        // Maps the radio subtype to a generation; for example, HSPAP gives "3g". IWLAN counts as
        // "4g", and any subtype not listed gives "unknown".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4g";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5g";
            default:
                return "unknown";
        }
    }

    public static boolean isPowerSave(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isPowerSaveMode();
    }

    /**
     * 磁盘空间总大小 (字节)
     */
    public static String getAvailTotalSpace(Context context) {
        // Both space methods measure the data partition, not external storage, and getTotalBytes
        // gives the partition's size, not its free space.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getTotalBytes());
    }

    /**
     * 磁盘剩余空间大小 (字节)
     */
    public static String getAvailSpace(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return String.valueOf(statFs.getAvailableBytes());
    }

    /**
     * 总运存 (字节)
     */
    public static String getTotalMemory(Context context) {
        // Values come from ActivityManager.MemoryInfo, in bytes, and availMem is what the system
        // reports as available.
        return String.valueOf(getMemoryInfo(context).totalMem);
    }

    /**
     * 可用运存 (字节)
     */
    public static String getAvailMemory(Context context) {
        return String.valueOf(getMemoryInfo(context).availMem);
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static boolean is64bit() {
        // True when any 64-bit ABI is listed, such as arm64-v8a.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    public static int getNumberOfCPUCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static String getCpuType() {
        // Returns the preferred ABI, for example "arm64-v8a", and falls back to the hardware name
        // only when the ABI list is empty.
        if (Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.HARDWARE;
    }

    /**
     * 清单开关 CHECK_EVENT_ID：是否同时上报到第二个数数项目
     */
    public static boolean checkEventId() {
        // Read from the application's manifest on every call, using the application held by
        // DeviceUtil.
        return Analytics.instance().readValueFromManifestForBool(DeviceUtil.getApplication(), "CHECK_EVENT_ID");
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(USER_PROPERTY_FILE, Context.MODE_PRIVATE);
    }

    public static String getUserProperty(Context context, String key) {
        // A missing key returns the empty string, so a property that was never set looks the same
        // as one set to "".
        return getSharedPreferences(context).getString(key, "");
    }

    public static void saveUserProperty(Context context, String key, String value) {
        // apply() writes to disk in the background, but an immediate getUserProperty already sees
        // the new value in memory.
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * 当前时区相对UTC的小时数
     */
    public static double getTimeZoneOffset() {
        TimeZone timeZone = TimeZone.getDefault();
        // Gives the offset in hours at this moment, daylight saving included; for example, +5:30
        // gives 5.5 and UTC-8 gives -8.0.
        return timeZone.getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
