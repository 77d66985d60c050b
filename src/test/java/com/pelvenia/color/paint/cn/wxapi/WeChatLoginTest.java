/*
 * Covers WeChat login from UnityPlayerActivity.WechatLogin, with a SendAuth.Resp delivered to
 * WXEntryActivity as WeChat's reply. It checks the GameRoot.weChatLogin message sent to Unity for
 * success, missing WeChat and refusal.
 */
package com.pelvenia.color.paint.cn.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.meldevio.WeChatUtil;
import com.pelvenia.color.paint.cn.Phones;
import com.pelvenia.color.paint.cn.UnityPlayerActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    private UnityPlayerActivity game;

    @Before
    public void setUp() {
        // WeChatUtil.INSTANCE keeps its listener across tests, so it is cleared before the
        // activity is built.
        WeChatUtil.INSTANCE.setLogInListener(null);
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void answer(int errCode, String code) throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // Phones.weChatAnswer wraps the response in the intent WXEntryActivity is started with.
        Robolectric.buildActivity(WXEntryActivity.class, Phones.weChatAnswer(game, WXEntryActivity.class.getName(), resp)).setup();
    }

    @Test
    public void wechatLoginSendsWeChatsCode() throws Exception {
        Phones.installWeChat(game);
        game.WechatLogin();
        // The login request goes to the WeChat package; answering 0 with CODE1 sends msg 0 with
        // the code as data.
        assertEquals("com.tencent.mm", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
        answer(0, "CODE1");
        assertEquals(List.of("GameRoot.weChatLogin: {'msg':'0','data':'CODE1'}"), Phones.unityMessages());
    }

    @Test
    public void wechatLoginWithoutWeChatOrRefusedSendsTheReason() throws Exception {
        // Without WeChat installed the call fails at once with msg -1 and notinstall. A refused
        // answer (-4) with a null code sends an empty data field.
        game.WechatLogin();
        Phones.installWeChat(game);
        game.WechatLogin();
        answer(-4, null);
        assertEquals(List.of("GameRoot.weChatLogin: {'msg':'-1','data':'notinstall'}",
                "GameRoot.weChatLogin: {'msg':'-4','data':''}"), Phones.unityMessages());
    }
}
