// Stand-in for com.lantedex.common.request.AdnRequest of the UMT ad SDK core, missing from the first commit: one network request of a slot.
package com.lantedex.common.request;

import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.SlotProto;

public class AdnRequest {
    public static class SlotInfo { public SlotProto slot; }
    public static class Stats {
        public long loadStartTime;
        public long requestStartTime;
        public String adnSdkVersion;
        public String adapterVersion;
    }

    public AdnInfo adnInfo;
    public final SlotInfo slotInfo = new SlotInfo();
    public final Stats stats = new Stats();
}
