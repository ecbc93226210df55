// Stand-in for the ToBid mediation SDK's custom native adapter base, com.velrilio.sdk.custom.WMCustomNativeAdapter.
package com.velrilio.sdk.custom;

import java.util.List;

public abstract class WMCustomNativeAdapter extends WMCustomAdapterBase {
    /** The network id the mediation gives this custom network. */
    public int channelId;

    public boolean isExpressRender() {
        return false;
    }

    public int getChannelId() {
        return channelId;
    }

    public void callLoadSuccess(List<WMCustomNativeAdData> ads) {
        report("loadSuccess", ads);
    }
}
