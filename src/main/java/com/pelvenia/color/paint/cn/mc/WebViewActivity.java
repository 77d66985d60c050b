/*
 * Shows a web page in a DWebView, exposes a JsApi object to the page's script as "tapColor", and
 * saves long-pressed images to external storage. launch passes the page URL and a type label as
 * intent extras; onCreate loads the URL, and onDestroy reports the label to Unity's "AdsManager"
 * as a close action. Saving runs savePaintImg, then saveImg on a new thread, then scanFile;
 * because the media scanner connects asynchronously, paths wait in mFilePaths/mFileMimeTypes until
 * onMediaScannerConnected scans them. Page file-chooser requests go through
 * openImageChooserActivity and return through onActivityResult, which answers the stored callback
 * and clears it.
 */
package com.pelvenia.color.paint.cn.mc;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelvenia.color.paint.cn.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener,
        MediaScannerConnection.MediaScannerConnectionClient{

    private DWebView mWebView;

    private ProgressBar mProgress;

    /**
     * Intent extra keys shared by launch and onCreate; shouldOverrideUrlLoading also rereads the
     * URL extra.
     */
    private static final String URL_TYPE = "url_type";

    private static final String URL = "url";

    /**
     * Request code that matches the chooser result in onActivityResult.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;

    private View mCloseView;

    private JsApi mJsApi;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback from onShowFileChooser, kept until onActivityResultAboveL delivers the chosen URIs.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    /**
     * Type label from the launch intent, echoed back to Unity in the close message.
     */
    private String mUrlType;

    /**
     * Created lazily on the first save; once it is non-null, the two list fields below exist as
     * well.
     */
    private MediaScannerConnection mMediaScannerConnection;

    /**
     * Parallel to mFileMimeTypes: entry i of each describes the same file. Both are written under
     * the activity lock.
     */
    private ArrayList<String> mFilePaths;

    private ArrayList<String> mFileMimeTypes;

    /**
     * Main-thread handler for toasts from the download thread; onDestroy sets it to null, which is
     * why the posts check for null.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * URLs whose download is in progress; synchronized because the UI thread adds to it and the
     * download thread removes from it.
     */
    private List<String> pendingImgUrls = Collections.synchronizedList(new LinkedList<>());

    /**
     * Never reset, so after one error every later finished page also closes the activity.
     */
    private boolean loadError = false;

    public static void launch(Context context, String url, String urlType) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(URL_TYPE, urlType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        RelativeLayout root = findViewById(R.id.web_root);
        mProgress = findViewById(R.id.web_progress);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built with the application context and inserted at index 0 of the RelativeLayout, so the
        // progress bar and close button are drawn above it.
        mWebView = new DWebView(getApplicationContext());
        mWebView.setLayoutParams(params);

        mWebView.setLongClickable(true);
        // For IMAGE_TYPE hits, getExtra holds the image URL; returning false for other hits leaves
        // the default long-press behaviour.
        mWebView.setOnLongClickListener((v) -> {
            WebView.HitTestResult result = mWebView.getHitTestResult();
            if (null == result)
            {
                return false;
            }

            int type = result.getType();
            if (type == WebView.HitTestResult.IMAGE_TYPE)
            {
                savePaintImg(result.getExtra());
                return true;
            }
            return false;
        });

        root.addView(mWebView, 0);
        Intent intent = getIntent();
        String url = intent.getStringExtra(URL);

        mUrlType = intent.getStringExtra(URL_TYPE);

        mWebView.loadUrl(url);
        mJsApi = new JsApi(mWebView,this);
        // The page's script reaches the JsApi methods under the "tapColor" name.
        mWebView.addJavascriptObject(mJsApi, "tapColor");

        WebSettings webSettings = mWebView.getSettings();
        // A cached copy is used even when stale; the network is used only when there is no cache
        // entry.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgress.setVisibility(View.GONE);
                // Closing waits until the page finishes, so an error flagged during the load ends
                // the activity here.
                if(loadError)//加载信息错误，关闭页面
                    finish();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Compares the link's host with the launch URL's host; a different host goes to an
                // external viewer, and a missing viewer is ignored. A same-host link loads here,
                // and if loadUrl throws, returning false lets the WebView handle it.
                if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra(URL)).getHost())) {
                    //其他站点的页面不带 tapColor 接口，交给系统打开
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception ignored) {
                    }
                    return true;
                }
                try{
                    view.loadUrl(url);
                }catch (Exception e){
                    return false;
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                finish();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true promises the WebView that this callback will be answered later.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            // Overrides the WebChromeClient title callback; a title such as "404 Error" (any case)
            // marks the load as failed.
            public void onReceivedTitle(WebView view, String webTitle) {
                if(!TextUtils.isEmpty(webTitle)){
                    if(webTitle.toLowerCase().contains("error")){
                        loadError = true;
                    }
                }
            }
        });

        // When the page's script asks to close the window, the activity finishes.
        mWebView.setJavascriptCloseWindowListener(() -> {
            finish();
            return false;
        });

        mCloseView = findViewById(R.id.id_back);
        mCloseView.setOnClickListener(this);
    }

    /**
     * 保存画图图片
     */
    private void savePaintImg(String url)
    {
        // Without write permission it requests it with code 1000 and drops this save; a later long
        // press tries again.
        int permission = ContextCompat.checkSelfPermission(this,
                "android.permission.WRITE_EXTERNAL_STORAGE");
        if (permission != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE" }, 1000);
            return;
        }

        // A second long press on an image that is still downloading is ignored.
        if (pendingImgUrls.contains(url)) return;
        if(mMediaScannerConnection == null){
            mMediaScannerConnection = new MediaScannerConnection(this,this);
            mFilePaths = new ArrayList<>();
            mFileMimeTypes = new ArrayList<>();
        }
        pendingImgUrls.add(url);
        saveImg(url);
    }

    /**
     *保存图片到相册
     */
    private void saveImg(String imgUrl) {
        // One thread per image; the download, file write and scan request all happen off the UI
        // thread.
        new Thread(()->{
            try {
                URL url = new URL(imgUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // Any status other than 200 ends without a toast.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The file name is the last path segment, e.g. ".../img/cat.png?x=1" gives
                    // "cat.png"; a URL with no path gives null, which throws and shows "保存失败".
                    String imgName = new File(Uri.parse(imgUrl).getLastPathSegment()).getName();
                    InputStream is = conn.getInputStream();
                    // 保存图片
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "微社区" + File.separator);
                    if (!dir.exists())
                        dir.mkdirs();
                    // An existing file with the same name in the "微社区" folder is overwritten.
                    File newFile = new File(dir, imgName);
                    // try-with-resources closes both the network stream and the file.
                    try (is; OutputStream os = new FileOutputStream(newFile)) {
                        byte[] bytes = new byte[1024];
                        int len = -1;
                        while ((len = is.read(bytes)) > 0) {
                            os.write(bytes, 0, len);
                        }
                        os.flush();
                    }
                    // Takes the same lock as onMediaScannerConnected and onScanCompleted, so the
                    // two lists stay in step.
                    synchronized (WebViewActivity.this) {
                        mFilePaths.add(newFile.getAbsolutePath());
                        mFileMimeTypes.add("image/jpeg");
                    }
                    // If the scanner is not connected yet, scanFile only connects, and the queued
                    // path is scanned in onMediaScannerConnected.
                    scanFile(newFile.getAbsolutePath(), "image/jpeg");

                    if (null != mHandler)
                    {
                        mHandler.post(() -> {
                            Toast.makeText(WebViewActivity.this, "保存成功",
                                    Toast.LENGTH_SHORT).show();
                        });
                    }
                }
            } catch (Exception e) {
                if (null != mHandler) {
                    mHandler.post(() -> Toast.makeText(WebViewActivity.this, "保存失败", Toast.LENGTH_SHORT).show());
                }
            } finally {
                // Runs on success and failure alike, so the same image can be saved again later.
                pendingImgUrls.remove(imgUrl);
            }
        }).start();
    }

    private void openImageChooserActivity() {
        // Asks for one openable file of any image type.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == this.uploadMessage && null == this.uploadMessageAboveL) {
                return;
            }
            // The single-URI result is computed only for the older callback; uploadMessageAboveL
            // takes priority.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (null != this.uploadMessage) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }


    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        // Stays null when the user cancels, and the page's callback receives null.
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // If both are present, the single data string replaces the ClipData list.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        // Cleared after answering so a stale callback is never reused.
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        // For example, mUrlType "forum" sends {"action":"close","data":{"name":"forum"}}; the
        // label is inserted without escaping, and null becomes "null".
        UnityPlayer.UnitySendMessage("AdsManager", "ReceiveMsg", "{\"action\":\"close\",\"data\":{\"name\":\"" + mUrlType + "\"}}");

        if(mMediaScannerConnection != null && mMediaScannerConnection.isConnected()){
            mMediaScannerConnection.disconnect();
        }
        if(mWebView != null) {
            // Loads a blank page, then detaches the view from its parent before destroy.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
        // Drops pending toasts; afterwards the download thread's null checks skip posting.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always consumes the back key, so the activity closes only through the close button, a
        // page close request or a load error.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    public void showCloseBtn(){
        // The null check covers calls made before onCreate assigns the view.
        if(mCloseView != null){
            mCloseView.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseBtn(){
        if(mCloseView != null){
            mCloseView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_back){
            finish();
        }
    }


    /**
     * Called from the download thread; if the scanner is not connected, this call only starts the
     * connection.
     */
    public void scanFile(String path, String mimeType) {
        if (null != mMediaScannerConnection)
        {
            if (!mMediaScannerConnection.isConnected())
            {
                mMediaScannerConnection.connect();
                return;
            }
            mMediaScannerConnection.scanFile(path, mimeType);
        }
    }

    @Override
    public synchronized void onMediaScannerConnected() {
        // Scans every queued path once the connection is up; it holds the same activity lock as
        // saveImg.
        for (int i = 0; i < mFilePaths.size(); i++) {
            if (mFileMimeTypes != null) {
                mMediaScannerConnection.scanFile(mFilePaths.get(i), mFileMimeTypes.get(i));
            }
        }
    }

    @Override
    public synchronized void onScanCompleted(String path, Uri uri) {
        // Each completed scan clears the whole queue, including paths already handed to the
        // scanner.
        mFilePaths.clear();
        mFileMimeTypes.clear();
    }
}
