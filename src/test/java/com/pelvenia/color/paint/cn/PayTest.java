/*
 * Robolectric tests of UnityPlayerActivity's payment calls as Unity makes them: CheckPayInstall
 * per channel, startPay through WeChat up to WeChat's answer, and an Alipay order that fails. Each
 * answer must reach Unity as an AdsManager.PurchaseCallback message, and the purchase_pb bar must
 * be gone once the answer is in.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * A single-quoted JSON order; every field must reappear unchanged in the PayReq sent to
     * WeChat.
     */
    private static final String ORDER = "{'appid':'wxA','partnerid':'P1','prepayid':'PP1','package':'Sign=WXPay',"
            + "'noncestr':'N1','timestamp':'123','sign':'S1'}";
    private UnityPlayerActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private int bar() {
        // Idling first runs any posted visibility change before the bar is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.purchase_pb).getVisibility();
    }

    @Test
    public void checkPayInstall() throws Exception {
        // Alipay answers 1 with nothing installed and an unknown channel answers 0. After install,
        // the mixed-case "WeChat" is accepted too.
        assertEquals(0, main.CheckPayInstall("wechat", "android"));
        assertEquals(1, main.CheckPayInstall("alipay", "android"));
        assertEquals(0, main.CheckPayInstall("paypal", "android"));
        Phones.installWeChat(main);
        assertEquals(1, main.CheckPayInstall("WeChat", "android"));
    }

    @Test
    public void weChatPayAnswerReachesUnity() throws Exception {
        main.startPay("wechat", ORDER);
        assertNull(shadowOf(main).getNextStartedActivity());
        Phones.installWeChat(main);
        main.startPay("wechat", ORDER);
        assertEquals(View.VISIBLE, bar());
        PayReq req = new PayReq();
        req.fromBundle(shadowOf(main).getNextStartedActivity().getExtras());
        assertEquals("wxA P1 PP1 Sign=WXPay N1 123 S1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));
        // Answers 0, -2 and -1 in turn, and each one after the first needs a new startPay. Unity
        // must hear 0, 2 and 1 in that order.
        for (int code : new int[]{0, -2, -1}) {
            if (code != 0) main.startPay("wechat", ORDER);
            PayResp resp = new PayResp();
            resp.errCode = code;
            Intent back = Phones.weChatAnswer(main, getClass().getPackage().getName() + ".wxapi.WXPayEntryActivity", resp);
            // The manifest entry for wxapi.WXPayEntryActivity must be an alias, so its
            // targetActivity names the class that is built with WeChat's intent.
            String target = main.getPackageManager().getActivityInfo(back.getComponent(), 0).targetActivity;
            Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), back).setup();
        }
        assertEquals(View.GONE, bar());
        assertEquals(List.of("AdsManager.PurchaseCallback: 0", "AdsManager.PurchaseCallback: 2", "AdsManager.PurchaseCallback: 1"),
                Phones.unityMessages());
    }

    @Test
    public void alipayFailureReachesUnity() throws Exception {
        // The Alipay answer comes from a worker thread, so awaitUnity idles the main looper until
        // code 1 is logged.
        main.startPay("alipay", "app_id=1&biz_content={}&sign=x");
        assertEquals(List.of("AdsManager.PurchaseCallback: 1"), Phones.awaitUnity(1));
        assertEquals(View.GONE, bar());
    }
}
