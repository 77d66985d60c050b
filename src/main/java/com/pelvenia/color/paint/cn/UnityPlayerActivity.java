/*
 * Hosts the UnityPlayer view and bridges it to Android services: public methods start Douyin,
 * WeChat or QQ login, check installed apps, share, open web and store pages, run WeChat or Alipay
 * payments and save media to the gallery. Results go back through UnityPlayer.UnitySendMessage to
 * named game objects such as "AdsManager" and "GameRoot". Lifecycle, memory, focus, configuration
 * and input events are forwarded to the player created in onCreate. View work is posted to a
 * main-looper Handler, whose pending posts are cleared on destroy. A deep link with host
 * "colorbynumber" is cached and handed out once through getWebLinkData.
 */
package com.pelvenia.color.paint.cn;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.pelvenia.color.paint.cn.mc.WebViewActivity;
import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.pelvenia.color.paint.cn.tencent.QQLogInListener;
import com.pelvenia.color.paint.cn.tencent.QQUtil;
import com.pelvenia.color.paint.cn.utility.AdChannelUtil;
import com.meldevio.WeChatUtil;
import com.meldevio.paymediation.OnPayResult;
import com.meldevio.paymediation.PayManager;
import com.meldevio.paymediation.PayType;
import com.priletec.tools.CommonUtils;
import com.priletec.tools.SingleMediaScanner;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class UnityPlayerActivity extends Activity implements OnPayResult, IUnityPlayerLifecycleEvents {

    protected UnityPlayer mUnityPlayer;
    private ViewGroup mUnityRoot;
    /**
     * Bound to the main looper, so posts made from callbacks on any thread touch views on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shown when a payment starts; it is hidden on the pay result or on the next resume.
     */
    private ProgressBar mPurchasePb;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // requestWindowFeature must run before any content is set, so it comes before both
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The "unity" extra passes through the overridable hook and is written back into the
        // intent before the UnityPlayer is constructed.
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);

        setContentView(R.layout.activity_main);
        mPurchasePb = findViewById(R.id.purchase_pb);
        mUnityRoot = findViewById(R.id.unity_root);
        mUnityPlayer = new UnityPlayer(this, this);
        // Index 0 places the player view first in the root, so children added later draw above it.
        mUnityRoot.addView(mUnityPlayer,0);
        mUnityPlayer.requestFocus();

        // Reads a deep link from the launching intent; onNewIntent repeats this for intents that
        // arrive later.
        disposeDeepLink();
    }

    public void DouYinLogin() {
        Authorization.Request request = new Authorization.Request();
        // Both Douyin requests use the same scopes and differ only in their state value,
        // "user_info" here and "auth_code" in getDouyinAuthData.
        request.scope = "user_info,video.data,item.comment";
        request.state = "user_info";
        DouYinOpenApiFactory.create(UnityPlayerActivity.this).authorize(request);
    }

    public int checkDyInstall() {
            if (!ShareUtil.isAppExist(this, "com.ss.android.ugc.aweme")) {
                return 0;
            } else {
                return 1;
            }
    }

    public void getDouyinAuthData() {
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info,video.data,item.comment";
        request.state = "auth_code";
        DouYinOpenApiFactory.create(UnityPlayerActivity.this).authorize(request);
    }

    public void WechatLogin() {
        // The result reaches GameRoot's weChatLogin as a string of the form
        // {'msg':'…','data':'…'}, built by concatenation.
        WeChatUtil.weChatLogin(this, (message, data) -> UnityPlayer.UnitySendMessage("GameRoot", "weChatLogin", "{'msg':'" + message + "','data':'" + data + "'}"));
    }

    public void qqLogin() {
        // Without QQ installed, Unity gets LoginFailed with "-1" and no login starts. Otherwise a
        // "success" code sends the auth code to LoginSucceeded, and any other code is sent to
        // LoginFailed as it is.
        if (!ShareUtil.isAppExist(this, "com.tencent.mobileqq")) {
            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "-1");
            return;
        }
        QQUtil.qqLoginIn(this, new QQLogInListener() {
            @Override
            public void onLoginResult(String code, String userId, String authCode) {
                logE("DEV==qqLogin", code + "==" +userId + "==" + authCode);
                if ("success".equals(code)) {
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginSucceeded", authCode);
                } else {
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", code);
                }
            }
        });
    }

    private String mWebLinkData;
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, which disposeDeepLink reads; without it
        // the original launch intent would be parsed again.
        setIntent(intent);
        logE("DEV==deepLink", "onNewIntent");
        disposeDeepLink();
    }

    @Override
    protected void onDestroy ()
    {
        // The player is destroyed first, then queued Handler posts are dropped so none of them run
        // against the destroyed activity.
        mUnityPlayer.destroy();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override protected void onPause()
    {
        super.onPause();
        mUnityPlayer.pause();
    }

    @Override protected void onResume()
    {
        super.onResume();
        // A purchase spinner still visible when the activity resumes is hidden, so it does not
        // stay up after the user returns from a pay flow.
        if (null != mPurchasePb && mPurchasePb.getVisibility() == View.VISIBLE) {
            mHandler.post(() -> mPurchasePb.setVisibility(View.GONE));
        }
        mUnityPlayer.resume();
    }

    @Override public void onLowMemory()
    {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level is forwarded as low memory; other trim levels reach the
        // superclass only.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            mUnityPlayer.lowMemory();
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE key events go to Unity here; single presses reach it through
        // onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onTouchEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }
    @Override public boolean onGenericMotionEvent(MotionEvent event)
    {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns the argument unchanged; subclasses can override it to rewrite the arguments before
     * the player is built.
     */
    protected String updateUnityCommandLineArguments(String cmdLine)
    {
        return cmdLine;
    }

    public void logE(String tag, Object msg){
    }

    public void startWeb(String url, String str) {
        // Runs on the UI thread, and launch failures are caught, so no exception reaches the
        // caller.
        mHandler.post(() -> {
            try {
                WebViewActivity.launch(this, url, str);
            } catch (Exception ex) {
                logE("Unity", ex.getMessage());
            }
        });
    }

    public void startShop(String url) {
        AdChannelUtil.openShop(this, url);
    }

    public String checkStore(String url) {
       return AdChannelUtil.checkStore(this, url);
    }

    public void startStoreReview() {
        AdChannelUtil.checkStoreReview(this);
    }

    public void startShare(String templateData) {
        logE("DEV==share", templateData);
        // Only callbacks for platform 1 show their data as a long toast, posted to the UI thread;
        // all other platforms are ignored.
        ShareUtil.startShare(this, templateData, (platform, data) -> {
            if (platform == 1){
                mHandler.post(() -> Toast.makeText(UnityPlayerActivity.this, data, Toast.LENGTH_LONG).show());
            }
        });
    }

    public int checkWXInstall(){

        // Returns 1 when the WeChat SDK reports the app installed, else 0.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        if(!api.isWXAppInstalled()) {
            return 0;
        } else {
            return 1;
        }
    }

    public int checkQQInstall(){
        if (!ShareUtil.isAppExist(this, "com.tencent.mobileqq")) {
            return 0;
        } else {
            return 1;
        }
    }

    public void joinQQGroup(String groupId) {
        logE("DEV==joinQQ", groupId);
        mHandler.post(() -> {
            // A false return means QQ is missing or cannot join groups, and a short toast says so.
            if(!QQUtil.joinQQGroup(this, groupId)) {
                Toast.makeText(this, "未安装qq或安装的版本不支持", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void disposeDeepLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri uri = intent.getData();
        // Only VIEW intents that carry data with host "colorbynumber", compared
        // case-insensitively, are stored. Any other intent leaves mWebLinkData unchanged, so a
        // link not yet read survives.
        if (Intent.ACTION_VIEW.equalsIgnoreCase(action) && null != uri) {
            logE("DEV==deepLink==uri", uri.toString());
            String host = uri.getHost();
            if ("colorbynumber".equalsIgnoreCase(host)) {
                mWebLinkData = uri.toString();
            }
        }
    }

    public String getWebLinkData() {
        // Reads once: the stored link is returned and the field is reset to "", so a second call
        // returns "" until another link arrives.
        if (TextUtils.isEmpty(mWebLinkData)) {
            return "";
        }
        String webLinkData = mWebLinkData;
        mWebLinkData = "";
        return webLinkData;
    }

    public int CheckPayInstall(String channel, String platform) {
        // Channels are compared case-insensitively with the PayType strings. WeChat returns 1 only
        // when it is installed, Alipay always returns 1, and any other channel returns 0.
        if (channel.equalsIgnoreCase(PayType.WECHAT.getString())) {
            if (PayManager.checkWeChatInstall(this)) {
                return 1;
            } else {
                return 0;
            }
        }
        else if (channel.equalsIgnoreCase(PayType.ALIPAY.getString())) {
            return 1;
        }
        return 0;
    }

    public void startPay(String channel, String platform) {
        try {
            logE("Unity", "startPay==" + channel + " " + platform);
            // The spinner is posted visible before payment starts. An exception is swallowed, and
            // the spinner is then hidden only by onResume.
            mHandler.post(() -> mPurchasePb.setVisibility(View.VISIBLE));
            if (channel.equalsIgnoreCase(PayType.WECHAT.getString())) {
                PayManager.startPayNew(PayType.WECHAT, this, platform, this);
            }
            else if (channel.equalsIgnoreCase(PayType.ALIPAY.getString())) {
                PayManager.startPayNew(PayType.ALIPAY, this, platform, this);
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onPayResultListener(int code) {
        try {
            logE("Unity", "purchase code :" + code);
            mHandler.post(() -> mPurchasePb.setVisibility(View.GONE));
            // The pay code is sent to AdsManager's PurchaseCallback as a decimal string.
            UnityPlayer.UnitySendMessage("AdsManager", "PurchaseCallback", String.valueOf(code));
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onUnityPlayerUnloaded() {
        // When Unity unloads, the task moves to the background rather than the activity finishing.
        moveTaskToBack(true);
    }

    @Override
    public void onUnityPlayerQuitted() {

    }

    public void startSettingPage(){
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Calls UnitySendMessage by reflection, skipping the call when the object or method name is
     * empty and ignoring any failure.
     */
    private static void sendUnityMessage(final String go, final String cb, final String msg) {
        if (go.length() != 0 && cb.length() != 0) {
            try {
                Class<?> unityPlayer = Class.forName("com.unity3d.player.UnityPlayer");
                Method m = unityPlayer.getMethod("UnitySendMessage", String.class, String.class, String.class);
                m.invoke(null, go, cb, msg);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Returns 0 after a full copy and -1 on any failure; try-with-resources closes both streams.
     * The loop stops when read returns 0 or -1.
     */
    private static int copyFile(File oldPath, File newPath) {
        try (InputStream is = new FileInputStream(oldPath);
             OutputStream os = new FileOutputStream(newPath)) {
            int byteRead = 0;
            byte[] buffer = new byte[1024];
            while ((byteRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, byteRead);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    // mediaType: 0 = image, 1 = video
    public static void saveToAlbumV2(final String goName, final String target, Context context, String videoFilePath, int mediaType) {
        // Above P, media goes through ExtensionUtil.insert2Album; on P and below, it is copied to
        // the root of external storage and scanned. Unity gets "0" on success and "2" on failure.
        // On the newer path, media types other than 0 and 1 send nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (0 == mediaType) {
                    //写入失败时 insert2Album 返回原路径
                    String albumUri = ExtensionUtil.insert2Album(context, videoFilePath);
                    sendUnityMessage(goName, target, videoFilePath.equals(albumUri) ? "2" : "0");
                } else if (1 == mediaType) {
                    String albumUri = ExtensionUtil.insert2Album(context, videoFilePath);
                    sendUnityMessage(goName, target, videoFilePath.equals(albumUri) ? "2" : "0");
                }
            } else {
                // Without the storage permission the result is always "2".
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                sendUnityMessage(goName, target, "2");
            }
        } else {
            if (CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The destination keeps the source's last path segment, so "/data/x/pic.png"
                // becomes the external root plus "/pic.png"; an existing file of that name is
                // overwritten.
                File destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Uri.parse(videoFilePath).getLastPathSegment());
                File srcFile = new File(videoFilePath);
                ArrayList<String> destPaths = new ArrayList<>();
                ArrayList<String> destTypes = new ArrayList<>();
                if (copyFile(srcFile, destFile) == 0) {
                    destPaths.add(destFile.getAbsolutePath());
                    if (0 == mediaType) {
                        // The scanner MIME type is image/png for type 0 and video/mp4 for any
                        // other type.
                        destTypes.add("image/png");
                    } else {
                        destTypes.add("video/mp4");
                    }
                    new SingleMediaScanner(context, destPaths, destTypes).scanFile();
                    sendUnityMessage(goName, target, "0");
                } else {
                    sendUnityMessage(goName, target, "2");
                }
            } else {
                CommonUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                sendUnityMessage(goName, target, "2");
            }
        }
    }

    public void saveToAlbum(final String goName, final String target, Context context, String videoFilePath, int mediaType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // On Q and later, the insert result is cached in ShareUtil.mSharePath by source path,
            // so repeated saves of the same file insert only once. A cached value equal to the
            // source path means failure, and "2" is sent.
            if (!ShareUtil.mSharePath.containsKey(videoFilePath)) {
                String shareUrl = ExtensionUtil.insert2Album(context, videoFilePath);
                ShareUtil.mSharePath.put(videoFilePath, shareUrl);
            }
            UnityPlayer.UnitySendMessage(goName, target, videoFilePath.equals(ShareUtil.mSharePath.get(videoFilePath)) ? "2" : "0");
        } else {
            // Below Q, saveToAlbumV2 always takes its copy-and-scan branch, because the SDK is at
            // most P.
            saveToAlbumV2(goName, target, context, videoFilePath, mediaType);
        }
    }
}
