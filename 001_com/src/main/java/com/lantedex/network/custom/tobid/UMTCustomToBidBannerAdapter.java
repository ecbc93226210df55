/*
 * Adapts the UMTSDK banner loader to the WMCustomBannerAdapter contract. loadAd builds a
 * UMTAdConfig from the placement id and an optional size. Its listener stores the loaded
 * UMTBannerView and passes load, show, click, close and error events on to the base class call
 * methods. isReady, getBannerView, destroyAd and notifyBiddingResult all work on that stored view,
 * so they only act after onAdLoaded has run.
 */
package com.lantedex.network.custom.tobid;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lantedex.UMTSDK;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdSession;
import com.lantedex.api.bean.UMTBannerAdListener;
import com.lantedex.api.bean.UMTBannerView;
import com.lantedex.api.bean.UMTErrorInfo;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomBannerAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class UMTCustomToBidBannerAdapter extends WMCustomBannerAdapter {

    private final String TAG = "UMTCustomToBidBannerAdapter";

    private UMTBannerView bannerView;

    @Override
    public void loadAd(final Context context, final Map<String, Object> serverExtrasMap, Map<String, Object> localExtrasMap) {
        try {
            // The placement id comes from the local extras, while the size comes from the server
            // extras.
            final String placementId = (String) localExtrasMap.get("placementId");
            // Defaults of 320 by 50 stay in place for a missing or "0" value, so width "0" and
            // height "250" give 320 by 250.
            int width = 320;
            int height = 50;
            try {
                Object size = serverExtrasMap.get("ad_key_width");
                if (size != null && !"0".equals(String.valueOf(size))) {
                    width = Integer.parseInt(String.valueOf(size));
                }

                size = serverExtrasMap.get("ad_key_height");
                if (size != null && !"0".equals(String.valueOf(size))) {
                    height = Integer.parseInt(String.valueOf(size));
                }
            } catch (Throwable e) {
                Log.e(TAG, "loadAd parse size: " + e);
            }

            UMTAdConfig config = new UMTAdConfig.Builder()
                    // 必要入参-广告源ID
                    .setSlotId(placementId)
                    .setWidth(width)
                    .setHeight(height)
                    .build();
            UMTSDK.createAdLoader().loadBannerAd(context, config, new UMTBannerAdListener() {

                @Override
                public void onAdStart(UMTAdSession<UMTBannerView> adSession) {
                    Log.e(TAG, "onAdStart: ");
                }

                @Override
                public void onAdLoaded(UMTBannerView ad) {
                    Log.e(TAG, "onAdLoaded: ");
                    //加载广告成功
                    bannerView = ad;

                    // 1: bidding
                    if (getBiddingType() == 1) {
                        // When bidding, the eCPM from the ad's network info is reported as the bid
                        // price, before load success is signalled.
                        callLoadBiddingSuccess(new BidPrice(bannerView.getAdnInfo().getEcpm() + ""));
                    }

                    callLoadSuccess();
                }

                @Override
                public void onAdShow(UMTBannerView ad) {
                    Log.e(TAG, "onAdShow: ");
                    callBannerAdShow();
                }

                @Override
                public void onAdClick() {
                    Log.e(TAG, "onAdClick: ");
                    callBannerAdClick();
                }

                @Override
                public void onAdDismiss() {
                    Log.e(TAG, "onAdDismiss: ");
                    callBannerAdClosed();
                }

                @Override
                public void onShowError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onShowError: " + errorInfo.getCode() + ":" + errorInfo.getMsg());
                    //广告展示失败
                    callBannerAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorInfo.getCode(), errorInfo.getMsg()));
                }

                @Override
                public void onError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onError: " + errorInfo.getCode() + ":" + errorInfo.getMsg());
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorInfo.getCode(), errorInfo.getMsg()));
                }
            });
        } catch (Throwable throwable) {
            // Errors thrown while building or starting the request are reported as a load failure
            // carrying the exception message.
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), throwable.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Any status other than ADN_NOT_READY counts as ready.
        return bannerView != null && bannerView.isValid() != AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void destroyAd() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult biddingResult) {
        Log.e(TAG, "handleBiddingResult biddingType=" + getBiddingType() + ", Ad != null =>" + (bannerView != null) + ", " + biddingResult.toString());
        // The loaded view itself is the feedback target for the win or loss report; with no loaded
        // view the result is only logged.
        if (bannerView != null) {
            BiddingUtils.handleBiddingResult(biddingResult, getBiddingType(), bannerView);
        }
    }
}
