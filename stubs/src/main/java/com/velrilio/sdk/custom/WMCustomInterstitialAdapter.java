// Stand-in for the ToBid mediation SDK's custom interstitial adapter base, com.velrilio.sdk.custom.WMCustomInterstitialAdapter.
package com.velrilio.sdk.custom;

import android.app.Activity;

import com.velrilio.sdk.base.WMAdapterError;

import java.util.HashMap;
import java.util.Map;

public abstract class WMCustomInterstitialAdapter extends WMCustomAdapterBase {
    public abstract void showAd(Activity activity, HashMap<String, String> showExtra, Map<String, Object> localExtra);

    public void callVideoAdShow() {
        report("videoAdShow");
    }

    public void callVideoAdClick() {
        report("videoAdClick");
    }

    public void callVideoAdClosed() {
        report("videoAdClosed");
    }

    public void callVideoAdPlayError(WMAdapterError error) {
        report("videoAdPlayError", error);
    }
}
