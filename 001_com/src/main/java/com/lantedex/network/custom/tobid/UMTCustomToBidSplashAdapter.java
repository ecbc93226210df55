/*
 * Bridges a splash ad from UMTSDK into the WMCustomSplashAdapter contract. loadAd works out the ad
 * size in dp, from the screen by default or from size hints in localExtras, and then requests the
 * ad by placementId. The listener stores the result in splashAd and maps each UMTSDK event to an
 * adapter callback. isReady, showAd, notifyBiddingResult and destroyAd all act only on that stored
 * ad, so they have no effect until onAdLoaded has run.
 */
package com.lantedex.network.custom.tobid;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;

import com.lantedex.UMTSDK;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdSession;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTSplashAd;
import com.lantedex.api.bean.UMTSplashAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomSplashAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.Map;

public class UMTCustomToBidSplashAdapter extends WMCustomSplashAdapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Assigned only in onAdLoaded, and checked for null by every method that uses it.
     */
    private UMTSplashAd splashAd;

    /**
     * 判断广告是否就绪
     */
    @Override
    public boolean isReady() {
        // Any status except ADN_NOT_READY is treated as ready.
        return splashAd!=null&&splashAd.isValid()!=AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void loadAd(Context context, Map<String, Object> localExtras, Map<String, Object> serverExtas) {
        try {
            String placementId = (String) serverExtas.get("placementId");
            float expressWidth = 0;
            float expressHeight = 0;
            // The full display size in pixels, converted with Utils.px2dp, is the default, so a
            // request with no size hints still asks for the whole screen.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int realWidth = dm.widthPixels;
            int realHeight = dm.heightPixels;
            expressWidth = Utils.px2dp(realWidth);
            expressHeight = Utils.px2dp(realHeight);
            // Each hint is parsed with Integer.parseInt on its string form. A value of 1080 or
            // "1080" is used, while null or "0" keeps the screen value. A value like 1080.0, or a
            // null localExtras, throws and is only logged, so whatever was set before the failure
            // stays: a valid width survives a bad height.
            try {
                Object widthObj = localExtras.get("ad_key_width");
                if (widthObj!=null&&!"0".equals(String.valueOf(widthObj))) {
                    expressWidth = Utils.px2dp(Integer.parseInt(String.valueOf(widthObj)));
                }
                Object heightObj = localExtras.get("ad_key_height");
                if (heightObj!=null&&!"0".equals(String.valueOf(heightObj))) {
                    expressHeight = Utils.px2dp(Integer.parseInt(String.valueOf(heightObj)));
                }
            } catch (Throwable e) {
                Log.e(TAG, "loadAd: "+e);
            }

            // The dp values are truncated to int here, so 392.7 dp is requested as 392.
            UMTAdConfig adConfig = new UMTAdConfig.Builder()
                    .setSlotId(placementId)
                    .setWidth((int) expressWidth)
                    .setHeight((int) expressHeight)
                    .build();

            UMTSDK.createAdLoader().loadSplashAd(context, adConfig, new UMTSplashAdListener() {
                @Override
                public void onAdStart(UMTAdSession<UMTSplashAd> session) {
                    Log.e(TAG, "onAdStart: ");
                }

                @Override
                public void onAdLoaded(UMTSplashAd ad) {
                    Log.e(TAG, "onAdLoaded: ");
                    splashAd = ad;
                    // Bidding type 1 reports the eCPM as the bid price before the load success;
                    // any other type reports only the load success.
                    if (getBiddingType() == 1) {
                        //竞价广告竞价成功
                        BidPrice bidPrice = new BidPrice(splashAd.getAdnInfo().getEcpm() + "");
                        callLoadBiddingSuccess(bidPrice);
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdShow(UMTSplashAd ad) {
                    Log.e(TAG, "onAdShow: ");
                    callSplashAdShow();
                }

                @Override
                public void onAdClick(UMTSplashAd ad) {
                    Log.e(TAG, "onAdClick: ");
                    callSplashAdClick();
                }

                @Override
                public void onAdDismiss(UMTSplashAd ad) {
                    Log.e(TAG, "onAdDismiss: dismissType=" + (ad!=null?ad.getDismissType():"null"));
                    // dismissType 2 表示跳过
                    if (ad!=null&&ad.getDismissType()==2) {
                        callSplashAdSkipped();
                    }else {
                        callSplashAdClosed();
                    }
                }

                @Override
                public void onShowError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onShowError: "+errorInfo.getCode()+":"+errorInfo.getMsg());
                    // Show failures use the show error code, while onError below reports a load
                    // failure with the load error code.
                    callSplashAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(),errorInfo.getCode(),errorInfo.getMsg()));
                }

                @Override
                public void onError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onError: "+errorInfo.getCode()+":"+errorInfo.getMsg());
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(),errorInfo.getCode(),errorInfo.getMsg()));
                }
            });

        } catch (Throwable throwable) {
            // Catches failures outside the size-hint block, such as a null context or serverExtas,
            // a non-String placementId, or an exception thrown synchronously by loadSplashAd.
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(),throwable.getMessage()));
        }
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        Log.e(TAG, "handleBiddingResult biddingType=" + getBiddingType() + ", Ad != null =>" + (splashAd!=null) + ", " + bidResult.toString());
        // Results delivered before a load completes are logged and discarded.
        if (splashAd!=null) {
            BiddingUtils.handleBiddingResult(bidResult, getBiddingType(), splashAd);
        }
    }

    /**
     * 展示开屏广告
     *
     * @param viewGroup 开屏广告展示容器
     */
    @Override
    public void showAd(ViewGroup viewGroup,Map<String, Object> s) {
        // Without a loaded ad the call is ignored, and no show or error callback fires.
        if (splashAd !=null) {
            splashAd.show(viewGroup);
        }
    }

    /**
     * 清理 Adapter 中可能存在内存泄漏的引用
     */
    @Override
    public void destroyAd() {
        // Releases the last loaded ad, if there is one.
        if (splashAd !=null) {
            splashAd.destroy();
        }
    }
}
