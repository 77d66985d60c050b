/*
 * Uses a plain Activity, so the checks depend only on the app's permission state. Granting
 * READ_PHONE_STATE through the application shadow is what turns isHaveDeniedPermissions to false.
 */
package com.pelvenia.color.paint.cn.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** PermissionUtil finds READ_PHONE_STATE denied, asks for it with 101, gives its text. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    @Test
    public void asksForDeniedPhoneStateWith101() {
        Activity a = Robolectric.setupActivity(Activity.class);
        assertTrue(PermissionUtil.isHaveDeniedPermissions(a));
        PermissionUtil.requestPermissions(a);
        ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
        // 101 is the same request code that makes SplashActivity record the answer and start the
        // game in ShellJobsTest.
        assertEquals(101, r.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, r.requestedPermissions);
        assertEquals("需要读取手机状态权限才可以继续哦", PermissionUtil.getMappingText(Manifest.permission.READ_PHONE_STATE));

        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionUtil.isHaveDeniedPermissions(a));
    }
}
