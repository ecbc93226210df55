/*
 * Loads and shows a single KsAdSDK interstitial ad for the UMT interstitial contract. load
 * requests one ad. onRequestResult marks the request as answered and reports that the data has
 * loaded, and after that point errors count as cache failures. onInterstitialAdLoad keeps the
 * first ad, starts material capture and reports cache success, with the eCPM only for bidding type
 * 1. show builds a play config from the mute status and attaches a listener that forwards clicks,
 * shows and video errors. Close and page-dismiss both go through one guarded call, so dismiss is
 * reported at most once per show.
 */
package com.lantedex.network.kuaishou;

import android.app.Activity;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.interstitial.api.UMTCustomInterstitialAdapter;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;
import com.lantedex.network.kuaishou.util.KsDataConverter;

import java.util.List;

public class KsInterstitialAdapter extends UMTCustomInterstitialAdapter {
    public static final String TAG = KsInterstitialAdapter.class.getSimpleName();

    /**
     * Set from the first ad of the load result; until then it is null, which makes show do nothing
     * and isReady report not ready.
     */
    private KsInterstitialAd InterstitialAd;

    /**
     * Reset to false on each show and set by the first dismiss report, so onAdClosed and
     * onPageDismiss together report dismiss only once.
     */
    private boolean dismissCalled;

    @Override
    public void load(Context context, UMTAdConfig adConfig, UMTAdnServerConfig adnConfig) {

        AdnConfigHelper.applyAdnConfig(adnConfig);

        KsScene scene = new KsScene.Builder(KsDataConverter.toKsPosId(adnConfig.getAdnSlotId()))
                .adNum(1)
                .build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {

            @Override
            public void onError(int code, String msg) {
                showLoge(TAG, "onError code:" + code + " msg:" + msg);
                // status becomes 1 in onRequestResult, so an error after the request was answered
                // is a cache failure and an error before it is a load failure.
                if (status == 1) {
                    callAdCacheFail(code + "", msg);
                } else {
                    callLoadFail("" + code, msg);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
                showLog(TAG, "onRequestResult");
                status = 1;


                callAdDataLoadSucc();
            }

            @Override
            public void onInterstitialAdLoad(List<KsInterstitialAd> adList) {
                showLog(TAG, "onInterstitialAdLoad");
                // Only the first ad is kept. A null or empty list reports a cache failure.
                if (adList != null && !adList.isEmpty()) {
                    InterstitialAd = adList.get(0);

                    //获取广告素材信息
                    setOriginalMaterialAsync(InterstitialAd, adnConfig.getAdpc(), new KsInterstitialMaterialListener());

                    // bidding type 1 reports the ad's eCPM
                    if (adnConfig.getBiddingType() == 1) {
                        callAdCacheSucc(InterstitialAd.getECPM());
                    } else {
                        callAdCacheSucc();
                    }
                } else {
                    callAdCacheFail(ErrorConstant.ADN_LOAD_CACHE_FAIL.getCodeString(), ErrorConstant.ADN_LOAD_CACHE_FAIL.getMsg());
                }
            }
        });

    }

    @Override
    public void show(Activity activity) {
        showLog(TAG, "show");
        // Video sound is enabled only when the mute status is 3; any other value disables it.
        boolean muteAudio = getMuteStatus() == 3;
        showInterstitialAd(activity, new KsVideoPlayConfig.Builder().videoSoundEnable(muteAudio).build());
    }

    /**
     * 展示插屏广告
     */
    private void showInterstitialAd(Activity activity, KsVideoPlayConfig config) {
        if (InterstitialAd != null) {
            dismissCalled = false;
            // A new listener is attached on every show and replaces any earlier one.
            InterstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {

                @Override
                public void onAdClicked() {
                    showLog(TAG, "onAdClicked");
                    callAdClick();
                }

                @Override
                public void onAdShow() {
                    showLog(TAG, "onAdShow");
                    callAdShow();

                }

                @Override
                public void onSkippedAd() {
                    showLog(TAG, "onSkippedAd");

                }

                @Override
                public void onAdClosed() {
                    showLog(TAG, "onAdClosed");
                    callAdDismissOnce();
                }

                @Override
                public void onPageDismiss() {
                    showLog(TAG, "--onPageDismiss");
                    callAdDismissOnce();
                }

                @Override
                public void onVideoPlayStart() {
                    showLog(TAG, "onVideoPlayStart");
                }

                @Override
                public void onVideoPlayEnd() {
                    showLog(TAG, "onVideoPlayEnd:");
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    showLog(TAG, "onVideoPlayError code:" + code);
                    callAdShowError(code + "", ErrorConstant.ADN_SHOW_FAIL.getMsg());
                }
            });
            InterstitialAd.showInterstitialAd(activity, config);
        }
    }

    private void callAdDismissOnce() {
        if (!dismissCalled) {
            dismissCalled = true;
            callAdDismiss();
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Depends only on whether an ad was stored; nothing clears it after it has been shown.
     */
    @Override
    public AdnReadyStatus isReady() {
        if (InterstitialAd != null) {
            return AdnReadyStatus.ADN_READY;
        } else {
            return AdnReadyStatus.ADN_NOT_READY;
        }
    }
}
