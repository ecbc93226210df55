// Stand-in for com.lantedex.reward.common.RewardShowListener of the UMT ad SDK core, missing from the first commit: the events of a shown rewarded video.
package com.lantedex.reward.common;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.IAdnBridge;

public interface RewardShowListener {
    void onAdShow(IAdnBridge bridge);
    void onAdClick(IAdnBridge bridge);
    void onAdDismiss(IAdnBridge bridge);
    void onVideoPlayStart(IAdnBridge bridge);
    void onVideoPlayComplete(IAdnBridge bridge);
    void onVideoSkip(IAdnBridge bridge);
    void onRewardVerify(IAdnBridge bridge);
    void onVideoPlayError(IAdnBridge bridge, ErrorInfo error);
}
