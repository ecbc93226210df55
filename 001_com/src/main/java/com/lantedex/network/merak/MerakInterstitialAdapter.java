/*
 * Bridges one interstitial slot of the ad SDK into the UMT interstitial adapter contract. load
 * creates the SDK manager and registers a listener that turns each SDK event into the matching
 * base-class callback. It then attaches the sensor flag and starts the request. show, isReady,
 * notifyWin, notifyLoss and destroy all act on that same manager field, and each first checks it
 * for null, so calling them before load does nothing or reports not ready.
 */
package com.lantedex.network.merak;

import android.app.Activity;
import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.interstitial.api.UMTCustomInterstitialAdapter;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.interstitial.UBiXInterstitialAdListener;
import com.ubix.ssp.open.interstitial.UBiXInterstitialManager;
import com.ubix.ssp.open.manager.UBiXAdManager;

import java.util.HashMap;

public class MerakInterstitialAdapter extends UMTCustomInterstitialAdapter {
    public final static String TAG = MerakInterstitialAdapter.class.getSimpleName();

    /**
     * Created anew on every load call and null until the first one, which is what the null checks
     * in the other methods guard against.
     */
    private UBiXInterstitialManager interstitialManager;

    @Override
    public void load(Context context, UMTAdConfig adConfig, final UMTAdnServerConfig customConfig) {
        interstitialManager = UBiXAdManager.createInterstitialAd();
        interstitialManager.loadInterstitialAd(context,customConfig.getAdnSlotId(), new UBiXInterstitialAdListener() {
            @Override
            public void onAdLoadSucceed() {
                showLog(TAG,"onAdLoadSucceed");
                // The ad's material and the reflected PR value are handed to the base class before
                // cache success is signalled.
                reportMaterial(MerakUtils.createReportMaterialWrapper(interstitialManager.getParamsReview()));
                setDmr(MerakUtils.getPR(interstitialManager));
                // bidding type 1: the ADN reports its own price
                if(customConfig.getBiddingType()== 1){
                    showLog(TAG,"onAdLoadSucceed price"+interstitialManager.getPrice());
                    // Only in this case does the SDK's own price travel with the success; any
                    // other bidding type signals success without a price.
                    callAdCacheSucc(interstitialManager.getPrice());
                }else {
                    callAdCacheSucc();
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                // The numeric SDK code is passed on as a string, so code 40001 becomes "40001".
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG,"onAdLoadFailed - code: " + errorCode + ", msg: "+ errorMsg);
                callLoadFail(errorCode, errorMsg);
            }

            @Override
            public void onAdClicked() {
                showLog(TAG,"onAdClicked");
                callAdClick();
            }

            @Override
            public void onAdExposed() {
                showLog(TAG,"onAdExposed");
                callAdShow();
            }

            @Override
            public void onAdExposeFailed(AdError adError) {
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG,"onAdExposeFailed - code: " + errorCode + ", msg: "+ errorMsg);
                // A failure during exposure is reported as a show error, not a load failure,
                // because the ad has already loaded by then.
                callAdShowError(errorCode, errorMsg);
            }

            @Override
            public void onAdClosed() {
                showLog(TAG,"onAdClosed");
                callAdDismiss();
            }
        });
        // The SDK takes the inverse flag: sensorEnable true sends "0" and false sends "1". The
        // extras are set after the listener is registered but before loadAd starts the request.
        HashMap<String, String> extra = new HashMap<>();
        extra.put("sensor_disabled", getUMTInitConfig().sensorEnable? "0" : "1");
        interstitialManager.setExtraInfo(extra);
        interstitialManager.loadAd();
    }

    @Override
    public AdnReadyStatus isReady() {
        if(interstitialManager!=null){
            // Readiness is whatever the SDK's isValid says at this moment; a manager that was
            // never created counts as not ready.
            boolean isReady = interstitialManager.isValid();
            showLog(TAG,"isReady: " + isReady);
            if(isReady){
                return AdnReadyStatus.ADN_READY;
            }
           return AdnReadyStatus.ADN_NOT_READY;
        }
        return AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void destroy() {
        showLog(TAG,"destroy");
        if(interstitialManager!=null){
            interstitialManager.destroy();
        }
    }

    @Override
    public void show(Activity activity) {
        showLog(TAG,"show");
        // Without a manager or with a null activity the call does nothing and raises no show-error
        // callback.
        if(interstitialManager!=null&&activity!=null){
            interstitialManager.showAd(activity);
        }
    }

    @Override
    public void notifyWin(BiddingFeedBackBean price) {
        showLog(TAG,"notifyWin");
        if(interstitialManager!=null){
            // On a win the SDK is told the second price that MerakBiddingUtils derives from the
            // feedback bean.
            interstitialManager.winNotice(MerakBiddingUtils.getSecondPrice(price));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean price) {
        showLog(TAG,"notifyLoss");
        if(interstitialManager!=null){
            // On a loss the SDK receives failure info built by MerakBiddingUtils from the same
            // bean.
            interstitialManager.lossNotice(MerakBiddingUtils.getFailInfo(price));
        }
    }

}
