// Stand-in for the Tencent QQ SDK (not served by any registry): plain replacement written from this app's callers.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.OPEN_SDK_LOGIN";
    public static final String ACTION_SHARE_TO_QQ = "com.tencent.mobileqq.action.OPEN_SDK_SHARE_TO_QQ";
    public static final String ACTION_PUBLISH_TO_QZONE = "com.tencent.mobileqq.action.OPEN_SDK_PUBLISH_TO_QZONE";
    private static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_SHARE_TO_QQ = 2;
    public static final int REQUEST_PUBLISH_TO_QZONE = 3;
    private static final String EXTRA_APP_ID = "qq_app_id";
    private static final String EXTRA_SCOPE = "qq_scope";
    public static final String EXTRA_SHARE_PARAMS = "qq_share_params";
    public static final String EXTRA_ERROR_CODE = "qq_error_code";
    public static final String EXTRA_ERROR_MESSAGE = "qq_error_message";

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        start(activity, new Intent(ACTION_LOGIN).putExtra(EXTRA_SCOPE, scope), REQUEST_LOGIN, listener);
    }

    public void logout(Context context) {
        token.accessToken = null;
        token.openId = null;
        token.expiresAtMillis = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        start(activity, new Intent(ACTION_SHARE_TO_QQ).putExtra(EXTRA_SHARE_PARAMS, params), REQUEST_SHARE_TO_QQ, listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        start(activity, new Intent(ACTION_PUBLISH_TO_QZONE).putExtra(EXTRA_SHARE_PARAMS, params), REQUEST_PUBLISH_TO_QZONE, listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        token.expiresAtMillis = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public String getOpenId() {
        return token.openId;
    }

    public void setOpenId(String openId) {
        token.openId = openId;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token.accessToken) && !TextUtils.isEmpty(token.openId)
                && System.currentTimeMillis() < token.expiresAtMillis;
    }

    public QQToken getQQToken() {
        return token;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_TO_QQ && requestCode != REQUEST_PUBLISH_TO_QZONE) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getStringExtra(EXTRA_ERROR_MESSAGE)));
        } else {
            Map<String, Object> answer = new HashMap<>();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    answer.put(key, extras.get(key));
                }
            }
            listener.onComplete(new JSONObject(answer));
        }
        return true;
    }

    private void start(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            listener.onError(new UiError("QQ is not installed"));
            return;
        }
        activity.startActivityForResult(intent.setPackage(QQ_PACKAGE).putExtra(EXTRA_APP_ID, token.appId), requestCode);
    }
}
