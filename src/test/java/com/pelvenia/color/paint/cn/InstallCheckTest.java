/*
 * Checks that UnityPlayerActivity's Douyin, WeChat and QQ install checks answer 0 until the
 * package is present, and 1 after. For WeChat the package name alone is not enough: an unsigned
 * com.tencent.mm still gives 0, and only Phones.installWeChat, which adds the SDK's certificate
 * and metadata, makes it 1.
 */
package com.pelvenia.color.paint.cn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstallCheckTest {
    @Test
    public void installChecksAnswerOneOnlyForInstalledApps() throws Exception {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        assertEquals(0, game.checkDyInstall());
        assertEquals(0, game.checkWXInstall());
        assertEquals(0, game.checkQQInstall());
        Phones.install(game, "com.ss.android.ugc.aweme");
        Phones.install(game, "com.tencent.mobileqq");
        Phones.install(game, "com.tencent.mm"); // without WeChat's signature
        assertEquals(1, game.checkDyInstall());
        assertEquals(0, game.checkWXInstall());
        assertEquals(1, game.checkQQInstall());
        Phones.installWeChat(game);
        assertEquals(1, game.checkWXInstall());
    }
}
