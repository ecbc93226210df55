// Stand-in for com.lantedex.uadx.bean.AdxRequest of the UMT ad SDK core, missing from the first commit: one network request of the uadx pipeline.
package com.lantedex.uadx.bean;

import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.AdnAdSlot;
import com.lantedex.base.nano.SlotProto;

import java.util.HashMap;
import java.util.Map;

public class AdxRequest {
    public static class AdnSlotInfo { public AdnAdSlot adSlot; }
    public static class TrackInfo {
        public long initEndTime;
        public String adnSdkVersion;
        public String adapterVersion;
    }
    public static class Extra {
        public String requestId;
        /**
         * Copied into AdxAdData.timeoutMillis when a loaded ad is offered to the bidder.
         */
        public long timeout;
        public long levelTime;
    }

    /**
     * AdnRequestContext reads its network ids, class names and bidding type from this field, not
     * from adn.
     */
    public AdnInfo adnInfo;
    public final AdnSlotInfo adnSlotInfo = new AdnSlotInfo();
    public final TrackInfo trackInfo = new TrackInfo();
    public final Map<String, String> params = new HashMap<>();
    public AdnInfo adn;
    /**
     * The strategy must not be null, since the constructor reads its adSlot straight away.
     */
    public final SlotProto.Data.Slot.AdnStrategy strategy;
    public final Extra extra = new Extra();

    public AdxRequest(SlotProto.Data.Slot.AdnStrategy strategy) {
        this.strategy = strategy;
        // The slot is taken from the strategy, so it is null whenever the strategy has none;
        // AdxReportFactory reports an empty slot id in that case.
        this.adnSlotInfo.adSlot = strategy.adSlot;
    }
}
