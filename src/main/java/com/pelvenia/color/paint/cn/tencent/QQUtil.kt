/*
 * Starts QQ login by opening QQLogInActivity and keeps the caller's listener in one static slot
 * until disposeResult delivers the outcome. Only one login can be pending, because a second
 * qqLoginIn replaces the earlier listener. It also opens a QQ group invite through a deep link.
 */
package com.pelvenia.color.paint.cn.tencent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object QQUtil {
    private var logInListener: QQLogInListener? = null

    @JvmStatic
    fun qqLoginIn(activity: Activity, listener: QQLogInListener) {
        logInListener = listener
        activity.startActivity(Intent(activity, QQLogInActivity::class.java))
    }

    @JvmStatic
    fun disposeResult(res: String, openId: String, userInfo: String) {
        val listener = logInListener
        // The slot is cleared before the call so each listener hears only one result. A repeated
        // disposeResult finds null and does nothing.
        logInListener = null
        listener?.onLoginResult(res, openId, userInfo)
    }

    @JvmStatic
    fun joinQQGroup(context: Context, key: String): Boolean {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D$key")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(context.packageManager) == null) {
            return false
        }
        context.startActivity(intent)
        return true
    }
}
