/*
 * Holds the Application and the preferences that AdjustAdImpressionData queues into, plus helpers
 * that read app, screen and phone details. init must run first: it sets both fields and names the
 * preferences file from the manifest. It also starts one-off asynchronous lookups of the OAID and
 * Google ad id, whose results are cached through AnalyticsPrefers. Until init runs,
 * getSharedPreferences returns null, while getApplication falls back to reflection.
 */
package com.priletec.analytics;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil {

    private static Application application;
    /**
     * Null until init succeeds; each AdjustAdImpressionData method checks for this and returns
     * early.
     */
    public static SharedPreferences mSharedPreferences;

    public static SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public static void init(Context context) {
        application = (Application) context.getApplicationContext();
        if (null == application) {
            Log.e("ads", "DeviceUtil application 不能为空");
            return;
        }

        // If "om_app_id" is absent, Bundle.getString gives null and the file becomes
        // "null_adjust_impression". If the lookup throws, the file becomes "_adjust_impression".
        String name = readValueFromManifestToString(context, "om_app_id");
        mSharedPreferences = context.getSharedPreferences(name+"_adjust_impression", Context.MODE_PRIVATE);
        // The lookups run only while nothing is stored, so later init calls skip them once a value
        // is cached.
        if (TextUtils.isEmpty(AnalyticsPrefers.getUserOAID(application))) {
            OaidHelper.getOaid(getApplication(), oaid ->
                    AnalyticsPrefers.setUserOAID(context, oaid));
        }

        if (TextUtils.isEmpty(AnalyticsPrefers.getUserGAID(application))) {
            Adjust.getGoogleAdId(getApplication(), gpsAdId -> {
                if (!TextUtils.isEmpty(gpsAdId)) {
                    AnalyticsPrefers.setUserGAID(getApplication(), gpsAdId);
                } else {
                    // With no Google ad id, the Adjust id is stored in its place.
                    AnalyticsPrefers.setUserGAID(getApplication(), Adjust.getAdid());
                }
            });
        }
    }

    public static void setApplication(Context context) {
        init(context);
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            Log.e("Ads", "getApplication error" + e.getMessage());
        }

        try {
            Class<?> appGlobals = Class.forName("android.app.AppGlobals");
            Method method = appGlobals.getMethod("getInitialApplication");
            return (Application) method.invoke(null);
        } catch (Exception e) {
            Log.e("Ads", "getApplication error" + e.getMessage());
        }

        return null;
    }

    public static String getPackageName() {
        try {
            PackageInfo info = DeviceUtil.getApplication().getPackageManager()
                    .getPackageInfo(DeviceUtil.getApplication().getPackageName(), 0);
            return info.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAndroidId() {
        try {
            // Returns "" only if the call throws; Settings.Secure.getString itself can return
            // null.
            return Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return "";
    }

    public static String getDeviceId() {
        String deviceId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            deviceId = Settings.Secure.getString(
                    getApplication().getContentResolver(),
                    Settings.Secure.ANDROID_ID); //Android 10 起无法获取IMEI，改用ANDROID_ID
        } else {
            TelephonyManager tm = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // Below Android 6 the permission is granted at install, so the IMEI is tried.
            // Otherwise it is tried only when READ_PHONE_STATE is not denied; when it is denied
            // the result stays "".
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                    getApplication().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
                // getDeviceId serves as a probe, and when it is null the method falls back to
                // ANDROID_ID.
                if (null != tm.getDeviceId()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        deviceId = tm.getImei();
                    } else {
                        deviceId = tm.getDeviceId();
                    }
                } else {
                    deviceId = Settings.Secure.getString(getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        }
        return deviceId;
    }

    public static String getVersionName() {
        try {
            PackageInfo info = DeviceUtil.getApplication().getPackageManager()
                    .getPackageInfo(DeviceUtil.getApplication().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCreateDate() {
        Locale locale = Locale.US;
        // A new formatter is built per call. Locale.US keeps the digits ASCII, and the time is
        // local time on a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
        Date date = new Date();
        return sdf.format(date);
    }

    public static String getGpsAdId() {
        return "";
    }

    public static String isTablet() {
        // The mask keeps only the size bits of screenLayout, and both LARGE and XLARGE count as a
        // tablet. An xlarge value of 4 passes the >= 3 test and gives "pad".
        int screenSize = getApplication().getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isTablet) {
            return "pad";
        } else {
            return "phone";
        }
    }

    public static String getIMEI(int slot) {
        String imei0 = "";
        String imei1 = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            // getImei(int) is reached by reflection, so a missing method and a security exception
            // both end in "".
            Method method = telephonyManager.getClass().getMethod("getImei", int.class);
            imei0 = (String) method.invoke(telephonyManager, 0); //获取第一个卡槽IMEI值
            imei1 = (String) method.invoke(telephonyManager, 1); //获取第二个卡槽IMEI值
        } catch (Exception ignored) {
            return "";
        }

        // Any slot other than 0, including 1, returns the first slot's IMEI.
        if (slot == 0) {
            if (TextUtils.isEmpty(imei1)) { //第二个卡槽imei为空
                return imei0; //以第1个卡槽imei为准
            } else { //第二个卡槽imei不为空
                return imei0 + "," + imei1; //返回两个卡槽的imei
            }
        } else {
            return imei0;
        }
    }

    private static String readValueFromManifestToString(Context context, String key) {
        String value = "";
        // Returns "" for a null context, an empty key, no package manager, no meta-data or any
        // exception. Returns null when the key is absent or not a string.
        if (null == context || TextUtils.isEmpty(key)) {
            return value;
        }

        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            if (packageManager == null) {
                return value;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return value;
            }
            value = applicationInfo.metaData.getString(key);
        } catch (Exception e) {
        }
        return value;
    }
}
