/*
 * Defines string keys as constants, which an interface makes implicitly public, static and final.
 * Top-level property keys sit directly on the interface. Nested interfaces group argument keys
 * (Args) and ad-show event names (Ads and SdkAds), reached as, for example,
 * ThinkingConstants.Args.time.
 */
package com.priletec.analytics.thinking;

public interface ThinkingConstants {
    // prepared properties
    String e_type = "e_type";
    /**
     * e_type and event_type are separate keys with different values, so one cannot stand in for
     * the other.
     */
    String eventType = "event_type";
    String eventName = "event_name";
    String args = "args";
    String reason = "reason";
    String status = "status";
    String duration = "duration";
    String page = "page";
    String action = "action";

    // commonly used args
    interface Args {
        // basics
        String model = "model";
        /**
         * Java names are camelCase but values are snake_case; renaming a field keeps the key,
         * while editing a string changes it.
         */
        String time = "time";
        String caid = "caid";
        String userId = "user_id";
        String deviceId = "device_id";
        String appId = "appid";
        String appName = "app_name";
        String appVersion = "app_version";
        String screenWidth = "screen_width";
        String screenHeight = "screen_height";
        String screenScale = "screen_scale";
        String sessionId = "session_id";
        String sessionStep = "session_step";
        String cpuCount = "cpu_count";
        String cpuType = "cpu_type";
        String cpu64bits = "cpu_64bits";

        // system or meta data
        String eventTimestamp = "event_timestamp";
        String serverTimestamp = "server_timestamp";
        String isPowersave = "is_powersave";
        String os = "os";
        String osVersion = "os_version";
        String deviceModel = "device_model";
        String diskSpace = "disk_space";
        String installCount = "install_count";
        String zoneOffset = "zone_offset";
        String carrier = "carrier";
        String networkType = "network_type";
        String manufacturer = "manufacturer";
        String tdiskSpace = "tdisk_space";
        String battery = "battery";
        String tMemory = "t_memory";
        String memory = "memory";
        String languageCode = "language_code";
        String languageName = "language_name";
        /**
         * The field is called packageName because package is a reserved word in Java, though the
         * value stays package.
         */
        String packageName = "package";
        String country_code = "country_code";
        String ip = "ip";

        // AdJust
        String gpsAdId = "gps_adid";
        String adId = "adid";
        String oaid = "oaid";
        /**
         * AdjustAdId carries the attribution_id key, not adid; adId holds adid.
         */
        String AdjustAdId = "attribution_id";

        // IMEI
        String imei = "imei";
    }

    // commonly used events
    interface Ads {
        // ad show event
        String SPLASH_SHOW_COUNT = "ad_splash_show";
        String BANNER_SHOW_COUNT = "ad_banner_show";
        String INTER_SHOW_COUNT = "ad_inters_show";
        String REWARD_SHOW_COUNT = "ad_reward_show";
        String NATIVE_SHOW_COUNT = "ad_native_show";
    }

    /**
     * Values here start with kkad_ while Ads values start with ad_, so no key is shared between
     * the two groups.
     */
    interface SdkAds {
        // ad show event
        String KK_SPLASH_SHOW = "kkad_splash_show";
        String KK_BANNER_SHOW = "kkad_banner_show";
        String KK_INTERS_SHOW = "kkad_inters_show";
        /**
         * SdkAds has four show events and no native entry, unlike the five in Ads.
         */
        String KK_REWARD_SHOW = "kkad_reward_show";
    }
}
