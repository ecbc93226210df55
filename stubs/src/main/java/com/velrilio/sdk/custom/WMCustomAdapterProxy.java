// Stand-in for the ToBid mediation SDK's custom-network init adapter base, com.velrilio.sdk.custom.WMCustomAdapterProxy.
package com.velrilio.sdk.custom;

import android.content.Context;

import java.util.Map;

public abstract class WMCustomAdapterProxy extends WMCustomEvents {
    public abstract void initializeADN(Context context, Map<String, Object> serverExtra);

    public abstract String getNetworkSdkVersion();

    public void notifyPrivacyStatusChange() {
    }

    public int baseOnToBidCustomAdapterVersion() {
        return 1;
    }

    public void callInitBefore(WMCustomAdapterProxy proxy) {
        report("initBefore");
    }

    public void callInitSuccess() {
        report("initSuccess");
    }

    public void callInitFail(int code, String msg) {
        report("initFail", code, msg);
    }
}
