/*
 * Wraps several analytics and attribution SDKs (Reyun Tracking, AppsFlyer, ThinkingData, Adjust)
 * behind one lazily created singleton, and adds JSON, manifest and Unity-message helpers. All
 * ThinkingData calls go through the single thinkingAnalyticsSDK field, which stays null until
 * initThinkingData succeeds. Every ThinkingData method checks that field and only logs while it is
 * null, so initThinkingData must run first for them to take effect. Each Adjust init variant
 * builds a config, sends attribution (from the listener or from a fixed tracker) to
 * ThinkingManager, AnalyticsPrefers and ThinkingData user properties, then starts Adjust and
 * registers this object so activity resume and pause reach Adjust. uploadAdjustUserDataToServer
 * gathers device identifiers, posts them through HttpManager, and passes the server reply, or a
 * fixed error JSON, to a Unity object.
 */
package com.priletec.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.imei.AdjustImei;
import com.adjust.sdk.oaid.AdjustOaid;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.reyun.tracking.sdk.Tracking;
import com.priletec.analytics.thinking.ThinkingManager;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Analytics implements Application.ActivityLifecycleCallbacks {

    /**
     * Callback used by getGAID to hand back whichever identifier it resolved: the Google ad id
     * when one is read, otherwise the Adjust adid.
     */
    public interface GetIDFAComplete {
        public void onSucceed(String idfa);
    }
    /**
     * Key for the overwritable user property set by setUserSource.
     */
    public static final String USER_SOURCE = "kk_user_source";
    /**
     * Optional campaign key, added only when a campaign is non-empty.
     */
    public static final String USER_CAMPAIGN = "user_campaign";
    /**
     * Key for the first-value-wins property written through user_setOnce.
     */
    public static final String USER_ONCE_SOURCE = "user_once_source";


    /**
     * Public and assignable, so code can read it directly before instance() has created it;
     * instance() is the path that creates it.
     */
    public static Analytics instance;
    /**
     * Null until initThinkingData succeeds; every ThinkingData wrapper below checks it before
     * calling the SDK.
     */
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK;
    private final String TAG = "ads";


    /**
     * Creates the object on the first call and returns the same one afterwards.
     */
    public static Analytics instance() {
        if (instance == null)
            instance = new Analytics();
        return instance;
    }

    /**
     * Returns nothing directly; the result arrives later through getIDFAComplete once Adjust has
     * read the Google ad id.
     */
    public void getGAID(Activity activity, GetIDFAComplete getIDFAComplete) {
        Adjust.getGoogleAdId(activity, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                // A non-empty ad id is stored under both preference keys before the caller is
                // notified.
                if (!TextUtils.isEmpty(googleAdId)) {
                    AnalyticsPrefers.setUserIDFA(activity, googleAdId);
                    AnalyticsPrefers.setGpsAdId(activity, googleAdId);
                    getIDFAComplete.onSucceed(googleAdId);
                } else {
                    // Empty ad id: the caller receives Adjust.getAdid() instead, and that value is
                    // also stored as the user IDFA.
                    getIDFAComplete.onSucceed(Adjust.getAdid());
                    AnalyticsPrefers.setUserIDFA(activity, Adjust.getAdid());
                    AnalyticsPrefers.setGpsAdId(activity, googleAdId);
                }
            }
        });
    }

    /**
     * 初始化热云
     */
    public void initReyun(Application application, String appId, String channelId) {
        Tracking.initWithKeyAndChannelId(application, appId, channelId);
        // The attribution query listener only logs the result; nothing is stored or forwarded.
        Tracking.setAttributionQueryListener((code, result) -> Log.e(TAG, "reYun result ======== " + result));
    }

    /**
     * 热云自定义事件记录
     *
     * @param eventName
     */
    public void setTrackingEvent(String eventName) {
        Tracking.setEvent(eventName);
    }

    /**
     * 注册事件
     *
     * @param accountId
     */
    public void logReYunRegister(String accountId) {
        Tracking.setRegisterWithAccountID(accountId);
    }

    /**
     * 记录支付事件
     *
     * @param transactionId     交易ID
     * @param paymentType       充值渠道
     * @param currencyAmount    支付金额
     * @param currencyType      货币单位
     */
    public void logReYunRevenue(String transactionId, String paymentType,
                                String currencyType, float currencyAmount) {
        // Argument order here is transactionId, paymentType, currencyType, amount, which differs
        // from the order in the doc comment above.
        Tracking.setPayment(transactionId, paymentType, currencyType, currencyAmount);
    }

    /**
     * 初始化AppsFlyer
     *
     * @param appsFlyerDevKey
     */
    public void initAppsFlyer(String appsFlyerDevKey) {
        AppsFlyerLib appsflyer = AppsFlyerLib.getInstance();
        // Only successful conversion data is used, and only to log each key and value; the other
        // three callbacks ignore their input.
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                for (String attrName : map.keySet())
                    Log.e(TAG, "attribute: " + attrName + " = " + map.get(attrName));
            }

            @Override
            public void onConversionDataFail(String s) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };

        // Both init and start use the Application from DeviceUtil, so DeviceUtil must already hold
        // it when this runs.
        appsflyer.init(appsFlyerDevKey, conversionDataListener, DeviceUtil.getApplication());
        AppsFlyerLib.getInstance().start(DeviceUtil.getApplication());
    }

    /**
     * afp自定义事件记录
     *
     * @param eventName
     */
    public void logAppFlyerEvent(String eventName) {
        // Passing null values logs the event with no parameters.
        AppsFlyerLib.getInstance().logEvent(DeviceUtil.getApplication(), eventName, null);
    }

    /**
     * afp收入事件记录
     *
     * @param eventName
     * @param revenue
     * @param currency
     */
    public void logAppFlyerRevenue(String eventName, double revenue, String currency) {
        // Revenue and currency go under the af_revenue and af_currency keys, e.g. 4.99 and "USD"
        // give {af_revenue=4.99, af_currency=USD}.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_revenue", revenue);
        eventValue.put("af_currency", currency);
        AppsFlyerLib.getInstance().logEvent(DeviceUtil.getApplication(), eventName, eventValue);
    }

    /**
     * 初始化数数
     *
     * @param context
     * @param appId
     */
    public void initThinkingData(Context context, String appId) {
        // Initialises only when no SDK exists yet and appId is non-empty. Any other case just
        // logs, so a second call with a different appId keeps the first instance.
        if (thinkingAnalyticsSDK == null &&
                !TextUtils.isEmpty(appId)) {
            thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, appId, "https://analytics.receiver.example/");
            // Auto-tracking is switched on right after creation, so installs, starts, ends and
            // crashes are captured without further calls.
            setThinkingDataAutoTrack(thinkingAnalyticsSDK);
        } else {
            Log.e("ads", "请不要重复初始化数数");
        }
    }

    /**
     * 将调试信息打印
     */
    public void setThinkingDataDebugLog() {
        // enableTrackLog is static; the instance check only limits it to after initialisation.
        if (thinkingAnalyticsSDK != null)
            ThinkingAnalyticsSDK.enableTrackLog(true);
    }

    /**
     * 开启数数的自动上报基础事件
     *
     * @param thinkingAnalyticsSDK
     */
    private void setThinkingDataAutoTrack(ThinkingAnalyticsSDK thinkingAnalyticsSDK) {
        if (thinkingAnalyticsSDK != null) {
            // Exactly four automatic event types are enabled: install, start, end and crash.
            List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
            // 自动追踪 App 安装事件
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
            // 自动追踪 App 启动事件
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
            // 自动追踪 App 结束事件
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
            // 自动追踪 App 崩溃事件
            eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
            thinkingAnalyticsSDK.enableAutoTrack(eventTypeList);
        } else {
            Log.e("ads", "请先初始化数数");
        }
    }

    /**
     * 数数记录事件
     *
     * @param eventName
     * @param jsonProperties
     */
    protected void logThinkingDataEvent(String eventName, String jsonProperties) {
        // A null, empty or malformed string becomes null here, and the JSONObject overload then
        // tracks the event with no properties. For example, "" tracks eventName alone.
        JSONObject thinkingDataProperties = convertJsonStringToJsonObject(jsonProperties);
        logThinkingDataEvent(eventName, thinkingDataProperties);
    }

    /**
     * 数数记录事件
     *
     * @param eventName
     * @param jsonProperties
     */
    public void logThinkingDataEvent(String eventName, JSONObject jsonProperties) {
        if (thinkingAnalyticsSDK != null) {
            // Null properties fall back to the name-only track call instead of passing null to the
            // SDK.
            if (jsonProperties != null)
                thinkingAnalyticsSDK.track(eventName, jsonProperties);
            else
                thinkingAnalyticsSDK.track(eventName);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 数数记录时长的事件
     *
     * @param eventName
     */
    public void logThinkingDataTimeEvent(String eventName) {
        if (thinkingAnalyticsSDK != null) {
            // Starts timing the named event inside the SDK; only logs if not initialised.
            thinkingAnalyticsSDK.timeEvent(eventName);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 设置用户属性
     *
     * @param jsonProperties
     */
    protected void setThinkingDataUserProperty(String jsonProperties) {
        // When parsing fails, the resulting null is passed unchanged to the JSONObject overload
        // and on to user_set.
        JSONObject thinkingDataProperties = convertJsonStringToJsonObject(jsonProperties);
        setThinkingDataUserProperty(thinkingDataProperties);
    }

    /**
     * 获取目前DistinctId
     */
    public String getThinkingDataDistinctId() {

        // Returns "" when the SDK is not initialised, so callers cannot tell that apart from an
        // empty id without checking initialisation themselves.
        if (thinkingAnalyticsSDK != null) {
            return thinkingAnalyticsSDK.getDistinctId();
        } else {
            Log.e(TAG, "获取ThinkingDataDistinctId失败,请先初始化ThinkingData");
            return "";
        }

    }

    /**
     * 设置用户属性
     *
     * @param jsonProperties
     */
    public void setThinkingDataUserProperty(JSONObject jsonProperties) {
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_set(jsonProperties);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 设置定制化的用户属性以及event发生时的定制化属性
     * 只会生效一次，若之前上传过UserOnce相同属性的值将不会生效
     *
     * @param jsonProperties
     */
    public void setThinkingDataUserOnceProperty(JSONObject jsonProperties) {
        // Uses user_setOnce, the same SDK call as setThinkingDataUserOnce, but without that
        // method's null check.
        if (thinkingAnalyticsSDK != null) {
            thinkingAnalyticsSDK.user_setOnce(jsonProperties);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * String form of the super-property setter; malformed or empty JSON is passed on as null.
     */
    protected void setThinkingDataUserSuperProperty(String jsonProperties) {
        JSONObject thinkingDataProperties = convertJsonStringToJsonObject(jsonProperties);
        setThinkingDataUserSuperProperty(thinkingDataProperties);
    }

    /**
     * 设置定制化的 event 发生时的定制化属性
     *
     * @param jsonProperties
     */
    public void setThinkingDataUserSuperProperty(JSONObject jsonProperties) {
        if (thinkingAnalyticsSDK != null) {
            // Super properties set here are attached by the SDK to events tracked afterwards,
            // until removed with unsetSuperProperty.
            thinkingAnalyticsSDK.setSuperProperties(jsonProperties);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 删除定制化的 event 发生时的定制化属性
     *
     * @param propertyName
     */
    public void unSetThinkingDataUserSuperProperty(String propertyName) {
        if (thinkingAnalyticsSDK != null) {
            // Removes one super property by name; other super properties stay.
            thinkingAnalyticsSDK.unsetSuperProperty(propertyName);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 设置登陆id
     *
     * @param userId
     */
    public void setThinkingDataUserID(String userId) {
        if (thinkingAnalyticsSDK != null) {
            // An empty userId is silently ignored, with no log, unlike the uninitialised case.
            if (!TextUtils.isEmpty(userId))
                thinkingAnalyticsSDK.login(userId);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 清空登陆id
     */
    public void setThinkingDataLogout() {
        if (thinkingAnalyticsSDK != null) {
            // Clears the login id set by setThinkingDataUserID.
            thinkingAnalyticsSDK.logout();
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 为每个设备设置唯一标识
     *
     * @param distinctId
     */
    public void setThinkingDataVisitorID(String distinctId) {
        if (thinkingAnalyticsSDK != null) {
            // An empty distinctId is ignored without logging, so the SDK keeps its current visitor
            // id.
            if (!TextUtils.isEmpty(distinctId))
                thinkingAnalyticsSDK.identify(distinctId);
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 数数累加数值型属性
     *
     * @param jsonProperties
     */
    public void setThinkingDataUserAdd(JSONObject jsonProperties) {
        if (thinkingAnalyticsSDK != null) {
            // Null properties are skipped instead of sent, e.g. a malformed string from the String
            // overload.
            if (jsonProperties != null) {
                thinkingAnalyticsSDK.user_add(jsonProperties);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * String form of user_add; parse failures turn into null and are then skipped.
     */
    protected void setThinkingDataUserAdd(String jsonProperties) {
        JSONObject thinkingDataProperties = convertJsonStringToJsonObject(jsonProperties);
        setThinkingDataUserAdd(thinkingDataProperties);
    }

    /**
     * 数数设置用户属性
     *
     * @param jsonProperties
     */
    public void setThinkingDataUserOnce(JSONObject jsonProperties) {
        // Same SDK call as setThinkingDataUserOnceProperty, but null input is dropped here.
        if (thinkingAnalyticsSDK != null) {
            if (jsonProperties != null) {
                thinkingAnalyticsSDK.user_setOnce(jsonProperties);
            }
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * String form; empty or malformed JSON results in no call to the SDK.
     */
    protected void setThinkingDataUserOnce(String jsonProperties) {
        JSONObject thinkingDataProperties = convertJsonStringToJsonObject(jsonProperties);
        setThinkingDataUserOnce(thinkingDataProperties);
    }

    /**
     * 数数删除用户
     */
    public void deleteThinkingDataUser() {
        if (thinkingAnalyticsSDK != null) {
            // Calls user_delete on the SDK for the current user; only logs if not initialised.
            thinkingAnalyticsSDK.user_delete();
        } else {
            Log.e(TAG, "请先初始化数数");
        }
    }

    /**
     * 初始化Adjust
     *
     * @param application
     * @param appId
     * @param tracker     是否配置渠道
     */
    public void initAdjust(Application application, String appId, String tracker) {
        // Starts the OAID lookup before Adjust is configured; it only runs when no OAID is stored
        // yet.
        setOaId(application);
        // The DEBUG_MODEL manifest flag chooses sandbox or production and verbose logging. A
        // missing flag or missing meta-data reads as false, which means production.
        boolean debugModel = readValueFromManifestForBool(application, "DEBUG_MODEL");
        AdjustConfig config = new AdjustConfig(application, appId,
                debugModel ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        if (debugModel)
            config.setLogLevel(LogLevel.VERBOSE);
        // An empty tracker means attribution is awaited through the listener. A non-empty tracker
        // is treated as final: it becomes the default tracker and is recorded at once with no
        // campaign.
        if (TextUtils.isEmpty(tracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    // Attribution with an empty network is ignored, so nothing is stored until a
                    // real network name arrives.
                    if (!TextUtils.isEmpty(adjustAttribution.network)) {
                        if (debugModel)
                            Log.e(TAG, "归因信息: " + adjustAttribution.network + "attribution adid = " + adjustAttribution.adid);
                        // Order of updates: ThinkingManager, stored network, overwritable user
                        // source with campaign, then the first-value-wins source.
                        ThinkingManager.instance().updateTrackerNetwork
                                (adjustAttribution.network, adjustAttribution.campaign, adjustAttribution.adgroup, adjustAttribution.creative);
                        AnalyticsPrefers.setTrackNetwork(application, adjustAttribution.network);
                        setUserSource(adjustAttribution.network, adjustAttribution.campaign);
                        setUserOnceSource(adjustAttribution.network);
                    }
                }
            });
        } else {//已配置最终的tracker
            config.setDefaultTracker(tracker);
            AnalyticsPrefers.setTrackNetwork(application, tracker);
            // A null campaign means only the source key is written.
            setUserSource(tracker, null);
            setUserOnceSource(tracker);
        }
        // Adjust is started only after the config is complete; registering lifecycle callbacks
        // afterwards lets resume and pause reach Adjust.
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 埋点用户信息
     */
    private void setUserSource(String tracker, String campaign) {
        // Builds {kk_user_source: tracker} and adds user_campaign only when campaign is non-empty.
        // For example, ("Organic", "") gives just the source key.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USER_SOURCE, tracker);
            if (!TextUtils.isEmpty(campaign)) {
                jsonObject.put(USER_CAMPAIGN, campaign);
            }
            // Goes through instance() rather than this, so the data reaches the singleton's
            // ThinkingData. If ThinkingData is not initialised yet, it is only logged and dropped.
            instance().setThinkingDataUserProperty(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传用户第一次来源埋点
     *
     * @param tracker
     */
    private void setUserOnceSource(String tracker) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(USER_ONCE_SOURCE, tracker);
            // user_setOnce keeps the first uploaded value, so later attribution changes do not
            // overwrite user_once_source.
            instance().setThinkingDataUserOnceProperty(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化Adjust，国内初始化
     *
     * @param application
     * @param appId
     */
    public void initAdjustInChina(Application application, String appId, String tracker) {
        // Enables Adjust's IMEI and OAID reading before the shared init path runs.
        AdjustImei.readImei();
        AdjustOaid.readOaid();
        initAdjust(application, appId, tracker);
    }

    /**
     * 初始化Adjust，延迟启动并设置应用密钥
     *
     * @param application
     * @param appId
     * @param secretId
     * @param info1
     * @param info2
     * @param info3
     * @param info4
     */
    public void initAdjust(Application application, String appId, long secretId, long info1, long info2, long info3, long info4, String tracker) {
        // Same flow as the tracker-only variant, plus a delayed start and an app secret built from
        // the five long values passed through unchanged.
        setOaId(application);
        boolean debugModel = readValueFromManifestForBool(application, "DEBUG_MODEL");
        AdjustConfig config = new AdjustConfig(application, appId,
                debugModel ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION);
        // Adjust holds back sending for 5.5 seconds after start.
        config.setDelayStart(5.5);
        config.setAppSecret(secretId, info1, info2, info3, info4);
        if (TextUtils.isEmpty(tracker)) {
            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                    if (!TextUtils.isEmpty(adjustAttribution.network)) {
                        if (debugModel)
                            Log.e(TAG, "归因信息: " + adjustAttribution.network);
                        ThinkingManager.instance().updateTrackerNetwork
                                (adjustAttribution.network, adjustAttribution.campaign, adjustAttribution.adgroup, adjustAttribution.creative);
                        AnalyticsPrefers.setTrackNetwork(application, adjustAttribution.network);
                        setUserSource(adjustAttribution.network, adjustAttribution.campaign);
                        setUserOnceSource(adjustAttribution.network);
                    }
                }
            });
        } else {//已配置最终的tracker
            config.setDefaultTracker(tracker);
            AnalyticsPrefers.setTrackNetwork(application, tracker);
            setUserSource(tracker, null);
            setUserOnceSource(tracker);
        }

        // Verbose logging is set after the listener here; either order is applied before
        // Adjust.onCreate.
        if (debugModel)
            config.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(config);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * 初始化Adjust，国内初始化（五秒后执行）
     *
     * @param application
     * @param appId
     * @param secretId
     */
    public void initAdjustInChina(Application application, String appId, long secretId, long info1, long info2, long info3, long info4, String tracker) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called
        // from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 5000 ms later. Only IMEI reading is enabled on this path, not OAID reading.
                AdjustImei.readImei();
                initAdjust(application, appId, secretId, info1, info2, info3, info4, tracker);
            }
        }, 5000);
    }

    /**
     * 使用外部配置初始化Adjust
     *
     * @param application
     * @param adjustConfig
     */
    public void initAdjustInChina(Application application, AdjustConfig adjustConfig, AdjustInitCallback adjustInitCallback) {
        // Uses the caller's config as given. It skips setOaId and the tracker branch, and always
        // installs its own attribution listener on that config.
        boolean debugModel = readValueFromManifestForBool(application, "DEBUG_MODEL");
        adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution adjustAttribution) {
                if (!TextUtils.isEmpty(adjustAttribution.network)) {
                    // Runs first for each attribution with a non-empty network, before the caller
                    // is notified and before anything is stored.
                    AdjustAdImpressionData.updateAdImpressionData();

                    if (debugModel)
                        AnalyticsLog.LogE("ads", "归因信息: " + adjustAttribution.network);

                    // The callback is optional; a null callback still lets the stores below run.
                    if (adjustInitCallback != null)
                        adjustInitCallback.onSuccess(adjustAttribution);

                    ThinkingManager.instance().updateTrackerNetwork
                            (adjustAttribution.network, adjustAttribution.campaign, adjustAttribution.adgroup, adjustAttribution.creative);
                    AnalyticsPrefers.setTrackNetwork(application, adjustAttribution.network);
                    setUserSource(adjustAttribution.network, adjustAttribution.campaign);
                    setUserOnceSource(adjustAttribution.network);
                }
            }
        });
        if (debugModel)
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
        Adjust.onCreate(adjustConfig);
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Adjust订阅事件
     *
     * @param eventToken
     */
    public void logAdjustEvent(String eventToken) {
        // An empty token is only logged. Otherwise the event is tracked now if
        // AdjustAdImpressionData.isInit is true, or queued with type "other" and null revenue and
        // currency.
        if (!TextUtils.isEmpty(eventToken)) {
            if (AdjustAdImpressionData.isInit) {
                AnalyticsLog.LogE("ads", "logAdjustEvent: 初始化成功 上报" + eventToken);
                AdjustEvent adjustEvent = new AdjustEvent(eventToken);
                Adjust.trackEvent(adjustEvent);
            } else {
                //未初始化将事件加入缓存队列
                AnalyticsLog.LogE("ads", "logAdjustEvent: 尚未初始化 token = " + eventToken);
                AdjustAdImpressionData.addAdImpressionData("other", eventToken, null, null);
            }
        } else {
            AnalyticsLog.LogE("ads", "logAdjustEvent: token不能为空");
        }
    }

    /**
     * Adjust收入事件
     *
     * @param revenueEventToken
     */
    public void logAdjustRevenueEvent(String revenueEventToken, double revenue, String currency) {
        if (!TextUtils.isEmpty(revenueEventToken)) {
            // The revenue event is both added to AdjustAdImpressionData and tracked immediately,
            // with no isInit check. The double becomes text, e.g. 1.99 becomes "1.99" and 2.0
            // becomes "2.0".
            AdjustAdImpressionData.addAdImpressionData("revenue", revenueEventToken, String.valueOf(revenue), currency);
            AdjustEvent adjustEvent = new AdjustEvent(revenueEventToken);
            adjustEvent.setRevenue(revenue, currency);
            Adjust.trackEvent(adjustEvent);
        } else {
            AnalyticsLog.LogE("ads", "logAdjustRevenueEvent: token不能为空");
        }
    }

    /**
     * Adjust广告，自定义广告收益事件
     *
     * @param jsonObject
     */
    public void logAdjustAdsRevenue(JSONObject jsonObject) {
        // Null input is ignored; otherwise the JSON goes to Adjust with a fixed source name.
        if (jsonObject != null) {
            Adjust.trackAdRevenue("mopub", jsonObject);
        }
    }

    /**
     * Exceptions from UnitySendMessage are only logged, so the HTTP callbacks that call this never
     * throw from it.
     */
    private void sendUnityMsg(String gameObjectName, String gameObjectFuncName, String msg) {
        try {
            UnityPlayer.UnitySendMessage(gameObjectName, gameObjectFuncName, msg);
        } catch (Exception e) {
            AnalyticsLog.LogE("ads", "sendUnityMsg异常" + e.getMessage());
        }
    }

    /**
     * 上传用户数据到服务器
     *
     * @param gameObjectName
     * @param gameObjectFuncName
     */
    public void uploadAdjustUserDataToServer(String gameObjectName, String gameObjectFuncName) {
        // LinkedHashMap keeps insertion order, so the logged map and the sent parameters follow
        // the order below.
        boolean debugModel = readValueFromManifestForBool(DeviceUtil.getApplication(), "DEBUG_MODEL");
        Map<String, String> map = new LinkedHashMap<>();
        map.put("packageName", DeviceUtil.getPackageName());
        map.put("deviceType", "android");
        map.put("androidId", DeviceUtil.getAndroidId());
        map.put("oaId", AnalyticsPrefers.getUserOAID(DeviceUtil.getApplication()));

        //Adjust参数
        map.put("android_uuid", UUID.randomUUID().toString());
        // Numeric values are turned into strings, e.g. SDK_INT 33 becomes "33";
        // event_buffering_enabled is always "0".
        map.put("api_level", Build.VERSION.SDK_INT + "");
        map.put("api_version", DeviceUtil.getVersionName());
        map.put("created_at", DeviceUtil.getCreateDate());
        map.put("device_id", DeviceUtil.getDeviceId());
        map.put("device_name", Build.BRAND);
        map.put("device_type", DeviceUtil.isTablet());
        map.put("event_buffering_enabled", 0 + "");
        map.put("gps_adid", AnalyticsPrefers.getUserGAID(DeviceUtil.getApplication()));
        map.put("imei", DeviceUtil.getIMEI(1));
        map.put("imeis", DeviceUtil.getIMEI(0));
        map.put("initiated_by", "sdk");
        if (debugModel) {
            AnalyticsLog.LogE("Adjust", "上传的参数" + map.toString());
        }

        // The POST is enqueued asynchronously, so this method returns before any reply, and the
        // Unity message is sent from OkHttp's callback.
        HttpManager.getSingleInstance().getApi("post", "/csl/user/open/strategy", map).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a transport failure Unity receives a fixed JSON with code 1001, strategy "-2"
                // and empty record strings.
                AnalyticsLog.LogE("ads", "AdjustReport异常" + e.getMessage());
                sendUnityMsg(gameObjectName, gameObjectFuncName, "{\n" +
                        "    \"code\": 1001,\n" +
                        "    \"msg\": \"服务器链接异常\",\n" +
                        "    \"records\": {\n" +
                        "        \"networkName\": \"\",\n" +
                        "        \"campaignName\": \"\",\n" +
                        "        \"strategy\": \"-2\",\n" +
                        "        \"adGroup\": \"\",\n" +
                        "        \"creative\": \"\"\n" +
                        "    }\n" +
                        "}");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // On success with a body, the raw body text is passed to Unity unchanged. On
                    // success with a null body, Unity receives nothing.
                    if (response.isSuccessful()) {

                        if (response.body() != null) {
                            String msg = response.body().string();
                            AnalyticsLog.LogE("ads", "AdjustReport  response =  " + msg);
                            sendUnityMsg(gameObjectName, gameObjectFuncName, msg);
                        }
                    } else {
                        // A non-success status closes the response and sends the same fallback
                        // JSON as onFailure.
                        response.close();
                        AnalyticsLog.LogE("ads", "AdjustReport 服务器异常");
                        sendUnityMsg(gameObjectName, gameObjectFuncName, "{\n" +
                                "    \"code\": 1001,\n" +
                                "    \"msg\": \"服务器链接异常\",\n" +
                                "    \"records\": {\n" +
                                "        \"networkName\": \"\",\n" +
                                "        \"campaignName\": \"\",\n" +
                                "        \"strategy\": \"-2\",\n" +
                                "        \"adGroup\": \"\",\n" +
                                "        \"creative\": \"\"\n" +
                                "    }\n" +
                                "}");
                    }

                } catch (Exception e) {
                    // Any exception, including one while reading the body, is wrapped and sent to
                    // onFailure, so Unity still gets the fallback JSON.
                    AnalyticsLog.LogE("ads", "msg == " + e.getMessage());
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * 将字符串转成json
     *
     * @param string
     * @return
     */
    public JSONObject convertJsonStringToJsonObject(String string) {
        // Returns null for null, empty or malformed input, and never throws; callers must handle
        // null.
        JSONObject jsonObject = null;
        if (string != null && !TextUtils.isEmpty(string)) {
            try {
                jsonObject = new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 获取清单中的字符串
     *
     * @param context
     * @param key
     * @return
     */
    public String readValueFromManifestToString(Context context, String key) {
        // Returns "" when the lookup throws, for example when the app has no meta-data. A missing
        // key returns null from getString.
        PackageManager pm = context.getPackageManager();
        String value = "";
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Fetches only when no OAID is stored. The value is saved later in the callback, so a read
     * right after this call may still find it empty.
     */
    private void setOaId(Context context) {
        if (TextUtils.isEmpty(AnalyticsPrefers.getUserOAID(context))) {
            OaidHelper.getOaid(context, oaid -> AnalyticsPrefers.setUserOAID(context, oaid));
        }
    }

    /**
     * 获取清单中的Boolean
     *
     * @param context
     * @param key
     * @return
     */
    public boolean readValueFromManifestForBool(Context context, String key) {
        // A missing key gives false through the default, and missing meta-data throws inside the
        // try, which also gives false.
        PackageManager pm = context.getPackageManager();
        boolean value;
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = applicationInfo.metaData.getBoolean(key, false);
        } catch (Exception e) {
            value = false;
        }
        return value;
    }

    /**
     * 将json转成bundle
     *
     * @param jsonString
     * @return
     */
    public Bundle convertJsonToBundle(String jsonString) {
        // Null or empty input returns null. Malformed JSON returns an empty Bundle, because the
        // Bundle is created before parsing.
        Bundle bundle = null;
        if (jsonString != null && !TextUtils.isEmpty(jsonString)) {
            try {
                bundle = new Bundle();
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> iterator = json.keys();
                String key;
                while (iterator.hasNext()) {
                    key = iterator.next();
                    // Every value is stored as a string, e.g. {"a":1,"b":{"c":2}} gives a="1" and
                    // b="{\"c\":2}".
                    bundle.putString(key, String.valueOf(json.get(key)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Forwards each activity resume to Adjust; this only happens after an Adjust init method has
     * registered this object.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    /**
     * Forwards each activity pause to Adjust, pairing with the resume forwarding above.
     */
    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Passed to the external-config initAdjustInChina, and called with each attribution that has a
     * non-empty network.
     */
    public interface AdjustInitCallback {
        void onSuccess(AdjustAttribution adjustAttribution);
    }
}
