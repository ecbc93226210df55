// Stand-in for com.lantedex.api.bean.UMTInterstitialAd of the UMT ad SDK core, missing from the first commit: a loaded interstitial.
package com.lantedex.api.bean;

import android.app.Activity;

public interface UMTInterstitialAd extends UMTBiddingFeedBack {
    void show(Activity activity);
    AdnReadyStatus isValid();
    UMTAdnInfo getAdnInfo();
    void destroy();
}
