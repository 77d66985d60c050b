/*
 * Drives the Analytics singleton under Robolectric and checks what it hands to ThinkingData,
 * ReYun, AppsFlyer, Adjust and the strategy server, mostly by reading log lines through ShadowLog.
 * setUp clears the shared singletons and Adjust state so each test starts from a fresh Analytics.
 * resetAdjust also runs after every test and between init forms inside a test. The static helpers
 * logs, msgs, td and values turn logged calls and JSON payloads into strings that one assertEquals
 * can compare, and ThinkingManagerTest imports them. waitFor blocks until Adjust's or AppsFlyer's
 * background work has logged the expected lines.
 */
package com.priletec.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.*;

import com.adjust.sdk.*;
import com.appsflyer.AppsFlyerLib;
import com.pelvenia.color.paint.cn.*;
import com.priletec.analytics.thinking.ThinkingManager;

import java.net.InetAddress;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static final String TOKEN = "2fm9gkqubvpc";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's manifest meta-data bundle, changed in place so the code under test reads the flags
     * and base URL each test puts there.
     */
    private final Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    private Analytics a;

    @Before
    public void setUp() {
        // The singletons and the ad-impression init flag are static, so they are cleared here;
        // without this a test would see instances an earlier test created.
        Analytics.instance = null;
        ThinkingManager.instance = null;
        AdjustAdImpressionData.isInit = false;
        // MdidSdkHelper reads this property as the device OAID, so clearing it makes OAID
        // unsupported unless a test sets it, as deviceUtilAndHelpers does.
        System.clearProperty("msa.oaid");
        // Runs before the test as well, so Adjust state left by another test class is torn down
        // first.
        resetAdjust();
        shadowOf(app).grantPermissions("android.permission.INTERNET"); // granted at install
        meta.putBoolean("DEBUG_MODEL", true); // Adjust (sandbox) logs what it gets
        a = Analytics.instance();
    }

    @After
    public void resetAdjust() {
        AdjustTestOptions options = new AdjustTestOptions();
        options.teardown = true;
        options.context = app;
        Adjust.setTestOptions(options);
        Adjust.setOfflineMode(true); // nothing goes to Adjust's servers
    }

    /**
     * Fails the test when Phones.waitUntil reports that done never became true; used for work that
     * Adjust and AppsFlyer do off the test thread.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        assertTrue(Phones.waitUntil(done));
    }

    public static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    /** The messages logged under tag that start with prefix, less the prefix. */
    public static List<String> msgs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        // Example: with tag ThinkingData and prefix "[td1] ", a logged "[td1] login u1" is kept as
        // "login u1"; messages without the prefix are skipped.
        for (var item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(prefix)) out.add(item.msg.substring(prefix.length()));
        return out;
    }

    /** What the app handed the ThinkingData stand-in of appId, call by call. */
    public static List<String> td(String appId) {
        return msgs("ThinkingData", "[" + appId + "] ");
    }

    public static String values(JSONObject o, String... keys) {
        StringJoiner s = new StringJoiner(" ");
        // A key missing from o gives "null", since opt returns null; eventFamilies relies on this
        // for events that have no status.
        for (String key : keys) s.add(String.valueOf(o.opt(key)));
        return s.toString();
    }

    @Test
    public void thinkingData() throws Exception {
        // Thirteen ThinkingData calls, run once before init and once after, so both paths see the
        // same sequence.
        Runnable calls = () -> {
            a.deleteThinkingDataUser();
            a.setThinkingDataLogout();
            a.setThinkingDataUserSuperProperty("{\"ch\":\"vivo\"}");
            a.logThinkingDataEvent("open", (JSONObject) null);
            a.unSetThinkingDataUserSuperProperty("ch");
            a.logThinkingDataTimeEvent("lv");
            a.logThinkingDataEvent("lv", "{\"n\":3}");
            a.setThinkingDataUserProperty("{\"a\":1}");
            a.setThinkingDataUserOnce("{\"b\":2}");
            a.setThinkingDataUserOnceProperty(a.convertJsonStringToJsonObject("{\"c\":3}"));
            a.setThinkingDataUserAdd("{\"n\":2}");
            a.setThinkingDataUserID("u1");
            a.setThinkingDataVisitorID("d1");
        };
        calls.run();
        assertEquals("", a.getThinkingDataDistinctId());
        // Each of the 13 calls logs the not-initialized message under tag ads. split yields one
        // piece more than there are matches, because the list's text ends in a bracket and no
        // trailing empty piece is dropped.
        assertEquals(13, logs("ads").split("请先初始化数数").length - 1);

        a.initThinkingData(app, "td1");
        // The second init with another appId is ignored: td2 receives nothing, not even
        // sharedInstance.
        a.initThinkingData(app, "td2");
        calls.run();
        // Empty ids produce no login or identify, so the distinct id stays d1 from the last
        // identify.
        a.setThinkingDataUserID("");
        a.setThinkingDataVisitorID("");
        assertEquals("[sharedInstance https://analytics.receiver.example/, enableAutoTrack [APP_INSTALL, APP_START, APP_END, APP_CRASH], "
                + "user_delete, logout, setSuperProperties {\"ch\":\"vivo\"}, track open, unsetSuperProperty ch, timeEvent lv, "
                + "track lv {\"n\":3}, user_set {\"a\":1}, user_setOnce {\"b\":2}, user_setOnce {\"c\":3}, user_add {\"n\":2}, "
                + "login u1, identify d1] [] d1", td("td1") + " " + td("td2") + " " + a.getThinkingDataDistinctId());
    }

    @Test
    public void reYunAndAppsFlyer() throws Exception {
        a.initReyun(app, "key", "vivo");
        a.setTrackingEvent("event_3");
        a.logReYunRegister("u1");
        a.logReYunRevenue("tx1", "alipay", "CNY", 6f);
        // ReYun receives the calls in call order, with setAttributionQueryListener registered
        // right after init.
        assertEquals(List.of("initWithKeyAndChannelId(key, vivo)", "setAttributionQueryListener", "setEvent(event_3)",
                "setRegisterWithAccountID(u1)", "setPayment(tx1, alipay, CNY, 6.0)"), msgs("ReYun", ""));

        DeviceUtil.init(app);
        AppsFlyerLib.getInstance().setDebugLog(true);
        a.initAppsFlyer("af_key");
        a.logAppFlyerEvent("af_level");
        a.logAppFlyerRevenue("af_buy", 1.99, "USD");
        // The lookahead requires af_level after the start line and af_buy after it too, without
        // fixing which event comes first.
        waitFor(() -> logs("AppsFlyer_6.13.0").matches("(?s).*Starting AppsFlyer(?=.*WithEvent: af_level).*WithEvent: af_buy.*"));
    }

    private String network() {
        return AnalyticsPrefers.getTrackNetwork(app);
    }

    private OnAttributionChangedListener listener() throws Exception {
        // Reads Adjust's private activityHandler field to reach the attribution listener that the
        // last init put into the config, so an Adjust init must have run first.
        var handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        return ((IActivityHandler) handler.get(Adjust.getDefaultInstance())).getAdjustConfig().onAttributionChangedListener;
    }

    @Test
    public void adjustInitForms() throws Exception {
        a.initThinkingData(app, "td");
        ShadowLog.clear();
        // With a default tracker, initAdjust stores it as the track network at once and sends it
        // to ThinkingData as kk_user_source (user_set) and user_once_source (user_setOnce).
        a.initAdjust(app, TOKEN, "trk");
        assertEquals("trk [user_set {\"kk_user_source\":\"trk\"}, user_setOnce {\"user_once_source\":\"trk\"}]", network() + " " + td("td"));
        waitFor(() -> logs("Adjust").contains("Default tracker: 'trk'"));

        resetAdjust();
        ShadowLog.clear();
        // The China form with a null tracker reads IMEI and OAID through the Adjust plugins, which
        // log these markers.
        a.initAdjustInChina(app, TOKEN, null);
        assertTrue(logs("Adjust").matches("(?s).*AdjustImei.readImei.*AdjustOaid.readOaid.*"));
        var attribution = new AdjustAttribution();
        // An attribution with no network leaves "trk" from the first init in place, so the stored
        // value outlives resetAdjust.
        listener().onAttributionChanged(attribution);
        assertEquals("trk", network());
        attribution.network = "net";
        attribution.campaign = "cmp";
        // With a network, the stored value becomes "net" and the campaign joins the user_set as
        // user_campaign.
        listener().onAttributionChanged(attribution);
        assertEquals("net [user_set {\"kk_user_source\":\"net\",\"user_campaign\":\"cmp\"}, user_setOnce {\"user_once_source\":\"net\"}]",
                network() + " " + td("td"));

        resetAdjust();
        a.initAdjust(app, TOKEN, 1, 2, 3, 4, 5, null);
        waitFor(() -> logs("Adjust").contains("Delay start configured"));

        resetAdjust();
        ShadowLog.clear();
        // Here the tracker "trkC" is not applied at once: the network stays "net" until the main
        // looper has been advanced 5 seconds.
        a.initAdjustInChina(app, TOKEN, 1, 2, 3, 4, 5, "trkC");
        assertEquals("net", network());
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertEquals("trkC", network());
        waitFor(() -> logs("Adjust").contains("Delay start configured"));
    }

    @Test
    public void adjustEventsQueuedBeforeInitAreSentOnAttribution() throws Exception {
        DeviceUtil.init(app);
        var queue = DeviceUtil.getSharedPreferences();
        a.logAdjustEvent("tok1");
        a.logAdjustEvent("");
        a.logAdjustEvent("tok2");
        a.logAdjustRevenueEvent("rev", 1.5, "USD");
        // Before Adjust is initialised, events are queued in DeviceUtil's preferences. Tokens are
        // joined by commas under ad_adjust_data, dropping the empty one, and revenue is stored as
        // name_amount_currency under revenue_adjust. TreeMap sorts the keys so the text does not
        // depend on map order.
        assertEquals("{ad_adjust_data=tok1,tok2, revenue_adjust=rev_1.5_USD}", new TreeMap<>(queue.getAll()).toString());

        AdjustConfig config = new AdjustConfig(app, TOKEN, AdjustConfig.ENVIRONMENT_SANDBOX);
        AdjustAttribution[] got = {null};
        a.initAdjustInChina(app, config, attribution -> got[0] = attribution);
        // setup() takes the activity to resumed, and the test waits for Adjust's subsession start
        // before firing attribution.
        var game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        waitFor(() -> logs("Adjust").contains("Subsession start"));
        var attribution = new AdjustAttribution();
        attribution.network = "net";
        // The listener from initAdjustInChina forwards the attribution to the caller's callback
        // and flushes the queue. The preferences empty out, and tok1, tok2 and then the 1.5 USD
        // revenue reach Adjust.
        config.onAttributionChangedListener.onAttributionChanged(attribution);
        assertSame(attribution, got[0]);
        waitFor(() -> queue.getAll().isEmpty()
                && logs("Adjust").matches("(?s).*event'tok1'.*event'tok2'.*event\\(1.50000 USD, 'rev'.*"));

        // Once Adjust is initialised, events go straight to it instead of the queue.
        a.logAdjustEvent("tok3");
        a.logAdjustAdsRevenue(null);
        a.logAdjustAdsRevenue(new JSONObject("{\"revenue\":0.02}"));
        waitFor(() -> logs("Adjust").matches("(?s)(?=.*event'tok3').*\\(ad_revenue.*"));
        game.pause();
        waitFor(() -> logs("Adjust").contains("Subsession end"));
        // Starts as "none" so the wait can tell a null result from a callback that has not come
        // yet.
        String[] gaid = {"none"};
        a.getGAID(game.get(), id -> gaid[0] = id);
        waitFor(() -> gaid[0] == null); // no Play services: the Adjust id
    }

    @Test
    public void uploadAnswersTheGame() throws Exception {
        DeviceUtil.init(app);
        var server = new MockWebServer();
        // Bound to loopback on a free port; analytics_base_url then points the upload at it.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        meta.putString("analytics_base_url", "http://127.0.0.1:" + server.getPort());
        // Two replies are queued: a 200 with code 0 for the first upload and a 500 for the second.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        a.uploadAdjustUserDataToServer("AdsManager", "OnStrategy");
        var request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST /csl/user/open/strategy", request.getMethod() + " " + request.getPath());
        assertTrue(request.getBody().readUtf8().startsWith("packageName=com.pelvenia.color.paint.cn&deviceType=android"));
        // The response body is passed on to the Unity object and method named in the call, as
        // "AdsManager.OnStrategy: body".
        assertEquals(List.of("AdsManager.OnStrategy: {\"code\":0}"), Phones.awaitUnity(1));

        a.uploadAdjustUserDataToServer("AdsManager", "OnStrategy");
        Phones.awaitUnity(2);
        server.shutdown();
        a.uploadAdjustUserDataToServer("AdsManager", "OnStrategy");
        // After shutdown the third upload cannot connect. The 500 and the refused connection each
        // send the game a reply with code 1001, so the three messages hold two such codes.
        assertEquals(2, String.join("", Phones.awaitUnity(3)).split("\"code\": 1001").length - 1);
    }

    @Test
    public void deviceUtilAndHelpers() throws Exception {
        // Set before DeviceUtil.init so that AnalyticsPrefers.getUserOAID returns it afterwards.
        System.setProperty("msa.oaid", "oaid-1");
        DeviceUtil.init(app);
        assertSame(app.getSharedPreferences("YOUR_OM_APP_ID_adjust_impression", 0), DeviceUtil.getSharedPreferences());
        assertEquals("oaid-1", AnalyticsPrefers.getUserOAID(app));

        // Invalid JSON gives null from convertJsonStringToJsonObject but an empty Bundle from
        // convertJsonToBundle, while an empty string gives a null Bundle.
        assertNull(a.convertJsonStringToJsonObject("not json"));
        assertEquals(1, a.convertJsonStringToJsonObject("{\"a\":1}").get("a"));
        assertEquals("Bundle[{a=1, b=x}]", a.convertJsonToBundle("{\"a\":1,\"b\":\"x\"}").toString());
        assertNull(a.convertJsonToBundle(""));
        assertTrue(a.convertJsonToBundle("not json").isEmpty());
    }
}
