// Stand-in for the Kuaishou ad network SDK entry, com.kwad.sdk.api.KsAdSDK: init keeps the app id, start() reports
// to the start callback (fails without an app id), and its load manager serves plain ads.
package com.kwad.sdk.api;

import android.content.Context;

public class KsAdSDK {
    private static SdkConfig config;
    private static boolean started;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static String getAppId() {
        return config == null ? null : config.appId;
    }

    public static void init(Context context, SdkConfig sdkConfig) {
        config = sdkConfig;
    }

    public static void start() {
        if (config == null) return;
        boolean ok = config.appId != null && !config.appId.isEmpty();
        started = ok;
        if (config.startCallback == null) return;
        if (ok) config.startCallback.onSuccess();
        else config.startCallback.onFail(40001, "appId is empty");
    }

    public static void setPersonalRecommend(boolean on) {
    }

    public static void setProgrammaticRecommend(boolean on) {
    }

    public static KsLoadManager getLoadManager() {
        return new PlainKsLoadManager(started);
    }
}
