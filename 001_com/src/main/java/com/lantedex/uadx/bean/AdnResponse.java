// Stand-in for com.lantedex.uadx.bean.AdnResponse of the UMT ad SDK core, missing from the first commit: one network's answer in the uadx bidder.
package com.lantedex.uadx.bean;

import com.lantedex.base.ADN;
import com.lantedex.common.AdnProxyImpl;
import com.lantedex.common.interfaces.IAdnBridge;

public class AdnResponse {
    public IAdnBridge bridge;
    public long timeoutMillis;
    public String type;
    public String placementId;

    static long price(AdnResponse r) {
        return r.bridge instanceof ADN && ((ADN) r.bridge).adnProxy instanceof AdnProxyImpl
                ? ((AdnProxyImpl) ((ADN) r.bridge).adnProxy).price : 0;
    }

    /** The candidate wins over no ad, and over an ad with a lower price. */
    public static boolean isBetter(AdnResponse current, AdnResponse candidate) {
        return candidate != null && (current == null || price(candidate) > price(current));
    }
}
