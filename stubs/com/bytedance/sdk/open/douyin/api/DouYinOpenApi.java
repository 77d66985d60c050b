// Stand-in for the Douyin OpenSDK (not served by any registry): plain replacement written from this app's callers.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private static final String ACTION_REQUEST = "com.ss.android.ugc.aweme.action.OPEN_SDK_REQUEST";
    public static final int TYPE_AUTHORIZATION = 2;
    public static final int TYPE_SHARE = 4;
    public static final String EXTRA_TYPE = "douyin_type";
    private static final String EXTRA_CALLER_PACKAGE = "douyin_caller_package";
    private static final String EXTRA_SCOPE = "douyin_scope";
    public static final String EXTRA_STATE = "douyin_state";
    public static final String EXTRA_VIDEO_PATHS = "douyin_video_paths";
    public static final String EXTRA_ERROR_CODE = "douyin_error_code";
    public static final String EXTRA_AUTH_CODE = "douyin_auth_code";

    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean authorize(Authorization.Request request) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_SCOPE, request.scope);
        intent.putExtra(EXTRA_STATE, request.state);
        return send(request, intent);
    }

    public boolean share(Share.Request request) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra(EXTRA_VIDEO_PATHS, request.mMediaContent.mMediaObject.mVideoPaths);
        intent.putExtra(EXTRA_STATE, request.mState);
        return send(request, intent);
    }

    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        int type = intent == null ? 0 : intent.getIntExtra(EXTRA_TYPE, 0);
        BaseResp resp;
        if (type == TYPE_AUTHORIZATION) {
            Authorization.Response auth = new Authorization.Response();
            auth.authCode = intent.getStringExtra(EXTRA_AUTH_CODE);
            auth.state = intent.getStringExtra(EXTRA_STATE);
            resp = auth;
        } else if (type == TYPE_SHARE) {
            resp = new Share.Response();
        } else {
            handler.onErrorIntent(intent);
            return false;
        }
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        handler.onResp(resp);
        return true;
    }

    private boolean send(BaseReq request, Intent intent) {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        intent.setAction(ACTION_REQUEST).setPackage(DOUYIN_PACKAGE)
                .putExtra(EXTRA_TYPE, request.getType())
                .putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
        return true;
    }
}
