/*
 * Runs a QQ login through the Tencent SDK, reports the outcome to QQUtil as a result code, an
 * openid and a user-info JSON string, and then closes itself. onCreate starts the login with
 * baseListener. onActivityResult sends the SDK's result to baseListener, or to userInfoListener
 * once isGetUserInfo is set. baseListener stores the token and openid, then asks for the union id
 * followed by the profile, or for the profile directly. unionid is the state shared between these
 * steps and is read when the profile JSON is built.
 */
package com.pelvenia.color.paint.cn.tencent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64

import com.tencent.connect.UnionInfo
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import org.json.JSONObject

class QQLogInActivity : Activity() {
    /**
     * This stays empty unless unionInfoListener ran first, and the result JSON then carries an
     * empty unionid.
     */
    private var unionid: String = ""
    private val QQID = "YOUR_QQ_APP_ID"
    private lateinit var mTencent: Tencent
    private var isGetUserInfo: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTencent = Tencent.createInstance(QQID, this)
        // Clears any session the SDK holds before the new login starts.
        mTencent.logout(this)
        mTencent.login(this, "all", baseListener)
    }

    /**
     * Cancel and error both end the activity with a failure code; the empty onComplete is replaced
     * by each listener below.
     */
    open inner class BaseListener : IUiListener {
        override fun onComplete(response: Any?) {
        }

        override fun onCancel() {
            disposeResult("cancel", "", "")
        }

        override fun onError(error: UiError?) {
            disposeResult("error", "", "")
        }
    }

    private var baseListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                // This is set before parsing, so every later activity result is routed to
                // userInfoListener by onActivityResult.
                isGetUserInfo = true
                val obj = JSONObject(response.toString())
                val access_token = obj.getString("access_token")
                val expires_in = obj.getString("expires_in")
                val openID = obj.getString("openid")
                mTencent.setAccessToken(access_token, expires_in)
                mTencent.openId = openID
                // A valid session first fetches the union id, whose listener then requests the
                // profile; otherwise the profile is requested directly, with no unionid.
                if (mTencent.isSessionValid) {
                    val unionInfo = UnionInfo(this@QQLogInActivity, mTencent.qqToken)
                    unionInfo.getUnionId(unionInfoListener)
                } else {
                    val info = UserInfo(this@QQLogInActivity, mTencent.qqToken)
                    info.getUserInfo(userInfoListener)
                }
            } catch (e: Exception) {
                // getString throws when any of the three keys is missing, so a partial login
                // response ends here.
                disposeResult("error1", "", "")
            }
        }
    }
    private var userInfoListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                if (response == null) {
                    disposeResult("error2", "", "")
                } else {
                    val obj = JSONObject(response.toString())
                    var Nickname = ""
                    var AvatarURL = ""
                    var Province = ""
                    var City = ""
                    var Gender = 0
                    if (obj.has("nickname")) Nickname = obj.getString("nickname")
                    if (obj.has("figureurl_qq_2")) AvatarURL = obj.getString("figureurl_qq_2")
                    // The smaller avatar is used only when the larger one is absent or empty.
                    if (TextUtils.isEmpty(AvatarURL) && obj.has("figureurl_qq_1")) AvatarURL =
                        obj.getString("figureurl_qq_1")
                    if (obj.has("province")) Province = obj.getString("province")
                    if (obj.has("city")) City = obj.getString("city")
                    // Gender stays 0 when the response has no gender_type.
                    if (obj.has("gender_type")) Gender = obj.getInt("gender_type")
                    val userInfo = JSONObject()
                    userInfo.put("pt", "qq")
                    userInfo.put("openid", mTencent.openId)
                    // Only the nickname is encoded, so it is free of slashes, plus signs and
                    // equals signs.
                    userInfo.put("Nickname", base64Encode(Nickname))
                    userInfo.put("AvatarURL", AvatarURL)
                    userInfo.put("Province", Province)
                    userInfo.put("City", City)
                    userInfo.put("Gender", Gender)
                    userInfo.put("unionid", unionid)
                    disposeResult("success", mTencent.openId, userInfo.toString())
                }
            } catch (e: Exception) {
                disposeResult("error3", "", "")
            }
        }
    }
    private var unionInfoListener: BaseListener = object : BaseListener() {
        override fun onComplete(response: Any?) {
            try {
                if (response == null) {
                    disposeResult("error2", "", "")
                } else {
                    val obj = JSONObject(response.toString())
                    // A response without unionid throws here and reports error3, and no profile is
                    // requested.
                    unionid = obj.getString("unionid")
                    val info = UserInfo(this@QQLogInActivity, mTencent.qqToken)
                    info.getUserInfo(userInfoListener)
                }
            } catch (e: Exception) {
                disposeResult("error3", "", "")
            }
        }
    }

    // URL-safe style Base64: '/' -> '|', '+' -> '_', '=' -> '@'
    private fun base64Encode(Nickname: String): String {
        // Encodes the string's UTF-8 bytes on one line, so "hi" gives "aGk=" and then "aGk@".
        return String(Base64.encode(Nickname.toByteArray(), Base64.NO_WRAP))
            .replace("/", "|")
            .replace("+", "_")
            .replace("=", "@")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent is reported as a failure and is not passed to the SDK.
        if (data == null) {
            disposeResult("error", "", "")
            return
        }
        if (isGetUserInfo) Tencent.onActivityResultData(
            requestCode,
            resultCode,
            data,
            userInfoListener
        ) else {
            Tencent.onActivityResultData(requestCode, resultCode, data, baseListener)
        }
    }

    private fun disposeResult(
        res: String,
        openID: String,
        userInfo: String
    ) {
        QQUtil.disposeResult(res, openID, userInfo)
        // The activity closes after every reported outcome, so only one result is sent per launch.
        finish()
    }

}
