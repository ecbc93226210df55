// Stand-in for com.lantedex.api.bean.UMTRewardAdListener of the UMT ad SDK core, missing from the first commit: the app's rewarded video listener.
package com.lantedex.api.bean;

public interface UMTRewardAdListener {
    void onAdStart(UMTAdSession<UMTRewardAd> session);
    void onAdLoaded(UMTRewardAd ad);
    void onAdShow(UMTRewardAd ad);
    void onAdClick(UMTRewardAd ad);
    void onAdDismiss(UMTRewardAd ad);
    void onVideoPlayStart();
    void onVideoPlayComplete();
    void onRewardVerify();
    void onVideoSkip();
    void onVideoPlayError(UMTErrorInfo error);
    void onError(UMTErrorInfo error);
}
