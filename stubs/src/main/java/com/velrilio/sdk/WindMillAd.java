// Stand-in for the ToBid ("WindMill") mediation SDK entry point, com.velrilio.sdk.WindMillAd: init, privacy
// switches and the quick-app check. It never bills and talks to no server: placements answer a plain ad after a
// simulated latency, or "no fill". Settings (JVM system properties): velrilio.sdk.noFill = comma list of placement
// ids answered with no fill ("*" = all); velrilio.sdk.latencyMs = delay before an answer (default 0: the next main-loop turn).
package com.velrilio.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WindMillAd {
    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }

    private static final WindMillAd INSTANCE = new WindMillAd();
    private final List<String> quickAppSchemes = new ArrayList<>();
    private volatile boolean init;
    private volatile boolean personalizedAdvertisingOn = true;
    private boolean quickAppCheck;
    private WMAdConfig adConfig;

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public WMAdConfig getAdConfig() {
        return adConfig;
    }

    public boolean isPersonalizedAdvertisingOn() {
        return personalizedAdvertisingOn;
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        personalizedAdvertisingOn = on;
    }

    public void setDebugEnable(boolean debug) {
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        if (appId == null || appId.trim().isEmpty()) {
            listener.onInitFailed(WindMillError.CODE_INIT, "appId is empty");
            return;
        }
        adConfig = config;
        init = true;
        listener.onInitSuccess();
    }

    public boolean isInit() {
        return init;
    }

    public void enableQuickAppCheck(boolean enable) {
        quickAppCheck = enable;
    }

    public synchronized void addQuickAppScheme(String scheme) {
        if (scheme != null && !quickAppSchemes.contains(scheme)) quickAppSchemes.add(scheme);
    }

    /** 0 when the intent opens one of the registered quick-app schemes, 1 otherwise. */
    public synchronized int isQuickApp(Intent intent) {
        String data = intent == null ? null : intent.getDataString();
        if (quickAppCheck && data != null) {
            for (String scheme : quickAppSchemes) if (data.startsWith(scheme)) return 0;
        }
        return 1;
    }

    /** Whether the stand-in fills this placement (see velrilio.sdk.noFill). */
    public static boolean fills(String placementId) {
        String list = System.getProperty("velrilio.sdk.noFill", "").trim();
        return !list.equals("*") && !Arrays.asList(list.split(",")).contains(placementId);
    }

    /** The simulated time an ad request takes (velrilio.sdk.latencyMs). */
    public static long latencyMs() {
        return Long.getLong("velrilio.sdk.latencyMs", 0L);
    }
}
