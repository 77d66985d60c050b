package com.pelvenia.color.paint.cn;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.pelvenia.color.paint.cn.ShareTest.made;
import static com.pelvenia.color.paint.cn.ShareTest.stored;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J10 joinQQGroup and J11 saveToAlbum / saveToAlbumV2, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    UnityPlayerActivity game;
    String png, mp4;

    @Before
    public void setUp() throws Exception {
        ShareUtil.mSharePath.clear();
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        png = made(game, "art.png", "PNG-bytes");
        mp4 = made(game, "clip.mp4", "MP4-bytes");
    }

    @Test
    public void joinQQGroupOpensQQsJoinLinkOrToastsWhenNothingTakesIt() {
        game.joinQQGroup("k1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未安装qq或安装的版本不支持", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());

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
        assertTrue(opened.getDataString().endsWith("%26k%3Dk1"));
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void savedImageAndVideoLandInTheMediaStoreAndTheGameHears0() throws Exception {
        game.saveToAlbum("Painter", "OnSaved", game, png, 0);
        assertEquals("PNG-bytes", stored(game, ShareUtil.mSharePath.get(png)));
        assertEquals(List.of("Painter.OnSaved: 0"), Phones.unityMessages());

        UnityPlayerActivity.saveToAlbumV2("Painter", "OnSaved", game, mp4, 1);
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, Phones.unityMessages().size());

        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        UnityPlayerActivity.saveToAlbumV2("Painter", "OnSaved", game, mp4, 1);
        try (Cursor video = game.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, null, null, null)) {
            assertTrue(video.moveToFirst());
            assertEquals("MP4-bytes", stored(game,
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video.getLong(0)).toString()));
        }
        assertEquals(List.of("Painter.OnSaved: 0", "Painter.OnSaved: 0"), Phones.unityMessages());
    }

    @Test
    public void onOldAndroidTheFileIsCopiedToStorageAndScannedOr2WhenTheCopyFails() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            game.saveToAlbum("Painter", "OnSaved", game, png, 0);
            game.saveToAlbum("Painter", "OnSaved", game, png + ".gone", 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        File copy = new File(Environment.getExternalStorageDirectory(), "art.png");
        assertEquals("PNG-bytes", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getAbsolutePath()));
        assertEquals(List.of("Painter.OnSaved: 0", "Painter.OnSaved: 2"), Phones.unityMessages());
    }
}
