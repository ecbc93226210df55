// Stand-in for com.lantedex.api.bean.UMTFeedDownloadAdListener of the UMT ad SDK core, missing from the first commit: a feed ad's app download events.
package com.lantedex.api.bean;

public interface UMTFeedDownloadAdListener {
    void onIdle();
    void onDownloadActive(long total, long current, String fileName, String appName);
    void onDownloadPause(long total, long current, String fileName, String appName);
    void onDownloadFailed(long total, long current, String fileName, String appName);
    void onDownloadFinish(long total, String fileName, String appName);
    void onInstall(String fileName, String appName);
}
