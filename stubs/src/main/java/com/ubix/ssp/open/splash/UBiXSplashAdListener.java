// Stand-in for the UBiX ad network SDK's splash listener, com.ubix.ssp.open.splash.UBiXSplashAdListener.
package com.ubix.ssp.open.splash;

import com.ubix.ssp.open.AdError;

public interface UBiXSplashAdListener {
    void onAdResponseSucceed();

    void onAdLoadSucceed();

    void onAdLoadFailed(AdError error);

    void onAdExposed();

    void onAdExposeFailed(AdError error);

    void onAdClicked();

    void onAdSkipped();

    void onAdClosed();
}
