// Stand-in for com.lantedex.uadx.bean.SlotConfig of the UMT ad SDK core, missing from the first commit: a slot's ad type and strategy in the uadx pipeline.
package com.lantedex.uadx.bean;

import com.lantedex.base.nano.SlotProto;

public class SlotConfig {
    public int adType;
    public SlotProto.Data.Slot content;
}
