// Stand-in for com.lantedex.feed.common.FeedCallback of the UMT ad SDK core, missing from the first commit: the feed manager's result: the app-facing ads of the winning adapter, or the error.
package com.lantedex.feed.common;

import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedAdListener;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.feed.api.UMTCustomFeedAdBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a load outcome into calls on the app's UMTFeedAdListener. On success it gathers the
 * winning adapter's loaded ads as app-facing UMTFeedAd objects; on failure it wraps the error
 * together with the ResultBean. Both paths mark the bean finished.
 */
public class FeedCallback {
    private final UMTFeedAdListener listener;
    public List<UMTFeedAd> adList;

    public FeedCallback(UMTFeedAdListener listener) {
        this.listener = listener;
    }

    public void onAdLoaded(ResultBean bean, IAdnBridge bridge) {
        // adList also serves as a delivered flag, so any success after the first is ignored.
        if (adList != null) return;
        bean.isFinished = true;
        List<UMTFeedAd> ads = new ArrayList<>();
        if (bridge instanceof AbsFeedAdapter) {
            for (Object o : ((AbsFeedAdapter) bridge).loadedAds) {
                // Custom beans are swapped for their bridge's impl, ads that already implement
                // UMTFeedAd pass through as they are, and anything else is dropped. A bridge that
                // is not an AbsFeedAdapter yields an empty list.
                if (o instanceof UMTCustomFeedAdBean) ads.add(((UMTCustomFeedAdBean) o).bridge.impl);
                else if (o instanceof UMTFeedAd) ads.add((UMTFeedAd) o);
            }
        }
        adList = ads;
        if (listener != null) listener.onAdLoaded(ads);
    }

    public void onAdFailed(ResultBean bean, ErrorInfo error) {
        bean.isFinished = true;
        if (listener != null) listener.onError(new UMTErrorInfo(error, bean));
    }
}
