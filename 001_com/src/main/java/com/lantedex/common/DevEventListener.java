// Stand-in for com.lantedex.common.DevEventListener of the UMT ad SDK core, missing from the first commit: the show, click and dismiss events of a shown ad.
package com.lantedex.common;

import com.lantedex.common.interfaces.IAdnBridge;

public interface DevEventListener {
    void onAdShow(IAdnBridge bridge);

    void onAdClick(IAdnBridge bridge);

    void onAdDismiss(IAdnBridge bridge);
}
