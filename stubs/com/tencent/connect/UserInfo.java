// Stand-in for the Tencent QQ SDK (not served by any registry): plain replacement written from this app's callers.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        OpenApi.get(OpenApi.url(token, "user/get_user_info"), listener);
    }
}
