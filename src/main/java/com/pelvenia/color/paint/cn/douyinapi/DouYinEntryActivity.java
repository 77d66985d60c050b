/*
 * Receives the Douyin SDK's reply to an authorization or share request and, for a successful
 * authorization, trades the returned code for tokens over HTTP, reporting each outcome to the
 * Unity object "AdsManager". onCreate passes the launching intent to the SDK, which calls back
 * onResp or onErrorIntent. onResp starts getAccessToken, whose background task either sends the
 * token fields straight to Unity or, for the "user_info" state, calls getUserInfo on the same
 * worker thread to add profile fields first. The activity finishes right after dispatching, so the
 * network calls carry on after the screen has closed.
 */
package com.pelvenia.color.paint.cn.douyinapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DouYinEntryActivity extends Activity implements IApiEventHandler {

    /**
     * Base for both request URLs; being public static, other code can change it before a request
     * is built.
     */
    public static String openApiHost = "https://open.douyin.com";

    /**
     * Set in onCreate, and handleIntent must run on it before any callback can arrive.
     */
    DouYinOpenApi douYinOpenApi;
    /**
     * Created while the activity is constructed, so it posts to the main looper; getUserInfo uses
     * it to send the success message off the worker thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建对象
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // The SDK parses the intent and calls back onResp or onErrorIntent on this activity.
        douYinOpenApi.handleIntent(this.getIntent(), this);
    }

    /**
     * Incoming requests are ignored; this activity only handles responses.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("LY===","respType=" + baseResp.getType());
        // 2: 授权结果, 4: 分享结果
        if(baseResp.getType() == 2){
            // The cast relies on type 2 responses being authorization responses; a share result
            // (type 4) sends nothing to Unity.
            Authorization.Response response = (Authorization.Response)baseResp;
            if(baseResp.isSuccess()){
                Log.e("LY===","授权成功");
                // The state echoed back from the original request later decides what
                // getAccessToken reports.
                getAccessToken(response.authCode,response.state);
            }else{
                // The SDK error code is sent as decimal text, e.g. errorCode -2 becomes "-2".
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", String.valueOf(baseResp.errorCode));
            }
        }else if(baseResp.getType() == 4){
            //分享
        }

        // Runs for every response type, including a success whose token request is still pending.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        //错误数据
        Toast.makeText(this, "登录出错啦", Toast.LENGTH_LONG).show();
        finish();
    }

    //向服务端发送请求，获取access token，这里采用URLConnection方式
    private void getAccessToken(String authCode,String state) {
        // A new single-thread executor for each call; calling shutdown right after submitting lets
        // the queued task finish and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            // authCode is appended as it is as the code parameter, and grant_type
            // authorization_code asks for the code-for-token exchange.
            String urlPath = openApiHost + "/oauth/access_token?client_key=YOUR_CLIENT_KEY&client_secret=YOUR_CLIENT_SECRET&code=" + authCode + "&grant_type=authorization_code";
            try {
                URL url = new URL(urlPath);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                // Any status other than 200 is reported with the same "网络异常" text as an exception.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)/*服务器返回的状态码 200表示成功*/ {
                    InputStream is = conn.getInputStream();
                    StringBuilder sb = new StringBuilder();
                    String readLine;
                    BufferedReader responseReader = new BufferedReader(new InputStreamReader(is));
                    // Lines are joined without separators, which is harmless for a JSON body.
                    while ((readLine = responseReader.readLine()) != null) {
                        sb.append(readLine);
                    }
                    responseReader.close();
                    JSONObject data = new JSONObject(sb.toString());
                    // The body must hold a "data" object with all five token fields; a missing
                    // field throws JSONException, which the catch below reports as LoginFailed.
                    data = data.getJSONObject("data");
                    String accessToken = data.getString("access_token");
                    String openId = data.getString("open_id");
                    String expires = data.getString("expires_in");
                    String refreshExpiresIn = data.getString("refresh_expires_in");
                    String refreshToken = data.getString("refresh_token");
                    // State is compared case-insensitively: "user_info" fetches the profile,
                    // "auth_code" returns only tokens, and any other value sends nothing; a null
                    // state throws and ends up as LoginFailed.
                    if(state.equalsIgnoreCase("user_info")){
                        getUserInfo(accessToken,openId,expires,refreshExpiresIn,refreshToken);
                    }else if(state.equalsIgnoreCase("auth_code")){
                        // The message has the shape
                        // {"state":1,"msg":"","douyinAuthData":{accessToken, openId, expiresIn,
                        // refreshExpiresIn, refreshToken}} and is sent from the worker thread.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("state",1);
                        jsonObj.put("msg","");
                        JSONObject dataJson = new JSONObject();
                        dataJson.put("accessToken",accessToken);
                        dataJson.put("openId",openId);
                        dataJson.put("expiresIn",expires);
                        dataJson.put("refreshExpiresIn",refreshExpiresIn);
                        dataJson.put("refreshToken",refreshToken);
                        jsonObj.put("douyinAuthData",dataJson);
                        UnityPlayer.UnitySendMessage("AdsManager","douYinAuthData",jsonObj.toString());
                    }
                } else {
                    UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
                }
            } catch (Exception e) {
                // Catches URL, I/O and JSON failures alike, so Unity cannot tell them apart.
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
            }
        });
        executor.shutdown();
    }

    /**
     * Runs on getAccessToken's worker thread and blocks it until the profile request finishes.
     */
    private void getUserInfo(String accessToken,String openId,String expires,String refreshExpiresIn,String refreshToken) {
        String urlPath = openApiHost + "//oauth/userinfo?access_token=" + accessToken + "&open_id=" + openId;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                StringBuilder sb = new StringBuilder();
                String readLine;
                BufferedReader responseReader = new BufferedReader(new InputStreamReader(is));
                while ((readLine = responseReader.readLine()) != null) {
                    sb.append(readLine);
                }
                responseReader.close();
                // 处理数据
                JSONObject userInfo = new JSONObject(sb.toString());
                // Requires avatar, city, nickname and union_id as strings and gender as an
                // integer; if any is missing, the catch below reports it.
                userInfo = userInfo.getJSONObject("data");
                String customHeadImg = userInfo.getString("avatar");
                String city = userInfo.getString("city");
                String nickName = userInfo.getString("nickname");
                String unionid = userInfo.getString("union_id");
                int sex = userInfo.getInt("gender");
                // The keys differ from the auth_code branch: "openid" is lowercase here, and the
                // city value goes under "Province".
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("pt","douyin");
                jsonObj.put("openid",openId);
                jsonObj.put("Nickname",nickName);
                jsonObj.put("AvatarURL", customHeadImg);
                jsonObj.put("Province", city);
                jsonObj.put("Gender", sex);
                jsonObj.put("unionid",unionid);
                JSONObject dataJson = new JSONObject();
                dataJson.put("accessToken",accessToken);
                dataJson.put("openid",openId);
                dataJson.put("expiresIn",expires);
                dataJson.put("refreshExpiresIn",refreshExpiresIn);
                dataJson.put("refreshToken",refreshToken);
                jsonObj.put("douyinAuthData",dataJson);
                // Only the success message is posted to the main thread; both failure paths below
                // send directly from the worker.
                if(this.handler != null){
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            UnityPlayer.UnitySendMessage("AdsManager","LoginSucceeded",jsonObj.toString());
                        }
                    });
                }
            } else {
                UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
            }
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("AdsManager", "LoginFailed", "网络异常");
        }
    }
}
