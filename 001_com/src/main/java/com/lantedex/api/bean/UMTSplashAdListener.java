// Stand-in for com.lantedex.api.bean.UMTSplashAdListener of the UMT ad SDK core, missing from the first commit: the app's splash listener.
package com.lantedex.api.bean;

public interface UMTSplashAdListener {
    void onAdStart(UMTAdSession<UMTSplashAd> session);
    void onAdLoaded(UMTSplashAd ad);
    void onAdShow(UMTSplashAd ad);
    void onAdClick(UMTSplashAd ad);
    void onAdDismiss(UMTSplashAd ad);
    void onShowError(UMTErrorInfo error);
    void onError(UMTErrorInfo error);
}
