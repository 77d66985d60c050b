/*
 * Wraps the WeChat OpenSDK for login, mini-program launch, sharing text or images, and app
 * payment. Every entry point gets its IWXAPI through getWxAPI, which registers APP_ID the first
 * time it is used. Result listeners live in shared mutable fields, so each new call replaces the
 * previous listener. Payment takes one of two paths. weChatPay signs and POSTs an unified-order
 * XML on a coroutine, parses the reply, re-signs it and sends a PayReq. weChatPayStart sends a
 * PayReq built from already-signed JSON. Both signatures sort fields by key, join them as
 * key=value&, add key=API_KEY and take the upper-case MD5 hex.
 */
package com.meldevio

import android.content.Context
import android.graphics.Bitmap
import com.tencent.mm.opensdk.constants.Build
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.TreeMap
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object WeChatUtil {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    private const val MCH_ID = "YOUR_WECHAT_PARTNER_ID"
    /**
     * Same value as MCH_ID; only weChatPay uses it, as the PayReq partnerId.
     */
    private const val PARTNER_ID = MCH_ID
    private const val API_KEY = ""
    @JvmField var payServerUrl = "https://api.mch.weixin.qq.com/pay/unifiedorder"
    private var isRegister2WX: Boolean = false
    /**
     * Returns a new IWXAPI from the factory on every call; registration happens only on the first
     * call.
     */
    private fun getWxAPI(context: Context):IWXAPI {
        if (!isRegister2WX) {
            regToWX(context)
        }
       return  WXAPIFactory.createWXAPI(context, APP_ID)
    }
    /**
     * The flag must be set before calling getWxAPI: the nested call then sees true and only
     * creates the API, so the two methods do not call each other endlessly.
     */
    private fun regToWX(context: Context) {
        isRegister2WX = true
      getWxAPI(context).registerApp(APP_ID)
    }

    fun isWxAppInstall(context: Context):Boolean {
      return getWxAPI(context).isWXAppInstalled

    }
    /**
     * These three listeners are shared by every caller and overwritten by each new share, login or
     * payment call.
     */
    var onShareResult: OnShareResultListener?=null

    var logInListener: OnLogInListener?=null

    var onPayResult: OnPayResultListener?=null
    /**
     * The listener is stored in logInListener. This method calls it itself only when WeChat is
     * missing, with "-1" and "notinstall"; otherwise it sends a SendAuth request asking for the
     * snsapi_userinfo scope.
     */
    @JvmStatic
    fun weChatLogin(context: Context, logInListener: OnLogInListener) {
        WeChatUtil.logInListener=logInListener
        val api = getWxAPI(context)
        if (isWxAppInstall(context)) {

            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api.sendReq(req)
        } else {
            logInListener.onLogInResult("-1", "notinstall")
        }
    }

    /**
     * Always targets the release build of the mini program; with the defaults, path is empty.
     */
    @JvmStatic
    @JvmOverloads
    fun launchApplet(context: Context, userName:String = "YOUR_MINI_PROGRAM_ID", path:String="") {
        //拉起小程序
        val api = getWxAPI(context)
        val req = WXLaunchMiniProgram.Req()
        req.userName = userName
        req.path = path
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        api.sendReq(req)
    }

    /**
     * The default scene 1 maps to the timeline in selectScene. The millisecond timestamp goes in
     * the transaction to tell requests apart.
     */
    @JvmStatic
    @JvmOverloads
    fun shareText2WX(context: Context, scene:Int=1, text:String="Paint.ly") {
        val wxApi = getWxAPI(context)

        val textObj = WXTextObject()
        textObj.text = text
        val msg = WXMediaMessage()
        msg.mediaObject = textObj
        msg.description = text
        val req = SendMessageToWX.Req()
        req.transaction = System.currentTimeMillis().toString()
        req.message = msg
        selectScene(req, scene, wxApi)
        wxApi.sendReq(req)
    }

    /**
     * The caller's bitmap is recycled here, so the caller must not use it after this call. Both
     * the thumbnail and the full image object are built before or from it.
     */
    @JvmStatic
    @JvmOverloads
    fun sharePhoto2WX(context: Context, scene: Int = 1, content: String = "Paint.ly", bmp: Bitmap, defaultW: Int = 150, onShareResultListener: OnShareResultListener) {


        // Either side over 2048 pixels throws before the listener is stored or anything is sent.
        if (bmp.width>2048||bmp.height>2048){
            throw RuntimeException("the bitmap is too large")
        }
        onShareResult=onShareResultListener
        val wxApi = getWxAPI(context)
        val imgObj = WXImageObject(bmp)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        // The height keeps the aspect ratio: a 1000x500 bitmap with defaultW 150 gives 150 /
        // (1000/500) = 75, so the thumbnail is 150x75.
        val thumbBmp = Bitmap.createScaledBitmap(
            bmp,
            defaultW,
            (defaultW / (bmp.width.toFloat() / bmp.height)).toInt(),
            true
        )
        if (!bmp.isRecycled)
            bmp.recycle()
        msg.thumbData = bmpToByteArray(thumbBmp, true)

        msg.description = content
        val req = SendMessageToWX.Req()
        req.transaction = "img" + System.currentTimeMillis()
        req.message = msg
        selectScene(req, scene, wxApi)
        wxApi.sendReq(req)
    }

    /**
     * The price is in currency units and converted to an integer fee in hundredths. The network
     * call runs on GlobalScope, so this method returns before the order exists.
     */
    @JvmStatic
    fun weChatPay(context:Context, userId:String,description:String, price:Double, notifyUrl:String,onPayResultListener: OnPayResultListener) {
        onPayResult=onPayResultListener
        val wxapi = getWxAPI(context)
        GlobalScope.launch {
            // Rounding absorbs floating error: 9.99 * 100 is 998.999..., which Math.round turns
            // into 999.
            val weChatPayBean = prePay(context,userId,description,Math.round(price * 100).toInt(), notifyUrl)
            // When prePay returns null (non-200 reply or any exception), nothing is sent and no
            // listener is called from here.
            weChatPayBean?.apply {
                logE("XYZ==pay start",this)

                val request = PayReq()
                request.appId = APP_ID
                request.partnerId = PARTNER_ID
                request.prepayId = prepay_id
                request.packageValue = "Sign=WXPay"
                request.nonceStr = nonceStr
                request.timeStamp = this.timeStamp
                request.sign = sign

                wxapi.sendReq(request)
            }
        }
    }
    /**
     * Each key must be present as a string-readable value; org.json's getString throws
     * JSONException otherwise, and then no request is sent.
     */
    @JvmStatic
    fun weChatPayStart(context:Context,purchaseJson:String,onPayResultListener: OnPayResultListener) {
        onPayResult=onPayResultListener
        val wxapi = getWxAPI(context)
        val request = PayReq()
        val jsonObject=JSONObject(purchaseJson)

        request.appId = jsonObject.getString("appid")
        request.partnerId = jsonObject.getString("partnerid")
        request.prepayId = jsonObject.getString("prepayid")
        request.packageValue = jsonObject.getString("package")
        request.nonceStr = jsonObject.getString("noncestr")
        request.timeStamp =jsonObject.getString("timestamp")
        request.sign = jsonObject.getString("sign")

        wxapi.sendReq(request)

    }


    /**
     * A no-op, but callers still evaluate their arguments, including the string concatenations in
     * prePay.
     */
    fun logE(log:String="XYZ==", msg:Any?) {
        // logging is disabled
    }

    /**
     * Maps 1 to timeline, 2 to favorites, 3 to a specified contact, and anything else (for example
     * 0) to a chat session.
     */
    private fun selectScene(req: SendMessageToWX.Req, scene: Int, api: IWXAPI) {
        req.scene = when (scene) {
            1 -> SendMessageToWX.Req.WXSceneTimeline
            2 -> SendMessageToWX.Req.WXSceneFavorite
            3 -> SendMessageToWX.Req.WXSceneSpecifiedContact
            else -> SendMessageToWX.Req.WXSceneSession
        }
        // older WeChat versions only support sharing to a chat session
        if (api.wxAppSupportAPI < Build.TIMELINE_SUPPORTED_SDK_INT) {
            req.scene = SendMessageToWX.Req.WXSceneSession
        }
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect. With the default needRecycle, the
     * input bitmap is unusable afterwards.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean=true) : ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            if (!bmp.isRecycled)
            bmp.recycle()
        }

        val result = output.toByteArray()
        output.close()
        return result
    }

    /**
     * Returns null on any failure. Exceptions from the network, from XML parsing or from missing
     * tags in getPrePayId are all caught here.
     */
    private fun prePay(context: Context,userId: String, description: String, price: Int, notifyUrl:String):WeChatPayBean?{
        try {
            logE(msg = "prePay start")
            val url = URL(payServerUrl)
            val connection : HttpURLConnection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "POST"
                doOutput = true
                doInput = true
                useCaches = false
                connectTimeout = 10000
                readTimeout = 10000
            }
            val prePayXml = getWeChatPreparePayBody(context,userId,description, price, notifyUrl)
            logE("pre_pay_xml==",prePayXml)
            val outputStreamWriter : OutputStreamWriter =
                OutputStreamWriter(connection.outputStream, "UTF-8")
            outputStreamWriter.write(prePayXml)
            outputStreamWriter.flush()
            outputStreamWriter.close()
            connection.connect()
            logE(msg = "prepare pay == " + connection.responseCode)
            if (connection.responseCode == 200) {
                val inputStream = connection.inputStream
                val outputStream = ByteArrayOutputStream()
                var len = 0
                val buffer = ByteArray(1024)
                // The lambda stores the read count in len and returns it, so the loop copies
                // chunks of up to 1024 bytes until read reports -1.
                while ({ len = inputStream.read(buffer);len }() != -1) {
                    outputStream.write(buffer, 0, len)
                }
                val result = outputStream.toString()
                inputStream.close()
                outputStream.close()
                connection.disconnect()
                logE(msg = "prePay end == $result")


                // Only a 200 reply is parsed; other codes fall through to the null return without
                // disconnecting.
                return getPrePayId(result)
            }
        } catch (e: Exception) {
            logE(msg = e.message.toString())
            logE(msg = "prePay end end")

        }

        return null
    }
    /**
     * Takes the first appid, prepay_id, mch_id and nonce_str elements from the reply. A missing
     * tag makes item(0) null and the textContent access throws, which prePay turns into null.
     */
    private fun getPrePayId(string: String) :WeChatPayBean{
        val builderFactory = DocumentBuilderFactory.newInstance()
        try {
            // Rejecting DOCTYPE declarations stops the reply from defining entities; parsers
            // without the feature fall back to default parsing.
            builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
            // parser does not support this feature
        }
        val documentBuilder = builderFactory.newDocumentBuilder()
        val inputStream = ByteArrayInputStream(string.toByteArray())
        val xmlDocument = documentBuilder.parse(inputStream)

        val treeMap = TreeMap<Any, Any>()
        val appId = xmlDocument.getElementsByTagName("appid").item(0).textContent
        val prePayId = xmlDocument.getElementsByTagName("prepay_id").item(0).textContent
        val mchId = xmlDocument.getElementsByTagName("mch_id").item(0).textContent
        val nonceStr = xmlDocument.getElementsByTagName("nonce_str").item(0).textContent
        // The timestamp is in seconds, and the same value is signed and returned in the bean.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()

        treeMap["appid"] = appId
        treeMap["prepayid"] = prePayId
        treeMap["partnerid"] = mchId
        treeMap["package"] = "Sign=WXPay"
        treeMap["noncestr"] = nonceStr
        treeMap["timestamp"] = timeStamp
        return WeChatPayBean(prePayId,getReSignPrepayId(treeMap),nonceStr,timeStamp)

    }
    /**
     * TreeMap iterates in key order, so the string is
     * appid=..&noncestr=..&package=Sign=WXPay&partnerid=..&prepayid=..&timestamp=..& followed by
     * key=API_KEY.
     */
    private fun getReSignPrepayId(treeMap: TreeMap<Any, Any>):String{
        val reSignPrepayId = StringBuilder()
        for ((key, value) in treeMap) {
            reSignPrepayId.append("$key=$value&")

        }

        reSignPrepayId.append("key=$API_KEY")
        logE("pay_resign_prepayId",reSignPrepayId)
        return reSignPrepayId.toString().md5Sign().toUpperCase(Locale.ENGLISH)
    }

    /**
     * The XML values are escaped for &, < and >, but the sign is computed over the raw values. The
     * element order in the XML does not affect the sign, which depends only on the sorted keys.
     */
    private fun getWeChatPreparePayBody(context:Context,userId:String,description:String, price:Int, notifyUrl:String):String{
        val nonceStr = getNonceStr()
        val prePayOrderTradeNo = getWeChatPayOrderTradeNo(userId)
        val createIP = IPUtil.getIpAddress(context)
        val nonceStrXml = "<nonce_str>$nonceStr</nonce_str>"
        val bodyXml = "<body>${description.escapeXml()}</body>"
        val prePayOrderTradeNoXml = "<out_trade_no>${prePayOrderTradeNo.escapeXml()}</out_trade_no>"
        val totalFeeXml = "<total_fee>$price</total_fee>"
        val createIpXml = "<spbill_create_ip>$createIP</spbill_create_ip>"
        val notifyUrlXml = "<notify_url>${notifyUrl.escapeXml()}</notify_url>"
        val tradeTypeXml = "<trade_type>APP</trade_type>"
        val sign = getWeChatPrePaySign(
            APP_ID, MCH_ID, nonceStr, description, prePayOrderTradeNo,
            price, createIP, notifyUrl, "APP"
        )
        val signXml = "<sign>$sign</sign>"
        val mchIdXml = "<mch_id>$MCH_ID</mch_id>"
        val appIdXml = "<appid>$APP_ID</appid>"

        val xmlBuilder = StringBuilder()
        xmlBuilder.append("<xml>")
            .append(appIdXml).append(mchIdXml).append(nonceStrXml).append(bodyXml).append(prePayOrderTradeNoXml)
            .append(totalFeeXml).append(createIpXml).append(notifyUrlXml).append(tradeTypeXml).append(signXml)
        xmlBuilder.append("</xml>")

        return xmlBuilder.toString()
    }

    private fun String.escapeXml(): String =
        replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")

    /**
     * Returns the 32-character lower-case hex MD5 of the string's default-charset bytes, or an
     * empty string if hashing throws.
     */
    private fun String.md5Sign():String{
        var digest = ""
        try {
            val hexDigits = charArrayOf(
                '0',
                '1',
                '2',
                '3',
                '4',
                '5',
                '6',
                '7',
                '8',
                '9',
                'a',
                'b',
                'c',
                'd',
                'e',
                'f'
            )
            val md5 = MessageDigest.getInstance("MD5")
            md5.update(this.toByteArray())

            val bytes = md5.digest()
            val j = bytes.size
            val hexChars = CharArray(j * 2)
            var k = 0
            for (i in 0 until j) {
                val byte = bytes[i]
                // Each byte gives two characters, high nibble first; ushr after sign extension
                // still leaves the right nibble after the mask, so byte 0xA3 (-93) yields 'a' then
                // '3'.
                hexChars[k++] = hexDigits[byte.toInt().ushr(4) and 0xf]
                hexChars[k++] = hexDigits[byte.toInt() and 0xf]
            }
            digest = String(hexChars)
        } catch (e: Exception) {
            // an empty digest is returned on failure
        }

        return digest
    }
    /**
     * Hashes a random number from 0 to 9999, so the nonce is always 32 hex characters but has only
     * 10000 possible values.
     */
    private fun getNonceStr(): String {
        val nonce = Random().nextInt(10000).toString()
        return nonce.md5Sign()
    }
    /**
     * The sorted order is appid, body, mch_id, nonce_str, notify_url, out_trade_no,
     * spbill_create_ip, total_fee, trade_type, then key=API_KEY is appended before the MD5.
     */
    private fun getWeChatPrePaySign(appId: String, mchId: String, nonceStr: String, body: String, prePayOrderTradeNo: String, price: Int, createIP: String, notifyUrl: String, tradeType: String): String {
        val treeMap = TreeMap<String, String>()
        treeMap["appid"] = appId
        treeMap["mch_id"] = mchId
        treeMap["nonce_str"] = nonceStr
        treeMap["body"] = body
        treeMap["out_trade_no"] = prePayOrderTradeNo
        treeMap["total_fee"] = price.toString()
        treeMap["spbill_create_ip"] = createIP
        treeMap["notify_url"] = notifyUrl
        treeMap["trade_type"] = tradeType
        val reSign = StringBuilder()
        for ((key, value) in treeMap) {
            reSign.append("$key=$value&")

        }
        reSign.append("key=$API_KEY")
        return reSign.toString().md5Sign().toUpperCase(Locale.ENGLISH)
    }
    /**
     * Appends a 14-digit local timestamp to userId, so two orders from one user in the same second
     * get the same number.
     */
    private fun getWeChatPayOrderTradeNo(userId: String = "text"):String{
        return userId+SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(Date(System.currentTimeMillis()))
    }
}
