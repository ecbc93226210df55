// Stand-in for com.lantedex.base.bean.nano.AdnInfo of the UMT ad SDK core, missing from the first commit: one network's server config for a slot: ids, names, class names, app id, platform config.
package com.lantedex.base.bean.nano;

import com.lantedex.api.nano.ADPC;
import com.lantedex.base.nano.AdnProto;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.utils.pb.google.MessageNano;

import java.io.Serializable;

public class AdnInfo extends MessageNano {
    public static class Header implements Serializable {
        public String adnId;
        public String slotKey;
    }

    public static class Config implements Serializable {
        public String adnId;
        public String adnName;
        /** Empty: the SDK's own mapping names the init manager. */
        public String initClassName;
        /** Empty: the adapter the init manager registered for the ad type. */
        public String adapterClassName;
        public boolean sourceType;
        public boolean skipInit;
        public String appKey;
        public int biddingType;
        public ADPC adpc;
    }

    public Header header = new Header();
    public Config config = new Config();
    public AdnProto.AdnSlot adnSlot = new AdnProto.AdnSlot();
    public SlotProto.AdnPriceInfo priceInfo = new SlotProto.AdnPriceInfo();

    public static AdnInfo parseFrom(byte[] data) {
        return parse(data, AdnInfo.class);
    }
}
