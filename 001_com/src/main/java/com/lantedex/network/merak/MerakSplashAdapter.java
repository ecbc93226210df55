/*
 * Bridges a splash slot of the ad SDK into the UMT splash adapter contract. load builds a listener
 * that reports the ad response as data loaded and the later load as cached, then registers it,
 * sets the sensor flag and starts the request. show renders the ad into a container the caller
 * supplies. The inherited status field separates failures before and after the response. The
 * inherited dismiss type records whether the splash ended by a skip (2) or by closing (1).
 */
package com.lantedex.network.merak;

import android.content.Context;
import android.view.ViewGroup;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.splash.api.UMTCustomSplashAdapter;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.manager.UBiXAdManager;
import com.ubix.ssp.open.splash.UBiXSplashAdListener;
import com.ubix.ssp.open.splash.UBiXSplashManager;

import java.util.HashMap;

public class MerakSplashAdapter extends UMTCustomSplashAdapter {
    private final static String TAG = MerakSplashAdapter.class.getSimpleName();

    /**
     * Replaced on every load; the null checks elsewhere cover calls made before load.
     */
    private UBiXSplashManager uBiXSplash;

    @Override
    public void load(Context context, UMTAdConfig adConfig, final UMTAdnServerConfig customConfig) {
        uBiXSplash = UBiXAdManager.createSpreadAd();
        UBiXSplashAdListener listener = new UBiXSplashAdListener() {
            @Override
            public void onAdResponseSucceed() {
                showLog(TAG, "onAdResponseSucceed");
                // Marks the response stage, so a later onAdLoadFailed is reported as a cache
                // failure.
                status = 1;
                // bidding type 1: the ADN reports its own price
                if(customConfig.getBiddingType() == 1){
                    // The price is attached at data load only for bidding type 1.
                    callAdDataLoadSucc(uBiXSplash.getPrice());
                }else {
                    callAdDataLoadSucc();
                }
            }

            @Override
            public void onAdLoadSucceed() {
                showLog(TAG, "onAdLoadSucceed");
                // Material and the PR value are recorded before cache success is signalled.
                reportMaterial(MerakUtils.createReportMaterialWrapper(uBiXSplash.getParamsReview()));
                setDmr(MerakUtils.getPR(uBiXSplash));
                if(customConfig.getBiddingType()== 1){
                    showLog(TAG,"onAdLoadSucceed price"+uBiXSplash.getPrice());
                    callAdCacheSucc(uBiXSplash.getPrice());
                }else {
                    callAdCacheSucc();
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed - code: " + errorCode + ", msg: " + errorMsg);
                // Example: a failure after onAdResponseSucceed has set status to 1 goes to
                // callAdCacheFail, and a failure before any response goes to callLoadFail.
                if(status == 1){
                    callAdCacheFail(errorCode, errorMsg);
                }else {
                    callLoadFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onAdClicked() {
                showLog(TAG, "onAdClicked");
                callAdClick();
            }

            @Override
            public void onAdExposed() {
                showLog(MerakSplashAdapter.TAG, "onAdExposed");
                callAdShow();
            }

            @Override
            public void onAdExposeFailed(AdError adError) {
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                // Passed on as a show error; unlike the other callbacks here, it writes no log
                // line.
                callAdShowError(errorCode, errorMsg);
            }

            @Override
            public void onAdSkipped() {
                showLog(TAG, "onAdSkipped");
                // Dismiss type 2 is set before callAdDismiss so that the dismissal is recorded as
                // a skip.
                setDismissType(2);
                callAdDismiss();
            }

            @Override
            public void onAdClosed() {
                showLog(TAG, "onAdClosed");
                // keep the skip type if the ad was skipped, otherwise mark as closed by itself
                if(getDismissType()!= 2){
                    setDismissType(1);
                }
                callAdDismiss();
            }
        };
        // Here the listener is built first and then passed in. The extras are still set after
        // registration and before loadAd.
        uBiXSplash.loadSplashAd(context, customConfig.getAdnSlotId(), listener);
        HashMap<String, String> extra = new HashMap<>();
        // Inverted flag: sensorEnable true sends "0" and false sends "1".
        extra.put("sensor_disabled", getUMTInitConfig().sensorEnable ? "0" : "1");
        uBiXSplash.setExtraInfo(extra);
        uBiXSplash.loadAd();
    }

    @Override
    public void show(ViewGroup mViewContainer) {
        showLog(TAG, "show");
        // With no manager or a null container the call does nothing and reports no error.
        if (uBiXSplash != null && mViewContainer != null) {
            uBiXSplash.showAd(mViewContainer);
        }
    }

    @Override
    public AdnReadyStatus isReady() {
        if (uBiXSplash != null) {
            // Readiness comes from the SDK's isValid; a manager that was never created means not
            // ready.
            showLog(TAG, "isReady:" + uBiXSplash.isValid());
            if (uBiXSplash.isValid()) {
                return AdnReadyStatus.ADN_READY;
            }
            return AdnReadyStatus.ADN_NOT_READY;
        } else {
            return AdnReadyStatus.ADN_NOT_READY;
        }
    }

    @Override
    public void destroy() {
        showLog(TAG, "destroy");
        if (uBiXSplash != null) {
            uBiXSplash.destroy();
        }
    }

    @Override
    public void notifyWin(BiddingFeedBackBean price) {
        showLog(TAG,"notifyWin");
        if(uBiXSplash!=null){
            // Win and loss notices pass on the second price or the failure info that
            // MerakBiddingUtils derives from the feedback bean.
            uBiXSplash.winNotice(MerakBiddingUtils.getSecondPrice(price));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean price) {
        showLog(TAG,"notifyLoss");
        if(uBiXSplash!=null){
            uBiXSplash.lossNotice(MerakBiddingUtils.getFailInfo(price));
        }
    }
}
