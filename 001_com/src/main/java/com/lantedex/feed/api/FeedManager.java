/*
 * Starts a feed ad load and decides once which result reaches the caller. loadFeedAd stores the ad
 * bean and session, wraps the caller's listener in a FeedCallback and passes an inner listener to
 * loadAd; that listener turns network events into FeedCallback calls. The final result comes from
 * either the total timeout or an explicit checkValidAd call. The ad bean's isChecked, isTimeout
 * and isFinished flags record which path has already run. loadFeedAd must run first, because the
 * other methods read ad, callBack and innerListener.
 */
package com.lantedex.feed.api;

import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedAdListener;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.InnerAdSession;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.InnerAdListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.feed.common.AbsFeedManager;
import com.lantedex.feed.common.FeedCallback;
import com.lantedex.utils.log.ErrorLogger;

import java.util.List;

public class FeedManager extends AbsFeedManager {

    public static final String TAG = "FeedManager";


    @Override
    public void loadFeedAd(final Context context, final UMTAdConfig adConfig, final ResultBean ad, InnerAdSession innerAdSession, UMTFeedAdListener listener) {
        this.ad = ad;
        this.innerAdSession = innerAdSession;
        // A new FeedCallback is made for each load, so results go only to the listener passed to
        // this call.
        callBack = new FeedCallback(listener);
        innerListener = new InnerAdListener() {
            @Override
            public void onNoAdError(final IAdnBridge adapter, final ErrorInfo errorInfo) {
                ErrorLogger.logError(TAG, "onNoAdError:" + errorInfo.toString());
                // A failure is recorded on the manager through loadFail before the caller is told,
                // so the manager's state is updated before the listener hears of it.
                FeedManager.this.loadFail(errorInfo);
                callBack.onAdFailed(ad, errorInfo);
            }

            @Override
            public void onAdCacheSuccess(final IAdnBridge adapter) {
                callBack.onAdLoaded(ad, adapter);
            }

            @Override
            public void onTimeout() {
                ErrorLogger.logError(TAG, "onTimeout:");
                onTotalTimeout();
            }
        };
        loadAd(context, adConfig, innerListener);
    }

    private synchronized void onTotalTimeout() {
        // If checkValidAd has already chosen a result, or the ad has finished, the timeout does
        // nothing, so the caller does not get a second result.
        if (ad.isChecked || ad.isFinished) {
            return;
        }
        // Setting isTimeout makes any later checkValidAd return the callback's current list
        // without choosing again.
        ad.isTimeout = true;
        realCheckValidAd(ErrorConstant.TOTAL_TIME_OUT);
    }

    /**
     * Asks getSuccInfo for a successful network bridge. If there is one, it reports loaded and
     * returns the callback's ad list; otherwise it reports failure with the given error constant
     * and the request message, and returns null.
     */
    private synchronized List<UMTFeedAd> realCheckValidAd(ErrorConstant errorConstant) {
        IAdnBridge adnBridge = getSuccInfo();
        if (adnBridge != null) {
            callBack.onAdLoaded(ad, adnBridge);
            return callBack.adList;
        } else {
            callBack.onAdFailed(ad, new ErrorInfo(errorConstant, ad.requestInfo.message));
            return null;
        }
    }


    @Override
    public synchronized List<UMTFeedAd> checkValidAd() {
        // Once any of the three flags is set, the earlier result stands and only the current
        // adList is returned.
        if (ad.isChecked || ad.isTimeout || ad.isFinished) {
            return callBack.adList;
        }
        if (innerListener != null) {
            innerListener.cancle();
        }
        // isChecked is set before the result is chosen, so a timeout that gets the lock later
        // returns early.
        ad.isChecked = true;
        return realCheckValidAd(ErrorConstant.TOTAL_REQUEST_FILA);
    }


    public InnerAdListener innerListener;
    public FeedCallback callBack;

}
