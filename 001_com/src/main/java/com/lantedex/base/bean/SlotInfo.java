// Stand-in for com.lantedex.base.bean.SlotInfo of the UMT ad SDK core, missing from the first commit: one stored slot config.
package com.lantedex.base.bean;

import com.lantedex.base.bean.nano.UadxSlotConfig;
import com.lantedex.base.nano.SlotProto;

public class SlotInfo {
    public int adType;
    public String slotId;
    public String md5;
    public long timestamp;
    public SlotProto.SlotConfigs.SlotConfigParser slotConfig;
    public UadxSlotConfig uadxSlotConfig;
    public String extra;
    public String uid;
}
