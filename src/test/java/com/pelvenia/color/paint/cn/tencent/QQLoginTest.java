/*
 * Plays QQ login through the game's qqLogin and QQLogInActivity, with a result fed back as QQ's
 * answer. QQ's open API is redirected to a local MockWebServer through the qq.openapi.url system
 * property. A good token leads to a union-id call and then a user-info call, and their results are
 * combined into the LoginSucceeded message. Each failure produces one LoginFailed text.
 */
package com.pelvenia.color.paint.cn.tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelvenia.color.paint.cn.Phones;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.tencent.tauth.Tencent;

import java.net.InetAddress;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    private final MockWebServer server = new MockWebServer();
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The system property is process-wide, so tearDown clears it after each test.
        System.setProperty("qq.openapi.url", server.url("/").toString());
        QQUtil.disposeResult("", "", "");
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("qq.openapi.url");
        server.shutdown();
    }

    /** The game's qqLogin with QQ installed, answered by QQ with the given result. */
    private void login(int resultCode, Intent answer) {
        Phones.install(game, Tencent.QQ_PACKAGE);
        game.qqLogin();
        ShadowActivity login = shadowOf(Robolectric.buildActivity(QQLogInActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get());
        // The login activity's pending for-result start must target the QQ package; the given code
        // and data are delivered to it as that request's result.
        Intent toQQ = login.peekNextStartedActivityForResult().intent;
        assertEquals(Tencent.QQ_PACKAGE, toQQ.getPackage());
        login.receiveResult(toQQ, resultCode, answer);
    }

    /**
     * A complete answer with token, lifetime and openid; the missing-token case in the failure
     * test keeps only the openid.
     */
    private static Intent token() {
        return new Intent().putExtra("access_token", "TOKEN1")
                .putExtra("expires_in", "7776000").putExtra("openid", "OPEN1");
    }

    @Test
    public void qqLoginSendsUserWithUnionId() throws Exception {
        // Replies queue in call order: union id first, then user info.
        server.enqueue(new MockResponse().setBody("{\"unionid\":\"UNION1\"}"));
        server.enqueue(new MockResponse().setBody("{\"nickname\":\"~~~>?ÿ\",\"figureurl_qq_1\":\"http://a/1\","
                + "\"province\":\"广东\",\"city\":\"深圳\",\"gender_type\":1}"));
        login(Activity.RESULT_OK, token());

        // The nickname is not sent as the server returned it but in the form shown here. Slashes
        // in the avatar URL come escaped as \/, and province, city and gender_type map to
        // Province, City and Gender.
        assertEquals(List.of("AdsManager.LoginSucceeded: {\"pt\":\"qq\",\"openid\":\"OPEN1\",\"Nickname\":\"fn5_Pj|Dvw@@\","
                + "\"AvatarURL\":\"http:\\/\\/a\\/1\",\"Province\":\"广东\",\"City\":\"深圳\",\"Gender\":1,\"unionid\":\"UNION1\"}"),
                Phones.awaitUnity(1));
        // The union-id call carries the access token, and the user-info call carries the openid.
        HttpUrl union = server.takeRequest().getRequestUrl();
        assertEquals("/oauth2.me", union.encodedPath());
        assertEquals("TOKEN1", union.queryParameter("access_token"));
        HttpUrl user = server.takeRequest().getRequestUrl();
        assertEquals("/user/get_user_info", user.encodedPath());
        assertEquals("OPEN1", user.queryParameter("openid"));
    }

    @Test
    public void qqLoginFailuresSendTheirCodeOnce() throws Exception {
        // Without QQ installed, the login fails with -1 straight away.
        game.qqLogin();
        login(Activity.RESULT_CANCELED, new Intent());
        login(Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, 100044));
        login(Activity.RESULT_OK, new Intent().putExtra("openid", "OPEN1"));
        // Tracing the five results: no QQ gives -1, a cancelled result gives cancel, and an error
        // code gives error. An answer with openid but no token gives error1. A good token whose
        // first request gets a 500 gives error. Only that last case reaches the server, once, so
        // the user-info call is never made.
        server.enqueue(new MockResponse().setResponseCode(500));
        login(Activity.RESULT_OK, token());

        assertEquals(List.of("AdsManager.LoginFailed: -1", "AdsManager.LoginFailed: cancel", "AdsManager.LoginFailed: error",
                "AdsManager.LoginFailed: error1", "AdsManager.LoginFailed: error"), Phones.awaitUnity(5));
        assertEquals(1, server.getRequestCount());
    }
}
