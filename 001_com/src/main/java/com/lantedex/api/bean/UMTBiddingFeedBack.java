// Stand-in for com.lantedex.api.bean.UMTBiddingFeedBack of the UMT ad SDK core, missing from the first commit: win/loss notices to a loaded ad.
package com.lantedex.api.bean;

import java.util.Map;

public interface UMTBiddingFeedBack {
    void notifyBiddingWin(Map<String, String> params);

    void notifyBiddingLoss(Map<String, String> params);
}
