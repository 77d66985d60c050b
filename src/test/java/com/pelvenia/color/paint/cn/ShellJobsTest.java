/*
 * Checks the app's shell jobs under Robolectric. Deep links are resolved to UnityPlayerActivity
 * and read back through getWebLinkData. Store intents from startShop, checkStore, startStoreReview
 * and AdChannelUtil.checkPlatformMarket are checked as store apps get installed. The test also
 * covers the app-details settings intent and how SplashActivity reacts to permission results. Each
 * test builds its own activity and reads what it started from the ShadowActivity queue.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.pelvenia.color.paint.cn.thirdparty.SPFUtils;
import com.pelvenia.color.paint.cn.utility.AdChannelUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Deep link, store, settings page, SplashActivity's permission result. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    /**
     * The one store link every store intent must carry; storeOf compares against it, so only the
     * target package varies between cases.
     */
    static final String MARKET = "market://details?id=com.pelvenia.color.paint.cn";

    /**
     * Builds a browser-style VIEW intent, the shape a deep link arrives in, so the manifest's
     * intent filters can match it.
     */
    static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void deepLinkIsHandedOnceAtStartAndAsNewIntent() {
        Intent start = link("paintly://colorbynumber/book?id=7");
        // Any activity gives access to the package manager. resolveActivity goes through the
        // manifest's intent filters, so the first check proves the colorbynumber host maps to
        // UnityPlayerActivity. The second proves a paintly link with another host matches nothing.
        PackageManager pm = Robolectric.setupActivity(android.app.Activity.class).getPackageManager();
        ResolveInfo ri = pm.resolveActivity(start, 0);
        assertEquals(UnityPlayerActivity.class.getName(), ri.activityInfo.name);
        assertTrue(pm.queryIntentActivities(link("paintly://other/x"), 0).isEmpty());

        // buildActivity doesn't resolve intents by itself, so the component is copied from the
        // resolved info to make the intent explicit.
        start.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        ActivityController<UnityPlayerActivity> c = Robolectric.buildActivity(UnityPlayerActivity.class, start).setup();
        // getWebLinkData hands the link over once: the first read returns it and the next read
        // returns an empty string.
        assertEquals("paintly://colorbynumber/book?id=7", c.get().getWebLinkData());
        assertEquals("", c.get().getWebLinkData());

        c.newIntent(link("paintly://colorbynumber/page/2"));
        assertEquals("paintly://colorbynumber/page/2", c.get().getWebLinkData());
        assertEquals("", c.get().getWebLinkData());
        // newIntent calls the activity directly without intent-filter matching, so the empty
        // result shows the activity itself ignores a link with another host.
        c.newIntent(link("paintly://other/x"));
        assertEquals("", c.get().getWebLinkData());
    }

    /**
     * Takes the next started activity, which must be a VIEW of MARKET, and returns its target
     * package; null means no store package was set.
     */
    static String storeOf(ShadowActivity s) {
        Intent i = s.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(MARKET, i.getDataString());
        return i.getPackage();
    }

    @Test
    public void storeLinksGoToTheRightStore() {
        UnityPlayerActivity a = Robolectric.setupActivity(UnityPlayerActivity.class);
        ShadowActivity s = shadowOf(a);
        // startShop targets the package it is given, and an empty name falls back to
        // com.bbk.appstore.
        a.startShop("com.huawei.appmarket");
        assertEquals("com.huawei.appmarket", storeOf(s));
        a.startShop("");
        assertEquals("com.bbk.appstore", storeOf(s));

        // With no store installed, checkStore finds nothing and both review paths send the bare
        // market link without a package.
        assertEquals("", a.checkStore("huawei,vivo"));
        a.startStoreReview();
        assertNull(storeOf(s));
        AdChannelUtil.checkPlatformMarket(a);
        assertNull(storeOf(s));

        // A disabled store counts as not installed, so checkStore("huawei") stays empty. The
        // enabled oppo store becomes the review target, while checkPlatformMarket still sends no
        // package.
        Phones.install(a, "com.huawei.appmarket").applicationInfo.enabled = false;
        Phones.install(a, "com.oppo.market");
        assertEquals("", a.checkStore("huawei"));
        a.startStoreReview();
        assertEquals("com.oppo.market", storeOf(s));
        AdChannelUtil.checkPlatformMarket(a);
        assertNull(storeOf(s));

        // Once com.bbk.appstore is installed, checkStore returns the first listed store that is
        // present: com.bbk.appstore for "huawei,vivo" and com.oppo.market for "oppo,vivo". Both
        // review paths now prefer com.bbk.appstore over the installed oppo store.
        Phones.install(a, "com.bbk.appstore");
        assertEquals("com.bbk.appstore", a.checkStore("huawei,vivo"));
        assertEquals("com.oppo.market", a.checkStore("oppo,vivo"));
        a.startStoreReview();
        assertEquals("com.bbk.appstore", storeOf(s));
        AdChannelUtil.checkPlatformMarket(a);
        assertEquals("com.bbk.appstore", storeOf(s));
    }

    @Test
    public void settingsPageIsThisAppsDetails() {
        UnityPlayerActivity a = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The intent opens this app's system details page and carries exactly
        // FLAG_ACTIVITY_NEW_TASK, with no other flags.
        a.startSettingPage();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:com.pelvenia.color.paint.cn", i.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, i.getFlags());
    }

    @Test
    public void splashRemembersPermissionAnswerAndStartsMain() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        ShadowActivity s = shadowOf(splash);
        // Setup already started the main activity; this drains that start so later checks only see
        // starts caused by the permission results.
        s.getNextStartedActivity();
        String[] perms = {"android.permission.READ_PHONE_STATE"};
        // Request code 7 with a granted result (0 is PERMISSION_GRANTED) neither starts anything
        // nor sets the stored flag.
        splash.onRequestPermissionsResult(7, perms, new int[]{0});
        assertNull(s.getNextStartedActivity());
        assertFalse(SPFUtils.getShowPermission(splash));

        // Request code 101 with a denial (-1 is PERMISSION_DENIED) stores the show-permission flag
        // and then starts UnityPlayerActivity.
        splash.onRequestPermissionsResult(101, perms, new int[]{-1});
        assertTrue(SPFUtils.getShowPermission(splash));
        assertEquals(UnityPlayerActivity.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
    }
}
