/*
 * Drives Douyin authorization end to end. The game starts a request to the Douyin package, and the
 * test plays the reply into DouYinEntryActivity. The entry activity then exchanges the code with a
 * local MockWebServer whose address replaces openApiHost, and the result is sent to Unity as a
 * message. Responses are queued in the order the code requests them, so the first enqueue answers
 * the token call.
 */
package com.pelvenia.color.paint.cn.douyinapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelvenia.color.paint.cn.Phones;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;

import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DouYinLoginTest {
    /**
     * Token reply shared by the tests; its values reappear in the douyinAuthData objects sent to
     * Unity.
     */
    private static final String TOKEN = "{\"data\":{\"access_token\":\"AT\",\"open_id\":\"OID\",\"expires_in\":\"86400\","
            + "\"refresh_expires_in\":\"2592000\",\"refresh_token\":\"RT\"}}";
    private final MockWebServer server = new MockWebServer();
    private UnityPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port. openApiHost is a static field, so it is pointed at
        // this server before the activity exists and reset in tearDown for later tests.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        DouYinEntryActivity.openApiHost = "http://127.0.0.1:" + server.getPort();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        Phones.install(game, DouYinOpenApi.DOUYIN_PACKAGE);
    }

    @After
    public void tearDown() throws Exception {
        DouYinEntryActivity.openApiHost = "https://open.douyin.com";
        server.shutdown();
    }

    /** Douyin's answer to the request the game just sent it. */
    private void answer(int error) {
        // The game's outgoing request must target the Douyin package. Its state extra is echoed
        // back unchanged in the reply, with the given error code (0 for success) and AUTH1 as the
        // code.
        Intent request = shadowOf(game).getNextStartedActivity();
        assertEquals(DouYinOpenApi.DOUYIN_PACKAGE, request.getPackage());
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent(game, DouYinEntryActivity.class)
                .putExtra(DouYinOpenApi.EXTRA_TYPE, DouYinOpenApi.TYPE_AUTHORIZATION)
                .putExtra(DouYinOpenApi.EXTRA_ERROR_CODE, error).putExtra(DouYinOpenApi.EXTRA_AUTH_CODE, "AUTH1")
                .putExtra(DouYinOpenApi.EXTRA_STATE, request.getStringExtra(DouYinOpenApi.EXTRA_STATE))).setup();
    }

    @Test
    public void douYinLoginSendsUserInfo() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN));
        // The second reply answers the user-info call. The expected message takes Province from
        // the city field and keeps Gender as a number.
        server.enqueue(new MockResponse().setBody("{\"data\":{\"avatar\":\"A\",\"city\":\"C\",\"nickname\":\"N\",\"union_id\":\"U\",\"gender\":2}}"));
        game.DouYinLogin();
        answer(0);
        assertEquals(List.of("AdsManager.LoginSucceeded: {\"pt\":\"douyin\",\"openid\":\"OID\",\"Nickname\":\"N\",\"AvatarURL\":\"A\","
                + "\"Province\":\"C\",\"Gender\":2,\"unionid\":\"U\",\"douyinAuthData\":{\"accessToken\":\"AT\",\"openid\":\"OID\","
                + "\"expiresIn\":\"86400\",\"refreshExpiresIn\":\"2592000\",\"refreshToken\":\"RT\"}}"), Phones.awaitUnity(1));
        // The code AUTH1 from the reply is what gets exchanged for the token; the token's
        // access_token and open_id then go into the user-info query.
        assertEquals("/oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code=AUTH1"
                + "&grant_type=authorization_code", server.takeRequest().getPath());
        assertEquals("//oauth/userinfo?access_token=AT&open_id=OID", server.takeRequest().getPath());
    }

    @Test
    public void douyinAuthDataSendsToken() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN));
        game.getDouyinAuthData();
        answer(0);
        // This path stops after the token call (one request) and reports state 1 with an empty
        // msg. Its auth object uses the key openId, where the login message uses openid.
        assertEquals(List.of("AdsManager.douYinAuthData: {\"state\":1,\"msg\":\"\",\"douyinAuthData\":{\"accessToken\":\"AT\","
                + "\"openId\":\"OID\",\"expiresIn\":\"86400\",\"refreshExpiresIn\":\"2592000\",\"refreshToken\":\"RT\"}}"), Phones.awaitUnity(1));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void douYinFailuresSendNetworkErrorOrToast() throws Exception {
        server.enqueue(new MockResponse().setBody(TOKEN));
        server.enqueue(new MockResponse().setResponseCode(500));
        game.DouYinLogin();
        answer(0);
        // The token call succeeds but user info gets a 500, which yields exactly one failure
        // message.
        assertEquals(1, Phones.awaitUnity(1).size());
        // With the server down the token call itself fails, and the same fixed failure text is
        // sent again.
        server.shutdown();
        game.getDouyinAuthData();
        answer(0);
        assertEquals(List.of("AdsManager.LoginFailed: 网络异常", "AdsManager.LoginFailed: 网络异常"), Phones.awaitUnity(2));
        game.DouYinLogin();
        answer(-2); // the user cancels in Douyin
        // A non-zero error code in Douyin's reply is passed on as the failure text.
        assertEquals("AdsManager.LoginFailed: -2", Phones.awaitUnity(3).get(2));
        // An entry intent with no extras at all reaches the error branch that shows a toast.
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent(game, DouYinEntryActivity.class)).setup();
        assertEquals("登录出错啦", ShadowToast.getTextOfLatestToast());
    }
}
