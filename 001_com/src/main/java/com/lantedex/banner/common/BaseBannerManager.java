// Stand-in for com.lantedex.banner.common.BaseBannerManager of the UMT ad SDK core, missing from the first commit: the banner request's state: it runs the slot's bidding group and keeps the winning adapter.
package com.lantedex.banner.common;

import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.AdSession;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.AdLoadListener;
import com.lantedex.common.AdnProxyImpl;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.core.BiddingLoader;
import com.lantedex.core.api.ControlImpl;

import java.util.Map;

/**
 * Holds one banner request. ad must be set first, loadSuccess records the winner, and the winning
 * adapter then drives validity, price and destroy.
 */
public abstract class BaseBannerManager {
    /**
     * Must be non-null before loadAd or loadFail, since both write to it.
     */
    public ResultBean ad;
    public AdSession innerAdSession;
    public boolean executeShowMethod;
    public AdnBaseAdapter successAdapter;
    private IAdnBridge succInfo;

    public IAdnBridge getSuccInfo() {
        return succInfo;
    }

    /**
     * The bridge is always kept, but only a bridge that is an AdnBaseAdapter becomes
     * successAdapter. Any other bridge leaves successAdapter as it was, so isValid and the price
     * keep reading the earlier value.
     */
    public void loadSuccess(IAdnBridge bridge) {
        succInfo = bridge;
        if (bridge instanceof AdnBaseAdapter) successAdapter = (AdnBaseAdapter) bridge;
    }

    public void loadFail(ErrorInfo error) {
        ad.isFinished = true;
    }

    /**
     * The config is stored on the ad before loading so the bidding loader sees it. Each call
     * starts with a fresh LoadContext and ControlImpl.
     */
    public void loadAd(Context context, UMTAdConfig adConfig, AdLoadListener listener) {
        ad.umtAdConfig = adConfig;
        new BiddingLoader().load(context, ad, new LoadContext(), listener, new ControlImpl());
    }

    /**
     * Clearing both fields after destroying makes a second call do nothing, and isValid then
     * reports not ready.
     */
    public void destroy() {
        if (successAdapter != null) successAdapter.destroy();
        successAdapter = null;
        succInfo = null;
    }

    /** The winning ad's price. */
    public Object getExportAdBean() {
        // Gives the proxy's price only when the winner's proxy is an AdnProxyImpl; otherwise it
        // gives the Long 0, which AdnInfoImpl reads as an ecpm of 0.
        return successAdapter != null && successAdapter.adnProxy instanceof AdnProxyImpl ? ((AdnProxyImpl) successAdapter.adnProxy).price : 0L;
    }

    public String getAdRequestId() {
        // Gives an empty string rather than null when no ad is set.
        return ad == null ? "" : ad.requestId;
    }

    public AdnReadyStatus isValid() {
        // With no winner the banner counts as not ready; otherwise the winning adapter decides.
        return successAdapter == null ? AdnReadyStatus.ADN_NOT_READY : successAdapter.isReady();
    }

    public void handleNotifyBiddingWin(Map<String, String> params) {
    }

    public void handleNotifyBiddingLoss(Map<String, String> params) {
    }
}
