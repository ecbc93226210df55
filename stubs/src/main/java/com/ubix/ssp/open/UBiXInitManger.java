// Stand-in for the UBiX ad network SDK's init entry, com.ubix.ssp.open.UBiXInitManger: launchSDK succeeds for a
// non-blank app id (error 1001 otherwise); once launched, its managers serve plain ads.
package com.ubix.ssp.open;

import android.content.Context;

public class UBiXInitManger {
    private static final UBiXInitManger INSTANCE = new UBiXInitManger();
    private static volatile boolean launched;

    public static UBiXInitManger getInstance(Context context) {
        return INSTANCE;
    }

    public static boolean isLaunched() {
        return launched;
    }

    public void setDebugLog(boolean debug) {
    }

    public void launchSDK(String appId, UBiXAdSetting setting, AdLoadCallbackListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onError(new AdError(1001, "appId is empty"));
            return;
        }
        launched = true;
        listener.onSuccess();
    }

    public String getSdkVersion() {
        return "stand-in";
    }
}
