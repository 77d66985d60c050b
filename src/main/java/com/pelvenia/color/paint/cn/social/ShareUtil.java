/*
 * Entry point for sharing content described by a JSON string to Douyin, QQ, WeChat or the system
 * share sheet, and the relay that carries share results back to the caller. startShare stores the
 * caller's listener in a static field and parses the request. On Android 10 and above it first
 * swaps the file path for a copy in the album, cached in mSharePath. It then dispatches on the
 * "app" key: Douyin and WeChat requests go straight to their SDKs, QQ requests are handed to
 * QQShareActivity, and any other value builds an ACTION_SEND chooser. Errors caught here and
 * results from QQShareActivity reach the listener through disposeShareResult, and each startShare
 * call replaces that listener.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.pelvenia.color.paint.cn.ExtensionUtil;
import com.priletec.tools.SingleMediaScanner;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoFileObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShareUtil {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /**
     * Maps a source file path to its album copy, so sharing the same file again on Android 10+
     * does not copy it a second time. This class only adds entries, so they last as long as the
     * process.
     */
    public static HashMap<String, String> mSharePath = new HashMap<String, String>();

    /**
     * Null until the first startShare call and replaced on every later one.
     */
    private static IShareResultListener sIShareResultListener;
    private static SingleMediaScanner singleMediaScanner;

    public interface IShareResultListener {

        /**
         * 分享结果回调
         *
         * @param resultCode 结果码
         * @param msg        消息
         */
        void onShareResult(int resultCode, String msg);
    }

    /**
     * Drops the result if no listener has been set yet. The codes used by the code shown are 0
     * complete, 1 error and 2 cancel.
     */
    public static void disposeShareResult(int resultCode, String msg) {
        if (sIShareResultListener != null) {
            sIShareResultListener.onShareResult(resultCode, msg);
        }
    }

    /**
     * Scans every installed package and compares names ignoring case, so the cost grows with the
     * number of installed apps. A null or empty name returns false without querying.
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(packageName)) {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo packageInfo : packages) {
                if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
                    isExist = true;
                    break;
                }
            }
        }
        return isExist;
    }

    public static void startShare(Context context, String shareInfo, IShareResultListener iShareResultListener) {
        try {
            logE(shareInfo);
            // Stored before parsing, so even a malformed JSON string is reported to this listener
            // as code 1 through the catch block.
            sIShareResultListener = iShareResultListener;
            JSONObject shareJson = new JSONObject(shareInfo);
            String app = shareJson.getString("app");
            String type = shareJson.getString("type");
            String path = shareJson.getString("path");
            path = path.replace("file://", "");
            String title = shareJson.getString("title");
            String desc = shareJson.getString("desc");
            // All six keys are required, even those the chosen branch ignores: a missing one
            // throws JSONException and the request ends as error code 1.
            String content = shareJson.getString("content");
            // 适配android 10 分享文件到相册
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 分享时，key：源文件地址，value（目标地址）：copy后保存到album中的文件地址
                if(!mSharePath.containsKey(path)) {
                    // 如果目标地址为空说明没有复制过到相册
                    String albumSharePath = ExtensionUtil.insert2Album(context, path);
                    // Caches the album copy. For example, a second share of /data/x.mp4 reads the
                    // stored target instead of calling insert2Album again.
                    mSharePath.put(path, albumSharePath);
                    path = albumSharePath;
                } else {
                    // 已经有内容，说明已经复制过，取出目标地址即可
                    path = mSharePath.get(path);
                }

            }
            if ("douyin".equalsIgnoreCase(app)) {
                // Douyin also needs shareId, which is passed as the request state. The cast throws
                // when context is not an Activity, and the catch reports that as code 1.
                String shareId = shareJson.getString("shareId");
                DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create((Activity) context);
                Share.Request request = new Share.Request();
                ArrayList<String> localList = new ArrayList<>();
                localList.add(path);
                VideoObject videoObject = new VideoObject();
                videoObject.mVideoPaths = localList;
                MediaContent mediaContent = new MediaContent();
                mediaContent.mMediaObject = videoObject;
                request.mMediaContent = mediaContent;
                request.mState = shareId;

                douYinOpenApi.share(request);
            } else if ("qq".equalsIgnoreCase(app) || "qq_zone".equalsIgnoreCase(app)) {
                // When QQ is not installed, only a toast is shown and no result is reported.
                boolean qqExist = isAppExist(context, "com.tencent.mobileqq");
                if (!qqExist) {
                    Toast.makeText(context, "请安装QQ", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(context, QQShareActivity.class);
                // The raw JSON is forwarded rather than the album path, so QQShareActivity
                // re-parses it and uses the original path with the file scheme stripped.
                intent.putExtra("shareInfo", shareInfo);
                context.startActivity(intent);
            } else if ("wechat".equalsIgnoreCase(app) || "wechat_moment".equalsIgnoreCase(app)) {
                final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
                if (!wxApi.isWXAppInstalled()) {
                    Toast.makeText(context, "请安装微信", Toast.LENGTH_SHORT).show();
                    return;
                }
                wxApi.registerApp(WX_APP_ID);
                WXMediaMessage msg = new WXMediaMessage();
                msg.title = title;
                msg.description = desc;

                WXMediaMessage.IMediaObject mediaObject = null;
                // The media object is picked by type, compared ignoring case. Only image and video
                // use the file path, web treats path as the page URL, and text sends content
                // instead.
                if ("image".equalsIgnoreCase(type)) {
                    WXImageObject imageObject = new WXImageObject();
                    imageObject.imagePath = path;
                    mediaObject = imageObject;
                } else if ("text".equalsIgnoreCase(type)) {
                    WXTextObject textObject = new WXTextObject();
                    textObject.text = content;
                    mediaObject = textObject;
                } else if ("video".equalsIgnoreCase(type)) {
                    WXVideoFileObject videoFileObject = new WXVideoFileObject();
                    videoFileObject.filePath = path;
                    mediaObject = videoFileObject;
                } else if ("web".equalsIgnoreCase(type)) {
                    WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = path;
                    mediaObject = webpageObject;
                } else {
                    logE("unSupport share type");
                }
                msg.mediaObject = mediaObject;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each request its own transaction string.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // "wechat" sends to a chat and "wechat_moment" to the timeline.
                if ("wechat".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                } else if ("wechat_moment".equalsIgnoreCase(app)) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                }
                wxApi.sendReq(req);
            } else {
                 // Fallback for any other app value. On Android 10+ path already holds the album
                 // location, so it is parsed directly as the stream URI.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                     Intent intent = new Intent(Intent.ACTION_SEND);
                     if (type.equals("image")) {
                         intent.setType("image/*");
                     }else{
                         intent.setType("video/*");
                     }
                     intent.putExtra(Intent.EXTRA_SUBJECT, title);
                     intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     Intent chooserIntent = Intent.createChooser(intent, title);
                     chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     context.startActivity(chooserIntent);
                } else {
                     // Below Android 10 the file is looked up by the last segment of path in the
                     // external storage root, e.g. /x/y/pic.png becomes <root>/pic.png. If that
                     // file is absent, nothing is shared and no result is reported.
                     File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Uri.parse(path).getLastPathSegment());
                     if (file.exists()) {
                         String filePath = file.getAbsolutePath();
                         if (singleMediaScanner == null) {
                             singleMediaScanner = new SingleMediaScanner(context);
                         }
                         Intent intent = new Intent(Intent.ACTION_SEND);
                         if (type.equals("image")) {
                             intent.setType("image/*");
                         }else{
                             intent.setType("video/*");
                         }
                         intent.putExtra(Intent.EXTRA_SUBJECT, title);

                         // Prefers a MediaStore content URI. Otherwise it uses FileProvider with
                         // authority <package>.fileprovider on Android 7+, where plain file URIs
                         // may not be passed to other apps, and a file URI before that.
                         Uri uri = getMediaUriFromPath(context,filePath);
                         if (uri == null) {
                             File shareFile = new File(filePath);
                             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                 uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
                             } else {
                                 uri = Uri.fromFile(shareFile);
                             }
                         }

                         intent.putExtra(Intent.EXTRA_STREAM, uri);
                         // NEW_TASK on both intents lets a context that is not an Activity start
                         // them.
                         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         Intent chooserIntent = Intent.createChooser(intent, title);
                         chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         context.startActivity(chooserIntent);
                     }
                }
            }
        } catch (Exception e) {
            // Any exception in the flow above is reported to the stored listener as error code 1.
            logE(e.getMessage());
            disposeShareResult(1, e.getMessage());
        }
    }

    public static void scanFile(Context context, String filePath) {
        // Asks the media scanner to index the file by broadcasting its URI. filePath is parsed
        // as-is, with no scheme added.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.parse(filePath);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }

    //根据文件的本地路径转化为媒体库中视频的uri
    public static Uri getMediaUriFromPath(Context context, String path) {
        // Only the video table is searched, so an image path returns null. The row is matched on
        // the DATA column through the selection and checked again in the loop. For example, an _ID
        // of 42 yields EXTERNAL_CONTENT_URI with /42 appended.
        Uri mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(
                mediaUri,
                new String[]{ MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] {path}, null);

        if (cursor != null) {
            try {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                    if (dataIndex != -1) {
                        if (cursor.getString(dataIndex).equals(path)) {
                            //这里返回的是视频，获取uri可根据资源类型区分
                            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            return ContentUris.withAppendedId(mediaUri, id);
                        }
                    }
                }
            } finally {
                // Closes the cursor on every exit, including the early return from inside the
                // loop.
                cursor.close();
            }
        }
        return null;
    }

    private static void logE(Object msg) {
    }
}
