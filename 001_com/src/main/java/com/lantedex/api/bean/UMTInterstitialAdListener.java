// Stand-in for com.lantedex.api.bean.UMTInterstitialAdListener of the UMT ad SDK core, missing from the first commit: the app's interstitial listener.
package com.lantedex.api.bean;

public interface UMTInterstitialAdListener {
    void onAdStart(UMTAdSession<UMTInterstitialAd> session);
    void onAdLoaded(UMTInterstitialAd ad);
    void onAdShow(UMTInterstitialAd ad);
    void onAdClick(UMTInterstitialAd ad);
    void onAdDismiss(UMTInterstitialAd ad);
    void onShowError(UMTErrorInfo error);
    void onError(UMTErrorInfo error);
}
