// Stand-in for com.lantedex.uadx.bean.AdxAdData of the UMT ad SDK core, missing from the first commit: a loaded ad of a uadx request, as offered to the bidder.
package com.lantedex.uadx.bean;

import com.lantedex.base.ADN;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.core.UadxAdnProxy;

public class AdxAdData extends AdnResponse {
    public String requestId;
    public String adnId;

    public static AdxAdData create(AdxConfig config, IAdnBridge bridge) {
        AdxAdData data = new AdxAdData();
        data.bridge = bridge;
        data.requestId = config.requestId;
        data.type = "direct";
        if (bridge instanceof ADN && ((ADN) bridge).adnProxy instanceof UadxAdnProxy) {
            AdxRequest request = ((UadxAdnProxy) ((ADN) bridge).adnProxy).adnData;
            data.adnId = request.adnSlotInfo.adSlot.adnId;
            data.placementId = request.adnSlotInfo.adSlot.adnSlotId;
            data.timeoutMillis = request.extra.timeout;
            if (request.adnSlotInfo.adSlot.loadType == 2) data.type = "level";
        }
        return data;
    }
}
