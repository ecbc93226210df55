// Stand-in for com.lantedex.uadx.reward.UadxRewardAd of the UMT ad SDK core, missing from the first commit: the app-facing rewarded video of a uadx loader.
package com.lantedex.uadx.reward;

import android.app.Activity;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdnInfo;
import com.lantedex.api.bean.UMTRewardAd;
import com.lantedex.common.AdnProxyImpl;

import java.util.Map;

/**
 * Reads loader.adn on every call instead of keeping its own copy, so each answer reflects
 * whichever adapter the loader currently holds.
 */
public class UadxRewardAd implements UMTRewardAd {
    private final RewardAdLoader loader;

    public UadxRewardAd(RewardAdLoader loader) {
        this.loader = loader;
    }

    @Override public void show(Activity activity) { loader.showAd(activity); }

    @Override
    public AdnReadyStatus isValid() {
        // Reports not ready until the loader holds an adapter, then defers to the adapter's own
        // readiness.
        return loader.adn == null ? AdnReadyStatus.ADN_NOT_READY : loader.adn.isReady();
    }

    @Override
    public UMTAdnInfo getAdnInfo() {
        // The lambda reads the price each time it is asked, not when getAdnInfo is called; it
        // gives 0 when there is no adapter or its proxy is not an AdnProxyImpl.
        return () -> loader.adn != null && loader.adn.adnProxy instanceof AdnProxyImpl ? ((AdnProxyImpl) loader.adn.adnProxy).price : 0;
    }

    /**
     * Does nothing before an adapter has been loaded.
     */
    @Override public void destroy() { if (loader.adn != null) loader.adn.destroy(); }
    @Override public void notifyBiddingWin(Map<String, String> params) { }
    @Override public void notifyBiddingLoss(Map<String, String> params) { }
}
