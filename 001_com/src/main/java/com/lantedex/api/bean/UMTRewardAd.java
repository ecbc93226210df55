// Stand-in for com.lantedex.api.bean.UMTRewardAd of the UMT ad SDK core, missing from the first commit: a loaded rewarded video.
package com.lantedex.api.bean;

import android.app.Activity;

import com.lantedex.common.interfaces.LoadedAd;

public interface UMTRewardAd extends UMTBiddingFeedBack, LoadedAd {
    void show(Activity activity);
    AdnReadyStatus isValid();
    UMTAdnInfo getAdnInfo();
    void destroy();
}
