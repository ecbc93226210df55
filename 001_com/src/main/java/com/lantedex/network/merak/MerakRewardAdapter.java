/*
 * Bridges a rewarded-video slot of the ad SDK into the UMT reward adapter contract. load creates
 * the manager and registers a listener that maps data-load, caching, playback, reward, click and
 * close events to base-class callbacks. It then sets the sensor flag and starts the request.
 * Loading is reported in two stages: onAdLoadSucceed signals that the data has loaded, and
 * onVideoCached signals the cache. The inherited status field, set to 1 at data load and to 5 in
 * show, decides how the single onError callback is routed.
 */
package com.lantedex.network.merak;

import android.app.Activity;
import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.reward.api.UMTCustomRewardAdapter;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.manager.UBiXAdManager;
import com.ubix.ssp.open.video.UBiXRewardInfo;
import com.ubix.ssp.open.video.UBiXRewardVideoAdListener;
import com.ubix.ssp.open.video.UBiXRewardVideoManager;

import java.util.HashMap;

public class MerakRewardAdapter extends UMTCustomRewardAdapter {
    public final static String TAG = MerakRewardAdapter.class.getSimpleName();

    /**
     * Replaced on every load; while it is null the other methods skip their work or report not
     * ready.
     */
    private UBiXRewardVideoManager rewardManager;

    @Override
    public void load(Context context, UMTAdConfig adConfig, final UMTAdnServerConfig customConfig) {
        rewardManager = UBiXAdManager.createRewardVideoAd();
        rewardManager.loadRewardVideoAd(context, customConfig.getAdnSlotId(), new UBiXRewardVideoAdListener() {
            @Override
            public void onAdLoadSucceed() {
                showLog(TAG, "onAdLoadSucceed");
                // Set before the data-load callback, so an onError arriving after this point is
                // treated as a cache failure rather than a load failure.
                status = 1;
                // bidding type 1: the ADN reports its own price
                if(customConfig.getBiddingType()== 1){
                    // At the data-load stage too, the SDK price is passed along only for bidding
                    // type 1.
                    callAdDataLoadSucc(rewardManager.getPrice());
                }else {
                    callAdDataLoadSucc();
                }
            }

            @Override
            public void onError(AdError adError) {
                // Routing example: an error while status is neither 1 nor 5 gives callLoadFail.
                // After onAdLoadSucceed it gives callAdCacheFail, and after show has set status to
                // 5 it gives callVideoPlayError.
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed - code: " + errorCode + ", msg: " + errorMsg);
                // status 1: data loaded, caching; status 5: showing
                if(status == 1){
                    callAdCacheFail(errorCode, errorMsg);
                }else if(status == 5){
                    callVideoPlayError(errorCode, errorMsg);
                }else {
                    callLoadFail(errorCode, errorMsg);
                }
            }

            @Override
            public void onVideoCached() {
                showLog(TAG, "onVideoCached");
                // Material and the PR value are read only once the video is cached. Cache success
                // is then signalled with or without the SDK price, the same as at the data-load
                // stage.
                reportMaterial(MerakUtils.createReportMaterialWrapper(rewardManager.getParamsReview()));
                setDmr(MerakUtils.getPR(rewardManager));
                if(customConfig.getBiddingType()== 1){
                    showLog(TAG,"onVideoCached price"+rewardManager.getPrice());
                    callAdCacheSucc(rewardManager.getPrice());
                }else {
                    callAdCacheSucc();
                }
            }

            @Override
            public void onAdExposed() {
                showLog(MerakRewardAdapter.TAG, "onAdExposed");
                callAdShow();
            }


            @Override
            public void onVideoSkipped() {
                showLog(MerakRewardAdapter.TAG, "onVideoSkipped");
                callVideoSkip();
            }

            @Override
            public void onVideoPlayStarted() {
                showLog(MerakRewardAdapter.TAG, "onVideoPlayStarted");
                callVideoStart();
            }

            @Override
            public void onVideoPlayCompleted() {
                showLog(MerakRewardAdapter.TAG, "onVideoPlayCompleted");
                callVideoComplete();
            }

            @Override
            public void onVideoRewarded() {
                // Only logged; the base-class reward callback is raised from onVideoRewardVerify
                // instead.
                showLog(MerakRewardAdapter.TAG, "onVideoRewarded");
            }

            @Override
            public void onVideoRewardVerify(boolean isVerify, UBiXRewardInfo rewardInfo) {
                showLog(MerakRewardAdapter.TAG, "onVideoRewardVerify");
                // Fires only when the SDK reports isVerify as true. rewardInfo
                // is not passed on.
                if (isVerify) {
                    callRewardVerify();
                }
            }

            @Override
            public void onAdClosed() {
                showLog(MerakRewardAdapter.TAG, "onAdClosed");
                callAdDismiss();
            }

            @Override
            public void onVideoClicked() {
                showLog(MerakRewardAdapter.TAG, "onVideoClicked");
                // Clicks on the video arrive through onVideoClicked and are reported as ad clicks.
                callAdClick();
            }
        });
        HashMap<String, String> extra = new HashMap<>();
        // The flag is inverted: sensorEnable true sends "0" and false sends "1". It is set before
        // loadAd so the request is started with it in place.
        extra.put("sensor_disabled", getUMTInitConfig().sensorEnable? "0" : "1");
        rewardManager.setExtraInfo(extra);
        rewardManager.loadAd();
    }

    @Override
    public AdnReadyStatus isReady() {
        if (rewardManager != null) {
            // Readiness mirrors the SDK's isValid at call time; a missing manager counts as not
            // ready.
            boolean isReady = rewardManager.isValid();
            showLog(TAG, "isReady: " + isReady);
            if (isReady) {
                return AdnReadyStatus.ADN_READY;
            }else {
                return AdnReadyStatus.ADN_NOT_READY;
            }
        } else return AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void destroy() {
        showLog(TAG,"destroy");
        if(rewardManager!=null){
            rewardManager.destroy();
        }
    }

    @Override
    public void show(Activity activity) {
        showLog(TAG,"show");
        if(rewardManager!=null&&activity!=null){
            // status moves to 5 before the video is shown, so a later SDK error is reported as a
            // play error. If the manager or the activity is null, nothing happens and status is
            // left unchanged.
            status = 5;
            rewardManager.showRewardVideo(activity);
        }
    }

    @Override
    public void notifyWin(BiddingFeedBackBean price) {
        showLog(TAG,"notifyWin");
        if(rewardManager!=null){
            // The winning notice carries the second price that MerakBiddingUtils derives from the
            // feedback bean.
            rewardManager.winNotice(MerakBiddingUtils.getSecondPrice(price));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean price) {
        showLog(TAG,"notifyLoss");
        if(rewardManager!=null){
            // The loss notice carries failure info that MerakBiddingUtils builds from the bean.
            rewardManager.lossNotice(MerakBiddingUtils.getFailInfo(price));
        }
    }
}
