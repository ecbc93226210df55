// Stand-in for com.lantedex.api.bean.UMTFeedVideoAdListener of the UMT ad SDK core, missing from the first commit: a feed ad's video events.
package com.lantedex.api.bean;

public interface UMTFeedVideoAdListener {
    void onVideoLoaded();
    void onVideoReady();
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoFinish();
    void onVideoProgressUpdate(long current, long total);
    void onVideoError(UMTErrorInfo error);
}
