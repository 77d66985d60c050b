// Stand-in for the MSA identifier SDK (the phone's OAID service, not served by any registry): plain replacement written from this app's callers; the phone's OAID is the System property "msa.oaid", none = OAID unsupported.
package com.bun.miitmdid.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {

    private static final String OAID_PROPERTY = "msa.oaid";
    public static final int INIT_OK = 0;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String oaid = System.getProperty(OAID_PROPERTY);
        if (TextUtils.isEmpty(oaid)) {
            if (isLogOn) {
                Log.i("MSA", "InitSdk: OAID not supported on this device");
            }
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        if (isLogOn) {
            Log.i("MSA", "InitSdk: OAID " + oaid);
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return INIT_OK;
    }
}
