// Stand-in for the OpenMediation ads SDK (not served by any registry): plain replacement written from this app's callers.
package com.openmediation.sdk.utils;

import android.app.Activity;
import android.text.TextUtils;

public class KKSplashUtil {

    public static boolean isLocalSplash(Activity activity) {
        return !TextUtils.isEmpty((String) AdsPrefersUtils.getParam(activity, "key_splash_id", ""));
    }
}
