/*
 * Loads and shows UMTSDK interstitial ads on behalf of the WindMill mediation layer. loadAd
 * requests an ad for serverExtra's "placementId" and registers one listener that both stores the
 * loaded ad and forwards later show, click, close and error events as mediation callbacks. showAd,
 * isReady, notifyBiddingResult and destroyAd all act on that stored ad and do nothing with it
 * until a load has succeeded.
 */
package com.lantedex.network.custom.tobid;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lantedex.UMTSDK;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdSession;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTInterstitialAd;
import com.lantedex.api.bean.UMTInterstitialAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomInterstitialAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 类介绍：Lantedex 插屏广告适配器
 */
public class UMTCustomToBidInterstitialAdapter extends WMCustomInterstitialAdapter {

    private final String TAG = getClass().getSimpleName();

    /**
     * Null until onAdLoaded runs; each successful load replaces it.
     */
    private UMTInterstitialAd interstitialAd;

    /**
     * 此方法用于向第三方广告平台请求广告，广告的展示和点击回调也在这里实现
     */
    @Override
    public void loadAd(Context context, final Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // A missing key passes a null slot id to the builder, leaving UMTSDK to reject it
            // through onError or by throwing.
            String placementId = (String) serverExtra.get("placementId");
            Log.e(TAG, "loadAd:" + placementId);
            UMTAdConfig adConfig = new UMTAdConfig.Builder()
                    .setSlotId(placementId)
                    .setInterCloseAfterClick(true)
                    .build();

            // The same listener receives load results and, after showAd, the display events.
            UMTSDK.createAdLoader().loadInterstitialAd(context, adConfig, new UMTInterstitialAdListener() {
                @Override
                public void onAdStart(UMTAdSession<UMTInterstitialAd> session) {
                    Log.e(TAG, "onAdStart: ");
                }

                @Override
                public void onAdLoaded(UMTInterstitialAd ad) {
                    Log.e(TAG, "onAdLoaded: ");
                    // Stored before reporting, so the mediation layer can call isReady or showAd
                    // as soon as callLoadSuccess arrives.
                    interstitialAd = ad;
                    // 竞价类型为 1 时上报价格
                    if (getBiddingType() == 1) {
                        // The eCPM is sent as a string, e.g. an eCPM of 120 becomes
                        // BidPrice("120"), and is reported before the load success.
                        callLoadBiddingSuccess(new BidPrice(interstitialAd.getAdnInfo().getEcpm() + ""));
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdShow(UMTInterstitialAd ad) {
                    Log.e(TAG, "onAdShow: ");
                    callVideoAdShow();
                }

                @Override
                public void onAdClick(UMTInterstitialAd ad) {
                    Log.e(TAG, "onAdClick: ");
                    callVideoAdClick();
                }

                @Override
                public void onAdDismiss(UMTInterstitialAd ad) {
                    Log.e(TAG, "onAdDismiss: ");
                    callVideoAdClosed();
                }

                @Override
                public void onShowError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onShowError: " + errorInfo.getCode() + ":" + errorInfo.getMsg());
                    // Keeps the UMT code and message alongside the mediation's ERROR_ADN_SHOW
                    // code.
                    callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorInfo.getCode(), errorInfo.getMsg()));
                }

                @Override
                public void onError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onError: " + errorInfo.getCode() + ":" + errorInfo.getMsg());
                    // 广告加载失败的回调
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorInfo.getCode(), errorInfo.getMsg()));
                }
            });

        } catch (Throwable t) {
            // Covers exceptions thrown while reading serverExtra, building the config or starting
            // the request, e.g. a non-String placementId.
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), "catch loadAd error " + t.getMessage()));
        }
    }


    /**
     * 此方法用于展示已加载的插屏广告
     */
    @Override
    public void showAd(Activity activity, HashMap<String, String> localExtra, Map<String, Object> serverExtra) {
        try {
            // Without a loaded ad the call returns with no show or error callback.
            if (interstitialAd != null) {
                // 进行广告展示
                interstitialAd.show(activity);
            }
        } catch (Throwable t) {
            // 展示过程中的异常作为展示失败返回
            callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), "catch presentVideoAd error " + t.getMessage()));
        }
    }

    /**
     * 此方法用于在广告展示前判断是否可以进行广告展示
     */
    @Override
    public boolean isReady() {
        // 返回 true 表示有可展示的广告，false 表示无广告
        if (interstitialAd != null && interstitialAd.isValid() != AdnReadyStatus.ADN_NOT_READY) {
            // Any status other than ADN_NOT_READY counts as ready.
            return true;
        }
        return false;
    }

    /**
     * 用于回传广告竞价排序结果
     *
     * @param result 竞价排序结果
     */
    @Override
    public void notifyBiddingResult(WMBidResult result) {
        Log.e(TAG, "handleBiddingResult biddingType=" + getBiddingType() + ", Ad != null =>" +
                (interstitialAd != null) + ", " + result.toString());
        if (interstitialAd != null) {
            // Forwarded only when an ad exists, since BiddingUtils needs the ad together with the
            // bidding type to act on the result.
            BiddingUtils.handleBiddingResult(result, getBiddingType(), interstitialAd);
        }
    }

    @Override
    public void destroyAd() {
        if (interstitialAd != null) {
            // Releases the UMT ad; if no load succeeded there is nothing to release.
            interstitialAd.destroy();
        }
    }
}
