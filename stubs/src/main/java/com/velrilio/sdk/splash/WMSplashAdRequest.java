// Stand-in for the ToBid mediation SDK's splash request, com.velrilio.sdk.splash.WMSplashAdRequest.
package com.velrilio.sdk.splash;

import java.util.Map;

public class WMSplashAdRequest {
    final String placementId;
    boolean disableAutoHideAd;

    public WMSplashAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }

    /** When set, the ad view stays in the container after the ad closes; the app removes it. */
    public void setDisableAutoHideAd(boolean disable) {
        disableAutoHideAd = disable;
    }
}
