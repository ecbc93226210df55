// Stand-in for com.lantedex.banner.common.BannerEventListener of the UMT ad SDK core, missing from the first commit: the events of a shown banner.
package com.lantedex.banner.common;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.IAdnBridge;

public interface BannerEventListener {
    void onAdShow(IAdnBridge bridge);
    void onAdClick(IAdnBridge bridge);
    void onAdDismiss(IAdnBridge bridge);
    void onAdShowError(IAdnBridge bridge, ErrorInfo error);
}
