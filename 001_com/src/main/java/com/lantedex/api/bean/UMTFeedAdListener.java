// Stand-in for com.lantedex.api.bean.UMTFeedAdListener of the UMT ad SDK core, missing from the first commit: the app's feed listener.
package com.lantedex.api.bean;

import java.util.List;

public interface UMTFeedAdListener {
    void onAdStart(UMTFeedAdSession session);
    void onAdLoaded(List<UMTFeedAd> ads);
    void onError(UMTErrorInfo error);
}
