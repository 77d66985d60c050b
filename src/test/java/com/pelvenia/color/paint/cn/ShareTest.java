/*
 * setUp clears the static ShareUtil.mSharePath map, which ties each shared file path to the
 * media-store URI it was copied to. It then builds the game activity and writes two cache files
 * whose text contents identify them wherever they land. stored and column read a URI back through
 * the content resolver, json builds the request the game passes to startShare, and next pops one
 * started intent, so null means nothing more was sent. Tests check the intent each target app
 * gets, the answers fed back, and the Unity messages or toasts that result.
 */
package com.pelvenia.color.paint.cn;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.bytedance.sdk.open.douyin.api.DouYinOpenApi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.pelvenia.color.paint.cn.mc.WebViewActivity;
import com.pelvenia.color.paint.cn.social.QQShareActivity;
import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.pelvenia.color.paint.cn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wendu.dsbridge.DWebView;

/** startShare / socialShare for every app, joinQQGroup and saveToAlbum / saveToAlbumV2, as the game and the web page call them. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    UnityPlayerActivity game;
    String png, mp4;

    @Before
    public void setUp() throws Exception {
        // Clearing keeps URIs recorded by an earlier test out of this one.
        ShareUtil.mSharePath.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        png = made(game, "art.png", "PNG-bytes");
        mp4 = made(game, "clip.mp4", "MP4-bytes");
    }

    static String made(Activity a, String name, String bytes) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), bytes.getBytes());
        return f.getPath();
    }

    /** What the phone's media store holds at uri (Robolectric's media provider). */
    static String stored(Activity a, String uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(Uri.parse(uri))) {
            return new String(in.readAllBytes());
        }
    }

    static String column(Activity a, String uri, String column) {
        try (Cursor c = a.getContentResolver().query(Uri.parse(uri), new String[]{column}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static String json(String app, String type, String path) {
        return "{app:'" + app + "',type:'" + type + "',path:'file://" + path + "',title:'T',desc:'D',content:'C',shareId:'s1'}";
    }

    Intent next() {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void douyinGetsTheVideoCopiedOnceToTheAlbum() throws Exception {
        Phones.install(game, DOUYIN_PACKAGE);
        // Sharing the same video twice must copy it only once: there is one row in the video
        // table, and both Douyin intents carry the same URI with s1 as state.
        game.startShare(json("douyin", "video", mp4));
        game.startShare(json("douyin", "video", mp4));

        String uri = ShareUtil.mSharePath.get(mp4);
        assertEquals("MP4-bytes", stored(game, uri));
        assertEquals("video/mp4", column(game, uri, MediaStore.MediaColumns.MIME_TYPE));
        // The copy goes under Movies with the video MIME type.
        assertEquals("Movies", column(game, uri, MediaStore.MediaColumns.RELATIVE_PATH));
        try (Cursor all = game.getContentResolver().query(VIDEOS, null, null, null, null)) {
            assertEquals(1, all.getCount());
        }
        for (int i = 0; i < 2; i++) {
            Intent sent = next();
            assertEquals(TYPE_SHARE, sent.getIntExtra(EXTRA_TYPE, 0));
            assertEquals(List.of(uri), sent.getStringArrayListExtra(EXTRA_VIDEO_PATHS));
            assertEquals("s1", sent.getStringExtra(EXTRA_STATE));
        }
    }

    /** The QQShareActivity `from` opened, after checking what it asked QQ. */
    static ShadowActivity qqAsked(Activity from, String action, int request, int reqType) {
        Intent open = shadowOf(from).getNextStartedActivity();
        QQShareActivity activity = Robolectric.buildActivity(QQShareActivity.class, open).setup().pause().get(); // QQ comes to the front
        // Advancing the clock a second runs delayed main-looper work first. The paused activity
        // must still be alive afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.isFinishing());
        ShadowActivity share = shadowOf(activity);
        // Peeking leaves the request queued, so callers can still take it and feed it a result.
        Intent asked = share.peekNextStartedActivityForResult().intent;
        assertEquals(request, share.peekNextStartedActivityForResult().requestCode);
        assertEquals(action, asked.getAction());
        Bundle params = asked.getBundleExtra(Tencent.EXTRA_SHARE_PARAMS);
        assertEquals("T", params.getString("title"));
        assertEquals(reqType, params.getInt("req_type"));
        return share;
    }

    @Test
    public void qqAndQzoneShareThroughQQShareActivityAndQQsAnswerComesBack() throws Exception {
        game.startShare(json("qq", "image", png));
        // With QQ missing, the share toasts the install prompt and starts nothing.
        assertEquals("请安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        Phones.install(game, Tencent.QQ_PACKAGE);
        game.startShare(json("qq", "image", png));
        // A QQ image share must use REQUEST_SHARE_TO_QQ and req_type 5, with summary D and the
        // local file path as passed.
        ShadowActivity share = qqAsked(game, Tencent.ACTION_SHARE_TO_QQ, Tencent.REQUEST_SHARE_TO_QQ, 5);
        Bundle params = share.peekNextStartedActivityForResult().intent.getBundleExtra(Tencent.EXTRA_SHARE_PARAMS);
        assertEquals("D", params.getString("summary"));
        assertEquals(png, params.getString("imageLocalUrl"));
        // QQ's answer carries error code -6 and a message, and the game must toast that message.
        share.receiveResult(share.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6).putExtra(Tencent.EXTRA_ERROR_MESSAGE, "bad image"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bad image", ShadowToast.getTextOfLatestToast());

        // from the web page's tapColor.socialShare: QQ zone, cancelled then done
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(game, WebViewActivity.class).putExtra("url", "about:blank")).setup().get();
        // The DWebView is the first child of web_root.
        DWebView page = (DWebView) ((ViewGroup) web.findViewById(R.id.web_root)).getChildAt(0);
        for (int result : new int[]{Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            // Calls the native tapColor.socialShare handler as the page's script would, with the
            // share JSON under data.
            page.call("tapColor.socialShare", new JSONObject().put("data", json("qq_zone", "image", png)).toString());
            share = qqAsked(web, Tencent.ACTION_PUBLISH_TO_QZONE, Tencent.REQUEST_PUBLISH_TO_QZONE, 3);
            Intent asked = share.getNextStartedActivityForResult().intent;
            assertEquals(List.of(png), asked.getBundleExtra(Tencent.EXTRA_SHARE_PARAMS).getStringArrayList("imageUrl"));
            // Cancelled then OK must log "2==onCancel" and then "0==onComplete" under the web
            // share tag.
            share.receiveResult(asked, result, new Intent());
        }
        List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("Unity==web==share");
        assertEquals("2==onCancel", answers.get(0).msg);
        assertEquals("0==onComplete", answers.get(1).msg);
        // Only the install prompt and "bad image" were toasted; the Qzone answers add no toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Shares through startShare and decodes the SendMessageToWX.Req from the started intent.
     * "wechat" must give the session scene, and every other app name passed here must give the
     * timeline scene.
     */
    SendMessageToWX.Req wx(String app, String type, String path) {
        game.startShare(json(app, type, path));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(next().getExtras());
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);
        assertEquals(app.equals("wechat") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
        return req;
    }

    @Test
    public void weChatGetsTheRightObjectAndScene() throws Exception {
        game.startShare(json("wechat", "image", png));
        assertEquals("请安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        Phones.installWeChat(game);
        // The image goes to WeChat as a media-store URI whose content matches the PNG file.
        assertEquals("PNG-bytes", stored(game, ((WXImageObject) wx("wechat", "image", png).message.mediaObject).imagePath));
        // Text shares carry the content field C.
        assertEquals("C", ((WXTextObject) wx("wechat_moment", "text", png).message.mediaObject).text);
        assertEquals("MP4-bytes", stored(game, ((WXVideoFileObject) wx("wechat_moment", "video", mp4).message.mediaObject).filePath));
        String url = "https://example.com/p";
        assertEquals(url, ((WXWebpageObject) wx("wechat", "web", url).message.mediaObject).webpageUrl);

        // WeChat's failed answer reaches the game's share listener, which shows it
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        resp.errStr = "send failed";
        // WXEntryActivity is built with the answer as WeChat would send it, and its errStr must
        // end up as a toast.
        Robolectric.buildActivity(WXEntryActivity.class, Phones.weChatAnswer(game, WXEntryActivity.class.getName(), resp)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("send failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherAppsGetTheSystemChooserAndMissingFieldsSendNothingButTheError() throws Exception {
        game.startShare(json("sys", "image", png));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("T", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("PNG-bytes", stored(game, stream.toString()));

        Phones.install(game, DOUYIN_PACKAGE);
        Phones.install(game, Tencent.QQ_PACKAGE);
        // This QQ request has no shareId or content and a bare path, and the Douyin one has id
        // instead of shareId. Neither may start anything.
        game.startShare("{app:'qq',type:'image',path:'" + mp4 + "',title:'T',desc:'D'}");
        game.startShare(json("douyin", "video", mp4).replace("shareId", "id"));
        assertNull(next());
        shadowOf(Looper.getMainLooper()).idle();
        // The last toast is org.json's message for the missing shareId key.
        assertEquals("No value for shareId", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinQQGroupOpensQQsJoinLinkOrToastsWhenNothingTakesIt() {
        // With nothing able to open QQ's join link, the call shows a toast and starts no activity.
        game.joinQQGroup("k1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装qq或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

        // Registers an activity in QQ's package that handles VIEW for the mqqopensdkapi scheme, so
        // the join link now resolves.
        ComponentName join = new ComponentName(Tencent.QQ_PACKAGE, "JumpActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mqqopensdkapi");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(join);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(join, filter);
        game.joinQQGroup("k1");
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("mqqopensdkapi", opened.getScheme());
        // The key ends the link percent-encoded: "%26k%3Dk1" is "&k=k1".
        assertTrue(opened.getDataString().endsWith("%26k%3Dk1"));
        // There is still only one toast, so the successful join shows none.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void savedImageAndVideoLandInTheMediaStoreAndTheGameHears0() throws Exception {
        // Here 0 goes with the image file and 1 with the video, and the game hears code 0 after a
        // successful save.
        game.saveToAlbum("Painter", "OnSaved", game, png, 0);
        assertEquals("PNG-bytes", stored(game, ShareUtil.mSharePath.get(png)));
        assertEquals(List.of("Painter.OnSaved: 0"), Phones.unityMessages());

        // Without WRITE_EXTERNAL_STORAGE, saveToAlbumV2 requests the permission and reports 2.
        // Once it is granted, the same call saves the video and reports 0.
        UnityPlayerActivity.saveToAlbumV2("Painter", "OnSaved", game, mp4, 1);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(List.of("Painter.OnSaved: 0", "Painter.OnSaved: 2"), Phones.unityMessages());

        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        UnityPlayerActivity.saveToAlbumV2("Painter", "OnSaved", game, mp4, 1);
        // The saved video is found as the first row of the video table and read back by its id.
        try (Cursor video = game.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertTrue(video.moveToFirst());
            assertEquals("MP4-bytes", stored(game,
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getLong(0)).toString()));
        }
        assertEquals(List.of("Painter.OnSaved: 0", "Painter.OnSaved: 2", "Painter.OnSaved: 0"), Phones.unityMessages());
    }

    @Test
    public void aFileThatCannotBeCopiedLeavesNoAlbumEntryAndTheGameHears2() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // A path that does not exist: both save calls must report 2 and leave the video table
        // empty.
        String gone = mp4.replace("clip", "gone");
        game.saveToAlbum("Painter", "OnSaved", game, gone, 1);
        UnityPlayerActivity.saveToAlbumV2("Painter", "OnSaved", game, gone, 1);
        try (Cursor all = game.getContentResolver().query(VIDEOS, null, null, null, null)) {
            assertEquals(0, all.getCount());
        }
        assertEquals(List.of("Painter.OnSaved: 2", "Painter.OnSaved: 2"), Phones.unityMessages());
    }

    @Test
    public void onOldAndroidTheFileIsCopiedToStorageAndScannedOr2WhenTheCopyFails() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // SDK_INT 28 sends saveToAlbum down the older storage path. The finally block puts 35 back
        // even if a call throws, so later tests see the usual level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            game.saveToAlbum("Painter", "OnSaved", game, png, 0);
            game.saveToAlbum("Painter", "OnSaved", game, png + ".gone", 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // On that path the file is copied by name to the external storage root and handed to the
        // media scanner, and the missing file reports 2.
        File copy = new File(Environment.getExternalStorageDirectory(), "art.png");
        assertEquals("PNG-bytes", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        assertEquals(List.of("Painter.OnSaved: 0", "Painter.OnSaved: 2"), Phones.unityMessages());
    }
}
