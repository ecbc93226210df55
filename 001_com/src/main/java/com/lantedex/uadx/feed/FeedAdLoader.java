/*
 * Loads feed ads and hands the result to a FeedCallback through a FeedListener. loadFeed builds a
 * callback that forwards network results to that listener and starts loading. getAds lets the
 * caller stop waiting: it cancels the load and settles on whatever bridge findBridge returns.
 */
package com.lantedex.uadx.feed;

import android.content.Context;

import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.common.BaseFeedLoader;
import com.lantedex.utils.log.ErrorLogger;

import java.util.List;

public class FeedAdLoader extends BaseFeedLoader {

    public static final String TAG = "";
    public FeedListener feedListener;
    public AdnCallback adnLoader;

    @Override
    public synchronized List<UMTFeedAd> getAds() {
        // Once cancelled or fully answered, the result is already settled, so the stored list is
        // returned; it is null if no ad loaded.
        if (requestConfig.cancelled || requestConfig.allResponded) {
            return feedListener.adList;
        }
        if (adnLoader != null) {
            adnLoader.cancle();
        }
        // Marking the request cancelled makes later getAds calls return early instead of
        // cancelling again.
        requestConfig.cancelled = true;
        return fetchAds(ErrorConstant.TOTAL_REQUEST_FILA);
    }

    public final List<UMTFeedAd> fetchAds(ErrorConstant constant) {
        synchronized (this) {
            IAdnBridge ad = findBridge();
            if (ad != null) {
                feedListener.notifyLoaded(requestConfig, ad);
            } else {
                // No bridge means failure, carrying the given error code and the per-network
                // errors collected in the report. FeedListener delivers it only while its status
                // is still 0.
                feedListener.notifyError(requestConfig, new ErrorInfo(constant, requestConfig.report.errorInfos), null);
            }
            return feedListener.adList;
        }
    }

    public void loadFeed(Context context, RequestConfig requestConfig, FeedCallback callback) {
        this.requestConfig = requestConfig;
        this.feedListener = new FeedListener(callback);
        adnLoader = new AdnCallback() {

            @Override
            public void onNoAdError(IAdnBridge bridge, ErrorInfo errorInfo) {
                ErrorLogger.debug(TAG, "" + errorInfo.toString());
                reportNoAd(errorInfo);
                feedListener.notifyError(requestConfig, errorInfo, bridge);
            }

            @Override
            public void onAdCacheSuccess(IAdnBridge baseAd) {
                feedListener.notifyLoaded(requestConfig, baseAd);
            }

            @Override
            public void onTimeout() {
                ErrorLogger.debug(TAG, "onTimeout:");
            }
        };
        loadAds(context, adnLoader);
    }


}
