// Stand-in for the ToBid mediation SDK's custom splash adapter base, com.velrilio.sdk.custom.WMCustomSplashAdapter.
package com.velrilio.sdk.custom;

import android.view.ViewGroup;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.Map;

public abstract class WMCustomSplashAdapter extends WMCustomAdapterBase {
    public abstract void showAd(ViewGroup container, Map<String, Object> localExtra);

    public void callSplashAdShow() {
        report("splashAdShow");
    }

    public void callSplashAdClick() {
        report("splashAdClick");
    }

    public void callSplashAdClosed() {
        report("splashAdClosed");
    }

    public void callSplashAdSkipped() {
        report("splashAdSkipped");
    }

    public void callSplashAdShowError(WMAdapterError error) {
        report("splashAdShowError", error);
    }
}
