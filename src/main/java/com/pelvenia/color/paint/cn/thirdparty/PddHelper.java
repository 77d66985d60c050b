/*
 * Bridges to an optional reporting library that is found by reflection at runtime, so the app runs
 * whether or not that library is present. checkPddExist loads the class, runs its init and caches
 * its two report methods. The report methods call through only if all of that succeeded. Call
 * checkPddExist first: until then the flag is false and reports are dropped.
 */
package com.pelvenia.color.paint.cn.thirdparty;

import android.app.Application;

import java.lang.reflect.Method;

public class PddHelper {
    private static PddHelper sPddHelper = new PddHelper();

    private boolean isPddExist;

    private Method registerMethod;

    private Method purchaseMethod;

    public static PddHelper getInstance() {
        return sPddHelper;
    }

    public void checkPddExist(Application application, boolean isDebug) {
        try {
            Class<?> configClass = Class.forName("com.meldevio.pinduoduo.PddConfig");
            Method initMethod = configClass.getMethod("init", Application.class, boolean.class);
            initMethod.invoke(null, application, isDebug);

            registerMethod = configClass.getMethod("reportRegister", String.class, boolean.class);
            purchaseMethod = configClass.getMethod("reportPurchase", String.class, long.class, boolean.class);
            // Set last, so a failure in init or in either method lookup leaves reporting off.
            isPddExist = true;
        } catch (Exception e) {
            isPddExist = false;
        }
    }


    public void reportRegisterEvent(String orderId, boolean isDebug) {
        if (isPddExist) {
            invokeMethod(null, registerMethod, orderId, isDebug);
        }
    }

    public void reportPurchaseEvent(String orderId, long cost, boolean isDebug) {
        if (isPddExist) {
            invokeMethod(null, purchaseMethod, orderId, cost, isDebug);
        }
    }

    private void invokeMethod(Object obj, Method method, Object... args) {
        try {
            // A null target works because the looked-up methods are invoked as static; any error
            // is caught, so reporting never throws to the caller.
            method.invoke(obj, args);
        } catch (Exception e) {
            printLog(e.getMessage());
        }
    }

    private void printLog(Object str) {
    }
}
