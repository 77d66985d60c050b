/*
 * Connects the OpenMediation ads SDK to the app's analytics and engine messaging. initAds reads an
 * app key and per-format event tokens from the manifest, records setup events and starts the SDK.
 * On the first success it installs the interstitial and rewarded-video listeners. SDK callbacks
 * and direct banner calls go to the on* handlers, which notify the optional AdsStateChangeListener
 * with a string code, send some codes to the engine through AdsCallbackCenter, and log task, show
 * and click events through ThinkingManager, plus Adjust events through Analytics. The handlers
 * share the weak activity reference, the init flags, the reward-completion flag and
 * mAdImpressionData, the per-format impression details that the revenue-property builders read.
 */
package com.priletec.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.openmediation.sdk.InitCallback;
import com.openmediation.sdk.InitConfiguration;
import com.openmediation.sdk.OmAds;
import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.interstitial.InterstitialAd;
import com.openmediation.sdk.interstitial.InterstitialAdListener;
import com.openmediation.sdk.utils.ADScenesManager;
import com.openmediation.sdk.utils.AdsPrefersUtils;
import com.openmediation.sdk.utils.AdtUtil;
import com.openmediation.sdk.utils.model.Scene;
import com.openmediation.sdk.video.RewardedVideoAd;
import com.openmediation.sdk.video.RewardedVideoListener;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AnalyticsLog;
import com.priletec.analytics.thinking.ThinkingManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAdsEvent {
    /**
     * Read from ads preferences in initAds, with an empty string when nothing is stored. In this
     * class they are only written into the init-success log line.
     */
    String mBannerId;
    String mSplashId;
    /**
     * Each token is read from the manifest on every initAds call. When a token is empty or absent,
     * its Adjust event is skipped and a log line names the manifest key to configure.
     */
    private String interstitialAdjustToken;
    private String rewardVideoAdjustToken;
    String splashAdjustToken;
    private String bannerAdjustToken;
    private String nativeAdjustToken;
    private String firstAdjustToken;
    private String remainAdjustToken;
    /**
     * Set on the first SDK success and never cleared, so a later onSuccess (for example after a
     * repeated initAds) does not report success again or register the listeners a second time.
     */
    private boolean mIsInitSdkSuccess;
    /**
     * Per-play reward flag: cleared when a rewarded video starts, set when the SDK grants the
     * reward, and read on close to choose between the complete and close handlers.
     */
    private boolean isCompleteRewardVideo;
    /**
     * May be null; every notification checks it first.
     */
    AdsStateChangeListener mAdsStateChangeListener;
    private boolean mDebug;
    /**
     * Weak so that this object does not keep an Activity alive. initAds and the
     * hasInterstitial/hasRewardVideo overloads that take an Activity replace it. get() can return
     * null once the activity is collected, so callers go through hasActivity.
     */
    public WeakReference<Activity> mRefAct;
    /**
     * Makes the INIT_ADS analytics event, the install_store once-property and the GAID lookup
     * happen a single time per instance, even when initAds runs again.
     */
    private boolean mIsInitAds;
    /**
     * True from just before OmAds.init until either callback. It stops hasInterstitial and
     * hasRewardVideo from starting a second init while one is pending.
     */
    private boolean mIsInitSdkRunning;
    /**
     * Wall-clock milliseconds stored as a double, so the duration in onInitAdsEvent can be divided
     * into fractional seconds.
     */
    private double startInitAdsTime;
    /**
     * Dereferenced by the show methods and both impression-property builders, so it must be
     * non-null before they run.
     */
    AdImpressionData mAdImpressionData;

    /**
     * Codes passed include INIT_FAIL, INIT_SUCCEED, BANNER_*, INTERSTITIAL_* and REWARD_*. The msg
     * is error text for failures and an empty string otherwise.
     */
    protected interface AdsStateChangeListener {
        void onAdsStateChange(String code, String msg);
    }

    void setAdsStateChangeListener(AdsStateChangeListener listener) {
        mAdsStateChangeListener = listener;
    }

    /**
     * Reads configuration, logs setup events, then starts the SDK asynchronously. It returns
     * before the SDK answers, and success or failure arrives through the InitCallback below.
     */
    void initAds(final Activity activity) {
        mRefAct = new WeakReference<>(activity);
        interstitialAdjustToken = AppUtils.readValueFromManifestToString(activity, "in_im");
        rewardVideoAdjustToken = AppUtils.readValueFromManifestToString(activity, "re_im");
        splashAdjustToken = AppUtils.readValueFromManifestToString(activity, "sp_im");
        bannerAdjustToken = AppUtils.readValueFromManifestToString(activity, "ba_im");
        nativeAdjustToken = AppUtils.readValueFromManifestToString(activity, "na_im");
        firstAdjustToken = AppUtils.readValueFromManifestToString(activity, "first_im");
        remainAdjustToken = AppUtils.readValueFromManifestToString(activity, "remain");
        String appKey = AppUtils.readValueFromManifestToString(activity, "om_app_id");
        // With no app key the SDK is never started and neither init flag changes. As a result,
        // each later hasInterstitial or hasRewardVideo call with a live activity comes back here
        // and reports INIT_FAIL again.
        if (TextUtils.isEmpty(appKey)) {
            log("初始化AdTiming时，广告位id位非法，初始化失败");
            onInitFail("初始化AdTiming时，广告位id位非法，初始化失败");
            return;
        }
        String channel = AppUtils.readValueFromManifestToString(activity, "CHANNEL_NAME");
        boolean isDev = AppUtils.readValueFromManifestForBool(activity, "DEBUG_MODEL");
        // getParam is given an empty-string default, and the result is cast to String.
        mBannerId = (String) AdsPrefersUtils.getParam(AdtUtil.getApplication(), "om_banner_id", "");
        mSplashId = (String) AdsPrefersUtils.getParam(AdtUtil.getApplication(), "key_splash_id", "");
        mDebug = isDev;
        // Runs before the SDK starts, so the start timestamp it records includes the rest of this
        // setup in the measured init duration.
        initAdsConfigEvent(activity, channel, isDev);
        AnalyticsLog.enableDebug(mDebug);
        if (isDev) {
            OmAds.setLogEnable(true);
        }
        log("当前渠道 == " + channel + "   当前模式=" + (isDev ? "测试模式" : "发布模式"));

        JSONObject props = new JSONObject();
        JSONObject userAds = new JSONObject();
        // The keys are literals and the values are strings, so put does not throw here and the
        // empty catch only satisfies the checked exception.
        try {
            props.put("channel", channel);
            userAds.put("channel", channel);
        } catch (JSONException ignored) {
        }
        ThinkingManager.instance().setUserPropertyAds(userAds, false);
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adstart", true, props.toString());
        // Set before init is called so that an availability check arriving before the callback
        // sees a pending init and does not start another.
        mIsInitSdkRunning = true;
        OmAds.init(activity, new InitConfiguration.Builder()
                .appKey(appKey)
                .logEnable(isDev)
                .channel(channel).build(), new InitCallback() {
            // Clears the pending flag. Success reporting and listener registration are guarded so
            // they happen at most once per instance.
            @Override
            public void onSuccess() {
                mIsInitSdkRunning = false;
                if (!mIsInitSdkSuccess) {
                    mIsInitSdkSuccess = true;
                    onInitAdsEvent();
                    setVideoListener();
                    setInterstitialListener();
                }
            }

            // Clearing the pending flag on error lets the next availability check retry
            // initialization.
            @Override
            public void onError(com.openmediation.sdk.utils.error.Error error) {
                mIsInitSdkRunning = false;
                onInitFail(error.toString());
            }
        });
    }

    /**
     * Reports an init failure in three places: the state listener, a failed adresult task event
     * with duration "0", and, only when AppUtils.checkEventId() allows it, an INIT_FAIL
     * ThinkingData event carrying the message as errorCode.
     */
    private void onInitFail(String msg) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_FAIL", msg);
        }
        JSONObject props = new JSONObject();
        try {
            props.put("duration", "0");
            props.put("errorcode", msg);
        } catch (JSONException ignored) {
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", false, props.toString());
        if (AppUtils.checkEventId()) {
            JSONObject props2 = new JSONObject();
            try {
                props2.put("errorCode", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("INIT_FAIL", props2);
        }
    }

    /**
     * Records the init start time, performs one-time user-property setup, and always tells the
     * engine INIT_ADS.
     */
    private void initAdsConfigEvent(final Activity activity, String channel, final boolean isDev) {

        // Reset on every call, even when the one-time block below is skipped, so the reported init
        // duration measures the latest attempt.
        startInitAdsTime = System.currentTimeMillis();

        if (!mIsInitAds) {
            mIsInitAds = true;
            Analytics.instance().logThinkingDataEvent("INIT_ADS", null);

            JSONObject properties = new JSONObject();
            try {
                if (!TextUtils.isEmpty(channel)) {
                    properties.put("install_store", channel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().setThinkingDataUserOnceProperty(properties);
            log("imei = " + AppUtils.getIMEI(activity));

            // The GAID arrives in a callback. A non-empty id is forwarded to the engine. An empty
            // one becomes "000" only for the KKID user property and is not forwarded.
            Analytics.instance().getGAID(activity, gaid -> {
                if (!TextUtils.isEmpty(gaid)) {
                    log("广告id：" + gaid);
                    AdsCallbackCenter.sendGoogleId(gaid);
                } else {
                    gaid = "000";
                }
                JSONObject userProperties = new JSONObject();
                try {
                    userProperties.put("KKID", gaid);
                    userProperties.put("debug_user", isDev);
                    if (!TextUtils.isEmpty(channel)) {
                        userProperties.put("kk_channel_name", channel);
                    }
                    userProperties.put("kk_packagename", AppUtils.getPackageName(activity));
                    userProperties.put("IMEI", AppUtils.getIMEI(activity));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Analytics.instance().setThinkingDataUserProperty(userProperties);
            });
        }
        // Sent on every initAds call, outside the one-time guard.
        AdsCallbackCenter.sendMessageToEngine("INIT_ADS");
    }

    private boolean hasActivity(){
        return mRefAct != null && mRefAct.get() != null;
    }


    /**
     * Runs once, on the first SDK success. It stores the saved country when an activity is still
     * alive, reports the elapsed init time and schedules a delayed retention check.
     */
    private void onInitAdsEvent() {
        String country = "";
        if (hasActivity()) {
            country = AdsPrefers.getStringByKey(mRefAct.get(), "realCountry");
            AdsManager.instance().setRealCountry(country);
        }
        log("广告聚合/平台初始化成功　country = " + country + " bannerId = " + mBannerId + " splashId = " + mSplashId);
        // Duration is in milliseconds and reported in seconds: a start of 1000 and an end of 3500
        // give 2500 ms, logged as 2.5.
        double endTime = System.currentTimeMillis();
        double duration = endTime - startInitAdsTime;

        JSONObject json = new JSONObject();
        JSONObject properties = new JSONObject();
        try {
            json.put("duration", duration / 1000);
            properties.put("duration", duration / 1000);
        } catch (JSONException ignored) {
        }

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INIT_SUCCEED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adresult", true, properties.toString());
        Analytics.instance().logThinkingDataEvent("INIT_SUCCEED", json);

        AdsCallbackCenter.sendMessageToEngine("INIT_SUCCEED");
        // Handler() binds to the Looper of the thread running this callback, which must have one.
        // After 8000 ms the retention Adjust event is logged only if the token is set, an activity
        // is alive and AdsPrefers.onRetentionEvent returns true.
        new Handler().postDelayed(() -> {
            if (TextUtils.isEmpty(remainAdjustToken)) {
                log("请在清单文件中配置remain token,key=remain");
            } else {
                if (hasActivity() && AdsPrefers.onRetentionEvent(mRefAct.get())) {
                    Analytics.instance().logAdjustEvent(remainAdjustToken);
                }
            }
        }, 8000);
    }

    /**
     * Asks the SDK's manager directly instead of this class's flags, so it ignores a pending init.
     */
    boolean hasInitAds() {
        return OmManager.getInstance().isInit();
    }

    /**
     * No SDK banner listener is installed in this class; these banner handlers are entered by
     * direct calls.
     */
    void onBannerLoaded() {
        log("banner加载成功");
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_LOADED", "");
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_LOADED");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("banner", ""));
    }

    /**
     * Failure goes to the listener and the engine, a failed result task event carrying the message
     * as errorcode, and, when checkEventId allows it, a BANNER_FAILED ThinkingData event.
     */
    void onBannerLoadedFailed(String msg) {
        log("banner加载失败" + msg);
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_FAILED", msg);
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_FAILED");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("banner", msg));
        if (AppUtils.checkEventId()) {
            JSONObject props2 = new JSONObject();
            try {
                props2.put("errorCode", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("BANNER_FAILED", props2);
        }
    }

    /**
     * Banner impression reporting: listener and engine, the banner Adjust token, the first-day
     * Adjust check, impression data sent to the engine with revenue logging, the show counter, the
     * revenue task event and the impression event, the event_1 tracking event, and a user-add of
     * one banner impression.
     */
    void onBannerImpression() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("BANNER_IMPRESSION", "");
        }
        AdsCallbackCenter.sendMessageToEngine("BANNER_IMPRESSION");
        if (TextUtils.isEmpty(bannerAdjustToken)) {
            log("请在清单文件中配置banner广告的展示Adjsut token,key=ba_im");
        } else {
            Analytics.instance().logAdjustEvent(bannerAdjustToken);
        }
        if (hasActivity()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }

        sendUnityAdImpressionData("Banner");
        ThinkingManager.instance().sdkAdShowCountAds("kkad_banner_show");
        ThinkingTaskEvent("Banner");

        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("banner", ""));
        Analytics.instance().setTrackingEvent("event_1");
        JSONObject properties = new JSONObject();
        try {
            // Passes 1 for each impression to setThinkingDataUserAdd under banner_im_times.
            properties.put("banner_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(properties);
    }

    void onBannerClick() {
        log("banner点击");
        AdsCallbackCenter.sendMessageToEngine("BANNER_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("BANNER_CLICK", null);
        }
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("banner", ""));
    }

    /**
     * Installed once, from the first init success. Only an availability change to true is
     * reported, as loaded. A change to false produces only a log line.
     */
    private void setInterstitialListener() {
        InterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialAdAvailabilityChanged(boolean available) {
                log("onInterstitialAdAvailabilityChanged" + available);
                if (available) {
                    onInterstitialLoaded();
                }
            }

            @Override
            public void onInterstitialAdShowed(Scene scene) {
                log("onInterstitialAdShowed ");
                onInterstitialOpen();
            }

            @Override
            public void onInterstitialAdShowFailed(Scene scene, com.openmediation.sdk.utils.error.Error error) {
                String msg = "";
                if (error != null) {
                    msg = error.toString();
                    log("onInterstitialAdShowFailed " + error.toString());
                }
                onInterstitialLoadedFailed(msg);
            }

            @Override
            public void onInterstitialAdClosed(Scene scene) {
                log("onInterstitialAdClosed " + scene.toString());
                onInterstitialClose();
            }

            @Override
            public void onInterstitialAdClicked(Scene scene) {
                log("onInterstitialAdClicked " + scene.toString());
                onInterstitialClick();
            }
        });
    }

    /**
     * Stores the given activity for later lazy init and Adjust checks, then delegates.
     */
    boolean hasInterstitial(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        return hasInterstitial();
    }

    /**
     * Starts init lazily when the SDK is neither initialized nor pending and an activity is alive.
     * The readiness it returns is read immediately, so a call that starts init answers from the
     * SDK's state at that moment.
     */
    boolean hasInterstitial() {
        if (!OmAds.isInit() && !mIsInitSdkRunning) {
            if (hasActivity()) {
                initAds(mRefAct.get());
            }
        }
        return InterstitialAd.isReady();
    }

    /**
     * Records the scene into the interstitial impression data before showing, because the property
     * builders read it when the ad closes. The trigger event is logged on the calling thread, and
     * the SDK show call runs on the UI thread.
     */
    void showInterstitial(final Activity activity, final String interstitialScene) {
        mAdImpressionData.getInterstitialData().setSceneName(interstitialScene);
        onInterstitialTrigger();
        activity.runOnUiThread(() -> {
            // An empty or null scene uses the SDK's default show and leaves ADScenesManager's
            // scene unchanged.
            if (!TextUtils.isEmpty(interstitialScene)) {
                ADScenesManager.instance().setAdScenes(interstitialScene);
                InterstitialAd.showAd(interstitialScene);
            } else {
                InterstitialAd.showAd();
            }

        });
    }

    protected void onInterstitialTrigger() {
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("inter", ""));
    }

    /**
     * Also used for show failures from the listener above, so INTERSTITIAL_FAILED covers both load
     * and show errors.
     */
    protected void onInterstitialLoadedFailed(String msg) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_FAILED", msg);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false, thinkingTaskArgs("inter", msg));
    }

    protected void onInterstitialLoaded() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("inter", ""));
    }

    protected void onInterstitialOpen() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_OPEN", "");
        }
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("inter", ""));
    }

    protected void onInterstitialClick() {
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("inter", ""));
    }

    /**
     * The impression-side reporting for interstitials happens here on close, not on show: the show
     * counter, revenue properties, the close task event, the event_5 tracking event, the Adjust
     * token and the first-day check.
     */
    protected void onInterstitialClose() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("INTERSTITIAL_CLOSE", "");
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_inters_show");
        ThinkingTaskEvent("Interstitial");

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("inter", ""));
        Analytics.instance().setTrackingEvent("event_5");
        if (TextUtils.isEmpty(interstitialAdjustToken)) {
            log("请在清单文件中配置插屏广告的展示Adjsut token,key=in_im");
        } else {
            Analytics.instance().logAdjustEvent(interstitialAdjustToken);
        }
        if (hasActivity()) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
    }

    /**
     * Installed once, from the first init success. Reward completion is decided from the callback
     * order: started clears the flag, rewarded sets it and closed reads it.
     */
    private void setVideoListener() {

        RewardedVideoAd.setAdListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                log("onRewardedVideoAvailabilityChanged" + available);
                if (available) {
                    onRewardVideoLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdShowed(Scene scene) {
                log("onRewardedVideoAdShowed");
            }

            @Override
            public void onRewardedVideoAdShowFailed(Scene scene, com.openmediation.sdk.utils.error.Error error) {
                String msg = "";
                if (error != null) {
                    msg = error.toString();
                    log("onRewardedVideoAdShowFailed" + msg);
                }
                onRewardVideoPlayFailed(msg);

            }

            @Override
            public void onRewardedVideoAdClicked(Scene scene) {
                onRewardVideoClick();
            }

            // Example: started, then rewarded, then closed leads to onRewardVideoComplete.
            // Started, then closed with no rewarded callback leads to onRewardVideoClose, so
            // REWARD_COMPLETE and REWARD_CLOSE never both fire for one play.
            @Override
            public void onRewardedVideoAdClosed(Scene scene) {
                log("onRewardedVideoAdClosed" + isCompleteRewardVideo);
                if (isCompleteRewardVideo) {
                    onRewardVideoComplete();
                } else {
                    onRewardVideoClose();
                }
            }

            @Override
            public void onRewardedVideoAdStarted(Scene scene) {
                // Cleared at each start so that a reward from an earlier play cannot mark this one
                // complete.
                isCompleteRewardVideo = false;
                onRewardVideoOpen();
            }

            @Override
            public void onRewardedVideoAdEnded(Scene scene) {
                log("onRewardedVideoAdEnded");
            }

            @Override
            public void onRewardedVideoAdRewarded(Scene scene) {
                isCompleteRewardVideo = true;
            }
        });
    }

    /**
     * Same as the interstitial overload: it replaces the stored activity and delegates.
     */
    boolean hasRewardVideo(Activity activity) {
        mRefAct = new WeakReference<>(activity);
        return hasRewardVideo();
    }

    /**
     * Lazily starts init under the same conditions as hasInterstitial and returns the SDK's
     * current rewarded readiness.
     */
    boolean hasRewardVideo() {
        if (!OmAds.isInit() && !mIsInitSdkRunning) {
            if (hasActivity()) {
                initAds(mRefAct.get());
            }
        }
        return RewardedVideoAd.isReady();
    }

    /**
     * Only notifies the listener with REWARD_FAILED; no analytics event is logged here.
     */
    protected void onRewardVideoLoadedFailed(String msg) {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_FAILED", msg);
        }
    }

    protected void onRewardVideoLoaded() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_LOADED", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true, thinkingTaskArgs("reward", ""));
    }

    protected void onRewardVideoTrigger() {
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "trigger", true, thinkingTaskArgs("reward", ""));
    }

    protected void onRewardVideoOpen() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_OPEN", "");
        }
        ThinkingManager.instance().logShowEventWithPageAds("ad", "content", "impression", thinkingTaskArgs("reward", ""));
    }

    protected void onRewardVideoClick() {
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("reward", ""));
    }

    protected void onRewardVideoClose() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_CLOSE", "");
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "adclose", true, thinkingTaskArgs("reward", ""));
    }

    /**
     * Runs on close after a granted reward. It carries all rewarded impression reporting: the show
     * counter, revenue properties, the rewardcplete task event, the event_7 tracking event, the
     * Adjust token and the first-day check.
     */
    protected void onRewardVideoComplete() {
        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("REWARD_COMPLETE", "");
        }
        ThinkingManager.instance().sdkAdShowCountAds("kkad_reward_show");
        ThinkingTaskEvent("Rewarded");

        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "rewardcplete", true, thinkingTaskArgs("reward", ""));
        Analytics.instance().setTrackingEvent("event_7");
        if (TextUtils.isEmpty(rewardVideoAdjustToken)) {
            log("请在清单文件中配置激励广告的展示Adjsut token, key=re_im");
        } else {
            Analytics.instance().logAdjustEvent(rewardVideoAdjustToken);
        }
        if (mRefAct != null) {
            onFirstDayAdsShowAdjust(mRefAct.get());
        }
    }

    /**
     * Logs a failed error step carrying the message. The state listener is not notified.
     */
    protected void onRewardVideoPlayFailed(final String msg) {
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "error", false, thinkingTaskArgs("reward", msg));
    }

    /**
     * Records the scene for the impression properties, logs the trigger, then shows on the UI
     * thread. When a scene is given it is also set as an extra id under "DS" before the show call.
     */
    void showRewardVideo(final Activity activity, final String rewardScene) {
        mAdImpressionData.getRewardData().setSceneName(rewardScene);
        onRewardVideoTrigger();
        activity.runOnUiThread(() -> {
            if (!TextUtils.isEmpty(rewardScene)) {
                ADScenesManager.instance().setAdScenes(rewardScene);
                RewardedVideoAd.setExtId("DS", rewardScene);
                RewardedVideoAd.showAd(rewardScene);
            } else {
                RewardedVideoAd.showAd();
            }
        });
    }

    /**
     * Logs the id and forwards it to the engine unchanged, with no empty check.
     */
    protected void getDeviceID(String gaid) {
        log("获取到的设备id" + gaid);
        AdsCallbackCenter.sendGoogleId(gaid);
    }

    /**
     * Debug mode logs at error level and release mode at debug level, both under the tag Ads. A
     * null argument throws, because toString is called on it.
     */
    void log(Object object) {
        if (mDebug) {
            Log.e("Ads", object.toString());
        } else {
            Log.d("Ads", object.toString());
        }
    }

    /**
     * On API 23 and above, requests READ_PHONE_STATE with request code 0 when it is not granted.
     * The result goes to the activity's own permission callback.
     */
    private void onRequestImei(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    /**
     * Logs the first-day Adjust token only when it is configured and AdsPrefers.onFirstDayEvent
     * returns true for this context.
     */
    private void onFirstDayAdsShowAdjust(Context context) {
        if (!TextUtils.isEmpty(firstAdjustToken)) {
            if (AdsPrefers.onFirstDayEvent(context)) {
                Analytics.instance().logAdjustEvent(firstAdjustToken);
            }
        } else {
            log("请在清单文件中配置first_im广告的展示Adjsut token,key=first_im");
        }
    }


    /**
     * Builds impression properties for the given format and logs them as an imuserdata task event.
     * When the network name is "KKBid", the type, instance, ecpm and revenue come from
     * ADScenesManager (banner has its own getters). Otherwise they come from that format's
     * impression data. Placement id, instance name and lifetime value always come from the
     * impression data, and scenename is added only for Interstitial and Rewarded.
     */
    public void ThinkingTaskEvent(String adUnit) {
        JSONObject props = new JSONObject();
        try {
            String adName = "";
            String networkId = "";
            String adType = "";
            String placementId = "";
            String revenue = "";
            String ecpm = "";
            String lifeTimeValue = "";
            String instanceName = "";
            switch (adUnit) {
                case "Interstitial":
                    adName = mAdImpressionData.getInterstitialData().getAdNetworkName();
                    String interScene = mAdImpressionData.getInterstitialData().getSceneName();
                    placementId = mAdImpressionData.getInterstitialData().getPlacementId();
                    lifeTimeValue = mAdImpressionData.getInterstitialData().getLifeTimeValue();
                    instanceName = mAdImpressionData.getInterstitialData().getInstanceName();
                    props.put("scenename", interScene);
                    // A null network name throws here. The catch below then leaves props with at
                    // most the scenename, and the event is still logged.
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                        revenue = String.valueOf(ADScenesManager.instance().getRevenue());

                    } else {
                        adType = mAdImpressionData.getInterstitialData().getPlacementAdType();
                        networkId = mAdImpressionData.getInterstitialData().getInstanceId();
                        ecpm = mAdImpressionData.getInterstitialData().getEcpm();
                        revenue = mAdImpressionData.getInterstitialData().getRevenue();
                    }

                    break;
                case "Rewarded":
                    adName = mAdImpressionData.getRewardData().getAdNetworkName();
                    String rewardScene = mAdImpressionData.getRewardData().getSceneName();
                    placementId = mAdImpressionData.getRewardData().getPlacementId();
                    lifeTimeValue = mAdImpressionData.getRewardData().getLifeTimeValue();
                    instanceName = mAdImpressionData.getRewardData().getInstanceName();
                    props.put("scenename", rewardScene);
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                        revenue = String.valueOf(ADScenesManager.instance().getRevenue());
                    } else {
                        adType = mAdImpressionData.getRewardData().getPlacementAdType();
                        networkId = mAdImpressionData.getRewardData().getInstanceId();
                        ecpm = mAdImpressionData.getRewardData().getEcpm();
                        revenue = mAdImpressionData.getRewardData().getRevenue();
                    }
                    break;
                case "Banner":
                    adName = mAdImpressionData.getBannerData().getAdNetworkName();
                    placementId = mAdImpressionData.getBannerData().getPlacementId();
                    lifeTimeValue = mAdImpressionData.getBannerData().getLifeTimeValue();
                    instanceName = mAdImpressionData.getBannerData().getInstanceName();
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getBannerNetworkName();
                        networkId = ADScenesManager.instance().getBannerInstanceID();
                        adType = ADScenesManager.instance().getBannerAdType();
                        ecpm = ADScenesManager.instance().getBannerECpm();
                        revenue = String.valueOf(ADScenesManager.instance().getBannerRevenue());
                    } else {
                        adType = mAdImpressionData.getBannerData().getPlacementAdType();
                        networkId = mAdImpressionData.getBannerData().getInstanceId();
                        ecpm = mAdImpressionData.getBannerData().getEcpm();
                        revenue = mAdImpressionData.getBannerData().getRevenue();
                    }
                    break;
                case "Splash":
                    adName = mAdImpressionData.getSplashData().getAdNetworkName();
                    placementId = mAdImpressionData.getSplashData().getPlacementId();
                    lifeTimeValue = mAdImpressionData.getSplashData().getLifeTimeValue();
                    instanceName = mAdImpressionData.getSplashData().getInstanceName();
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                        revenue = String.valueOf(ADScenesManager.instance().getRevenue());
                    } else {
                        adType = mAdImpressionData.getSplashData().getPlacementAdType();
                        networkId = mAdImpressionData.getSplashData().getInstanceId();
                        ecpm = mAdImpressionData.getSplashData().getEcpm();
                        revenue = mAdImpressionData.getSplashData().getRevenue();
                    }
                    break;
            }
            // For an unknown adUnit every field stays empty. These puts succeed, then parsing ""
            // throws, so the event carries empty strings and has no revenue, ecpm or
            // lifetimevalue.
            props.put("ad_network_name", adName);
            props.put("instance_id", networkId);
            props.put("ad_type", adType);
            props.put("placement_id", placementId);
            props.put("instance_name", instanceName);
            // Numbers are stored as plain-decimal strings: revenue "1.5E-4" parses to 1.5E-4, and
            // BigDecimal.valueOf(...).toString() yields "0.00015". A parse failure skips the
            // remaining numeric keys and the log line.
            props.put("revenue", BigDecimal.valueOf(Double.parseDouble(revenue)).toString());
            props.put("ecpm", BigDecimal.valueOf(Double.parseDouble(ecpm)).toString());
            props.put("lifetimevalue", BigDecimal.valueOf(Double.parseDouble(lifeTimeValue)).toString());
            log(" ThinkingTaskEvent  ad type = " + adType + " msg = " + props.toString());
        } catch (Exception e) {
            // ignore
        }
        // Runs even when building failed, so a partial or nearly empty property set can be logged.
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "imuserdata", true, props.toString());
    }

    /**
     * Returns a JSON string holding ad_type and, only when errorcode is non-empty, errorcode. For
     * example, ("inter", "") gives {"ad_type":"inter"}. A JSONException produces a log line and
     * still returns whatever was put.
     */
    public String thinkingTaskArgs(String adType, String errorcode) {
        JSONObject argsObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(errorcode)) {
                argsObj.put("errorcode", errorcode);
            }
            argsObj.put("ad_type", adType);

        } catch (JSONException e) {
            log("ThinkingTaskArgs == 扩展参数异常");
        }
        return argsObj.toString();
    }


    /**
     * Builds a smaller impression payload for the engine and logs ad revenue from its ecpm.
     * "KKBid" selects ADScenesManager values, as in ThinkingTaskEvent. Banner and Splash never set
     * a scene, so their scenes value is an empty string.
     */
    public void sendUnityAdImpressionData(String adUnit) {
        JSONObject props = new JSONObject();
        try {
            String adName = "";
            String networkId = "";
            String adType = "";
            String ecpm = "";
            String scene = "";
            switch (adUnit) {
                case "Interstitial":
                    adName = mAdImpressionData.getInterstitialData().getAdNetworkName();
                    scene = mAdImpressionData.getInterstitialData().getSceneName();
                    // The scenes value put here is replaced by the same scene value later in the
                    // method.
                    props.put("scenes", mAdImpressionData.getInterstitialData().getSceneName());
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                    } else {
                        adType = mAdImpressionData.getInterstitialData().getPlacementAdType();
                        networkId = mAdImpressionData.getInterstitialData().getInstanceId();
                        ecpm = mAdImpressionData.getInterstitialData().getEcpm();
                    }

                    break;
                case "Rewarded":
                    adName = mAdImpressionData.getRewardData().getAdNetworkName();
                    scene = mAdImpressionData.getRewardData().getSceneName();
                    props.put("scenes", mAdImpressionData.getRewardData().getSceneName());
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                    } else {
                        adType = mAdImpressionData.getRewardData().getPlacementAdType();
                        networkId = mAdImpressionData.getRewardData().getInstanceId();
                        ecpm = mAdImpressionData.getRewardData().getEcpm();
                    }
                    break;
                case "Banner":
                    adName = mAdImpressionData.getBannerData().getAdNetworkName();
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getBannerNetworkName();
                        networkId = ADScenesManager.instance().getBannerInstanceID();
                        adType = ADScenesManager.instance().getBannerAdType();
                        ecpm = ADScenesManager.instance().getBannerECpm();
                    } else {
                        adName = mAdImpressionData.getBannerData().getAdNetworkName();
                        adType = mAdImpressionData.getBannerData().getPlacementAdType();
                        networkId = mAdImpressionData.getBannerData().getInstanceId();
                        ecpm = mAdImpressionData.getBannerData().getEcpm();
                    }
                    break;
                case "Splash":
                    adName = mAdImpressionData.getSplashData().getAdNetworkName();
                    if (adName.equals("KKBid")) {
                        adName = ADScenesManager.instance().getNetworkName();
                        networkId = ADScenesManager.instance().getInstanceID();
                        adType = ADScenesManager.instance().getAdType();
                        ecpm = ADScenesManager.instance().getECpm();
                    } else {
                        adType = mAdImpressionData.getSplashData().getPlacementAdType();
                        networkId = mAdImpressionData.getSplashData().getInstanceId();
                        ecpm = mAdImpressionData.getSplashData().getEcpm();
                    }
                    break;
            }
            props.put("adtype", adType);
            props.put("networkName", adName);
            props.put("instanceID", networkId);
            // An ecpm that does not parse throws here, so neither revenue logging nor the engine
            // message happens for this impression.
            props.put("ecpm", BigDecimal.valueOf(Double.parseDouble(ecpm)).toString());
            props.put("scenes", scene);
            // Runs before the engine message, so an exception inside it also stops the payload
            // from being sent.
            logAdjustRevenue(ecpm);
            log(" sendUnityAdImpressionData  ad type = " + adType + " msg = " + props.toString());
            AdsCallbackCenter.sendAdImpressionData(props.toString());
        } catch (Exception e) {
            // ignore
        }

    }



    /**
     * Converts an ecpm into a per-impression revenue figure and logs it in USD under the token
     * read from the manifest key adjust_im_revenue on each call. It dereferences the stored
     * activity, which must still be alive.
     */
    private void logAdjustRevenue(String ecpm) {
        String adjustIm = AppUtils.readValueFromManifestToString(mRefAct.get(), "adjust_im_revenue");
        // Revenue is ecpm divided by 1000 and halved: ecpm "2.4" gives 0.0024 multiplied by 0.5,
        // which is 0.0012. The BigDecimal round trip returns the same double.
        double rev = BigDecimal.valueOf((Double.parseDouble(ecpm) / 1000) * 0.5).doubleValue();
        log(" sendUnityAdImpressionData  logAdjustRevenue  value = " + rev);
        Analytics.instance().logAdjustRevenueEvent(adjustIm, rev, "usd");
    }


}
