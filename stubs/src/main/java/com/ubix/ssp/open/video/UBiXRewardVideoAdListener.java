// Stand-in for the UBiX ad network SDK's rewarded video listener, com.ubix.ssp.open.video.UBiXRewardVideoAdListener.
package com.ubix.ssp.open.video;

import com.ubix.ssp.open.AdError;

public interface UBiXRewardVideoAdListener {
    void onAdLoadSucceed();

    void onVideoCached();

    void onError(AdError error);

    void onAdExposed();

    void onVideoPlayStarted();

    void onVideoPlayCompleted();

    void onVideoSkipped();

    void onVideoRewarded();

    void onVideoRewardVerify(boolean verified, UBiXRewardInfo info);

    void onVideoClicked();

    void onAdClosed();
}
