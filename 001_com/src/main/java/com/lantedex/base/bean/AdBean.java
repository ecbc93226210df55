// Stand-in for com.lantedex.base.bean.AdBean of the UMT ad SDK core, missing from the first commit: what the core knows of one loaded ad: its id, load time, timeout and extras.
package com.lantedex.base.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AdBean {
    private final String adId = UUID.randomUUID().toString();
    private final long adTime = System.currentTimeMillis();
    private long timeout;
    private final Map<String, Object> extraData = new HashMap<>();

    public void setExtraData(Map<String, Object> data) { extraData.putAll(data); }
    public long getAdTime() { return adTime; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public String getAdId() { return adId; }
}
