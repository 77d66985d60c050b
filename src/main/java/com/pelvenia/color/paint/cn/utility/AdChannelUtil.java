package com.pelvenia.color.paint.cn.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class AdChannelUtil {

    //各商店包名映射表
    public static LinkedHashMap<String, String> shopList;

    static {
        shopList = new LinkedHashMap<>();
        shopList.put("huawei", "com.huawei.appmarket");
        shopList.put("oppo", "com.oppo.market");
        shopList.put("vivo", "com.bbk.appstore");
        shopList.put("xiaomi", "com.xiaomi.market");
        shopList.put("yingyongbao", "com.tencent.android.qqdownloader"); //应用宝
        shopList.put("baidu", "com.baidu.appsearch"); //百度
        shopList.put("taptap", "com.taptap");//tap
    }


    /***  打开手机对应渠道商店应用 */
    public static void checkPlatformMarket(Context context) {
        try {

            String platformPackage = getPlatformChannelPkgName(context);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String websiteUri = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(websiteUri);
            if (checkAppInstalled(context, platformPackage)) {
                intent.setPackage(platformPackage);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }


    /**
     * app商店评星
     */
    public static void checkStoreReview(Context context) {
        // Picks the store in order: the channel store if installed, else the first installed store
        // in shopList order, else no package. Example: if the channel store is absent and two
        // listed stores are installed, the one put into shopList first wins.
        try {

            //首先检测能否识别到对应的渠道，存在 就调起这个渠道的应用市场进行评分
            String platformPackage = getPlatformChannelPkgName(context);
            if (!checkAppInstalled(context, platformPackage)) {
                platformPackage = "";
            }
            //不存在就取手机上已安装的第一个商店
            if (TextUtils.isEmpty(platformPackage)) {
                platformPackage = getExistAppShop(context);
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String websiteUri = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(websiteUri);
            // Checked again because getExistAppShop returns an empty string when no listed store
            // is installed.
            if (checkAppInstalled(context, platformPackage)) {
                intent.setPackage(platformPackage);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /***  获取手机上安装的商店包名 */
    public static String getExistAppShop(Context context) {
        // Returns the first enabled, installed package in insertion order, or an empty string.
        Set<String> keys = shopList.keySet();
        for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
            String shopkey = iterator.next();
            String pkgName = shopList.get(shopkey);
            if (checkAppInstalled(context, pkgName)) {
                return pkgName;
            }
        }
        return "";
    }


    /**
     * 获得渠道商店对应的包名
     */
    private static String getPlatformChannelPkgName(Context context) {
        // An unknown channel misses the table and yields an empty string. So does a null name from
        // a missing meta-data key. Installation is not checked here.
        String platformKey = getAppChannelName(context);
        String platformPackage = "";
        if (shopList.containsKey(platformKey)) {
            platformPackage = shopList.get(platformKey);
        }
        return platformPackage;
    }

    //通过商店名称获得商店包名
    private static String getPkgNameForShop(String shopName) {
        if (shopList.containsKey(shopName)) {
            return shopList.get(shopName);
        }
        return "";
    }


    /**
     * 获得商店key的逗号隔开字符串，匹配手机上的应用商店包名，匹配不上就返回空串
     */
    public static String checkStore(Context context, String shopKeys) {
        // Keys must match shopList keys exactly, since no trimming is done. An unmapped key gives
        // an empty string, which checkAppInstalled rejects. Example: "a,b" where only b's store is
        // installed returns b's package.
        String usePkgName = "";
        if (TextUtils.isEmpty(shopKeys)) {
            return usePkgName;
        }
        if (shopKeys.contains(",")) {
            String[] shopKeyList = shopKeys.split(",");
            for (String shopKey : shopKeyList) {
                usePkgName = getPkgNameForShop(shopKey);
                if (checkAppInstalled(context, usePkgName)) {
                    return usePkgName;
                }
            }
        } else {
            usePkgName = getPkgNameForShop(shopKeys);
            if (checkAppInstalled(context, usePkgName)) {
                return usePkgName;
            }
        }
        return "";
    }

    /**
     * 应用商店打开本App
     */
    public static void openShop(Context context, String pkgName) {
        try {
            // The given or channel package is set without an installation check. An uninstalled
            // package therefore makes startActivity throw into the catch.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = getPlatformChannelPkgName(context);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String websiteUri = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(websiteUri);
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }


    //检查app是否已安装并启用
    private static boolean checkAppInstalled(Context context, String pkgName) {
        // getApplicationInfo throws for a package that is not installed; that is caught and
        // counted as false. A disabled app also counts as absent.
        if (pkgName.isEmpty()) {
            return false;
        }
        ApplicationInfo info;
        try {
            //检测key值配置的包名是否存在于手机渠道上
            info = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (info.enabled) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    //获得渠道命名
    private static String getAppChannelName(Context context) {
        // A null context, missing meta-data or any lookup failure all leave an empty string.
        if (context == null) {
            return "";
        }

        String channelName = "";
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();

            if (packageManager != null) {
                ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo.metaData != null) {
                    channelName = appInfo.metaData.getString("CHANNEL_NAME");
                }
            }
        } catch (Exception e) {
        }
        return channelName;
    }


}
