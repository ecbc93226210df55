// Stand-in for com.lantedex.base.bean.nano.UadxSlotConfig of the UMT ad SDK core, missing from the first commit: a slot's uadx strategy as stored.
package com.lantedex.base.bean.nano;

import com.lantedex.base.nano.SlotProto;
import com.lantedex.utils.pb.google.MessageNano;

public class UadxSlotConfig extends MessageNano {
    public SlotProto slot;

    public static UadxSlotConfig parseFrom(byte[] data) {
        return parse(data, UadxSlotConfig.class);
    }
}
