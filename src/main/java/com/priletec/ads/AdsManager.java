/*
 * Runs banner and splash ads through the OpenMediation SDK and turns every interstitial, rewarded
 * and splash callback into an AdsCallbackCenter.sendMessageToEngine message plus analytics events.
 * Callers share one object from instance(), and it keeps the banner and splash views and ad
 * objects between calls. initAds must run first: it registers the object as the SDK impression
 * listener and creates mAdImpressionData, which onImpression fills with one record per ad format.
 * A banner goes from showBanner(activity, isTop) to the container overload that loads a BannerAd.
 * A splash goes from loadSplash to requestSplash, which stores splashContainer, so showSplash only
 * works after a request.
 */
package com.priletec.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.openmediation.sdk.ImpressionData;
import com.openmediation.sdk.ImpressionDataListener;
import com.openmediation.sdk.OmAds;
import com.openmediation.sdk.banner.BannerAd;
import com.openmediation.sdk.banner.BannerAdListener;
import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.core.imp.splash.SplashAdManager;
import com.openmediation.sdk.splash.SplashAd;
import com.openmediation.sdk.splash.SplashAdListener;
import com.openmediation.sdk.utils.KKSplashUtil;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.thinking.ThinkingManager;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsManager extends BaseAdsEvent implements SplashAdListener, ImpressionDataListener {

    private String mRealCountry;

    String getRealCountry() {
        return mRealCountry;
    }

    void setRealCountry(String realCountry) {
        this.mRealCountry = realCountry;
    }

    /**
     * Created lazily by instance() and shared by every caller of it.
     */
    private static AdsManager instance;
    /**
     * The only live banner; showBanner destroys the previous one before making a new one, and
     * hideBanner destroys it and nulls it.
     */
    private BannerAd bannerAd;
    /**
     * Created once by the first showBanner(Activity, boolean) and reused afterwards, so a banner
     * position change moves the same container.
     */
    private ViewGroup bannerContainer;
    /**
     * Set by requestSplash from whatever view it was given. showSplash and the splash dismiss and
     * fail callbacks read it.
     */
    private FrameLayout splashContainer;
    /**
     * Set only by loadSplash(Activity, boolean), so it stays null, or keeps an older logo, when
     * splashes go through loadSplash(ViewGroup).
     */
    private ImageView splashImage;
    /**
     * Wall-clock milliseconds at the last requestSplash, kept as a double so onSplashAdLoad can
     * divide it into fractional seconds.
     */
    private double startRequestSplashTime;

    static AdsManager instance() {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * These three methods only pass their arguments straight to the Analytics singleton.
     */
    public void setTrackingEvent(String eventToken) {
        Analytics.instance().setTrackingEvent(eventToken);
    }

    public void logReYunRegister(String account) {
        Analytics.instance().logReYunRegister(account);
    }

    public void logReYunRevenue(String level, String revenue, String transactionId, float amount) {
        Analytics.instance().logReYunRevenue(level, revenue, transactionId, amount);
    }

    @Override
    void initAds(Activity activity) {
        super.initAds(activity);
        // add the impression data listener
        OmAds.addImpressionDataListener(this);
        // The null check means a repeated initAds keeps the impression records already collected.
        if (mAdImpressionData == null) {
            mAdImpressionData = new AdImpressionData();
        }
    }

    /**
     * Builds the container's layout parameters on the calling thread, then attaches the container
     * and starts the load on the UI thread.
     */
    protected void showBanner(Activity activity, boolean isTop) {
        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(activity);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if (isTop) {
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER;
        } else {
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        }
        int margin = AppUtils.dip2px(activity, 10.0F);
        // Left, right and bottom get dip2px of 10, while top is the raw value 10 in pixels. The
        // top gap therefore does not scale with screen density.
        layoutParams.setMargins(margin, 10, margin, margin);// l t r b
        activity.runOnUiThread(() -> {
            // Android refuses to add a view that already has a parent, so a container attached by
            // an earlier call is detached before being added again.
            if (bannerContainer.getParent() != null) {
                ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
            }
            activity.addContentView(bannerContainer, layoutParams);
            // Calls the overload with the field, so the listener it creates puts the banner into
            // this shared container.
            showBanner(activity, bannerContainer);
        });
    }

    /**
     * Returns without touching the current bannerAd when mBannerId is null or empty. Otherwise it
     * builds a listener bound to the container it was given and replaces the live BannerAd.
     */
    void showBanner(final Activity activity, final ViewGroup bannerContainer) {
        if (TextUtils.isEmpty(mBannerId)) {
            log("banner id 不能为空");
            return;
        }

        BannerAdListener bannerAdListener = new BannerAdListener() {
            @Override
            public void onAdReady(final View view) {
                // Engine and analytics hear about the load before the view is placed.
                // onBannerImpression still runs even if placing the view threw and was only
                // logged.
                AdsManager.this.onBannerLoaded();
                try {
                    // The SDK view may still sit in an old container, and adding it again without
                    // detaching it would throw.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    if (bannerContainer != null) {
                        // Clearing first keeps exactly one banner view in the container across
                        // reloads.
                        bannerContainer.removeAllViews();
                        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT,
                                FrameLayout.LayoutParams.WRAP_CONTENT);
                        viewParams.gravity = Gravity.CENTER_HORIZONTAL;
                        view.setLayoutParams(viewParams);
                        bannerContainer.addView(view);
                    }
                } catch (Exception e) {
                    log("banner" + e.getLocalizedMessage());
                }
                onBannerImpression();
            }

            @Override
            public void onAdFailed(String error) {
                onBannerLoadedFailed(error);
            }

            @Override
            public void onAdClicked() {
                onBannerClick();
            }
        };
        if (bannerAd != null) {
            // Destroying the old ad before replacing it keeps only one BannerAd alive, since the
            // field is the only reference this class holds.
            bannerAd.destroy();
        }
        bannerAd = new BannerAd(activity, mBannerId, bannerAdListener);
        bannerAd.loadAd();
    }

    /**
     * Runs on the main looper because it changes views. The container stays in the content view
     * but is emptied, and nulling bannerAd keeps a later showBanner from destroying it a second
     * time.
     */
    void hideBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerContainer != null) {
                bannerContainer.removeAllViews();
            }
            if (bannerAd != null) {
                bannerAd.destroy();
                bannerAd = null;
            }
        });
    }

    /**
     * Each interstitial and rewarded callback below calls the base class first, then sends an
     * engine message. It also logs an analytics event with the same name, but only when
     * AppUtils.checkEventId() passes. Failure callbacks add the error text under errorCode.
     */
    @Override
    public void onInterstitialLoadedFailed(String err) {
        super.onInterstitialLoadedFailed(err);
        log("插屏加载失败 " + err);
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("errorCode", err);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_FAILED", properties);
        }
    }

    @Override
    public void onInterstitialLoaded() {
        super.onInterstitialLoaded();
        log("插屏加载成功");

        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_LOADED");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_LOADED", null);
        }
    }

    ///插屏事件-触发
    @Override
    protected void onInterstitialTrigger() {
        super.onInterstitialTrigger();
        log("插屏触发");

        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_SHOW");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_SHOW", null);
        }
    }

    ///插屏事件-打开
    @Override
    protected void onInterstitialOpen() {
        super.onInterstitialOpen();
        log("插屏打开");

        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_OPEN");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_OPEN", null);
        }
    }

    ///插屏事件-点击
    @Override
    protected void onInterstitialClick() {
        super.onInterstitialClick();
        log("插屏点击");

        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLICK", null);
        }
    }

    //插屏事件-关闭
    @Override
    public void onInterstitialClose() {
        // Impression data for interstitials is sent when the ad closes, not when it opens.
        super.onInterstitialClose();
        AdsCallbackCenter.sendMessageToEngine("INTERSTITIAL_CLOSE");
        sendUnityAdImpressionData("Interstitial");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("INTERSTITIAL_CLOSE", null);
        }
        // The inter_im_times value of 1 goes to setThinkingDataUserAdd whether or not checkEventId
        // passes.
        JSONObject properties = new JSONObject();
        try {
            properties.put("inter_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(properties);
    }

    @Override
    protected void onRewardVideoLoadedFailed(String err) {
        super.onRewardVideoLoadedFailed(err);
        log("激励加载失败" + err);

        AdsCallbackCenter.sendMessageToEngine("REWARD_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("errorCode", err);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("REWARD_FAILED", properties);
        }
    }

    @Override
    protected void onRewardVideoLoaded() {
        super.onRewardVideoLoaded();
        log("激励加载成功");

        AdsCallbackCenter.sendMessageToEngine("REWARD_LOADED");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_LOADED", null);
        }
    }

    //激励事件-触发
    @Override
    protected void onRewardVideoTrigger() {
        super.onRewardVideoTrigger();
        log("激励广告触发");

        AdsCallbackCenter.sendMessageToEngine("REWARD_SHOW");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_SHOW", null);
        }
    }

    //激励事件-打开
    @Override
    protected void onRewardVideoOpen() {
        super.onRewardVideoOpen();
        log("激励广告播放");

        AdsCallbackCenter.sendMessageToEngine("REWARD_OPEN");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_OPEN", null);
        }
    }

    //激励事件-点击
    @Override
    protected void onRewardVideoClick() {
        super.onRewardVideoClick();
        log("激励广告点击");

        AdsCallbackCenter.sendMessageToEngine("REWARD_CLICK");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_CLICK", null);
        }
    }

    //激励事件-中途关闭
    @Override
    protected void onRewardVideoClose() {
        // REWARD_CLOSE is separate from REWARD_COMPLETE. Only the complete path sends impression
        // data and records reward_im_times.
        super.onRewardVideoClose();
        log("激励广告中途关闭");

        AdsCallbackCenter.sendMessageToEngine("REWARD_CLOSE");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_CLOSE", null);
        }
    }

    //激励事件-完成
    @Override
    protected void onRewardVideoComplete() {
        super.onRewardVideoComplete();
        AdsCallbackCenter.sendMessageToEngine("REWARD_COMPLETE");
        // Rewarded impression data is sent only here, on completion, and not when the video opens.
        sendUnityAdImpressionData("Rewarded");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("REWARD_COMPLETE", null);
        }

        // Like the interstitial close path, reward_im_times is recorded outside the checkEventId
        // guard.
        JSONObject properties = new JSONObject();
        try {
            properties.put("reward_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(properties);
    }

    //激励事件-播放失败
    @Override
    protected void onRewardVideoPlayFailed(String err) {
        super.onRewardVideoPlayFailed(err);
        log("激励广告播放失败" + err);

        AdsCallbackCenter.sendMessageToEngine("REWARD_PLAY_ERROR");
        if (AppUtils.checkEventId()) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("errorCode", err);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("REWARD_PLAY_ERROR", properties);
        }
    }

    /**
     * Inflates the splash layout and lays it full-screen over the activity content, then requests
     * an ad into its sp_container frame.
     */
    void loadSplash(final Activity activity, final boolean hideLogo) {
        if (TextUtils.isEmpty(mSplashId)) {
            log("splash id 不能为空");
            return;
        }

        activity.runOnUiThread(() -> {
            // With a null root, the attach flag has no effect, so the inflated tree is attached
            // only by the later addContentView.
            View splashLayout = LayoutInflater.from(activity).inflate(R.layout.open_mediation_splash, null, true);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            FrameLayout bootFrameLayout = splashLayout.findViewById(R.id.sp_container);
            splashImage = splashLayout.findViewById(R.id.iv_logo);
            // Empties whatever container an earlier request stored before requestSplash replaces
            // the field with the new frame.
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
            // The logo is only ever made visible here. With hideLogo true it keeps the visibility
            // set in the layout.
            if (!hideLogo) {
                splashImage.setVisibility(View.VISIBLE);
            }
            activity.addContentView(splashLayout, layoutParams);
            requestSplash(bootFrameLayout);
        });
    }

    /**
     * The caller supplies the container here. requestSplash casts it to FrameLayout, so any other
     * ViewGroup type throws ClassCastException.
     */
    void loadSplash(final ViewGroup splashView) {
        log("请求开屏广告");
        if (splashView == null) {
            log("splashView 父view不能为空");
            return;
        }
        requestSplash(splashView);
    }

    /**
     * Logs the request, stamps the start time and stores the container before anything loads. The
     * listener and the 3000 ms timeout are registered before loadAd so that this load's callbacks
     * reach this object.
     */
    private void requestSplash(final ViewGroup splashView) {

        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("SPLASH_REQUEST", null);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "request", true, thinkingTaskArgs("splash",""));

        startRequestSplashTime = System.currentTimeMillis();
        splashContainer = (FrameLayout) splashView;
        //init local splash
        if (splashView.getContext() instanceof Activity) {
            if (KKSplashUtil.isLocalSplash((Activity) splashView.getContext())) {
                SplashAdManager.getInstance().initSplashAd(mSplashId);
            }
        }
        //set splash listener and load ad
        SplashAd.setSplashAdListener(mSplashId, this);
        SplashAd.setLoadTimeout(mSplashId, 3 * 1000L);//3 seconds
        SplashAd.loadAd(mSplashId);
    }


    /**
     * A missing container is only logged here. The posted runnable checks again on the main
     * thread, so without a prior request nothing is shown.
     */
    void showSplash(Activity activity){
        if(splashContainer == null){
            log("开屏 === showSplash  splashContainer 不能为空");
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashContainer != null) {
                log("开屏展示 showSplash");
                SplashAd.showAd(activity, mSplashId, splashContainer);
            }
        });
    }

    @Override
    public void onSplashAdLoad(String slotId) {
        log("开屏 === onSplashAdLoad");
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", true,thinkingTaskArgs("splash",""));
        if (SplashAd.isReady(mSplashId)) {
            if (mAdsStateChangeListener != null) {
                mAdsStateChangeListener.onAdsStateChange("SPLASH_LOADED", "");
            }

            AdsCallbackCenter.sendMessageToEngine("SPLASH_LOADED");
            if (AppUtils.checkEventId()) {
                double endRequestSplashTime = System.currentTimeMillis();
                // For example, a request at 1,000,000 ms and a load at 1,002,350 ms give a
                // loadTime of 2350, recorded as 2.35 seconds.
                double loadTime = endRequestSplashTime - startRequestSplashTime;
                JSONObject properties = new JSONObject();
                try {
                    properties.put("loadTime", (loadTime / 1000));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                log("开屏广告加载成功,用时：" + (loadTime / 1000) + "秒");
                Analytics.instance().logThinkingDataEvent("SPLASH_LOADED", properties);
            }
        }
    }

    @Override
    public void onSplashAdFailed(String slotId, String errorMessage) {
        log("开屏加载失败" + errorMessage);
        // Only the logo and the container's children are removed. The inflated splash layout stays
        // in the activity, and this UI cleanup is queued, so the listener and engine calls below
        // may run before it.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_FAILED", errorMessage);
        }
        ThinkingManager.instance().logTaskEventWithPageAds("ad", "content", "result", false,thinkingTaskArgs("splash",errorMessage));
        AdsCallbackCenter.sendMessageToEngine("SPLASH_FAILED");
        if (AppUtils.checkEventId()) {
            JSONObject properties = new JSONObject();
            try {
                properties.put("errorCode", errorMessage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Analytics.instance().logThinkingDataEvent("SPLASH_FAILED", properties);
        }
    }

    /**
     * Countdown ticks are ignored.
     */
    @Override
    public void onSplashAdTick(String slotId, long millisUntilFinished) {
    }

    @Override
    public void onSplashAdClicked(String slotId) {
        log("点击开屏广告");

        AdsCallbackCenter.sendMessageToEngine("SPLASH_CLICK");
        ThinkingManager.instance().logClickEventWithPageAds("ad", "content", "adclick", thinkingTaskArgs("splash",""));
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("SPLASH_CLICK", null);
        }
    }

    @Override
    public void onSplashAdShowed(String slotId) {
        // Showing counts only toward the ThinkingManager show events. The engine hears of the
        // splash through SPLASH_IMPRESSION when it is dismissed.
        ThinkingManager.instance().sdkAdShowCountAds("kkad_splash_show");
        ThinkingTaskEvent("Splash");
        ThinkingManager.instance().logShowEventWithPageAds("ad","content","impression",thinkingTaskArgs("splash",""));
    }

    /**
     * Show failures are neither forwarded to the engine nor logged, and no views are cleared.
     */
    @Override
    public void onSplashAdShowFailed(String slotId, String errorMessage) {

    }

    @Override
    public void onSplashAdDismissed(String slotId) {
        // Same queued cleanup as the failure path, followed by the impression reporting, which
        // this class does at dismissal.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (splashImage != null) {
                splashImage.setVisibility(View.GONE);
            }
            if (splashContainer != null) {
                splashContainer.removeAllViews();
            }
        });

        if (mAdsStateChangeListener != null) {
            mAdsStateChangeListener.onAdsStateChange("SPLASH_IMPRESSION", "");
        }
        sendUnityAdImpressionData("Splash");
        Analytics.instance().setTrackingEvent("event_3");
        Analytics.instance().logAdjustEvent(splashAdjustToken);
        AdsCallbackCenter.sendMessageToEngine("SPLASH_IMPRESSION");
        if (AppUtils.checkEventId()) {
            Analytics.instance().logThinkingDataEvent("SPLASH_IMPRESSION", null);
        }

        // splash_im_times is recorded whether or not checkEventId passes.
        JSONObject properties = new JSONObject();
        try {
            properties.put("splash_im_times", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserAdd(properties);

    }

    /**
     * Returns true without asking the SDK when the country is not a GDPR country. Otherwise it
     * returns the SDK's stored consent, or false if reading it throws.
     */
    boolean getGDPRStatus() {
        boolean isGDPR = AppUtils.checkGDPRCountry();
        if (isGDPR) {
            try {
                return  OmManager.getInstance().getGDPRConsent();
            } catch (Exception e) {
               return false;
            }
        }
        return  true;
    }

    /**
     * Stores consent in the SDK first, then records the same flag as the kk_gdpr_status user
     * property.
     */
    void agreeGDPR(boolean status) {
        OmManager.getInstance().setGDPRConsent(status);
        JSONObject properties = new JSONObject();
        try {
            properties.put("kk_gdpr_status", status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Analytics.instance().setThinkingDataUserProperty(properties);
    }


    @Override
    public void onImpression(com.openmediation.sdk.utils.error.Error error, ImpressionData impressionData) {
        try {
            log("Ads-----impressionData:" + impressionData);
            JSONObject data = new JSONObject(impressionData.toString());
            String placementAdType = data.optString("placement_ad_type");
            String adNetworkName = data.optString("ad_network_name");
            String instanceId = data.optString("ad_network_unit_id");
            String placementId = data.optString("placement_id");
            String revenue = data.optString("revenue");
            String lifetimeValue = data.optString("lifetime_value");
            String instanceName = data.optString("instance_name");
            // The type is matched by substring in the order Interstitial, Rewarded, Banner,
            // Splash, and the first match wins. An unmatched type changes nothing, and each match
            // overwrites that format's record, so only the latest impression per format is kept.
            if (placementAdType.contains("Interstitial")) {//inter
                mAdImpressionData.getInterstitialData().setAdNetworkName(adNetworkName);
                mAdImpressionData.getInterstitialData().setInstanceId(instanceId);
                mAdImpressionData.getInterstitialData().setPlacementAdType("inter");
                mAdImpressionData.getInterstitialData().setPlacementId(placementId);
                mAdImpressionData.getInterstitialData().setRevenue(revenue);
                mAdImpressionData.getInterstitialData().setEcpm(AppUtils.getDecimalFormat(revenue));
                mAdImpressionData.getInterstitialData().setLifeTimeValue(lifetimeValue);
                mAdImpressionData.getInterstitialData().setInstanceName(instanceName);

            } else if (placementAdType.contains("Rewarded")) {//reward
                mAdImpressionData.getRewardData().setAdNetworkName(adNetworkName);
                mAdImpressionData.getRewardData().setInstanceId(instanceId);
                mAdImpressionData.getRewardData().setPlacementAdType("reward");
                mAdImpressionData.getRewardData().setPlacementId(placementId);
                mAdImpressionData.getRewardData().setRevenue(revenue);
                mAdImpressionData.getRewardData().setEcpm(AppUtils.getDecimalFormat(revenue));
                mAdImpressionData.getRewardData().setLifeTimeValue(lifetimeValue);
                mAdImpressionData.getRewardData().setInstanceName(instanceName);
            } else if (placementAdType.contains("Banner")) {//banner
                mAdImpressionData.getBannerData().setAdNetworkName(adNetworkName);
                mAdImpressionData.getBannerData().setInstanceId(instanceId);
                mAdImpressionData.getBannerData().setPlacementAdType("banner");
                mAdImpressionData.getBannerData().setPlacementId(placementId);
                mAdImpressionData.getBannerData().setRevenue(revenue);
                mAdImpressionData.getBannerData().setEcpm(AppUtils.getDecimalFormat(revenue));
                mAdImpressionData.getBannerData().setLifeTimeValue(lifetimeValue);
                mAdImpressionData.getBannerData().setInstanceName(instanceName);
            } else if (placementAdType.contains("Splash")) {//splash
                mAdImpressionData.getSplashData().setAdNetworkName(adNetworkName);
                mAdImpressionData.getSplashData().setInstanceId(instanceId);
                mAdImpressionData.getSplashData().setPlacementAdType("splash");
                mAdImpressionData.getSplashData().setPlacementId(placementId);
                mAdImpressionData.getSplashData().setRevenue(revenue);
                mAdImpressionData.getSplashData().setEcpm(AppUtils.getDecimalFormat(revenue));
                mAdImpressionData.getSplashData().setLifeTimeValue(lifetimeValue);
                mAdImpressionData.getSplashData().setInstanceName(instanceName);
            }
        } catch (Exception e) {
            log("Ads-----impressionData 解析异常 msg = " + e.getMessage());
        }
    }


    /**
     * Does nothing. The banner is released only by hideBanner, and splash views are cleared only
     * by the failure and dismiss callbacks.
     */
    void onDestroy(final Activity activity) {
    }

}
