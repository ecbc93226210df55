// Stand-in for the ToBid mediation SDK's base of one native ad from a custom network,
// com.velrilio.sdk.custom.WMCustomNativeAdData: the material the adapter sets, the view binding the app asks for,
// and the events the adapter reports back to the mediation host.
package com.velrilio.sdk.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.core.api.ad.feed.WMNativeAdInnerData;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;

import java.util.List;

public abstract class WMCustomNativeAdData extends WMCustomEvents {
    public boolean expressAd;
    public boolean nativeDrawAd;
    public String title;
    public String desc;
    public String iconUrl;
    public String ctaText;
    public int adPatternType;
    public int interactionType;
    public List<WMImage> imageList;
    public List<String> imageUrlList;
    public WMNativePrivacyInfo appInfo;

    public WMNativeAdInnerData getInnerData() {
        return null;
    }

    public Object getOriginNativeAdData() {
        return null;
    }

    public long getVideoDuration() {
        return 0;
    }

    public void render() {
    }

    public void bindImageViews(Context context, List<ImageView> imageViews, int placeholder) {
    }

    public void bindMediaView(Context context, ViewGroup container) {
    }

    public void bindViewForInteraction(Context context, View root, List<View> clickViews, List<View> creativeViews, View dislikeView) {
    }

    public void destroy() {
    }

    public void startVideo() {
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public void stopVideo() {
    }

    public void setVideoMute(boolean mute) {
    }

    public void setAdLogoParams(FrameLayout.LayoutParams params) {
    }

    public void setVideoProgressUpdateInterval(int intervalMs) {
    }

    public void callNativeAdShow() { report("nativeAdShow"); }
    public void callNativeAdClick() { report("nativeAdClick"); }
    public void callNativeAdShowError(WMAdapterError error) { report("nativeAdShowError", error); }
    public void callNativeAdRenderSuccess(View view, int width, int height) { report("nativeAdRenderSuccess", view, width, height); }
    public void callNativeAdDislikeShow() { report("nativeAdDislikeShow"); }
    public void callNativeAdDislikeSelect(int position, String value, boolean enforce) { report("nativeAdDislikeSelect", position, value, enforce); }
    public void callNativeAdDislikeDismiss() { report("nativeAdDislikeDismiss"); }
    public void callNativeAdVideoLoad() { report("nativeAdVideoLoad"); }
    public void callNativeAdVideoStart() { report("nativeAdVideoStart"); }
    public void callNativeAdVideoPause() { report("nativeAdVideoPause"); }
    public void callNativeAdVideoResume() { report("nativeAdVideoResume"); }
    public void callNativeAdVideoCompleted() { report("nativeAdVideoCompleted"); }
    public void callNativeAdVideoProgressUpdate(long position, long duration) { report("nativeAdVideoProgress", position, duration); }
    public void callNativeAdVideoError(WMAdapterError error) { report("nativeAdVideoError", error); }
    public void callNativeAdAPKDownloadIdle() { report("apkDownloadIdle"); }
    public void callNativeAdAPKDownloadActive(long total, long current, String file, String app) { report("apkDownloadActive", total, current, file, app); }
    public void callNativeAdAPKDownloadPaused(long total, long current, String file, String app) { report("apkDownloadPaused", total, current, file, app); }
    public void callNativeAdAPKDownloadFailed(long total, long current, String file, String app) { report("apkDownloadFailed", total, current, file, app); }
    public void callNativeAdAPKDownloadFinished(long total, String file, String app) { report("apkDownloadFinished", total, file, app); }
    public void callNativeAdAPKDownloadInstalled(String file, String app) { report("apkDownloadInstalled", file, app); }

    public void setIsExpressAd(boolean expressAd) { this.expressAd = expressAd; }
    public void setIsNativeDrawAd(boolean nativeDrawAd) { this.nativeDrawAd = nativeDrawAd; }
    public void setTitle(String title) { this.title = title; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setAdPatternType(int adPatternType) { this.adPatternType = adPatternType; }
    public void setInteractionType(int interactionType) { this.interactionType = interactionType; }
    public void setCTAText(String ctaText) { this.ctaText = ctaText; }
    public void setImageList(List<WMImage> imageList) { this.imageList = imageList; }
    public void setImageUrlList(List<String> imageUrlList) { this.imageUrlList = imageUrlList; }
    public void setAppInfo(WMNativePrivacyInfo appInfo) { this.appInfo = appInfo; }
}
