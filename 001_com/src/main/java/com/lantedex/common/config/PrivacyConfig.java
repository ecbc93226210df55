// Stand-in for com.lantedex.common.config.PrivacyConfig of the UMT ad SDK core, missing from the first commit: the privacy switches the networks read (from the app's privacy config at init).
package com.lantedex.common.config;

import com.lantedex.api.init.UMTPrivacyConfig;

import java.util.List;

/**
 * Every switch is true, and every string and list null, until apply is called with a config.
 */
public class PrivacyConfig {
    public static boolean isCanUseLocation = true;
    public static boolean isCanUseMacAddress = true;
    public static boolean isCanUseWifiState = true;
    public static boolean isCanAppList = true;
    public static boolean isCanUseReadPhoneState = true;
    public static boolean isCanUseOaid = true;
    public static boolean isCanUseWriteExternal = true;
    public static boolean isCanUseAndroidId = true;
    public static boolean isGetPersonAds = true;
    public static boolean isProgrammaticRecommend = true;
    public static String imei;
    public static String mac;
    public static List<String> applist;

    public static void apply(UMTPrivacyConfig p) {
        // A null config leaves all switches exactly as they were.
        if (p == null) return;
        isCanUseLocation = p.isCanUseLocation();
        isCanUseMacAddress = p.isCanUseMacAddress();
        isCanUseWifiState = p.isCanUseWifiState();
        // The app-list switch is filled from canReadInstalledPackages.
        isCanAppList = p.canReadInstalledPackages();
        isCanUseReadPhoneState = p.isCanUsePhoneState();
        isCanUseOaid = p.isCanUseOaid();
        isCanUseWriteExternal = p.isCanUseWriteExternal();
        isCanUseAndroidId = p.isCanUseAndroidId();
        isGetPersonAds = p.canPersonalRecommend();
        isProgrammaticRecommend = p.isProgrammaticRecommend();
        imei = p.getDevImei();
        mac = p.getMacAddress();
        // The list is read only when reading the app list is allowed; otherwise it is set to null,
        // which clears any list stored by an earlier call.
        applist = isCanAppList ? p.getAppList() : null;
    }
}
