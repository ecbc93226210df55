// Stand-in for the ToBid mediation SDK's helper that turns a custom network's video events into native ad events,
// com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper.
package com.velrilio.sdk.natives;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

public class WMNativeAdMediaListenerWrapper {
    public interface IVideoInfoFormChannel {
        long getVideoDuration();

        long getVideoProgress();
    }

    private final WMCustomNativeAdData adData;
    private final IVideoInfoFormChannel videoInfo;

    public WMNativeAdMediaListenerWrapper(WMCustomNativeAdData adData) {
        this(adData, null);
    }

    public WMNativeAdMediaListenerWrapper(WMCustomNativeAdData adData, IVideoInfoFormChannel videoInfo) {
        this.adData = adData;
        this.videoInfo = videoInfo;
    }

    public void onVideoLoad() { adData.callNativeAdVideoLoad(); }
    public void onVideoStart(long duration) { adData.callNativeAdVideoStart(); }
    public void onVideoPause() {
        if (videoInfo != null) adData.callNativeAdVideoProgressUpdate(videoInfo.getVideoProgress(), videoInfo.getVideoDuration());
        adData.callNativeAdVideoPause();
    }
    public void onVideoResume() { adData.callNativeAdVideoResume(); }
    public void onVideoCompleted() { adData.callNativeAdVideoCompleted(); }
    public void onVideoError(WMAdapterError error) { adData.callNativeAdVideoError(error); }
    public void setVideoProgressUpdateInterval(int intervalMs) { adData.setVideoProgressUpdateInterval(intervalMs); }
}
