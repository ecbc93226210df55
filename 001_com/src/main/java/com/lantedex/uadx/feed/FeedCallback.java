// Stand-in for com.lantedex.uadx.feed.FeedCallback of the UMT ad SDK core, missing from the first commit: the uadx feed loader's result.
package com.lantedex.uadx.feed;

import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.base.bean.AdLoadResult;
import com.lantedex.common.interfaces.IAdnBridge;

import java.util.List;

public interface FeedCallback {
    void onLoaded(List<UMTFeedAd> ads, IAdnBridge bridge, AdLoadResult.Extra.ReportInfo report);

    void onError(UMTErrorInfo error, IAdnBridge bridge);
}
