/*
 * Exposes native actions to script running in a DWebView and lets Java call back into that page.
 * The annotated methods can be called from page script: they show or hide the host activity's
 * close button, close it and pass a message to Unity, open a QQ group, start a share, or answer
 * asynchronously. invokeJs goes the other way, sending a value to the page's "invokeJs" handler.
 */
package com.pelvenia.color.paint.cn.mc;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelvenia.color.paint.cn.social.ShareUtil;
import com.pelvenia.color.paint.cn.tencent.QQUtil;
import com.unity3d.player.UnityPlayer;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class JsApi {
    private DWebView mDWebView;

    private WebViewActivity mWebViewActivity;

    public JsApi(DWebView dWebView,WebViewActivity webViewActivity){
        this.mDWebView = dWebView;
        this.mWebViewActivity = webViewActivity;
    }

    @JavascriptInterface
    public void showCloseBtn(Object msg){
        if(mWebViewActivity != null){
            mWebViewActivity.showCloseBtn();
        }
    }

    @JavascriptInterface
    public void hideCloseBtn(Object msg){
        if(mWebViewActivity != null){
            mWebViewActivity.hideCloseBtn();
        }
    }

    @JavascriptInterface
    public void invokeUnitySync(Object msg) {
        if(mWebViewActivity != null){
            mWebViewActivity.finish();
        }
        // Any exception thrown while sending to Unity is discarded, including one from a null msg,
        // so the script call never fails.
        try{
            UnityPlayer.UnitySendMessage("AdsManager","ReceiveMsg",msg.toString());
        }catch (Exception e){
        }
    }

    @JavascriptInterface
    public void joinQQGroup(Object msg){
        if(mWebViewActivity != null){
            QQUtil.joinQQGroup(mWebViewActivity,msg.toString());
        }
    }


    @JavascriptInterface
    public void invokeUnityAsync(Object msg, CompletionHandler<String> handler) {
        // The reply is the message with a fixed suffix, so "hi" returns "hi [Hello JS async]".
        String back = msg + " [Hello JS async]";
        handler.complete(back);
    }

    @JavascriptInterface
    public void socialShare(Object shareInfo){
        ShareUtil.startShare(mWebViewActivity,shareInfo.toString(),
                (code, msg) -> Log.e("Unity==web==share",code + "==" + msg));
    }

    /**
     * This method has no script annotation, so only Java can call it to push msg into the page.
     */
    public void invokeJs(Object msg) {
        if (null != mDWebView) {
            mDWebView.callHandler("invokeJs", new Object[]{msg});
        }
    }
}
