// Stand-in for com.lantedex.api.bean.UMTFeedAdSession of the UMT ad SDK core, missing from the first commit: a started feed request, handed to onAdStart.
package com.lantedex.api.bean;

public class UMTFeedAdSession extends UMTAdSession<UMTFeedAd> {
    public UMTFeedAdSession(String requestId) {
        super(requestId);
    }
}
