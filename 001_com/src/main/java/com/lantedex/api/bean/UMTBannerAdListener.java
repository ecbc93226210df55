// Stand-in for com.lantedex.api.bean.UMTBannerAdListener of the UMT ad SDK core, missing from the first commit: the app's banner listener.
package com.lantedex.api.bean;

public interface UMTBannerAdListener {
    void onAdStart(UMTAdSession<UMTBannerView> session);
    void onAdLoaded(UMTBannerView ad);
    void onAdShow(UMTBannerView ad);
    void onAdClick();
    void onAdDismiss();
    void onShowError(UMTErrorInfo error);
    void onError(UMTErrorInfo error);
}
