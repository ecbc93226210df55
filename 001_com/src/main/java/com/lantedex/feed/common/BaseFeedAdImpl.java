// Stand-in for com.lantedex.feed.common.BaseFeedAdImpl of the UMT ad SDK core, missing from the first commit: the app-facing feed ad: it hands the app's calls to the network's ad and keeps the app's listeners.
package com.lantedex.feed.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdnInfo;
import com.lantedex.api.bean.UMTDislikeListener;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedDownloadAdListener;
import com.lantedex.api.bean.UMTFeedEventListener;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.bean.UMTFeedMaterial;
import com.lantedex.api.bean.UMTFeedRenderListener;
import com.lantedex.api.bean.UMTFeedVideoAdListener;
import com.lantedex.base.bean.AdBean;
import com.lantedex.common.interfaces.IAdnProxy;
import com.lantedex.feed.api.UMTFeedAdView;

import java.util.Map;

/**
 * Presents a network's custom feed ad, reached through the FeedAdBridge's bean, to the app as a
 * UMTFeedAd. Reads, rendering, video control and destroy are forwarded to that bean. The listener
 * setters only store listeners in package-private fields that FeedAdBridge reads when the bean
 * reports events. Instances come from createFeedAdImpl, and the bridge must have its bean bound
 * before any forwarding method runs.
 */
public class BaseFeedAdImpl implements UMTFeedAd {
    /**
     * The bean is read through this bridge on every call, so a later bind on the bridge is seen
     * here.
     */
    private final FeedAdBridge bridge;
    /**
     * Package-private so FeedAdBridge can read them; each stays null until the app sets it, and
     * the bridge skips events whose listener is null.
     */
    UMTFeedEventListener eventListener;
    UMTFeedVideoAdListener videoListener;
    UMTFeedDownloadAdListener downloadListener;
    UMTDislikeListener dislikeListener;
    UMTFeedRenderListener renderListener;
    private AdBean adBean;

    private BaseFeedAdImpl(FeedAdBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * The proxy argument plays no part in building the impl.
     */
    public static BaseFeedAdImpl createFeedAdImpl(FeedAdBridge bridge, IAdnProxy proxy) {
        return new BaseFeedAdImpl(bridge);
    }

    public void init(AdBean adBean, IAdnProxy proxy) {
        this.adBean = adBean;
    }

    /**
     * The returned UMTAdnInfo is a lambda that reads the bean's bidding price each time it is
     * called, so the price is not fixed when getAdnInfo returns.
     */
    @Override public UMTAdnInfo getAdnInfo() { return () -> bridge.bean.getBiddingPrice(); }
    @Override public UMTFeedMaterial getMaterial() { return bridge.bean.getInfo(); }
    @Override public boolean isExpressAd() { return bridge.bean.isFeedExpress(); }
    @Override public AdnReadyStatus isValid() { return bridge.bean.getReadyStatus(); }
    @Override public int getExpressAdMaterialType() { return bridge.bean.getExpressAdMaterialType(); }
    @Override public void render() { bridge.bean.renderView(); }

    @Override
    public void register(Activity activity, UMTFeedAdView adView, ViewGroup showView, UMTFeedExtraInfo extraInfo) {
        // An express ad supplies its own view, which is placed only if the bean has one;
        // KsFeedExpressAd's stays null until renderView. A self-render ad uses the app's showView,
        // and only while it has no parent yet.
        if (bridge.bean.isFeedExpress()) {
            View express = bridge.bean.getExpressView();
            if (express != null) adView.innerRenderView(express);
        } else if (showView != null && showView.getParent() == null) {
            adView.innerRenderView(showView);
        }
        // The bean registers in both branches, after any view has been placed.
        bridge.bean.register(activity, adView, extraInfo);
    }

    @Override public void startVideo() { bridge.bean.startVideo(); }
    @Override public void pauseVideo() { bridge.bean.pauseVideo(); }
    @Override public void resumeVideo() { bridge.bean.resumeVideo(); }
    @Override public void stopVideo() { bridge.bean.stopVideo(); }
    @Override public void setVideoMute(boolean mute) { bridge.bean.setVideoMute(mute); }
    @Override public void destroy() { bridge.bean.onDestroy(); }
    @Override public void setFeedEventListener(UMTFeedEventListener l) { eventListener = l; }
    @Override public void setFeedVideoAdListener(UMTFeedVideoAdListener l) { videoListener = l; }
    @Override public void setFeedDownloadAdListener(UMTFeedDownloadAdListener l) { downloadListener = l; }
    @Override public void setDislikeInteractionListener(UMTDislikeListener l) { dislikeListener = l; }
    @Override public void setFeedExpressRenderListener(UMTFeedRenderListener l) { renderListener = l; }
    @Override public void notifyBiddingWin(Map<String, String> params) { }
    @Override public void notifyBiddingLoss(Map<String, String> params) { }
}
