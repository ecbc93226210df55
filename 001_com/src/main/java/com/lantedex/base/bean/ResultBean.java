// Stand-in for com.lantedex.base.bean.ResultBean of the UMT ad SDK core, missing from the first commit: one ad request's config and state.
package com.lantedex.base.bean;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnErrorInfo;
import com.lantedex.common.request.BiddingGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class ResultBean {
    public static class SlotConfig { public int adType; }
    public static class LoadResult {
        public boolean realTimeBid;
        /**
         * A synchronized list, so single adds and reads from several threads are safe; iterating
         * it still needs a block synchronized on the list itself.
         */
        public final List<AdnErrorInfo> adnErrors = Collections.synchronizedList(new ArrayList<>());
    }
    /**
     * Starts at 5000 and stays there unless a caller overwrites it.
     */
    public static class TimeoutConfig { public long duration = 5000; }
    public static class BiddingConfig { public final TimeoutConfig timeoutConfig = new TimeoutConfig(); }
    public static class SlotStrategy { public final BiddingConfig biddingConfig = new BiddingConfig(); }
    public static class RequestInfo { public String message; }
    public static class Trace {
        public final List<AdnErrorInfo> errors = Collections.synchronizedList(new ArrayList<>());
        public long showTime;
    }

    /**
     * A fresh random UUID per ResultBean, fixed for its whole life; the tracker logs it, and
     * AdCache and AdCachePool use it as the start of their keys.
     */
    public final String requestId = UUID.randomUUID().toString();
    public final SlotConfig slotConfig = new SlotConfig();
    public final LoadResult loadResult = new LoadResult();
    public UMTAdConfig umtAdConfig;
    public BiddingGroup biddingGroup = new BiddingGroup();
    public final SlotStrategy slotStrategy = new SlotStrategy();
    /**
     * These flags are volatile so that a write on one thread is seen by reads on other threads.
     */
    public volatile boolean isChecked;
    public volatile boolean isTimeout;
    public volatile boolean isFinished;
    public final RequestInfo requestInfo = new RequestInfo();
    public final Trace trace = new Trace();
    /** 1 = deliver the loaded callback in a later main-thread turn. */
    public int loadedCallbackMode;
    /**
     * Only ever goes from false to true: nothing here resets it once cancel has been called.
     */
    private volatile boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }
}
