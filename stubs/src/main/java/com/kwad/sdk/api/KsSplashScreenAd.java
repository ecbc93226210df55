// Stand-in for the Kuaishou ad network SDK's splash ad, com.kwad.sdk.api.KsSplashScreenAd.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;

import com.kwad.sdk.api.model.KSAdInfoData;

public interface KsSplashScreenAd {
    interface SplashScreenAdInteractionListener {
        void onAdClicked();

        void onAdShowError(int code, String extra);

        void onAdShowStart();

        void onAdShowEnd();

        void onSkippedAd();

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        void onDownloadTipsDialogCancel();
    }

    int getECPM();

    boolean isAdEnable();

    KSAdInfoData getKSAdInfoData();

    View getView(Context context, SplashScreenAdInteractionListener listener);
}
