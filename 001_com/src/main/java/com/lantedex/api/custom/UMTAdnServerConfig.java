// Stand-in for com.lantedex.api.custom.UMTAdnServerConfig of the UMT ad SDK core, missing from the first commit: what an adapter gets for one request: the network slot id, platform config and bidding type.
package com.lantedex.api.custom;

import com.lantedex.api.nano.ADPC;
import com.lantedex.common.request.AdnRequest;
import com.lantedex.uadx.bean.AdxRequest;

public class UMTAdnServerConfig {
    private final String adnSlotId;
    private final ADPC adpc;
    private final int biddingType;

    public UMTAdnServerConfig(AdnRequest request) {
        this(request.adnInfo.adnSlot.adnSlotId, request.adnInfo.config.adpc, request.adnInfo.config.biddingType);
    }

    public UMTAdnServerConfig(AdxRequest request) {
        this(request.adnSlotInfo.adSlot.adnSlotId, request.adnInfo == null ? null : request.adnInfo.config.adpc,
                request.adnInfo == null ? 0 : request.adnInfo.config.biddingType);
    }

    public UMTAdnServerConfig(String adnSlotId, ADPC adpc, int biddingType) {
        this.adnSlotId = adnSlotId;
        this.adpc = adpc;
        this.biddingType = biddingType;
    }

    public String getAdnSlotId() { return adnSlotId; }
    public ADPC getAdpc() { return adpc; }
    /** 1 = client bidding. */
    public int getBiddingType() { return biddingType; }
}
