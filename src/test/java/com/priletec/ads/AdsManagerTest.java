/*
 * Runs AdsManager's calls against the OpenMediation classes and checks three outputs: Unity
 * messages (EV events and IMP impression data), event names tracked per ThinkingData app id, and
 * Adjust data saved in DeviceUtil's preferences. Several of these classes keep static singletons
 * and load state, so setUp clears them by reflection and re-creates analytics before each test.
 * ready() brings ads to a loaded state and clears the log, so later checks see only messages from
 * the call under test. OmAds.setNetworkFill sets the network, instance and revenue that later
 * loads report, and null makes them fail.
 */
package com.priletec.ads;

import static com.priletec.analytics.AnalyticsTest.td;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.openmediation.sdk.OmAds;
import com.openmediation.sdk.core.OmManager;
import com.openmediation.sdk.core.imp.splash.SplashAdManager;
import com.openmediation.sdk.interstitial.InterstitialAd;
import com.openmediation.sdk.splash.SplashAd;
import com.openmediation.sdk.utils.AdsPrefersUtils;
import com.openmediation.sdk.video.RewardedVideoAd;
import com.pelvenia.color.paint.cn.Phones;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.priletec.analytics.AdjustAdImpressionData;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.DeviceUtil;
import com.priletec.analytics.thinking.ThinkingManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game's ads calls (AdsManager, reached over JNI) against the OpenMediation stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private static final String EV = "AdsManager.OnAdsEvent: ";
    private static final String IMP = "AdsManager.OnAdImpressionData: ";
    private Application app;
    private Bundle meta;
    private UnityPlayerActivity activity;

    /**
     * Resetting the singletons and the static load state of interstitial and rewarded ads keeps
     * one test's loaded or shown ad from carrying into the next.
     */
    @Before
    public void setUp() throws Exception {
        set(AdsManager.class, "instance", null);
        set(OmManager.class, "sInstance", null);
        set(SplashAdManager.class, "sInstance", null);
        for (Class<?> c : new Class<?>[]{InterstitialAd.class, RewardedVideoAd.class}) {
            set(c, "sLoaded", null);
            set(c, "sLoading", false);
            set(c, "sShown", null);
        }
        Analytics.instance = null;
        ThinkingManager.instance = null;
        AdjustAdImpressionData.isInit = false;
        app = RuntimeEnvironment.getApplication();
        // The running package's manifest meta-data, edited in place so AdsManager reads the keys
        // this test sets.
        meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // a configured build's Adjust tokens
        for (String k : new String[]{"ba_im", "in_im", "re_im", "sp_im", "first_im", "adjust_im_revenue"}) {
            // Each Adjust key gets a token named after it, so saved Adjust data such as ba_imTok
            // shows which key was used.
            meta.putString(k, k + "Tok");
        }
        // the game starts analytics before ads
        DeviceUtil.init(app);
        ThinkingManager.instance().initThinkingData(app, "color", "td", "https://td.example/");
        Analytics.instance().initThinkingData(app, "ana");
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Writes a static field, private ones included; the null receiver works only for static
     * fields.
     */
    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> unity() {
        return Phones.unityMessages();
    }

    /** The names of the events the app tracked on the ThinkingData app id. */
    private static List<String> names(String appId) {
        List<String> out = new ArrayList<>();
        // Tracked calls look like "track NAME ...", so the second word is the event name.
        for (String call : td(appId)) if (call.startsWith("track ")) out.add(call.split(" ")[1]);
        return out;
    }

    private static String adjust(String key) {
        // Missing keys read as an empty string.
        return DeviceUtil.getSharedPreferences().getString(key, "");
    }

    private ViewGroup lastAdded() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The most recently added child of the content view, where the ad containers are attached.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private AdsManager ready() {
        AdsManager ads = AdsManager.instance();
        ads.initAds(activity);
        // Idling lets init finish and the first loads complete. Clearing the log empties what
        // unity() returns, so each test starts with no messages.
        idle();
        ShadowLog.clear();
        return ads;
    }

    @Test
    public void initAdsStartsTheNetworkAndTellsTheEngine() {
        AdsManager.instance().initAds(activity);
        idle();
        // Init alone sends INIT_ADS and INIT_SUCCEED, then the interstitial and rewarded loads
        // report in. ThinkingData shows the init events on the ana app id, the install store set
        // once, and an ad-result event on tb_td.
        assertEquals(List.of(EV + "INIT_ADS", EV + "INIT_SUCCEED", EV + "INTERSTITIAL_LOADED", EV + "REWARD_LOADED"), unity());
        assertEquals("YOUR_OM_APP_ID", OmManager.getInstance().getAppKey());
        assertEquals(List.of("INIT_ADS", "INIT_SUCCEED"), names("ana"));
        assertTrue(td("ana").contains("user_setOnce {\"install_store\":\"vivo\"}"));
        assertTrue(names("tb_td").contains("color_task_ad_content__adresult"));
    }

    @Test
    public void missingAppKeyFailsInitAndStartsNothing() {
        // Without om_app_id, init fails: INIT_FAIL is tracked twice, OmAds never starts, no
        // interstitial is ready and Unity gets no message.
        meta.remove("om_app_id");
        meta.putBoolean("CHECK_EVENT_ID", true);
        AdsManager ads = AdsManager.instance();
        ads.initAds(activity);
        idle();
        assertFalse(ads.hasInterstitial(activity));
        assertFalse(OmAds.isInit());
        assertEquals(List.of(), unity());
        assertEquals(List.of("INIT_FAIL", "INIT_FAIL"), names("ana"));
    }

    @Test
    public void bannerShowsInItsContainerAndHides() {
        AdsManager ads = ready();
        // With no banner id the container is still added, but nothing fills it and no event is
        // sent.
        ads.showBanner(activity, false);
        idle();
        ViewGroup box = lastAdded();
        assertEquals(0, box.getChildCount());
        assertEquals(List.of(), unity());

        // Once a banner id and a fill exist, re-initialising and showing at the top reuses the
        // same container. It now holds one ad with TOP | CENTER gravity.
        AdsPrefersUtils.setParam(app, "om_banner_id", "b1");
        OmAds.setNetworkFill("Pangle", "p7", 0.02);
        ads = ready();
        ads.showBanner(activity, true);
        idle();
        assertEquals(box, lastAdded());
        assertEquals(Gravity.TOP | Gravity.CENTER, ((FrameLayout.LayoutParams) box.getLayoutParams()).gravity);
        assertEquals(1, box.getChildCount());
        // Worked numbers: a fill of 0.02 is reported as ecpm 20.0 (times 1000) and saved as 0.01
        // USD of Adjust revenue, half the fill. The Adjust data lists the banner token, then the
        // first-impression token.
        assertEquals(List.of(EV + "BANNER_LOADED", EV + "BANNER_IMPRESSION",
                IMP + "{\"adtype\":\"banner\",\"networkName\":\"Pangle\",\"instanceID\":\"p7\",\"ecpm\":\"20.0\",\"scenes\":\"\"}"), unity());
        assertEquals("adjust_im_revenueTok_0.01_usd", adjust("revenue_adjust"));
        assertEquals("ba_imTok,first_imTok", adjust("ad_adjust_data"));

        ads.hideBanner();
        idle();
        // Hiding empties the container; with no fill, the next show reports only BANNER_FAILED.
        assertEquals(0, box.getChildCount());
        OmAds.setNetworkFill(null, null, 0);
        ShadowLog.clear();
        ads.showBanner(activity, false);
        idle();
        assertEquals(List.of(EV + "BANNER_FAILED"), unity());
    }

    @Test
    public void splashLoadsShowsAndReportsOnDismiss() throws Exception {
        meta.putBoolean("CHECK_EVENT_ID", true);
        AdsPrefersUtils.setParam(app, "key_splash_id", "s1");
        OmAds.setNetworkFill("Pangle", "p7", 0.008);
        AdsManager ads = ready();
        // Loading adds the splash layout with its logo showing and sp_container still empty;
        // showing puts the ad inside sp_container.
        ads.loadSplash(activity, false);
        idle();
        ViewGroup layout = lastAdded();
        ViewGroup box = layout.findViewById(R.id.sp_container);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(List.of(EV + "SPLASH_LOADED"), unity());
        assertTrue(names("ana").contains("SPLASH_LOADED"));

        ads.showSplash(activity);
        idle();
        assertEquals(1, box.getChildCount());
        // Dismissing removes the ad and hides the logo. The impression data for 0.008 (ecpm 8.0)
        // arrives before SPLASH_IMPRESSION.
        SplashAd.dismissShown();
        idle();
        assertEquals(0, box.getChildCount());
        assertEquals(View.GONE, layout.findViewById(R.id.iv_logo).getVisibility());
        assertEquals(List.of(EV + "SPLASH_LOADED",
                IMP + "{\"adtype\":\"splash\",\"networkName\":\"Pangle\",\"instanceID\":\"p7\",\"ecpm\":\"8.0\",\"scenes\":\"\"}",
                EV + "SPLASH_IMPRESSION"), unity());

        OmAds.setNetworkFill(null, null, 0);
        ShadowLog.clear();
        // A failed load still adds a new layout with the logo showing at once, before idling. The
        // failure then hides the logo and sends SPLASH_FAILED.
        ads.loadSplash(activity, false);
        layout = lastAdded();
        assertEquals(View.VISIBLE, layout.findViewById(R.id.iv_logo).getVisibility());
        idle();
        assertEquals(List.of(EV + "SPLASH_FAILED"), unity());
        assertEquals(View.GONE, layout.findViewById(R.id.iv_logo).getVisibility());
    }

    @Test
    public void interstitialIsReadyOnceLoadedAndPlaysItsCallbacks() {
        OmAds.setNetworkFill("Mintegral", "m3", 0.004);
        AdsManager ads = AdsManager.instance();
        ads.initAds(activity);
        // Loading is asynchronous, so no interstitial is ready until the looper idles.
        assertFalse(ads.hasInterstitial(activity));
        idle();
        assertTrue(ads.hasInterstitial(activity));
        ShadowLog.clear();
        ads.showInterstitial(activity, "lv");
        // After the ad is clicked and closed nothing is loaded, so a second show reports
        // INTERSTITIAL_SHOW and then INTERSTITIAL_FAILED.
        InterstitialAd.clickShown();
        InterstitialAd.closeShown();
        assertFalse(ads.hasInterstitial(activity));
        ads.showInterstitial(activity, "lv");
        assertEquals(List.of(EV + "INTERSTITIAL_SHOW", EV + "INTERSTITIAL_OPEN", EV + "INTERSTITIAL_CLICK", EV + "INTERSTITIAL_CLOSE",
                IMP + "{\"scenes\":\"lv\",\"adtype\":\"inter\",\"networkName\":\"Mintegral\",\"instanceID\":\"m3\",\"ecpm\":\"4.0\"}",
                EV + "INTERSTITIAL_SHOW", EV + "INTERSTITIAL_FAILED"), unity());
        // A fill of 0.004 gives ecpm 4.0 and 0.002 USD of revenue. The impression JSON puts scenes
        // first with the placement name lv, and the Adjust data uses the interstitial token.
        assertEquals("adjust_im_revenueTok_0.002_usd", adjust("revenue_adjust"));
        assertEquals("in_imTok,first_imTok", adjust("ad_adjust_data"));
    }

    @Test
    public void rewardedVideoCompletesClosesOrFailsToPlay() {
        OmAds.setNetworkFill("Vungle", "v2", 0.01);
        AdsManager ads = ready();
        assertTrue(ads.hasRewardVideo(activity));
        ads.showRewardVideo(activity, "hint");
        // Closing with the reward granted sends REWARD_COMPLETE and the impression data; idling
        // then reloads the ad, which sends REWARD_LOADED.
        RewardedVideoAd.closeShown(true);
        idle();
        ads.showRewardVideo(activity, "hint");
        // Closing without the reward sends REWARD_CLOSE. A third show with no reload in between
        // gives REWARD_PLAY_ERROR. The 0.01 fill gives ecpm 10.0 and 0.005 USD of revenue.
        RewardedVideoAd.closeShown(false);
        ads.showRewardVideo(activity, "hint");
        assertEquals(List.of(EV + "REWARD_SHOW", EV + "REWARD_OPEN", EV + "REWARD_COMPLETE",
                IMP + "{\"scenes\":\"hint\",\"adtype\":\"reward\",\"networkName\":\"Vungle\",\"instanceID\":\"v2\",\"ecpm\":\"10.0\"}",
                EV + "REWARD_LOADED", EV + "REWARD_SHOW", EV + "REWARD_OPEN", EV + "REWARD_CLOSE",
                EV + "REWARD_SHOW", EV + "REWARD_PLAY_ERROR"), unity());
        assertEquals("adjust_im_revenueTok_0.005_usd", adjust("revenue_adjust"));
    }

    @Test
    public void gdprStatusFollowsCountryAndConsent() {
        AdsManager ads = AdsManager.instance();
        // Locale.setDefault changes the whole JVM, so the old value is restored in finally.
        Locale was = Locale.getDefault();
        // Under this run's default locale the status is true. For a German locale it is false
        // until agreeGDPR(true), which also sets kk_gdpr_status on the ana user.
        assertTrue(ads.getGDPRStatus());
        Locale.setDefault(Locale.GERMANY);
        try {
            assertFalse(ads.getGDPRStatus());
            ads.agreeGDPR(true);
            assertTrue(ads.getGDPRStatus());
            assertTrue(td("ana").contains("user_set {\"kk_gdpr_status\":true}"));
        } finally {
            Locale.setDefault(was);
        }
    }
}
