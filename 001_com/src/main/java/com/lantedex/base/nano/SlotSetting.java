// Stand-in for com.lantedex.base.nano.SlotSetting of the UMT ad SDK core, missing from the first commit: a slot's setting in the server's slot response.
package com.lantedex.base.nano;

import java.io.Serializable;

public class SlotSetting implements Serializable {
    /** 0 ok. */
    public int status;
    public boolean updated;
    public String slotId;
    public String strategyId;
    public long cacheTime;
    public String version;
    public long levelTime;
    public long timeout;
}
