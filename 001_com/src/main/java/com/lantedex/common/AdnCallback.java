// Stand-in for com.lantedex.common.AdnCallback of the UMT ad SDK core, missing from the first commit: the core's per-request callback; every step has an empty default.
package com.lantedex.common;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.request.AdnRequest;

public abstract class AdnCallback {
    private volatile boolean cancelled;

    public void onAdCacheSuccess(IAdnBridge bridge) { }
    public void onNoAdError(IAdnBridge bridge, ErrorInfo error) { }
    public void onRequestFail(AdnRequest request, ErrorInfo error) { }
    public void onAdRenderFail(IAdnBridge bridge, ErrorInfo error) { }
    public void onAdLoaded(IAdnBridge bridge) { }
    public void onLoadStart() { }
    public void onTimeout() { }

    public void cancle() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void onCallbackAdLoaded(IAdnBridge bridge) {
        if (!cancelled) onAdCacheSuccess(bridge);
    }

    public void onCallbackNoAdError(IAdnBridge bridge, ErrorInfo error) {
        if (!cancelled) onNoAdError(bridge, error);
    }
}
