// Stand-in for com.lantedex.uadx.core.AdnProxy of the UMT ad SDK core, missing from the first commit: a uadx network request as the bidder sees it: the bid flag, slot and network ids, and the run it belongs to.
package com.lantedex.uadx.core;

import com.lantedex.base.nano.AdnProto;
import com.lantedex.common.AdnProxyImpl;
import com.lantedex.uadx.bean.RequestConfig;

public abstract class AdnProxy extends AdnProxyImpl {
    public static class Info {
        public static class SlotBean { public String adnId; }
        public static class Slot { public final SlotBean slotBean = new SlotBean(); }
        public static class AdnBean { public AdnProto.AdnSlot adnSlot = new AdnProto.AdnSlot(); }

        public String bidFlag = "0";
        public final Slot slot = new Slot();
        public final AdnBean adnBean = new AdnBean();
    }

    public final Info adnInfo = new Info();
    public RequestConfig requestConfig;
}
