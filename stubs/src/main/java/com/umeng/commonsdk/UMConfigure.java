// Stand-in for Umeng's common SDK (an analytics service; the registry's builds don't pass the JVM's bytecode
// verifier). init records the app key, so that MobclickAgent takes events; nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    static volatile boolean logEnabled;
    static volatile String appKey;

    private UMConfigure() {}

    public static void setLogEnabled(boolean enabled) { logEnabled = enabled; }

    public static void preInit(Context context, String key, String channel) {
        if (logEnabled) Log.i("UMLog", "preInit appKey=" + key + " channel=" + channel);
    }

    public static void init(Context context, String key, String channel, int deviceType, String pushSecret) {
        appKey = key;
        if (logEnabled) Log.i("UMLog", "init appKey=" + key + " channel=" + channel + " deviceType=" + deviceType);
    }

    /** For com.umeng.analytics.MobclickAgent: events count only after init. */
    public static boolean isInit() { return appKey != null; }

    public static boolean isLogEnabled() { return logEnabled; }
}
