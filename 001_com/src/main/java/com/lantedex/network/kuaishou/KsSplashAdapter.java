/*
 * Adapts Kuaishou SDK splash ads to the UMTCustomSplashAdapter callbacks. load builds the scene
 * for the converted slot id, with shake and rotate interactions turned off when the init config's
 * sensorEnable is false. The SDK then reports the request result, which sets the inherited status
 * to 1 and reports data success, and the loaded ad, which is stored, has its material reported and
 * reports cache success. show then builds the ad's view and adds it to the given container.
 * isReady needs a stored ad that is still enabled.
 */
package com.lantedex.network.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.api.model.SplashAdExtraData;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;
import com.lantedex.network.kuaishou.util.KsDataConverter;
import com.lantedex.splash.api.UMTCustomSplashAdapter;
import com.lantedex.utils.BaseUtils;

public class KsSplashAdapter extends UMTCustomSplashAdapter {

    private static final String TAG = KsSplashAdapter.class.getSimpleName();

    private KsSplashScreenAd splashScreenAd;

    @Override
    public void load(Context context, UMTAdConfig adConfig, final UMTAdnServerConfig serverConfig) {
        AdnConfigHelper.saveServerConfig(serverConfig);
        KsScene.Builder builder = new KsScene.Builder(KsDataConverter.toSlotPosId(serverConfig.getAdnSlotId()));
        SplashAdExtraData splashAdExtraData = new SplashAdExtraData();
        // With sensorEnable false, both shake and rotate are disabled; with true, both are left
        // enabled.
        splashAdExtraData.setDisableShakeStatus(!getUMTInitConfig().sensorEnable);//禁止摇一摇功能
        splashAdExtraData.setDisableRotateStatus(!getUMTInitConfig().sensorEnable);//禁止旋转功能
        builder.setSplashExtraData(splashAdExtraData);
        KsAdSDK.getLoadManager().loadSplashScreenAd(builder.build(), new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                showLoge(TAG, "onError: code" + code + " msg:" + msg);
                // Once onRequestResult has set status to 1, an error is treated as a cache
                // failure; before that it is a load failure.
                if (status == 1) {
                    callAdCacheFail("" + code, msg);
                } else {
                    callLoadFail("" + code, msg);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
                showLog(TAG, "onRequestResult");
                status = 1;
                // Data success never carries a price here; in bidding mode the eCPM is only
                // reported at the cache stage below.
                callAdDataLoadSucc();
            }

            @Override
            public void onSplashScreenAdLoad(KsSplashScreenAd ad) {
                showLog(TAG, "onSplashScreenAdLoad");
                splashScreenAd = ad;
                reportMaterial(KsDataConverter.toMaterial(ad.getKSAdInfoData()));
                setOriginalMaterialAsync(ad, serverConfig.getAdpc(), new OriginalMaterialListener());
                // For biddingType 1, the stored ad's eCPM is logged and passed to callAdCacheSucc;
                // any other type reports success without a price.
                if (serverConfig.getBiddingType() == 1) {
                    showLog(TAG, "onAdLoadSuccess price:" + splashScreenAd.getECPM());
                    callAdCacheSucc(splashScreenAd.getECPM());
                } else {
                    callAdCacheSucc();
                }
            }
        });
    }

    @Override
    public void show(ViewGroup container) {
        showLog(TAG, "show");
        // With no loaded ad or no container, show returns without building a view or reporting an
        // error.
        if (splashScreenAd != null && container != null) {
            View splashView = splashScreenAd.getView(BaseUtils.getContext(), new KsSplashScreenAd.SplashScreenAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    showLog(TAG, "onAdClicked");
                    callAdClick();
                }

                @Override
                public void onAdShowError(int code, String extra) {
                    showLoge(TAG, "onAdShowError code:" + code + " msg:" + extra);
                    callAdShowError("" + code, extra);
                }

                @Override
                public void onAdShowStart() {
                    showLog(TAG, "onAdShowStart");
                    callAdShow();
                }

                @Override
                public void onAdShowEnd() {
                    showLog(TAG, "onAdShowEnd");
                    // A skip sets the dismiss type to 2 before dismissing; if an end event then
                    // follows, type 2 is kept, so the skip is not overwritten by 1.
                    if (getDismissType() != 2) {
                        setDismissType(1);
                    }
                    callAdDismiss();
                }

                @Override
                public void onSkippedAd() {
                    showLog(TAG, "onSkippedAd");
                    // Skipping reports its own dismiss with type 2, so a skip followed by an end
                    // event can call callAdDismiss twice.
                    setDismissType(2);
                    callAdDismiss();
                }

                @Override
                public void onDownloadTipsDialogShow() {
                    showLog(TAG, "onDownloadTipsDialogShow");
                }

                @Override
                public void onDownloadTipsDialogDismiss() {
                    showLog(TAG, "onDownloadTipsDialogDismiss");
                }

                @Override
                public void onDownloadTipsDialogCancel() {
                    showLog(TAG, "onDownloadTipsDialogCancel");
                }
            });
            // addView can throw, for example if the view already has a parent. The failure is
            // logged and reported as a show error.
            try {
                // The splash view fills the container in both width and height.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                container.addView(splashView, layoutParams);
            } catch (Throwable e) {
                showException(e);
                callAdShowError(e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            }
        }
    }


    @Override
    public void destroy() {

    }

    @Override
    public AdnReadyStatus isReady() {
        // Ready only when an ad has been stored and the SDK still reports it as enabled.
        if (splashScreenAd != null && splashScreenAd.isAdEnable()) {
            return AdnReadyStatus.ADN_READY;
        } else {
            return AdnReadyStatus.ADN_NOT_READY;
        }
    }
}
