// Stand-in for com.lantedex.base.nano.SlotProto of the UMT ad SDK core, missing from the first commit: a slot message: its ids, render and ad type, and the server's slot response.
package com.lantedex.base.nano;

import com.lantedex.utils.pb.google.MessageNano;

import java.io.Serializable;

public class SlotProto extends MessageNano {
    public static class AdnPriceInfo implements Serializable {
        public String adnId;
        public String adnName;
        public long price;
    }

    public static class Config implements Serializable {
        public int mode;
        public long expireSeconds;
    }

    public static class Data implements Serializable {
        public static class Status implements Serializable { public int code; }

        public static class Slot implements Serializable {
            public static class Tag implements Serializable { public String name; public String value; }

            public static class AdnStrategy implements Serializable { public AdnAdSlot adSlot; }

            public SlotSetting setting;
            public int requestCount;
            public long requestInterval;
            public Tag tag;
            /**
             * Starts as an empty array rather than null, so a loop over an unfilled slot runs zero
             * times.
             */
            public AdnStrategy[] adnStrategies = new AdnStrategy[0];
        }

        public Status status;
        /**
         * Also starts empty, so a response with no slots iterates nothing instead of failing.
         */
        public Slot[] slots = new Slot[0];
    }

    public static class SlotConfigs {
        public static class SlotConfigParser extends MessageNano {
            public SlotProto slot;

            /**
             * Hands the bytes and the target class to MessageNano's parse.
             */
            public static SlotConfigParser parseFrom(byte[] data) {
                return parse(data, SlotConfigParser.class);
            }
        }
    }

    public String slotId;
    /**
     * Defaults to 1, the same default AdnProxyImpl uses; LoadInfo copies this value when the
     * request carries a slot.
     */
    public int renderType = 1;
    public int adType;
    /**
     * Null until a server response is set, so readers must check it before touching status or
     * slots.
     */
    public Data data;
}
