// Stand-in for com.lantedex.network.kuaishou.KsFeedNativeAd (an adapter part of the UMT ad SDK), missing from the first commit: a Kuaishou self-render ad as a custom feed ad: its text as material, the app's views registered with the SDK.
package com.lantedex.network.kuaishou;

import android.app.Activity;
import android.view.View;

import com.kwad.sdk.api.KsNativeAd;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.nano.ADPC;
import com.lantedex.feed.api.UMTAbsFeedMaterial;
import com.lantedex.feed.api.UMTCustomFeedAdBean;
import com.lantedex.feed.api.UMTFeedAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the network SDK's self-render ad as a custom feed bean. init exposes the ad's text as
 * material, and register hands the app's views to the SDK so its click and show events reach the
 * base class callbacks. Ready status and price depend only on whether the ad reference is still
 * held, which onDestroy clears.
 */
public class KsFeedNativeAd extends UMTCustomFeedAdBean {
    private KsNativeAd ad;

    public void init(final KsNativeAd ad, ADPC adpc) {
        this.ad = ad;
        // The material reads the captured final parameter rather than the field, so it keeps
        // answering after onDestroy clears this.ad.
        setMaterialInfo(new UMTAbsFeedMaterial() {
            @Override public String getTitle() { return ad.getAdDescription(); }
            @Override public String getDescription() { return ad.getAdDescription(); }
            @Override public String getCTAText() { return ad.getActionDescription(); }
        });
    }

    @Override public long getBiddingPrice() { return ad == null ? 0 : ad.getECPM(); }
    @Override public boolean isFeedExpress() { return false; }
    @Override public AdnReadyStatus getReadyStatus() { return ad != null ? AdnReadyStatus.ADN_READY : AdnReadyStatus.ADN_NOT_READY; }

    @Override
    public void register(Activity activity, UMTFeedAdView adView, UMTFeedExtraInfo extraInfo) {
        // Registering before init or after destroy does nothing and reports no error.
        if (ad == null) return;
        // Click views combine the app's general and creative click lists. When both are null or
        // empty, the whole ad view becomes the click area.
        List<View> clicks = new ArrayList<>();
        if (extraInfo != null && extraInfo.getClickViewList() != null) clicks.addAll(extraInfo.getClickViewList());
        if (extraInfo != null && extraInfo.getCreativeClickViewList() != null) clicks.addAll(extraInfo.getCreativeClickViewList());
        if (clicks.isEmpty()) clicks.add(adView);
        ad.registerViewForInteraction(adView, clicks, new KsNativeAd.AdInteractionListener() {
            @Override public void onAdClicked(View view, KsNativeAd nativeAd) { callAdClick(); }
            @Override public void onAdShow(KsNativeAd nativeAd) { callAdShow(); }
        });
    }

    @Override
    public void onDestroy() {
        ad = null;
    }
}
