// Stand-in for com.lantedex.base.nano.AdnProto of the UMT ad SDK core, missing from the first commit: a network slot message.
package com.lantedex.base.nano;

import java.io.Serializable;

public class AdnProto {
    public static class AdnSlot implements Serializable {
        public String appId;
        public String adnSlotId;
        public String adnTraceId;
        public long adnSlotTypeId;
        public long id;
    }
}
