/*
 * Robolectric tests of WeChatUtil, with a signed WeChat package installed before each test. The
 * mini-program launch is checked through the query it makes on WeChat's content provider, and
 * shares through the extras of the activity they start. Payment is checked through a local
 * MockWebServer that answers the order, and then through the PayReq sent to WeChat. sent() pops
 * one started intent per call, so a final null proves nothing else went out, and md5 rebuilds both
 * signatures from sorted fields.
 */
package com.meldevio;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.pelvenia.color.paint.cn.Phones;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class WeChatUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Phones.installWeChat(app);
    }

    private Bundle sent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getExtras();
    }

    @Test
    public void appletAndSharesGoToWeChat() {
        // A one-element array lets the anonymous cursor pass the selection args it receives back
        // out to the test.
        String[][] query = new String[1][];
        // Queries for this URI are answered by this cursor, so setQuery records the args that
        // launchApplet passes.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"),
                new BaseCursor() {
                    @Override
                    public void setQuery(Uri uri, String[] projection, String selection, String[] args, String order) {
                        query[0] = args;
                    }

                    @Override
                    public void close() {
                    }
                });
        WeChatUtil.launchApplet(app, "gh_1", "pages/a");
        // Expected args are the app id, then the name and path as passed, then two fixed trailing
        // values.
        assertArrayEquals(new String[]{WeChatUtil.APP_ID, "gh_1", "pages/a", "0", ""}, query[0]);

        // Scene argument 2 must come out as the favourite scene here, and 1 as the timeline scene
        // below.
        WeChatUtil.shareText2WX(app, 2, "hello");
        SendMessageToWX.Req text = new SendMessageToWX.Req(sent());
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, text.scene);
        assertEquals("hello", ((WXTextObject) text.message.mediaObject).text);

        WeChatUtil.sharePhoto2WX(app, 1, "c", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), 150, code -> { });
        SendMessageToWX.Req photo = new SendMessageToWX.Req(sent());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, photo.scene);
        assertTrue(photo.message.mediaObject instanceof WXImageObject);
        Bitmap thumb = BitmapFactory.decodeByteArray(photo.message.thumbData, 0, photo.message.thumbData.length);
        // The thumbnail must hold 150 * 100 = 15000 pixels, which is what the 300x200 image gives
        // when halved to fit the size 150.
        assertEquals(150 * 100, thumb.getWidth() * thumb.getHeight());

        // A 10x2049 bitmap must make sharePhoto2WX throw, and the null from sent() shows it threw
        // before starting WeChat.
        Bitmap big = Bitmap.createBitmap(10, 2049, Bitmap.Config.ARGB_8888);
        assertThrows(RuntimeException.class, () -> WeChatUtil.sharePhoto2WX(app, 0, "c", big, 150, code -> { }));
        assertNull(sent());
    }

    @Test
    public void weChatPaySendsSignedOrderThenPayReq() throws Exception {
        MockWebServer server = new MockWebServer();
        // Answers "/down" with HTTP 500, and any other path with the order's own text from <appid>
        // up to <nonce_str>, followed by nonce N1 and prepay id PP9. The order must hold <appid>
        // before <nonce_str> for the substring to work.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String sent = request.getBody().clone().readUtf8(); // WeChat echoes the order's appid and mch_id
                return request.getPath().equals("/down") ? new MockResponse().setResponseCode(500) : new MockResponse().setBody("<xml>"
                        + sent.substring(sent.indexOf("<appid>"), sent.indexOf("<nonce_str>")) + "<nonce_str>N1</nonce_str><prepay_id>PP9</prepay_id></xml>");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The first order goes to "/down" to exercise the 500 path. takeRequest waits up to 5 s
        // for it, so it is off the queue before the real order is sent.
        WeChatUtil.payServerUrl = server.url("/down").toString();
        // The ampersands in the body and in the notify URL must survive XML escaping, and 19.99
        // must become total_fee 1999.
        WeChatUtil.weChatPay(app, "u1", "a & b", 19.99, "http://n/x?a=1&b=2", code -> { });
        server.takeRequest(5, SECONDS);
        WeChatUtil.payServerUrl = server.url("/pay/unifiedorder").toString();
        WeChatUtil.weChatPay(app, "u1", "a & b", 19.99, "http://n/x?a=1&b=2", code -> { });

        byte[] body = server.takeRequest(5, SECONDS).getBody().clone().readByteArray(); // the dispatcher reads it too
        // The body is parsed as XML, and each child element goes into a TreeMap, which keeps the
        // keys sorted as md5 needs.
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement().getChildNodes();
        TreeMap<String, String> order = new TreeMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            order.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
        }
        String sign = order.remove("sign");
        assertEquals("a & b|1999|http://n/x?a=1&b=2|APP", String.join("|", order.get("body"), order.get("total_fee"),
                order.get("notify_url"), order.get("trade_type")));
        assertTrue(order.get("out_trade_no").startsWith("u1"));
        assertEquals(md5(order), sign);

        // The PayReq is started after the server answers, so the main looper is idled until an
        // activity is queued. peek leaves it there for sent().
        Phones.waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Bundle extras = sent();
        PayReq req = new PayReq();
        req.fromBundle(extras);
        assertEquals("PP9 N1 Sign=WXPay", String.join(" ", req.prepayId, req.nonceStr, req.packageValue));
        // The PayReq signature covers six fields under lowercase names rather than the SDK field
        // names.
        assertEquals(md5(new TreeMap<>(Map.of("appid", req.appId, "partnerid", req.partnerId, "prepayid", req.prepayId,
                "package", req.packageValue, "noncestr", req.nonceStr, "timestamp", req.timeStamp))), req.sign);
        // Only one activity was started, so the 500 answer started nothing.
        assertNull(sent());
        server.shutdown();
    }

    /**
     * Joins the fields in sorted key order as key=value&, appends "key=", hashes the UTF-8 bytes
     * with MD5 and prints them as 32 uppercase hex digits. %032X keeps leading zeros, so a digest
     * starting with byte 0x0F still gives 32 characters.
     */
    private static String md5(TreeMap<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        fields.forEach((key, value) -> text.append(key).append('=').append(value).append('&'));
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.append("key=").toString().getBytes("UTF-8"));
        return String.format("%032X", new BigInteger(1, digest));
    }
}
