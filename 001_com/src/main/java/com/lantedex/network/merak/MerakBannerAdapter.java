/*
 * Adapts a banner ad from an external ad SDK to the UMT custom banner contract. load builds a
 * fresh SDK banner manager, sizes it from the ad config and forwards each SDK callback (click,
 * close, exposure, load success or failure, exposure failure) to the matching base-class call
 * method. The manager field is shared by every later method: getBannerView, isReady, the win and
 * loss notices and destroy all act on whichever manager the last load created. While that field is
 * still null they skip their work or return null or not-ready.
 */
package com.lantedex.network.merak;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.banner.api.UMTCustomBannerAdapter;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdSize;
import com.ubix.ssp.open.banner.UBiXBannerAdListener;
import com.ubix.ssp.open.banner.UBiXBannerManager;
import com.ubix.ssp.open.manager.UBiXAdManager;

public class MerakBannerAdapter extends UMTCustomBannerAdapter {
    private final String TAG = "MerakBannerAdapter";

    /**
     * Replaced on every load; null until the first load, and destroy does not clear it.
     */
    private UBiXBannerManager merakBannerAd;
    private View bannerView;

    @Override
    public void load(Context context, UMTAdConfig adConfig, UMTAdnServerConfig adnServerConfig) {
        showLog(TAG, "load");

        merakBannerAd = UBiXAdManager.createBannerAd();
        // Drops the view cached from a previous load so that getBannerView fetches it again from
        // the new manager.
        bannerView = null;
        AdSize adSize;
        // Size rules: a width of 0 or less gives full parent width with wrapped height; a positive
        // width with height 0 wraps the height, so width 600 and height 0 give AdSize(600,
        // WRAP_CONTENT); any other height is passed on as given.
        if (adConfig.width <= 0) {
            adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            if (adConfig.height == 0) {
                adSize = new AdSize(adConfig.width, ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                adSize = new AdSize(adConfig.width, adConfig.height);
            }
        }

        merakBannerAd.loadBannerAd(context, adnServerConfig.getAdnSlotId(), adSize, new UBiXBannerAdListener() {
            @Override
            public void onAdClicked() {
                showLog(TAG, "onAdClicked");
                callAdClick();
            }

            @Override
            public void onAdClosed() {
                showLog(TAG, "onAdClosed");
                callAdDismiss();
            }

            @Override
            public void onAdExposed() {
                showLog(TAG, "onAdExposed");
                callAdShow();
            }

            @Override
            public void onAdLoadSucceed() {
                showLog(TAG, "onAdLoadSucceed");
                // Material and the dmr value go to the base class before the cache callback, so
                // both are set by the time the load counts as succeeded.
                reportMaterial(MerakUtils.createReportMaterialWrapper(merakBannerAd.getParamsReview()));
                setDmr(MerakUtils.getPR(merakBannerAd));
                // bidding type 1: report the ad's own price with the cache callback
                if (adnServerConfig.getBiddingType() == 1) {
                    showLog(TAG, "onVideoCached price" + merakBannerAd.getPrice());
                    callAdCacheSucc(merakBannerAd.getPrice());
                } else {
                    callAdCacheSucc();
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                // The numeric SDK error code is turned into a string because the base-class
                // failure calls take string codes.
                String code = String.valueOf(adError.getErrorCode());
                String message = adError.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed - code: " + code + ", msg: " + message);
                callLoadFail(code, message);
            }

            @Override
            public void onAdExposeFailed(AdError adError) {
                String code = String.valueOf(adError.getErrorCode());
                String message = adError.getErrorMessage();
                showLoge(TAG, "onAdExposeFailed - code: " + code + ", msg: " + message);
                callAdShowError(code, message);
            }
        });

        // The request is started only after the slot id, size and listener have been supplied to
        // the manager.
        merakBannerAd.loadAd();
    }

    @Override
    public void destroy() {
        showLog(TAG, "destroy");
        if (merakBannerAd != null) {
            merakBannerAd.destroy();
        }
    }

    @Override
    public View getBannerView() {
        // The view is fetched once per load and cached. It stays null until an ad object exists.
        if (bannerView == null) {
            if (merakBannerAd != null) {
                bannerView = merakBannerAd.getBannerView();
            }
        }
        return bannerView;
    }

    @Override
    public AdnReadyStatus isReady() {
        // Not ready when load has never run, or when the SDK reports the loaded ad as no longer
        // valid.
        boolean isReady = (merakBannerAd != null && merakBannerAd.isValid());
        showLog(TAG, "isReady: " + isReady);
        return isReady ? AdnReadyStatus.ADN_READY : AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void notifyWin(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyWin");
        if (merakBannerAd != null) {
            // The win price comes from MerakBiddingUtils.getSecondPrice: the losing bid's price
            // when it is above 0, otherwise the winner's own price.
            merakBannerAd.winNotice(MerakBiddingUtils.getSecondPrice(biddingFeedBackBean));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyLoss");
        if (merakBannerAd != null) {
            // Loss details (winner price, platform name and reason code) are built by
            // MerakBiddingUtils.getFailInfo, which returns an empty info object for a null bean.
            merakBannerAd.lossNotice(MerakBiddingUtils.getFailInfo(biddingFeedBackBean));
        }
    }
}
