// Stand-in for the ToBid mediation SDK's ad info, com.velrilio.sdk.models.AdInfo.
package com.velrilio.sdk.models;

public class AdInfo {
    private final String networkName;

    public AdInfo(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }
}
