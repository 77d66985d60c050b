/*
 * Builds, but does not send, requests to the analytics server. The base URL comes from the
 * manifest key analytics_base_url, and the caller's path is appended to it. A lazily created,
 * synchronized singleton shares one OkHttpClient.
 */
package com.priletec.analytics;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {

    private static HttpManager singleInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized HttpManager getSingleInstance() {
        if (singleInstance == null)
            singleInstance = new HttpManager();
        return singleInstance;
    }

    /**
     * 请求服务器接口
     *
     * @param method "post" 表单提交，"get" 参数拼接到url
     * @param path   接口路径
     * @param params 参数
     * @return
     */
    public Call getApi(String method, String path, Map<String, String> params) {
        String baseUrl = Analytics.instance().readValueFromManifestToString(DeviceUtil.getApplication(), "analytics_base_url");
        // HttpUrl.get throws IllegalArgumentException when the base URL plus the path is not a
        // valid http or https URL.
        HttpUrl url = HttpUrl.get(baseUrl + path);
        Request.Builder builder = new Request.Builder();
        // Any method other than "post", compared without regard to case, falls through to GET with
        // the params as query parameters.
        if ("post".equalsIgnoreCase(method)) {
            FormBody.Builder body = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet())
                    body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            builder.url(url).post(body.build());
        } else {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet())
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            builder.url(urlBuilder.build()).get();
        }
        return client.newCall(builder.build());
    }
}
