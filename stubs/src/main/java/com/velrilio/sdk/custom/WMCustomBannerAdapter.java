// Stand-in for the ToBid mediation SDK's custom banner adapter base, com.velrilio.sdk.custom.WMCustomBannerAdapter.
package com.velrilio.sdk.custom;

import android.view.View;

import com.velrilio.sdk.base.WMAdapterError;

public abstract class WMCustomBannerAdapter extends WMCustomAdapterBase {
    public abstract View getBannerView();

    public void callBannerAdShow() {
        report("bannerAdShow");
    }

    public void callBannerAdClick() {
        report("bannerAdClick");
    }

    public void callBannerAdClosed() {
        report("bannerAdClosed");
    }

    public void callBannerAdShowError(WMAdapterError error) {
        report("bannerAdShowError", error);
    }
}
