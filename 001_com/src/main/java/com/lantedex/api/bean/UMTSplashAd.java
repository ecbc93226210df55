// Stand-in for com.lantedex.api.bean.UMTSplashAd of the UMT ad SDK core, missing from the first commit: a loaded splash ad.
package com.lantedex.api.bean;

import android.view.ViewGroup;

public interface UMTSplashAd extends UMTBiddingFeedBack {
    void show(ViewGroup container);
    AdnReadyStatus isValid();
    UMTAdnInfo getAdnInfo();
    /** 1 closed, 2 skipped. */
    int getDismissType();
    void destroy();
}
