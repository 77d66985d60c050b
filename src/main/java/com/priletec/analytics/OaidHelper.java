/*
 * Asks the MSA SDK for the device OAID. The listener is called only with a supported, non-empty
 * value, and an init code other than INIT_OK is only logged.
 */
package com.priletec.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;

public class OaidHelper {

    public interface OnOaidListener {
        void onOaid(String oaid);
    }

    public static void getOaid(Context context, OnOaidListener listener) {
        int code = MdidSdkHelper.InitSdk(context, false, (isSupport, supplier) -> {
            if (isSupport && supplier != null && !TextUtils.isEmpty(supplier.getOAID()) && listener != null) {
                listener.onOaid(supplier.getOAID());
            }
        });
        if (code != MdidSdkHelper.INIT_OK) {
            AnalyticsLog.LogE("ads", "OaidHelper 获取OAID失败 code = " + code);
        }
    }
}
