/*
 * Bridges a reward-video ad from UMTSDK into the WMCustomRewardAdapter contract. loadAd requests
 * the ad by the server-supplied placementId, and the listener stores the loaded ad in rewardAd and
 * turns each UMTSDK event into the matching adapter callback. showAd, isReady, notifyBiddingResult
 * and destroyAd all work on that one stored ad, so they only take effect after onAdLoaded has run.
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
import com.lantedex.api.bean.UMTRewardAd;
import com.lantedex.api.bean.UMTRewardAdListener;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomRewardAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class UMTCustomToBidRewardVideoAdapter extends WMCustomRewardAdapter {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set only in onAdLoaded and stays null after a failed or pending load, so every method that
     * uses it checks for null first.
     */
    private UMTRewardAd rewardAd;

    @Override
    public void loadAd(final Context context, Map<String, Object> localExtras, Map<String, Object> serverExtas) {
        // Any throwable here, such as a NullPointerException from a null serverExtas or a
        // ClassCastException from a non-String placementId, is reported through callLoadFail
        // instead of escaping.
        try {
            String placementId = (String) serverExtas.get("placementId");
            UMTAdConfig adConfig = new UMTAdConfig.Builder()
                    .setSlotId(placementId)
                    .build();

            UMTSDK.createAdLoader().loadRewardAd(context, adConfig, new UMTRewardAdListener() {
                @Override
                public void onAdStart(UMTAdSession<UMTRewardAd> session) {
                    Log.e(TAG, "onAdStart: ");
                }

                @Override
                public void onAdLoaded(UMTRewardAd ad) {
                    Log.e(TAG, "onAdLoaded: ");
                    rewardAd = ad;
                    // With bidding type 1, the ad's eCPM is turned into a String by concatenation
                    // and reported as the bid price before the generic load success; any other
                    // type gets only callLoadSuccess.
                    if (getBiddingType() == 1) {
                        //竞价广告竞价成功
                        BidPrice bidPrice = new BidPrice(rewardAd.getAdnInfo().getEcpm() + "");
                        callLoadBiddingSuccess(bidPrice);
                    }
                    callLoadSuccess();
                }

                @Override
                public void onAdShow(UMTRewardAd ad) {
                    Log.e(TAG, "onAdShow: ");
                    callVideoAdShow();
                }

                @Override
                public void onAdClick(UMTRewardAd ad) {
                    Log.e(TAG, "onAdClick: ");
                    callVideoAdClick();
                }

                @Override
                public void onAdDismiss(UMTRewardAd ad) {
                    Log.e(TAG, "onAdDismiss: ");
                    callVideoAdClosed();
                }

                @Override
                public void onVideoPlayStart() {
                    Log.e(TAG, "onVideoPlayStart: ");
                }

                @Override
                public void onVideoPlayComplete() {
                    Log.e(TAG, "onVideoPlayComplete: ");
                    callVideoAdPlayComplete();
                }

                @Override
                public void onRewardVerify() {
                    // The reward is always reported as granted, because this callback receives no
                    // verification result to pass on.
                    Log.e(TAG, "onRewardVerify: ");
                    callVideoAdReward(true);
                }

                @Override
                public void onVideoSkip() {
                    Log.e(TAG, "onVideoSkip: ");
                    callVideoAdSkipped();
                }

                @Override
                public void onVideoPlayError(UMTErrorInfo errorInfo) {
                    //视频播放错误
                    Log.e(TAG, "onVideoPlayError: "+errorInfo.getCode()+":"+errorInfo.getMsg());
                    // Playback failures carry the show error code plus the UMTSDK code and
                    // message, while onError below uses the load error code.
                    callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(),errorInfo.getCode(),errorInfo.getMsg()));
                }

                @Override
                public void onError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onError: "+errorInfo.getCode()+":"+errorInfo.getMsg());
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(),errorInfo.getCode(),errorInfo.getMsg()));
                }
            });

        } catch (Throwable throwable) {
            // Only the throwable's message is kept, because a local exception has no UMTSDK error
            // code.
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(),throwable.getMessage()));
        }
    }

    @Override
    public void showAd(Activity activity, HashMap<String,String> inciterMap , Map<String, Object> s) {
        try {
            // Calling show before a successful load does nothing and raises no callback; an
            // exception thrown by show is reported as a play error.
            if (rewardAd!=null) {
                rewardAd.show(activity);
            }
        } catch (Throwable throwable) {
            callVideoAdPlayError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(),throwable.getMessage()));
        }
    }

    /**
     * 判断广告是否就绪
     */
    @Override
    public boolean isReady() {
        // Any status other than ADN_NOT_READY counts as ready, so only an explicit not-ready
        // answer blocks showing.
        return rewardAd !=null&&rewardAd.isValid()!=AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidResult) {
        Log.e(TAG, "handleBiddingResult biddingType=" + getBiddingType() + ", Ad != null =>" + (rewardAd!=null) + ", " + bidResult.toString());
        // A bid result that arrives before onAdLoaded is logged and dropped; otherwise
        // BiddingUtils receives it together with the current bidding type.
        if (rewardAd!=null) {
            BiddingUtils.handleBiddingResult(bidResult, getBiddingType(), rewardAd);
        }
    }

    /**
     * 清理 Adapter 中可能存在内存泄漏的引用
     */
    @Override
    public void destroyAd() {
        // Destroys only the ad from the last successful load, and does nothing if none arrived.
        if (rewardAd!=null) {
            rewardAd.destroy();
        }
    }
}
