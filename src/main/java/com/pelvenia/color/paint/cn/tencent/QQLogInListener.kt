/*
 * Callback that receives the login result code, the openid and the user-info JSON.
 */
package com.pelvenia.color.paint.cn.tencent

interface QQLogInListener {
    fun onLoginResult(
        res: String,
        openId: String,
        userInfo: String
    )
}
