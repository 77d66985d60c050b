/*
 * Starts a WeChat or Alipay payment for an order string and reports a single code to the callback:
 * 0 for WeChat's ERR_OK or Alipay's "9000", 2 for ERR_USER_CANCEL or "6001", and 1 for anything
 * else. Alipay's blocking payV2 runs on a new thread, while the WeChat code comes through the
 * callback given to WeChatUtil.weChatPayStart.
 */
package com.meldevio.paymediation

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.alipay.sdk.app.PayTask
import com.meldevio.WeChatUtil
import com.tencent.mm.opensdk.modelbase.BaseResp

object PayManager {
    @JvmStatic
    fun checkWeChatInstall(context: Context): Boolean {
        return WeChatUtil.isWxAppInstall(context)
    }

    @JvmStatic
    fun startPayNew(type: PayType, activity: Activity, order: String, callback: OnPayResult) {
        when (type) {
            PayType.WECHAT -> WeChatUtil.weChatPayStart(activity, order) { errCode ->
                callback.onPayResultListener(
                    when (errCode) {
                        BaseResp.ErrCode.ERR_OK -> 0
                        BaseResp.ErrCode.ERR_USER_CANCEL -> 2
                        else -> 1
                    }
                )
            }
            PayType.ALIPAY -> Thread {
                // A missing resultStatus entry gives null, which falls through to 1.
                val code = when (PayTask(activity).payV2(order, true)["resultStatus"]) {
                    "9000" -> 0
                    "6001" -> 2
                    else -> 1
                }
                // Posting to the main looper hands the code to the callback on the main thread
                // instead of the worker thread.
                Handler(Looper.getMainLooper()).post { callback.onPayResultListener(code) }
            }.start()
        }
    }
}
