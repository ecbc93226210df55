// Stand-in for com.lantedex.uadx.common.BaseAdxLoader of the UMT ad SDK core, missing from the first commit: the base of a uadx loader of one ad: it runs the bidder over the request's plan and keeps the winner.
package com.lantedex.uadx.common;

import android.content.Context;

import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.interfaces.LoadedAd;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.api.AdRequestManager;

public abstract class BaseAdxLoader {
    public AdxConfig adxConfig;
    public AdnBaseAdapter adn;
    public boolean isShown;
    private final AdRequestManager manager = new AdRequestManager();

    public abstract LoadedAd fetchAd();

    public void startLoad(Context context, AdnCallback callback) {
        manager.requestAds(context, new RequestConfig(adxConfig), callback);
    }

    public void onAdLoaded(IAdnBridge bridge) {
        if (bridge instanceof AdnBaseAdapter) adn = (AdnBaseAdapter) bridge;
        adxConfig.isCompleted = true;
    }

    public void onLoadFailed(ErrorInfo error) {
        adxConfig.loadStatus.message = error == null ? null : error.message;
        adxConfig.isCompleted = true;
    }

    public IAdnBridge pickBridge() {
        return manager.bestAd != null ? manager.bestAd.bridge : manager.bidOnTimeout(true);
    }
}
