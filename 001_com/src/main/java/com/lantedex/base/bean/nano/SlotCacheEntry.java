// Stand-in for com.lantedex.base.bean.nano.SlotCacheEntry of the UMT ad SDK core, missing from the first commit: a cached slot strategy.
package com.lantedex.base.bean.nano;

import com.lantedex.base.nano.SlotProto;
import com.lantedex.utils.pb.google.MessageNano;

public class SlotCacheEntry extends MessageNano {
    public String slotId;
    public String strategyId;
    public long cacheTime;
    public int requestCount;
    public long requestInterval;
    public SlotProto.Data.Slot rawSlot;
    public long updateTime;
    public String signature;
}
