// Stand-in for com.lantedex.base.nano.AdnAdSlot of the UMT ad SDK core, missing from the first commit: a network slot of a uadx strategy.
package com.lantedex.base.nano;

import java.io.Serializable;

public class AdnAdSlot implements Serializable {
    public int adType;
    /** 1..3. */
    public int renderType;
    public String adnSlotId;
    public String adnId;
    /** 1 direct, 2 by level. */
    public int loadType;
    public int level;
    public int priority;
}
