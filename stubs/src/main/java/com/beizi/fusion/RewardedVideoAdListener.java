// Stand-in for the "adscope" (Beizi) ad network SDK's rewarded video listener, com.beizi.fusion.RewardedVideoAdListener.
package com.beizi.fusion;

public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoCacheSuccess();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdShown();

    void onRewardedVideoAdClosed();

    void onRewardedVideoClick();

    void onRewardedVideoPlayError();

    void onRewarded();

    void onRewardedVideoComplete();
}
