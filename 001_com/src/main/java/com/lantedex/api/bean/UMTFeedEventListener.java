// Stand-in for com.lantedex.api.bean.UMTFeedEventListener of the UMT ad SDK core, missing from the first commit: a feed ad's show/click events.
package com.lantedex.api.bean;

public interface UMTFeedEventListener {
    void onAdShow();
    void onAdClick();
    void onAdDismiss();
    void onShowError(UMTErrorInfo error);
}
