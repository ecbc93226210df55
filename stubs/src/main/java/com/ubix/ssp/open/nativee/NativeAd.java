// Stand-in for the UBiX ad network SDK's self-render native ad, com.ubix.ssp.open.nativee.NativeAd: a plain
// single-image ad, no download, no video; exposure when the registered container is attached, clicks on the
// registered views, close on the close view.
package com.ubix.ssp.open.nativee;

import android.view.View;
import android.view.ViewGroup;

import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NativeAd {
    public interface CustomizeVideo {
        String getVideoUrl();

        int getVideoWidth();

        int getVideoHeight();

        String getCoverUrl();
    }

    private final String id;
    private boolean valid = true;

    public NativeAd(String id) {
        this.id = id;
    }

    /**
     * Title, description, source and button text are fixed strings in this stub, the same for
     * every ad, while the UBiX SDK takes them from the ad it was served.
     */
    public String getTitle() { return "ubix ad"; }
    public String getDesc() { return "A plain ad from the UBiX stand-in"; }
    public String getAdSource() { return "ubix"; }
    public String getActionButtonText() { return "Open"; }
    public String getAppIcon() { return ""; }
    public boolean isDownloadAd() { return false; }
    public boolean isVideoAd() { return false; }
    public boolean isShakeAd() { return false; }
    /** 1 image, 2 video, 3 image group. */
    public int getCreativeType() { return 1; }
    public List<UBiXImage> getImageList() { return Collections.singletonList(new UBiXImage("https://ubix.stand-in/creative/" + id + ".png")); }
    public CustomizeVideo getCustomizeVideo() { return null; }
    public long getVideoDuration() { return 0; }
    public String getAppName() { return ""; }
    public String getAppVersion() { return ""; }
    public String getAppPublisher() { return ""; }
    public String getAppPrivacyLink() { return ""; }
    public String getAppPermissionLink() { return ""; }
    public String getAppIntroduceLink() { return ""; }
    public long getAppDownloadSize() { return 0; }
    public String getAppPackageName() { return ""; }
    public String getLandingPageUrl() { return ""; }
    public String getDownloadUrl() { return ""; }
    public String getDeeplinkUrl() { return ""; }
    public Map<String, Object> getExtraInfo() { return Collections.emptyMap(); }

    public void registerViews(ViewGroup container, List<View> clickViews, List<View> creativeViews, View closeView,
                              UBiXNativeInteractionListener listener) {
        List<View> all = new ArrayList<>();
        if (clickViews != null) all.addAll(clickViews);
        if (creativeViews != null) all.addAll(creativeViews);
        for (View v : all) v.setOnClickListener(listener::onAdClicked);
        if (closeView != null) closeView.setOnClickListener(x -> listener.onAdClosed());
        if (container.isAttachedToWindow()) listener.onAdExposed();
        else container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View x) { listener.onAdExposed(); }
            @Override public void onViewDetachedFromWindow(View x) { }
        });
    }

    public void setDownloadListener(UBiXNativeAdDownloadListener listener) { }
    public void setVideoListener(UBiXNativeVideoListener listener) { }
    public View getMediaView() { return null; }
    public void setVideoMute(boolean mute) { }
    public void startVideo() { }
    public void pauseVideo() { }
    public boolean isValid() { return valid; }
    /**
     * Every native ad here reports the same PlainUbix.PRICE rather than the price of a served ad.
     */
    public long getPrice() { return PlainUbix.PRICE; }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }
    public void destroy() { valid = false; }

    /** The delivery-metric value the adapters read by reflection. */
    private String getPR() {
        return "pr-native-" + id;
    }
}
