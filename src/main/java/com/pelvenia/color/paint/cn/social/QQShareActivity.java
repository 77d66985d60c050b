/*
 * Reads a JSON share request from the "shareInfo" intent extra and turns it into a Tencent SDK
 * share, either to a QQ chat or to Qzone. The outcome goes to ShareUtil.disposeShareResult: 0 for
 * completion, 1 for error and 2 for cancel. The activity is itself the SDK's IUiListener, so
 * onComplete, onError and onCancel receive the SDK callbacks. Each of them clears isStartShare and
 * then finishes. isStartShare is set once a share has been launched and is read by a delayed check
 * in onResume, which onPause cancels.
 */
package com.pelvenia.color.paint.cn.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.json.JSONObject;

public class QQShareActivity extends Activity implements IUiListener {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private Handler handler = new Handler();

    /**
     * True from a launched share until a result arrives. While it is true, a resume that is not
     * followed by a pause within 300 ms finishes the activity.
     */
    private boolean isStartShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //参数部分
            String shareInfo = getIntent().getStringExtra("shareInfo");
            // A missing or empty extra finishes the activity without reporting any result to the
            // listener.
            if (TextUtils.isEmpty(shareInfo)) {
                finish();
                return;
            }
            // Each getString throws if its key is absent, so a request lacking any of these keys
            // goes to the catch, is reported as error code 1, and the activity finishes.
            JSONObject shareJson = new JSONObject(shareInfo);
            String app = shareJson.getString("app");
            // 必须存在的字段，这里不使用其值
            shareJson.getString("type");
            String path = shareJson.getString("path");
            path = path.replace("file://", "");
            Log.e("DEV==imgPath", path);
            String title = shareJson.getString("title");
            String desc = shareJson.getString("desc");
            shareJson.getString("content");

            Tencent tencent = Tencent.createInstance(QQ_APP_ID, this);

            final Bundle params = new Bundle();

            //分享的标题
            params.putString("title", title);

            if ("qq".equalsIgnoreCase(app)) {
                //分享的图片URL[qq]
                params.putString("summary", desc);
                params.putInt("req_type", 5);
                params.putString("appName", "\u9b54\u6cd5\u624b\u6307\u6d82\u8272\u6545\u4e8b\u4e66" + QQ_APP_ID);
                params.putString("imageLocalUrl", path);
                tencent.shareToQQ(this, params, this);
            } else if ("qq_zone".equalsIgnoreCase(app)) {
                //分享的图片URL[qq_zone]
                ArrayList<String> imageUrlList = new ArrayList<>();
                imageUrlList.add(path);
                params.putInt("req_type", 3);
                params.putStringArrayList("imageUrl", imageUrlList);
                tencent.publishToQzone(this, params, this);
            }
            // Also reached when app matches neither value, so no share starts, yet the flag is set
            // and the onResume check later finishes the activity.
            isStartShare = true;
        } catch (Exception e) {
            Log.e("DEV==share", e.getMessage());
            ShareUtil.disposeShareResult(1, e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isStartShare = false;
        // Hands the result to the SDK, which in turn invokes this listener's onComplete, onError
        // or onCancel.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override
    public void onComplete(Object o) {
        isStartShare = false;
        ShareUtil.disposeShareResult(0, "onComplete");
        finish();
    }

    @Override
    public void onError(UiError uiError) {
        isStartShare = false;
        ShareUtil.disposeShareResult(1, uiError.errorMessage);
        finish();
    }

    @Override
    public void onCancel() {
        isStartShare = false;
        ShareUtil.disposeShareResult(2, "onCancel");
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning from QQ, onActivityResult runs before onResume and clears the flag. So
        // only a return without a result ends the activity here, and nothing is reported to the
        // listener.
        handler.postDelayed(() -> {
            if (isStartShare) {
                finish();
            }
        }, 300);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //QQ 分享页在前台时不结束，等待分享结果
        handler.removeCallbacksAndMessages(null);
    }
}
