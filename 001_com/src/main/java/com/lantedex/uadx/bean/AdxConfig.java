// Stand-in for com.lantedex.uadx.bean.AdxConfig of the UMT ad SDK core, missing from the first commit: one ad request of the uadx pipeline: slot, plan and state.
package com.lantedex.uadx.bean;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnErrorInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * LoadState collects errors in a synchronized list so that several network callbacks can add to it
 * at once; code that loops over errorInfoList must still hold the list's own lock while it
 * iterates.
 */
public class AdxConfig {
    public static class LoadState {
        public boolean trafficEnabled = true;
        public final List<AdnErrorInfo> errorInfoList = Collections.synchronizedList(new ArrayList<>());
    }
    public static class RequestInfo { public final Map<String, String> extras = new HashMap<>(); }
    public static class LoadStatus {
        public String message;
        public long showTime;
    }

    public SlotConfig slotConfig;
    public final LoadState loadState = new LoadState();
    public UMTAdConfig umtAdConfig;
    /**
     * RequestConfig reads this plan's direct group size and levelCount when it is constructed, so
     * the plan must be filled before a RequestConfig is built from this config.
     */
    public AdnLoadPlan loadPlan = new AdnLoadPlan();
    /**
     * Fixed when the config is created, so every report and AdxAdData made for this request
     * carries the same id.
     */
    public final String requestId = UUID.randomUUID().toString();
    public final RequestInfo requestInfo = new RequestInfo();
    public boolean isFetched;
    public boolean isCompleted;
    public final LoadStatus loadStatus = new LoadStatus();
    /**
     * Volatile so a destroy() on one thread is seen by isDestroyed() on another; once set it never
     * goes back to false.
     */
    private volatile boolean destroyed;

    public boolean isDestroyed() { return destroyed; }
    public void destroy() { destroyed = true; }
}
