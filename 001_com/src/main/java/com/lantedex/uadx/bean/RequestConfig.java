// Stand-in for com.lantedex.uadx.bean.RequestConfig of the UMT ad SDK core, missing from the first commit: one run of the uadx bidder: counts, report values and timeout.
package com.lantedex.uadx.bean;

import com.lantedex.api.bean.AdnErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RequestConfig {
    public static class Counter {
        public int loadedCount;
        public int targetCount = 1;
        public int primaryCount;
        public int secondaryCount;
    }
    public static class Report {
        public long adjustedTimeout;
        public long bidTime;
        public String bidType;
        public boolean bidding;
        public final List<AdnErrorInfo> errorInfos = Collections.synchronizedList(new ArrayList<>());
    }

    public final AdxConfig adxConfig;
    public final Counter counter = new Counter();
    public final Report report = new Report();
    public final TimeoutConfig timeoutConfig = new TimeoutConfig();
    public volatile boolean allResponded;
    public volatile boolean cancelled;
    public String primaryType = "direct";
    private boolean preloaded;

    /** Primary requests are the plan's direct group, secondary ones its level groups. */
    public RequestConfig(AdxConfig adxConfig) {
        this.adxConfig = adxConfig;
        counter.primaryCount = adxConfig.loadPlan.directGroup.requests.size();
        counter.secondaryCount = adxConfig.loadPlan.levelCount;
    }

    public boolean isPreloaded() { return preloaded; }
    public void setPreloaded(boolean preloaded) { this.preloaded = preloaded; }
}
