// Stand-in for com.lantedex.network.kuaishou.KsFeedExpressAd (an adapter part of the UMT ad SDK), missing from the first commit: a Kuaishou template feed ad as a custom feed ad: its view is the SDK's feed view.
package com.lantedex.network.kuaishou;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.api.KsFeedAd;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.nano.ADPC;
import com.lantedex.feed.api.UMTCustomFeedAdBean;
import com.lantedex.feed.api.UMTFeedAdView;
import com.lantedex.utils.BaseUtils;

/**
 * Wraps the network SDK's template feed ad as a custom feed bean. init stores the ad and routes
 * its click, show and dislike events to the base class callbacks. renderView fetches the SDK's
 * ready-made view for getExpressView. onDestroy drops both references, so later calls see an ad
 * that is not ready.
 */
public class KsFeedExpressAd extends UMTCustomFeedAdBean {
    private KsFeedAd ad;
    private View view;

    public void init(KsFeedAd ad, ADPC adpc) {
        this.ad = ad;
        ad.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
            @Override public void onAdClicked() { callAdClick(); }
            @Override public void onAdShow() { callAdShow(); }
            // A dislike is reported to the app as a dismiss.
            @Override public void onDislikeClicked() { callAdDismiss(); }
        });
    }

    /**
     * Zero before init and after onDestroy.
     */
    @Override public long getBiddingPrice() { return ad == null ? 0 : ad.getECPM(); }
    /**
     * Nothing to register here, because events arrive through the listener set in init.
     */
    @Override public void register(Activity activity, UMTFeedAdView adView, UMTFeedExtraInfo extraInfo) { }
    @Override public boolean isFeedExpress() { return true; }
    @Override public AdnReadyStatus getReadyStatus() { return ad != null ? AdnReadyStatus.ADN_READY : AdnReadyStatus.ADN_NOT_READY; }

    @Override
    public void renderView() {
        // Rendering before init or after onDestroy reports a render fail with code "-1" and leaves
        // the view null.
        if (ad == null) {
            callRenderFail("-1", "no ad");
            return;
        }
        view = ad.getFeedView(BaseUtils.getContext());
        callRenderSucc();
    }

    @Override
    public View getExpressView() {
        return view;
    }

    @Override
    public void onDestroy() {
        ad = null;
        view = null;
    }
}
