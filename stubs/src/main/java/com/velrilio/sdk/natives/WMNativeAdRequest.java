// Stand-in for the ToBid mediation SDK's native ad request, com.velrilio.sdk.natives.WMNativeAdRequest.
package com.velrilio.sdk.natives;

import java.util.Map;

public class WMNativeAdRequest {
    final String placementId;

    public WMNativeAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
    }
}
