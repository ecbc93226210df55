// Stand-in for com.lantedex.feed.common.AbsFeedManager of the UMT ad SDK core, missing from the first commit: the feed request's state: it runs the slot's bidding group and keeps the winning adapter.
package com.lantedex.feed.common;

import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedAdListener;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.InnerAdSession;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.InnerAdListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.core.BiddingLoader;
import com.lantedex.core.api.ControlImpl;

import java.util.List;

/**
 * Holds one feed request's state and runs its load. loadAd stores the app's config on the shared
 * ResultBean and hands it to a fresh BiddingLoader with a new LoadContext and ControlImpl. It then
 * relays the loader's callbacks to the caller's listener, remembering the bridge that cached
 * successfully. Subclasses supply the app-facing load and the validity check, and ad must be set
 * before loadAd is called.
 */
public abstract class AbsFeedManager {
    public ResultBean ad;
    public InnerAdSession innerAdSession;
    /**
     * Set only from onAdCacheSuccess, so it is null until then, and a later success replaces an
     * earlier one.
     */
    private IAdnBridge succInfo;

    public abstract void loadFeedAd(Context context, UMTAdConfig adConfig, ResultBean ad, InnerAdSession session, UMTFeedAdListener listener);

    public abstract List<UMTFeedAd> checkValidAd();

    public void loadAd(Context context, UMTAdConfig adConfig, final InnerAdListener listener) {
        ad.umtAdConfig = adConfig;
        new BiddingLoader().load(context, ad, new LoadContext(), new InnerAdListener() {
            @Override public void onAdCacheSuccess(IAdnBridge bridge) { succInfo = bridge; listener.onAdCacheSuccess(bridge); }
            @Override public void onNoAdError(IAdnBridge bridge, ErrorInfo error) { listener.onNoAdError(bridge, error); }
            @Override public void onTimeout() { listener.onTimeout(); }
        }, new ControlImpl());
    }

    public void loadFail(ErrorInfo error) {
        // Marks the request finished; the error passed in is not used here.
        ad.isFinished = true;
    }

    public IAdnBridge getSuccInfo() {
        return succInfo;
    }
}
