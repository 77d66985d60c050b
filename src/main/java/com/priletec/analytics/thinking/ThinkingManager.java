/*
 * Wraps two ThinkingData SDK instances behind one lazily created shared object, and sends each
 * event and user-property call to both of them. The primary instance uses a "tb_"-prefixed app id
 * and the secondary uses the raw id. initThinkingData must run first: it caches device and app
 * details through ThinkingUtil, creates both instances, records the first and last open timestamps
 * and starts a session. The log*EventWith* methods bump a per-session step counter, merge the
 * cached details from getArgs with fields for that event, and pass a flat string map to the track
 * entry points. Methods ending in Ads reach the secondary instance only when
 * ThinkingUtil.checkEventId() returns true.
 */
package com.priletec.analytics.thinking;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AnalyticsLog;
import com.priletec.analytics.AnalyticsPrefers;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingManager {

    /**
     * Holds the object that instance() creates on first use; every later call to instance()
     * returns this same object.
     */
    public static ThinkingManager instance;

    // 数数
    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK;
    /**
     * Secondary project, keyed by the app id exactly as passed in, without the "tb_" prefix that
     * the primary project uses.
     */
    private ThinkingAnalyticsSDK mThinkingAnalyticsSDK2;
    private Context mContext;
    /**
     * Accumulates every property sent through the non-once setUserProperty paths, so the primary
     * project always receives the full merged set rather than only the newest keys.
     */
    private JSONObject mUserAttribute;

    // 通用参数
    private String userSession;
    /**
     * Counts events logged since the last resetSession; each log*EventWith* method increments it
     * before reading it, so the first event of a session reports step 1.
     */
    private int sessionStep;

    private String mAppName;
    /**
     * Stored as "tb_" plus the given id, so an appId of "123" becomes "tb_123"; this value goes
     * into event params and user properties.
     */
    private String mAppId;
    private String mPackageName;
    private String mDeviceId;
    private String mImei;
    private String mCarrier;
    private String mNetworkType;
    private String mUserAgent;

    private String mScreenWidth;
    private String mScreenHeight;
    private String mScreenDensity;
    private String mCurrentBattery;

    private String mCpuCount;
    private String mCpuType;
    private String mIsPowerSave;

    private String mAvailTotalSpace;
    private String mDiskSpace;

    private String mTotalMemory;
    private String mAvailMemory;

    private String mLanguage;
    private String mCountry;
    /**
     * Filled from ThinkingUtil.generateUid() and sent under the "device_model" key, not under a
     * uid key.
     */
    private String mUuId;

    /**
     * Holds "1" or "0" as text, because getArgs only carries String values.
     */
    private String mCpu64bits;

    /**
     * Lazily creates the shared manager; the SDK instances inside it stay null until
     * initThinkingData succeeds.
     */
    public static ThinkingManager instance() {
        if (instance == null) {
            instance = new ThinkingManager();
        }
        return instance;
    }

    public void initThinkingData(Context context, String appName, String appId, String url) {
        // The DEBUG_MODEL manifest flag only chooses which collector URL the primary instance
        // uses; the secondary always uses a fixed collector.
        boolean isDebug = Analytics.instance().readValueFromManifestForBool(context, "DEBUG_MODEL"); // 是否调用Debug模式
        mContext = context;
        mAppName = appName;
        mAppId = "tb_" + appId;
        // Runs before the guard below, so every call refreshes the context, names and cached
        // device fields, even when the SDKs already exist.
        initArgs(context);

        // The SDKs are created only once, and only for a non-empty appId; an empty id, or a repeat
        // call after success, falls through to the error log.
        if (mThinkingAnalyticsSDK == null && !TextUtils.isEmpty(appId)) {
            if (isDebug) {
                // 测试Url
                mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, mAppId, "http://debug-collector.example/");
            } else {
                mThinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, mAppId, url);
            }

            // The secondary instance is created only inside this branch, so it exists only if the
            // primary was created in the same call.
            mThinkingAnalyticsSDK2 = ThinkingAnalyticsSDK.sharedInstance(context, appId, "https://collector.example/");

            // Must follow SDK creation, because setUserProperty skips any instance that is still
            // null; resetSession then replaces the session id that initArgs read.
            updateUserProperty();
            resetSession();

            // 广告归因ID
            JSONObject jsonObject = new JSONObject();
            try {
                // Sends the Adjust attribution id as a user property; any failure here is
                // swallowed, so initialization still completes.
                jsonObject.put("attribution_id", Adjust.getAdid());
                setUserProperty(jsonObject, false);
            } catch (Exception exception) {

            }
        } else {
            AnalyticsLog.LogE("请先初始化数数");
        }
    }

    /**
     * enableTrackLog is a static switch on the SDK class, so one call affects both instances; it
     * is made only if at least one instance exists.
     */
    public void setThinkingDataDebugLog() {
        if (mThinkingAnalyticsSDK != null) {
            // 开启数数Debug记录
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
        if (mThinkingAnalyticsSDK2 != null) {
            ThinkingAnalyticsSDK.enableTrackLog(true);
        }
    }

    /**
     * Caches device and environment details once, so each event can reuse them without querying
     * the system again.
     */
    private void initArgs(Context context) {
        // 通用参数
        userSession = ThinkingUtil.getSessionId();
        mPackageName = ThinkingUtil.getPackageName(context);
        mDeviceId = ThinkingUtil.getDeviceId(context);
        mCarrier = ThinkingUtil.getNetworkOperatorName(context);
        // Building a WebView just to read its default user agent can throw; on failure mUserAgent
        // keeps its previous value, which is null on the first run.
        try {
            mUserAgent = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            AnalyticsLog.LogE("initArgs 异常");
        }
        // All fields below share one try block, so if one call throws, every field after it keeps
        // its old value (null the first time) and its key is dropped from event JSON.
        try {
            // Screen values are numbers turned into strings by concatenating with "".
            mScreenWidth = ThinkingUtil.getScreenWidth(context) + "";
            mScreenHeight = ThinkingUtil.getScreenHeight(context) + "";
            mScreenDensity = ThinkingUtil.getScreenDensity(context) + "";
            mCurrentBattery = ThinkingUtil.getBatteryLevel(context);
            mImei = ThinkingUtil.getIMEI(context);
            mUuId = ThinkingUtil.generateUid();
            mNetworkType = ThinkingUtil.getAPNType(context);  // 网络类型
            mIsPowerSave = ThinkingUtil.isPowerSave(context) ? "1" : "0";   // 是否处于省电模式

            mAvailTotalSpace = ThinkingUtil.getAvailTotalSpace(context);  // 磁盘空间总大小
            mDiskSpace = ThinkingUtil.getAvailSpace(context);  // 磁盘剩余空间大小


            mTotalMemory = ThinkingUtil.getTotalMemory(context);   // 总运存
            mAvailMemory = ThinkingUtil.getAvailMemory(context);   // 可用运存

            mLanguage = ThinkingUtil.getSystemLanguage();
            mCountry = ThinkingUtil.getSystemCountry();
            mCpu64bits = ThinkingUtil.is64bit() ? "1" : "0";

            // cpu 信息
            mCpuCount = ThinkingUtil.getNumberOfCPUCores() + "";
            mCpuType = ThinkingUtil.getCpuType();

        } catch (Exception e) {
            AnalyticsLog.LogE("initArgs 异常");
        }
    }

    /**
     * 打点入口
     */
    public void logThinkingDataEvent(String event, JSONObject args) {
        // Each instance is checked separately, so an event still reaches the secondary project
        // when the primary is missing, and the reverse.
        if (mThinkingAnalyticsSDK != null) {
            // A null args sends the bare event name with no custom properties.
            if (args != null) {
                mThinkingAnalyticsSDK.track(event, args);
            } else {
                mThinkingAnalyticsSDK.track(event);
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            if (args != null) {
                mThinkingAnalyticsSDK2.track(event, args);
            } else {
                mThinkingAnalyticsSDK2.track(event);
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数2");
        }
    }

    /**
     * Same as logThinkingDataEvent, except the secondary project gets the event only when
     * ThinkingUtil.checkEventId() returns true.
     */
    public void logThinkingDataEventAds(String event, JSONObject args) {
        if (mThinkingAnalyticsSDK != null) {
            if (args != null) {
                mThinkingAnalyticsSDK.track(event, args);
            } else {
                mThinkingAnalyticsSDK.track(event);
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            if (ThinkingUtil.checkEventId()) {
                if (args != null) {
                    mThinkingAnalyticsSDK2.track(event, args);
                } else {
                    mThinkingAnalyticsSDK2.track(event);
                }
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数2");
        }
    }

    /**
     * Copies the string map into JSON; org.json drops any key whose value is null, so a missing
     * device field is left out rather than sent as null.
     */
    public void logThinkingDataEvent(String event, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null map makes entrySet throw inside this try; the catch then logs it and an empty
            // object is still tracked under the event name.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception exception) {
            AnalyticsLog.LogE("打点异常 EventName = " + event);
        }
        logThinkingDataEvent(event, jsonObject);
    }

    /**
     * Map form of the Ads path; it has the same copy and null handling as the plain overload, then
     * applies the checkEventId gate for the secondary project.
     */
    public void logThinkingDataEventAds(String event, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception exception) {
            AnalyticsLog.LogE("打点异常 EventName = " + event);
        }
        logThinkingDataEventAds(event, jsonObject);
    }

    /**
     * 启动事件
     */
    public void logLaunchEventWithType(String eType, String reason, String args) {
        // Each event method follows the same order: bump the step, start from a fresh getArgs map,
        // add its own fields, then name the event after mAppName.
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "launch");
        params.put("e_type", eType);
        params.put("reason", reason);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        // For mAppName "demo" this produces the event name "demo_launch".
        String event = mAppName + "_launch";
        logThinkingDataEvent(event, params);
    }

    /**
     * 结束事件
     */
    public void logEndEventWithArgs(String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "end");
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_end";
        logThinkingDataEvent(event, params);
    }

    /**
     * 页面起始事件
     */
    public void logPageViewBeginEventWithPage(String page, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "pvbegin");
        params.put("page", page);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        // The page becomes part of the event name, so page "home" under app "demo" produces
        // "demo_pvbegin_home".
        String event = mAppName + "_pvbegin_" + page;
        logThinkingDataEvent(event, params);
    }

    /**
     * 页面结束事件
     */
    public void logPageViewEndEventWithPage(String page, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "pvend");
        params.put("page", page);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_pvend_" + page;
        logThinkingDataEvent(event, params);
    }

    /**
     * 按钮触发事件
     */
    public void logClickEventWithPage(String page, String actionType, String actionId, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "click");
        params.put("page", page);
        // The action joins type and id with a double underscore; type "btn" and id "ok" give
        // "btn__ok".
        params.put("action", actionType + "__" + actionId);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        // For app "demo", page "home", type "btn" and id "ok", the event name becomes
        // "demo_click_home_btn__ok".
        String event = mAppName + "_click_" + page + "_" + (actionType + "__" + actionId);
        logThinkingDataEvent(event, params);
    }

    /**
     * 按钮触发事件
     */
    public void logClickEventWithPageAds(String page, String actionType, String actionId, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "click");
        params.put("page", page);
        params.put("action", actionType + "__" + actionId);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_click_" + page + "_" + (actionType + "__" + actionId);
        // Goes through the Ads path, so the secondary project sees this click only when
        // checkEventId returns true.
        logThinkingDataEventAds(event, params);
    }


    /**
     * 显示触发事件
     */
    public void logShowEventWithPage(String page, String actionType, String actionId, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "show");
        params.put("page", page);
        params.put("action", actionType + "__" + actionId);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_show_" + page + "_" + (actionType + "__" + actionId);
        logThinkingDataEvent(event, params);
    }


    public void logShowEventWithPageAds(String page, String actionType, String actionId, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "show");
        params.put("page", page);
        params.put("action", actionType + "__" + actionId);
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_show_" + page + "_" + (actionType + "__" + actionId);
        // Same payload as logShowEventWithPage, sent through the Ads path.
        logThinkingDataEventAds(event, params);
    }

    /**
     * 任务奖励事件
     */
    public void logTaskEventWithPage(String page, String actionType, String actionId, boolean isHavePrizes, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "task");
        params.put("page", page);
        params.put("action", actionType + "__" + actionId);
        // Encodes the reward flag as "1" when prizes were given and "-1" otherwise.
        params.put("status", isHavePrizes ? "1" : "-1");
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_task_" + page + "_" + (actionType + "__" + actionId);
        logThinkingDataEvent(event, params);
    }

    /**
     * 任务奖励事件
     */
    public void logTaskEventWithPageAds(String page, String actionType, String actionId, boolean isHavePrizes, String args) {
        sessionStep++;
        Map<String, String> params = getArgs();
        params.put("event_type", "task");
        params.put("page", page);
        params.put("action", actionType + "__" + actionId);
        params.put("status", isHavePrizes ? "1" : "-1");
        params.put("session_step", String.valueOf(sessionStep));
        params.put("args", args);
        String event = mAppName + "_task_" + page + "_" + (actionType + "__" + actionId);
        // Same payload as logTaskEventWithPage, sent through the Ads path.
        logThinkingDataEventAds(event, params);
    }


    /**
     * 更新用户属性
     */
    public void updateUserProperty() {
        JSONObject jsonObject = new JSONObject();
        // The first-open time is stored locally, so it survives across launches and is set only
        // when no stored value exists yet.
        String firstOpenApp = ThinkingUtil.getUserProperty(mContext, "FIRST_OPEN_APP_TIME");
        try {
            if (TextUtils.isEmpty(firstOpenApp)) {
                // On the first launch, first and last open share one timestamp, taken a single
                // time so the two values match exactly.
                String currentTimeMillis = String.valueOf(System.currentTimeMillis());
                jsonObject.put("first_open_timestamp", currentTimeMillis);
                ThinkingUtil.saveUserProperty(mContext, "FIRST_OPEN_APP_TIME", currentTimeMillis);
                jsonObject.put("last_open_timestamp", currentTimeMillis);
            } else {
                jsonObject.put("first_open_timestamp", firstOpenApp);
                jsonObject.put("last_open_timestamp", String.valueOf(System.currentTimeMillis()));
            }
            jsonObject.put("zone_offset", ThinkingUtil.getTimeZoneOffset());
            jsonObject.put("appid", mAppId);
            jsonObject.put("app_name", mAppName);
            jsonObject.put("package", mPackageName);
            jsonObject.put("useragent", mUserAgent);
        } catch (Exception exception) {
            AnalyticsLog.LogE("打点异常 updateUserProperty Exception = " + exception.getMessage());
        }
        // Uses the non-once path, so these keys also join the accumulated attributes that the
        // primary project receives.
        setUserProperty(jsonObject, false);
    }

    /**
     * 重置Session
     */
    public void resetSession() {
        // Sets a new id through ThinkingUtil, then reads it back into the cached field that
        // getArgs sends; the step counter restarts so the next event reports step 1.
        ThinkingUtil.setSessionId();
        userSession = ThinkingUtil.getSessionId();
        sessionStep = 0;
    }

    /**
     * 激励视频加1
     */
    public void increaseRewardShowCount() {
        // user_add adds the value to the existing numeric property, so sending 1 raises the stored
        // count by one on both projects.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_reward_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }

    /**
     * 插屏IMP 加1
     */
    public void increaseInterstitialShowCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_inters_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }

    /**
     * 原生广告IMP 加1
     */
    public void increaseNativeShowCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_native_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }

    /**
     * BannerIMP 加1
     */
    public void increaseBannerShowCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_banner_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }

    /**
     * Splash Imp 加1
     */
    public void increaseSplashShowCount() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ad_splash_show", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }


    /**
     * sdk Imp 加1
     */
    public void sdkAdShowCount(String channel) {
        // The channel string itself becomes the property name; a null channel makes put throw, and
        // an empty object is then passed to user_add.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(channel, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addUserProperty(jsonObject);
    }

    /**
     * sdk Imp 加1
     */
    public void sdkAdShowCountAds(String channel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(channel, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Same as sdkAdShowCount, but routed through addUserPropertyAds, so the secondary project
        // gets it only when checkEventId returns true.
        addUserPropertyAds(jsonObject);
    }

    public void updateTrackerNetwork(String networkName, String campaignName, String adGroupName, String creativeName){
        JSONObject jsonObject = new JSONObject();
        try {
            // Only non-empty values are included, so if all four are empty, an empty object is
            // still sent as a user property.
            if (!TextUtils.isEmpty(networkName)){
                jsonObject.put("network", networkName);
            }
            if (!TextUtils.isEmpty(campaignName)){
                jsonObject.put("campaign", campaignName);
            }
            if (!TextUtils.isEmpty(adGroupName)){
                jsonObject.put("adGroup", adGroupName);
            }
            if (!TextUtils.isEmpty(creativeName)){
                jsonObject.put("creative", creativeName);
            }
            setUserProperty(jsonObject,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, String> getArgs() {
        // A new map is built on each call, so callers can add their own keys without touching
        // other events.
        Map<String, String> params = new HashMap<>();
        // user_id and caid are always sent as empty strings.
        params.put("user_id", "");
        params.put("appid", mAppId);
        params.put("app_name", mAppName);
        params.put("package", mPackageName);

        params.put("session_id", userSession);
        params.put("event_timestamp", String.valueOf(System.currentTimeMillis()));  // 时间戳
        params.put("device_id", mDeviceId);
        params.put("imei", mImei);
        // The OAID and advertising id are read from AnalyticsPrefers on every call instead of
        // being cached, so later updates show up in the next event.
        params.put("oaid", AnalyticsPrefers.getUserOAID(mContext));
        params.put("caid", "");
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE + "");
        params.put("manufacturer", Build.BRAND);
        params.put("model", Build.MODEL);
        // Sends the generated uid under device_model; the device model itself goes under "model".
        params.put("device_model", mUuId);
        params.put("carrier", mCarrier);  // 运营商名称

        params.put("network_type", mNetworkType); // 网络类型
        params.put("screen_height", mScreenHeight);
        params.put("screen_width", mScreenWidth);
        params.put("screen_scale", mScreenDensity);
        params.put("battery", mCurrentBattery);  // 电池 String
        params.put("is_powersave", mIsPowerSave);  // 是否处于省电模式 String

        params.put("tdisk_space", mAvailTotalSpace);  // 磁盘空间总大小  String
        params.put("disk_space", mDiskSpace);  // 磁盘剩余空间大小 String

        params.put("t_memory", mTotalMemory);   // 总运存
        params.put("memory", mAvailMemory);   // 可用运存

        params.put("cpu_64bits", mCpu64bits);
        params.put("cpu_count", mCpuCount);
        params.put("cpu_type", mCpuType);

        params.put("language_code", mLanguage); // 语言代码 String
        // Language code and language name both carry the same mLanguage value.
        params.put("language_name", mLanguage);
        params.put("country_code", mCountry); // 国家地区代码 String
        params.put("adid", AnalyticsPrefers.getGpsAdId(mContext));  // Google Play 广告 ID String

        // 广告归因ID
        params.put("attribution_id", Adjust.getAdid());

        // Gaid
        params.put("gps_adid", AnalyticsPrefers.getGpsAdId(mContext));  // Google Play 广告 ID String
        return params;
    }

    /**
     * 获取用户属性
     */
    public JSONObject getUserAttribute(JSONObject properties) {
        // Creates the shared accumulator on first use; a null argument just returns the current
        // merged set unchanged.
        if (mUserAttribute == null) {
            mUserAttribute = new JSONObject();
        }
        if (properties == null) {
            return mUserAttribute;
        }
        try {
            Iterator<String> iterator = properties.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Values are read with getString, so numbers are stored as text; if one key fails,
                // the merge stops there and the keys already merged remain.
                String value = properties.getString(key);
                mUserAttribute.put(key, value);
            }
        } catch (Exception e) {
            Log.e("ads", "getUserAttribute 异常");
        }
        return mUserAttribute;
    }

    /**
     * 设置用户属性
     */
    public void setUserProperty(String jsonString, boolean once) {
        // Logs the raw string before the empty check, so empty input is logged too.
        Log.e("ads", "jsonObject = " + jsonString);
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }
        // A string that fails to parse becomes null; in the non-once path, getUserAttribute then
        // returns the existing accumulated set, which is sent again unchanged.
        JSONObject jsonObject = convertJsonStringToJsonObject(jsonString);
        setUserProperty(jsonObject, once);
    }

    /**
     * Returns null for null, empty or malformed input, and prints the parse error.
     */
    public JSONObject convertJsonStringToJsonObject(String jsonString) {

        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                return new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("ads", "convertJsonStringToJsonObject  JSONException = " + e.getLocalizedMessage());
            }
        }
        return null;
    }

    public void setUserProperty(JSONObject jsonObject, boolean once) {

        if (mThinkingAnalyticsSDK != null) {
            // The once path sends only the given object through user_setOnce and skips the
            // accumulator.
            if (once) {
                mThinkingAnalyticsSDK.user_setOnce(jsonObject);
            } else {
                // getUserAttribute runs twice here; the second merge rewrites the same keys with
                // the same values, so the primary receives the full accumulated set.
                Log.e("ads", "用户属性累计 json = " + getUserAttribute(jsonObject).toString());
                mThinkingAnalyticsSDK.user_set(getUserAttribute(jsonObject));
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            if (once) {
                mThinkingAnalyticsSDK2.user_setOnce(jsonObject);
            } else {
                // The secondary project receives only the given object, never the accumulated set.
                mThinkingAnalyticsSDK2.user_set(jsonObject);
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数2");
        }
    }

    /**
     * Same as setUserProperty, except the secondary project is gated by
     * ThinkingUtil.checkEventId().
     */
    public void setUserPropertyAds(JSONObject jsonObject, boolean once) {

        if (mThinkingAnalyticsSDK != null) {
            if (once) {
                mThinkingAnalyticsSDK.user_setOnce(jsonObject);
            } else {
                Log.e("ads", "用户属性累计 json = " + getUserAttribute(jsonObject).toString());
                mThinkingAnalyticsSDK.user_set(getUserAttribute(jsonObject));
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            if (ThinkingUtil.checkEventId()) {
                if (once) {
                    mThinkingAnalyticsSDK2.user_setOnce(jsonObject);
                } else {
                    mThinkingAnalyticsSDK2.user_set(jsonObject);
                }
            }
        } else {
            AnalyticsLog.LogE("请先初始化数数2");
        }
    }

    /**
     * 累计用户属性
     */
    public void addUserProperty(JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.user_add(jsonObject);
        } else {
            AnalyticsLog.LogE("收仓请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            mThinkingAnalyticsSDK2.user_add(jsonObject);
        } else {
            AnalyticsLog.LogE("收仓请先初始化数数2");
        }
    }

    /**
     * 累计用户属性
     */
    public void addUserPropertyAds(JSONObject jsonObject) {
        if (mThinkingAnalyticsSDK != null) {
            mThinkingAnalyticsSDK.user_add(jsonObject);
        } else {
            AnalyticsLog.LogE("收仓请先初始化数数");
        }

        if (mThinkingAnalyticsSDK2 != null) {
            if (ThinkingUtil.checkEventId()) {
                mThinkingAnalyticsSDK2.user_add(jsonObject);
            }
        } else {
            AnalyticsLog.LogE("收仓请先初始化数数2");
        }
    }
}
