// Stand-in for com.lantedex.api.bean.UMTFeedAd of the UMT ad SDK core, missing from the first commit: a loaded feed ad.
package com.lantedex.api.bean;

import android.app.Activity;
import android.view.ViewGroup;

import com.lantedex.feed.api.UMTFeedAdView;

/**
 * Every method is abstract, so each network's ad object supplies its own behaviour. The listener
 * setters each take a single listener, and nothing here says whether a later call replaces an
 * earlier one.
 */
public interface UMTFeedAd extends UMTBiddingFeedBack {
    UMTAdnInfo getAdnInfo();
    UMTFeedMaterial getMaterial();
    boolean isExpressAd();
    AdnReadyStatus isValid();
    int getExpressAdMaterialType();
    void render();
    /**
     * register receives the host Activity, the feed view, the container to show in and the views
     * listed in UMTFeedExtraInfo. Any of that info's lists, or its close view, may still be null
     * if it was never set.
     */
    void register(Activity activity, UMTFeedAdView adView, ViewGroup showView, UMTFeedExtraInfo extraInfo);
    void startVideo();
    void pauseVideo();
    void resumeVideo();
    void stopVideo();
    void setVideoMute(boolean mute);
    void destroy();
    void setFeedEventListener(UMTFeedEventListener listener);
    void setFeedVideoAdListener(UMTFeedVideoAdListener listener);
    void setFeedDownloadAdListener(UMTFeedDownloadAdListener listener);
    void setDislikeInteractionListener(UMTDislikeListener listener);
    void setFeedExpressRenderListener(UMTFeedRenderListener listener);
}
