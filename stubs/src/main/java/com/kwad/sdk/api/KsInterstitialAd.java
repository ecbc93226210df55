// Stand-in for the Kuaishou ad network SDK's interstitial ad, com.kwad.sdk.api.KsInterstitialAd.
package com.kwad.sdk.api;

import android.app.Activity;

public interface KsInterstitialAd {
    interface AdInteractionListener {
        void onAdClicked();

        void onAdShow();

        void onSkippedAd();

        void onAdClosed();

        void onPageDismiss();

        void onVideoPlayStart();

        void onVideoPlayEnd();

        void onVideoPlayError(int code, int extra);
    }

    int getECPM();

    void setAdInteractionListener(AdInteractionListener listener);

    void showInterstitialAd(Activity activity, KsVideoPlayConfig config);
}
