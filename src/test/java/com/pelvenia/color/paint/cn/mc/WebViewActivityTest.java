/*
 * Exercises WebViewActivity, the in-app page opened by UnityPlayerActivity.startWeb. A local
 * MockWebServer serves the page and a small image. The DWebView's JavaScript bridge is called
 * directly, and its WebViewClient and WebChromeClient callbacks are invoked by hand. Results are
 * read from views, started activities, evaluated JavaScript, toasts, files and Unity messages.
 * Each test first calls open, which sets the page, web and view fields that js and longPress rely
 * on.
 */
package com.pelvenia.color.paint.cn.mc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.pelvenia.color.paint.cn.Phones;
import com.pelvenia.color.paint.cn.R;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;

import java.io.File;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import wendu.dsbridge.DWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.LongPressWebView.class)
public class WebViewActivityTest {
    /** The phone's WebView hands long-clicks to the View's listener; Robolectric's drops it. */
    @Implements(WebView.class)
    public static class LongPressWebView extends ShadowWebView {
        /**
         * Kept so longPress can call the listener the activity installed on the view.
         */
        View.OnLongClickListener listener;

        @Implementation
        protected void setOnLongClickListener(View.OnLongClickListener l) {
            listener = l;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private ActivityController<WebViewActivity> page;
    private WebViewActivity web;
    private DWebView view;

    @Before
    public void setUp() throws Exception {
        ShadowLog.clear();
        // Paths ending in .jpg get three raw bytes, which the save test checks as the file length.
        // Any other path gets a page whose script asks the bridge to show the close button.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                return r.getPath().endsWith(".jpg") ? new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3}))
                        : new MockResponse().setBody("<html><script>_dsbridge.call('tapColor.showCloseBtn','{}')</script></html>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void open() throws Exception {
        // startWeb gets the page URL and the name community; that name comes back in the close
        // message sent to Unity.
        UnityPlayerActivity main = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        main.startWeb(server.url("/page.html").toString(), "community");
        // Idling runs any work startWeb posted to the main thread before the started intent is
        // taken.
        shadowOf(getMainLooper()).idle();
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        web = page.get();
        // The DWebView is the first child of web_root. Checking the last loaded URL proves the
        // page URL passed through the intent.
        view = (DWebView) ((ViewGroup) web.findViewById(R.id.web_root)).getChildAt(0);
        assertEquals(server.url("/page.html").toString(), shadowOf(view).getLastLoadedUrl());
    }

    private String js(String method, Object data) throws Exception {
        // Calls the bridge object the view registered under BRIDGE_NAME. Arguments go in as a JSON
        // string holding data and the callback name cb. Idling afterwards runs UI work the
        // handlers post, such as view changes and finishing.
        DWebView bridge = (DWebView) shadowOf(view).getJavascriptInterface(DWebView.BRIDGE_NAME);
        String r = bridge.call(method, new JSONObject().put("data", data).put("_dscbstub", "cb").toString());
        shadowOf(getMainLooper()).idle();
        return r;
    }

    @Test
    public void pageCallsTapColorAndClosingTellsUnity() throws Exception {
        open();
        View back = web.findViewById(R.id.id_back);
        js("tapColor.hideCloseBtn", "");
        assertEquals(View.GONE, back.getVisibility());
        js("tapColor.showCloseBtn", "");
        assertEquals(View.VISIBLE, back.getVisibility());

        js("tapColor.invokeUnityAsync", "hi");
        // The async handler replies through the named callback, so the view evaluates cb with the
        // handler's result for "hi".
        assertEquals("cb(\"hi [Hello JS async]\")", shadowOf(view).getLastEvaluatedJavascript());

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.JumpActivity");
        // The QQ activity is registered with a filter for the mqqopensdkapi scheme so the join
        // intent can resolve. The key ends up URL-encoded as k%3DKEY1 at the end of the query.
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("mqqopensdkapi");
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(qq, f);
        js("tapColor.joinQQGroup", "KEY1");
        Intent join = shadowOf(web).getNextStartedActivity();
        assertTrue(join.getDataString(), join.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?") && join.getDataString().endsWith("k%3DKEY1"));

        // The sync call passes its JSON to Unity as ReceiveMsg and finishes the page.
        js("tapColor.invokeUnitySync", "{\"go\":1}");
        assertTrue(web.isFinishing());
        assertTrue(Phones.unityMessages().contains("AdsManager.ReceiveMsg: {\"go\":1}"));
        // Destroying the page sends the close action with the name given to startWeb.
        page.pause().stop().destroy();
        assertTrue(Phones.unityMessages().contains("AdsManager.ReceiveMsg: {\"action\":\"close\",\"data\":{\"name\":\"community\"}}"));
    }

    @Test
    public void backButtonAndWindowCloseClosePage() throws Exception {
        open();
        // Each closing path is checked on a fresh page, since open builds a new activity every
        // time.
        web.findViewById(R.id.id_back).performClick();
        assertTrue(web.isFinishing());
        open();
        js("_dsb.closePage", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void linksToOtherSitesOpenOutsideThePage() throws Exception {
        open();
        String next = server.url("/next.html").toString();
        // The client takes over both links (true). The link on the page's own host is loaded in
        // the view; the other site leaves through an ACTION_VIEW intent.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/x"));
        assertEquals(next, shadowOf(view).getLastLoadedUrl());
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/x", opened.getDataString());
    }

    @Test
    public void errorTitleOrLoadErrorClosesWhenFinished() throws Exception {
        open();
        // Title and error only take effect in onPageFinished. A normal title leaves the page open,
        // while a title such as "404 Error" closes it. On a fresh page, an earlier onReceivedError
        // closes it even without a bad title.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Coloring");
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        assertFalse(web.isFinishing());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "404 Error");
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        assertTrue(web.isFinishing());
        open();
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "down", "");
        shadowOf(view).getWebViewClient().onPageFinished(view, "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        open();
        // An anchor hit isn't handled (false), so a long press on a link does nothing.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "x"));
        assertFalse(longPress());
        String img = server.url("/img/cat.jpg").toString();
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, img));
        // An image hit is handled, but without storage permission the press only asks for
        // WRITE_EXTERNAL_STORAGE.
        assertTrue(longPress());
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, shadowOf(web).getLastRequestedPermission().requestedPermissions);

        // With the permission granted, the image request reaches the server and the save finishes
        // later. The test therefore waits for both the toast and the media-scanner log before
        // checking the three-byte file and its scanned path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        assertTrue(longPress());
        assertEquals("/img/cat.jpg", server.takeRequest(5, TimeUnit.SECONDS).getPath());
        Phones.waitUntil(() -> ShadowToast.getLatestToast() != null && !scanned().isEmpty());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new File(Environment.getExternalStorageDirectory(), "微社区/cat.jpg").length());
        assertTrue(scanned().get(0).msg.contains("/微社区/cat.jpg"));
    }

    private boolean longPress() {
        // Calls the listener that LongPressWebView captured, as a long press on the phone would.
        return ((LongPressWebView) Shadow.extract(view)).listener.onLongClick(view);
    }

    private static List<ShadowLog.LogItem> scanned() {
        // Media scanner activity appears in Robolectric's log under this tag, which is how the
        // test sees the saved file being scanned.
        return ShadowLog.getLogsForTag("MediaScannerConnection");
    }

    @Test
    public void fileChooserReturnsPickedUrisOrNull() throws Exception {
        open();
        // A one-element array lets the lambda store the callback's value for the assertions.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        Uri a = Uri.parse("content://media/1"), b = Uri.parse("content://media/2");

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, cb, null);
        Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, got[0]);

        shadowOf(view).getWebChromeClient().onShowFileChooser(view, cb, null);
        // Several picks come back as ClipData items and are passed on in their order.
        Intent several = new Intent();
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        several.setClipData(clip);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{a, b}, got[0]);

        // A cancelled pick delivers null to the callback, replacing the earlier value.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, cb, null);
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(got[0]);
    }
}
