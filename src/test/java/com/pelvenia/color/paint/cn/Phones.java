package com.pelvenia.color.paint.cn;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** Test support: the phone's other apps (installed packages, WeChat's answers) and what reached Unity. */
public final class Phones {
    private static final String WECHAT = "com.tencent.mm";
    /**
     * The same value goes into WeChat's metadata and into every answer's extras and checksum; keep
     * them equal.
     */
    private static final int WECHAT_SDK_VERSION = 0x28000000;

    private Phones() {
    }

    /** Messages the Unity stand-in received, as "GameObject.method: message". */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until done holds (10 s at most); answers whether it does. */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of a 10 ms sleep give the 10 s bound, and idle runs whatever was posted
        // meanwhile.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a timeout answers false instead of throwing.
        return done.getAsBoolean();
    }

    /** Waits until the Unity stand-in has received count messages, and answers them. */
    public static List<String> awaitUnity(int count) throws InterruptedException {
        // The wait's result is dropped; on timeout callers get a shorter list and their assert
        // fails.
        waitUntil(() -> unityMessages().size() >= count);
        return unityMessages();
    }

    /**
     * A bare package with no signatures is enough for name-only install checks, but not for
     * WeChat.
     */
    public static PackageInfo install(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.applicationInfo.metaData = new Bundle();
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    /** Installs WeChat signed with its certificate (the SDK's constant), so the real SDK takes it as WeChat. */
    public static void installWeChat(Context context) throws Exception {
        // The certificate is read from the SDK itself rather than copied; setAccessible allows
        // this whatever the field's visibility.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = WECHAT;
        info.applicationInfo.enabled = true;
        info.applicationInfo.metaData = new Bundle();
        // WeChat's package must carry these two metadata entries for the SDK.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", WECHAT_SDK_VERSION);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WECHAT + ".plugin.base.stub.WXPayEntryActivity");
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** The Intent WeChat sends back to the app's wxapi activity with its answer. */
    public static Intent weChatAnswer(Context context, String activity, BaseResp resp) throws Exception {
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // content, version and package must match the three checksum arguments below.
        String content = "weixin://sendresp?appid=" + WECHAT;
        Intent intent = new Intent().setClassName(context, activity).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_sdkVersion", WECHAT_SDK_VERSION)
                .putExtra("_mmessage_content", content);
        // It is called with the same three values as the extras above, and the result goes into
        // _mmessage_checksum.
        byte[] checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.b")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, WECHAT_SDK_VERSION, WECHAT);
        return intent.putExtra("_mmessage_checksum", checksum);
    }
}
