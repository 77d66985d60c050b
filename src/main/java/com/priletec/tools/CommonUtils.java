/*
 * Returns whether a permission is granted. If it is not and the context is an Activity, it
 * requests the permission with code 102. The user's answer arrives later in that Activity's
 * onRequestPermissionsResult, so false means "not granted yet".
 */
package com.priletec.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CommonUtils {

    private static final int REQUEST_PERMISSION_CODE = 102;

    public static boolean checkPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, REQUEST_PERMISSION_CODE);
        }
        return false;
    }
}
