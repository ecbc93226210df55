// Stand-in for com.lantedex.uadx.common.AdxCallback of the UMT ad SDK core, missing from the first commit: the uadx pipeline's per-request callback.
package com.lantedex.uadx.common;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.bean.AdxRequest;

public abstract class AdxCallback {
    public abstract void onAdCacheStart(IAdnBridge bridge);
    public abstract void onAdCacheSuccess(IAdnBridge bridge);
    public abstract void onLoadError(AdxRequest request, ErrorInfo error);
    public abstract void onFinish();
    public abstract void onNoAdError(IAdnBridge bridge, ErrorInfo error);
    public abstract void onAdRenderFail(IAdnBridge bridge, ErrorInfo error);
}
