// Stand-in for the ToBid mediation SDK's material of one native ad as an adapter exposes it,
// com.velrilio.sdk.core.api.ad.feed.WMNativeAdInnerData. Adapters override the getters they know.
package com.velrilio.sdk.core.api.ad.feed;

import android.graphics.Bitmap;
import android.view.View;

import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.List;

public abstract class WMNativeAdInnerData {
    private int videoWidth;
    private int videoHeight;
    private String ecpm;
    private WMImage videoCoverImage;

    public String getTitle() { return null; }
    public String getDesc() { return null; }
    public String getIconUrl() { return null; }
    public String getCTAText() { return null; }
    public List<String> getImageUrlList() { return null; }
    public List<WMImage> getImageList() { return null; }
    public Bitmap getAdLogo() { return null; }
    public int getInteractionType() { return 0; }
    public int getAdPatternType() { return 0; }
    public boolean isExpressAd() { return false; }
    public View getExpressAdView() { return null; }
    public boolean isNativeDrawAd() { return false; }
    public WMNativeAdData.AppInfo getAppInfo() { return null; }
    public int getNetworkId() { return 0; }

    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public void setEcpm(String ecpm) { this.ecpm = ecpm; }
    public void setVideoConerImage(WMImage image) { this.videoCoverImage = image; }
}
