// Stand-in for the Tencent QQ SDK (not served by any registry): plain replacement written from this app's callers.
package com.tencent.connect;

import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OpenApi {
    private static final String BASE_URL_PROPERTY = "qq.openapi.url";
    private static final String DEFAULT_BASE_URL = "https://graph.qq.com";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private OpenApi() {
    }

    static HttpUrl.Builder url(QQToken token, String path) {
        return HttpUrl.get(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL)).newBuilder()
                .addPathSegments(path)
                .addQueryParameter("access_token", token.accessToken)
                .addQueryParameter("oauth_consumer_key", token.appId)
                .addQueryParameter("openid", token.openId);
    }

    static void get(HttpUrl.Builder url, IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(new Request.Builder().url(url.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> listener.onError(new UiError(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    String body = response.body().string();
                    if (response.code() != 200) {
                        main.post(() -> listener.onError(new UiError(response.message())));
                        return;
                    }
                    JSONObject json = new JSONObject(body);
                    main.post(() -> listener.onComplete(json));
                } catch (IOException | JSONException e) {
                    main.post(() -> listener.onError(new UiError(e.getMessage())));
                }
            }
        });
    }
}
