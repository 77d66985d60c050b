/*
 * Stores and reads one boolean flag in a private preferences file shared across the app.
 */
package com.pelvenia.color.paint.cn.thirdparty;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具
 */
public class SPFUtils {


    public static final String SHOW_PERMISSION = "show_permission";

    private static SharedPreferences getSharedPreferences(Context context) {
        // Uses the application context, so any passed Context opens the same file.
        return context.getApplicationContext().getSharedPreferences("USER_PROPERTY_FILE", Context.MODE_PRIVATE);
    }

    public static boolean getShowPermission(Context context) {
        // Returns false when the flag was never saved.
        return getSharedPreferences(context).getBoolean(SHOW_PERMISSION, false);
    }

    public static void setShowPermission(Context context, boolean value) {
        getSharedPreferences(context).edit().putBoolean(SHOW_PERMISSION, value).apply();
    }


}
