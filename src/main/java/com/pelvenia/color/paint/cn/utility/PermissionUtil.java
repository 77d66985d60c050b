/*
 * Checks whether the phone-state permission is denied and collects denied permissions in a shared
 * static list. It then requests them under a fixed request code and builds a Chinese prompt that
 * names a permission.
 */
package com.pelvenia.color.paint.cn.utility;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    //需要的权限
    private static final String PERMISSION_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    public static final int PERMISSIONS_REQUEST_CODE = 101;

    public static List<String> permissionList = new ArrayList<>();

    //检查是否有未授权的权限
    public static boolean isHaveDeniedPermissions(Activity activity){
        // Cleared on each check, so requestPermissions asks only for what the latest check found.
        // Call this first, because requestPermissions reads this list.
        permissionList.clear();
        if (ContextCompat.checkSelfPermission(activity, PERMISSION_PHONE_STATE) == PackageManager.PERMISSION_DENIED) {
            permissionList.add(PERMISSION_PHONE_STATE);
        }
        return !permissionList.isEmpty();
    }

    //申请权限
    public static void requestPermissions(Activity activity){
        if(permissionList.size()>0){
            String[] permission = permissionList.toArray(new String[]{});
            // The outcome arrives in the activity's permission-result callback, tagged with
            // PERMISSIONS_REQUEST_CODE.
            ActivityCompat.requestPermissions(activity,permission,PERMISSIONS_REQUEST_CODE);
        }
    }


    public static String getMappingText(String permission) {
        String text = "";
        switch (permission){
            case PERMISSION_PHONE_STATE:
                text = "读取手机状态权限";
                break;
            default:break;
        }
        // An unrecognised permission leaves the name blank inside the sentence.
        return  String.format("需要%s才可以继续哦", text);
    }

}
