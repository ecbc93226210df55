// Stand-in for the UBiX ad network SDK's native download listener, com.ubix.ssp.open.nativee.UBiXNativeAdDownloadListener.
package com.ubix.ssp.open.nativee;

public interface UBiXNativeAdDownloadListener {
    void onDownloadStarted();
    void onDownloading(int percent);
    void onDownloadPaused(int percent);
    void onDownloadResume(int percent);
    void onDownloadFailed(com.ubix.ssp.open.AdError error);
    void onDownloadFinished(String path);
}
