/*
 * Checks ThinkingManager's two ThinkingData instances under Robolectric, reading their calls from
 * the log with AnalyticsTest's td and msgs helpers. setUp clears the singletons and inits with app
 * name g and appId id. The calls then appear under two appIds: tb_id, which gets the URL passed
 * in, and id, which gets a fixed collector URL. The tests cover user properties, including
 * timestamps kept across a re-init. They also cover each event family's names, shared fields and
 * session steps, and which events also reach id.
 */
package com.priletec.analytics.thinking;

import static com.priletec.analytics.AnalyticsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.priletec.analytics.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThinkingManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    private ThinkingManager tm;

    @Before
    public void setUp() {
        Analytics.instance = null;
        ThinkingManager.instance = null;
        DeviceUtil.init(app);
        tm = ThinkingManager.instance();
        tm.initThinkingData(app, "g", "id", "https://td.example/");
    }

    private static JSONObject opened() throws Exception { // the first user_set handed "id"
        // Index 0 is sharedInstance, so index 1 is the first user_set; substring(9) drops the nine
        // characters of "user_set ".
        return new JSONObject(td("id").get(1).substring(9));
    }

    @Test
    public void initAndUserProperties() throws Exception {
        assertEquals("sharedInstance https://td.example/ sharedInstance https://collector.example/", td("tb_id").get(0) + " " + td("id").get(0));
        var user = opened();
        var first = user.get("first_open_timestamp");
        // On a first open last_open_timestamp equals first_open_timestamp, and tb_id and g appear
        // as appid and app_name.
        assertEquals(first + " tb_id g", values(user, "last_open_timestamp", "appid", "app_name"));
        ShadowLog.clear();
        tm.setUserProperty("{\"level\":\"3\"}", false);
        tm.setUserProperty("{\"level\":\"4\"}", true);
        // Only network and campaign are set; the empty and null arguments add no keys.
        tm.updateTrackerNetwork("net", "cmp", "", null);
        tm.increaseRewardShowCount();
        // setUserPropertyAds sends nothing to id, as the expected four-call list shows.
        tm.setUserPropertyAds(new JSONObject("{\"ads\":\"on\"}"), false);
        assertEquals("[user_set {\"level\":\"3\"}, user_setOnce {\"level\":\"4\"}, user_set {\"network\":\"net\",\"campaign\":\"cmp\"}, "
                + "user_add {\"ad_reward_show\":1}]", td("id").toString());
        // The fifth tb_id call after the clear, from setUserPropertyAds, is a user_set of the
        // whole accumulated property set: first_open onward, level 3, network, campaign and ads.
        // The setOnce level 4 is absent.
        assertTrue(td("tb_id").get(4).matches("user_set \\{\"first_open.*\"level\":\"3\",\"network\":\"net\",\"campaign\":\"cmp\",\"ads\":\"on\"}"));

        // Two milliseconds make sure the re-init's last_open_timestamp differs from the first one.
        Thread.sleep(2);
        ThinkingManager.instance = null;
        ShadowLog.clear();
        meta.putBoolean("DEBUG_MODEL", true);
        // With DEBUG_MODEL set, tb_id uses the debug collector. first_open_timestamp survives the
        // re-init while last_open_timestamp is refreshed.
        ThinkingManager.instance().initThinkingData(app, "g", "id", "https://td.example/");
        assertEquals("sharedInstance http://debug-collector.example/", td("tb_id").get(0));
        user = opened();
        assertEquals(first, user.get("first_open_timestamp"));
        assertNotEquals(first, user.get("last_open_timestamp"));
    }

    @Test
    public void eventFamilies() throws Exception {
        tm.logLaunchEventWithType("cold", "icon", "x");
        tm.logEndEventWithArgs("x");
        tm.logPageViewBeginEventWithPage("p", "x");
        tm.logPageViewEndEventWithPage("p", "x");
        tm.logClickEventWithPage("p", "a", "b", "x");
        tm.logShowEventWithPage("p", "a", "b", "x");
        tm.logTaskEventWithPage("p", "a", "b", false, "x");
        // resetSession restarts session_step, so the ads events count again from 1.
        tm.resetSession();
        tm.logClickEventWithPageAds("ad", "a", "b", "x");
        tm.logShowEventWithPageAds("ad", "a", "b", "x");
        tm.logTaskEventWithPageAds("ad", "a", "b", true, "x");
        // With CHECK_EVENT_ID set, the next event also reaches id; the three ads events before it
        // went only to tb_id.
        meta.putBoolean("CHECK_EVENT_ID", true);
        tm.logTaskEventWithPageAds("ad", "a", "c", true, "x");

        var seen = new StringJoiner(",");
        var events = msgs("ThinkingData", "[tb_id] track ");
        for (var event : events) {
            // Each logged message is the event name, a space, then its JSON properties.
            var p = new JSONObject(event.substring(event.indexOf(' ') + 1));
            assertEquals("tb_id g android x", values(p, "appid", "app_name", "os", "args"));
            // Example: "g_task_p_a__b 7 -1" is the task event on page p with a and b joined by a
            // double underscore, seventh in the session, with status -1 for false.
            seen.add(event.substring(0, event.indexOf(' ')) + " " + values(p, "session_step", "status"));
        }
        assertEquals("g_launch 1 null,g_end 2 null,g_pvbegin_p 3 null,g_pvend_p 4 null,g_click_p_a__b 5 null,g_show_p_a__b 6 null,"
                + "g_task_p_a__b 7 -1,g_click_ad_a__b 1 null,g_show_ad_a__b 2 null,g_task_ad_a__b 3 1,g_task_ad_a__c 4 1", seen.toString());
        var second = msgs("ThinkingData", "[id] track ");
        // id receives the same payloads, session_step included, for the seven events before
        // resetSession and for the last event.
        assertEquals(events.subList(0, 7) + "" + events.get(10), second.subList(0, 7) + "" + second.get(7));
        assertEquals(8, second.size());
    }
}
