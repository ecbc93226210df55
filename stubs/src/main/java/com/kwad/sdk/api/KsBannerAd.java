// Stand-in for the Kuaishou ad network SDK's banner ad, com.kwad.sdk.api.KsBannerAd.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

public interface KsBannerAd {
    interface BannerAdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onAdClose();

        void onAdShowError(int code, String msg);
    }

    int getECPM();

    View getView(Context context, BannerAdInteractionListener listener, KsAdVideoPlayConfig config);
}
