// Stand-in for com.lantedex.uadx.reward.RewardListener of the UMT ad SDK core, missing from the first commit: the uadx rewarded video loader's events.
package com.lantedex.uadx.reward;

import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTRewardAd;
import com.lantedex.base.bean.CallbackData;
import com.lantedex.common.interfaces.IAdnBridge;

public interface RewardListener {
    void onLoadFail(UMTErrorInfo error, IAdnBridge bridge);
    void onLoaded(UMTRewardAd ad, IAdnBridge bridge, CallbackData.Extra.Report report);
    void onShow(UMTRewardAd ad, IAdnBridge bridge, CallbackData.Extra.Report report);
    void onClick(UMTRewardAd ad, IAdnBridge bridge, CallbackData.Extra.Report report);
    void onDismiss(UMTRewardAd ad, IAdnBridge bridge);
    void onVideoStart(IAdnBridge bridge);
    void onVideoComplete(IAdnBridge bridge);
    void onSkip(IAdnBridge bridge);
    void onReward(IAdnBridge bridge);
    void onVideoError(UMTErrorInfo error, IAdnBridge bridge);
}
