// Stand-in for the Kuaishou ad network SDK's self-render native ad, com.kwad.sdk.api.KsNativeAd.
package com.kwad.sdk.api;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public interface KsNativeAd {
    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }

    int getECPM();

    String getAdDescription();

    String getActionDescription();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);
}
