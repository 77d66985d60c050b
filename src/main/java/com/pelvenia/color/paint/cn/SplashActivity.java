/*
 * Shows the splash layout and immediately hands off to the Unity player screen, finishing itself
 * so that Back does not return to it. A permission-result callback, keyed on PermissionUtil's
 * request code, records in shared preferences that the prompt was shown, dismisses the access
 * popup if one exists, and then takes the same hand-off path.
 */
package com.pelvenia.color.paint.cn;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenia.color.paint.cn.thirdparty.SPFUtils;
import com.pelvenia.color.paint.cn.utility.PermissionUtil;
import com.pelvenia.color.paint.cn.view.PermissionAccessPop;
import com.pelvenia.color.paint.cn.view.PermissionHintPop;
import com.priletec.analytics.Analytics;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    private PermissionAccessPop mPermissionAccessPop;
    private PermissionHintPop mPermissionHintPop;
    private boolean mIsHaveShouldShowRequestPermissionRationale = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // startMain runs without any condition here, so the splash layout stays visible only until
        // the Unity activity starts.
        startMain();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results for PermissionUtil's own request code are handled; any other code goes to
        // the superclass alone.
        if (requestCode == PermissionUtil.PERMISSIONS_REQUEST_CODE){
            // The prompt is marked as shown whatever the grant results were, and startMain runs
            // either way.
            SPFUtils.setShowPermission(this, true);
            if (mPermissionAccessPop != null){
                mPermissionAccessPop.dismiss();
            }
            startMain();
        }
    }

    //权限申请回调后参数回传，记录用户授权状态
    private void reportUserPermissionEvent(String[] permissions, int[] grantResults){
            // Events are sent only when both arrays line up one-to-one. Only READ_PHONE_STATE maps
            // to an event, under the step "phonebook", with result 1 when granted and 0 otherwise.
            if(permissions.length==grantResults.length){
                for(int i=0;i<permissions.length;i++){
                    int result = grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
                    switch (permissions[i]){
                        case "android.permission.READ_PHONE_STATE":
                            reportEvent("phonebook",result);
                            break;
                    }
                }
            }
    }

    private void reportEvent(String step,int result){
        // A failure while building the JSON or logging the event is only logged, so reporting
        // cannot break the permission flow.
        try{
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("steps",step);
            jsonObject.put("result",result);
            Analytics.instance().logThinkingDataEvent("SysAuthorize",jsonObject);
        }
        catch (Exception ex){
            Log.e("permission error",ex.getMessage());
        }
    }

    private void startMain() {
        Intent mainIntent = new Intent(SplashActivity.this, UnityPlayerActivity.class);
        startActivity(mainIntent);
        // finish removes the splash from the back stack. The transition override that follows
        // fades the new screen in with alpha_in and gives the splash no exit animation.
        finish();
        overridePendingTransition(R.anim.alpha_in, 0);
    }

    private void startSettingPage() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    public void logE(String tag, Object msg){
    }
}
