/*
 * Receives WeChat SDK callbacks. onCreate hands the launching intent to the WeChat API, which
 * calls onResp; onResp routes the result to the matching listener held by WeChatUtil, then closes
 * the activity.
 */
package com.pelvenia.color.paint.cn.wxapi

import android.app.Activity
import android.os.Bundle
import com.meldevio.WeChatUtil
import com.pelvenia.color.paint.cn.social.ShareUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, WeChatUtil.APP_ID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        // The branches are tested in order and only the first match runs. A response that matches
        // none is dropped, but the activity still finishes.
        when {
            resp is SendAuth.Resp -> WeChatUtil.logInListener?.onLogInResult(resp.errCode.toString(), resp.code ?: "")
            resp.type == ConstantsAPI.COMMAND_PAY_BY_WX -> WeChatUtil.onPayResult?.onPayResult(resp.errCode)
            resp is SendMessageToWX.Resp -> {
                WeChatUtil.onShareResult?.onShareResult(resp.errCode)
                // Maps WeChat codes to 0 for success, 2 for user cancel and 1 for any other error;
                // for example, ERR_AUTH_DENIED gives 1.
                val code = when (resp.errCode) { BaseResp.ErrCode.ERR_OK -> 0; BaseResp.ErrCode.ERR_USER_CANCEL -> 2; else -> 1 }
                ShareUtil.disposeShareResult(code, resp.errStr ?: resp.errCode.toString())
            }
        }
        finish()
    }
}
