/*
 * Adapts Kuaishou SDK reward video ads to the UMTCustomRewardAdapter callbacks. load saves the
 * server config and requests an ad for the converted slot id. The SDK reports two stages: ad data
 * arrival in onRewardVideoResult, which sets the inherited status to 1, reports material and calls
 * callAdDataLoadSucc, and caching in onRewardVideoAdLoad, which calls callAdCacheSucc. Both stages
 * store the first ad of the list in rewardAd, which show and isReady then read. When biddingType
 * is 1, the ad's eCPM goes with each success report.
 */
package com.lantedex.network.kuaishou;

import android.app.Activity;
import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.KSAdInfoData;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;
import com.lantedex.network.kuaishou.util.KsDataConverter;
import com.lantedex.reward.api.UMTCustomRewardAdapter;

import java.util.List;
import java.util.Map;

public class KsRewardAdapter extends UMTCustomRewardAdapter {
    public final static String TAG = KsRewardAdapter.class.getSimpleName();

    private KsRewardVideoAd rewardAd;

    /**
     * Shared listener that turns SDK playback events into base-class callbacks; it is attached to
     * the ad only just before showing. A play start reports both the show and the video start,
     * both onRewardVerify overloads report the reward, and extra or step rewards are only logged.
     */
    private KsRewardVideoAd.RewardAdInteractionListener rewardAdInteractionListener = new KsRewardVideoAd.RewardAdInteractionListener() {
        @Override
        public void onAdClicked() {
            showLog(TAG, "onAdClicked");
            callAdClick();
        }

        @Override
        public void onPageDismiss() {
            showLog(TAG, "onPageDismiss");
            callAdDismiss();
        }

        @Override
        public void onVideoPlayError(int code, int extra) {
            showLoge(TAG, "onVideoPlayError code" + code + "   extra:" + extra);
            // The SDK's numeric code becomes the error code string, while the message is the fixed
            // VIDEO_ERROR text rather than the extra value.
            callVideoPlayError(String.valueOf(code), ErrorConstant.VIDEO_ERROR.getMsg());

        }

        @Override
        public void onVideoPlayEnd() {
            showLog(TAG, "onVideoPlayEnd");
            callVideoComplete();
        }


        @Override
        public void onVideoSkipToEnd(long playDuration) {
            showLog(TAG, "onVideoSkipToEnd");
            callVideoSkip();
        }

        @Override
        public void onVideoPlayStart() {
            showLog(TAG, "onVideoPlayStart");
            callAdShow();
            callVideoStart();
        }

        @Override
        public void onRewardVerify() {
            showLog(TAG, "onRewardVerify");
            callRewardVerify();
        }

        @Override
        public void onExtraRewardVerify(int type) {
            showLog(TAG, "onExtraRewardVerify");
        }

        @Override
        public void onRewardStepVerify(int taskType, int currentTaskStepCount) {
            showLog(TAG, "onRewardStepVerify");
        }

        @Override
        public void onRewardVerify(Map<String, Object> vars) {
            showLog(TAG, "onRewardVerify");
            callRewardVerify();
        }
    };

    /**
     * Returns the first non-null entry of the ad's info data list, or null when the list is null,
     * every entry is null, or the SDK call throws; the throwable is only logged so that loading
     * carries on.
     */
    private KSAdInfoData getFirstAdInfoData(KsRewardVideoAd ad) {
        try {
            List<KSAdInfoData> ksAdInfoDatas = ad.getKSAdInfoDatas();
            if (ksAdInfoDatas != null) {
                for (KSAdInfoData material : ksAdInfoDatas) {
                    if (material != null) {
                        return material;
                    }
                }
            }
        } catch (Throwable e) {
            showException(e);
        }
        return null;
    }

    @Override
    public void load(Context context, UMTAdConfig adConfig, final UMTAdnServerConfig serverConfig) {
        AdnConfigHelper.saveServerConfig(serverConfig);
        final KsScene.Builder builder = new KsScene.Builder(KsDataConverter.toSlotPosId(serverConfig.getAdnSlotId()));
        KsAdSDK.getLoadManager().loadRewardVideoAd(builder.build(), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {//激励广告加载/缓存错误
                showLoge(TAG, "onError code: " + code + "  msg:" + msg);
                // A status of 1 means onRewardVideoResult has already reported data success, so a
                // later error counts as a cache failure rather than a load failure.
                if (status == 1) {
                    callAdCacheFail("" + code, msg);
                } else {
                    callLoadFail("" + code, msg);
                }

            }

            @Override
            public void onRewardVideoAdLoad(List<KsRewardVideoAd> list) {
                showLog(TAG, "onRewardVideoAdLoad");
                if (list != null && !list.isEmpty()) {
                    // The cached result replaces any ad stored at the data stage, so show uses the
                    // ad from this callback.
                    rewardAd = list.get(0);
                    if (serverConfig.getBiddingType() == 1) {
                        callAdCacheSucc(rewardAd.getECPM());
                    } else {
                        callAdCacheSucc();
                    }
                } else {
                    // An empty or null list at the cache stage is reported with the generic
                    // cache-fail code, not through onError.
                    callAdCacheFail(ErrorConstant.ADN_LOAD_CACHE_FAIL.getCodeString(), ErrorConstant.ADN_LOAD_CACHE_FAIL.getMsg());
                }
            }

            @Override
            public void onRewardVideoResult(List<KsRewardVideoAd> list) {
                showLog(TAG, "onRewardVideoResult");
                if (list != null && !list.isEmpty()) {
                    status = 1;
                    rewardAd = list.get(0);
                    // Material comes from the first non-null info entry; getFirstAdInfoData may
                    // pass null here when there is none.
                    reportMaterial(KsDataConverter.toMaterial(getFirstAdInfoData(rewardAd)));
                    setOriginalMaterialAsync(rewardAd, serverConfig.getAdpc(), new OriginalMaterialListener());

                    if (serverConfig.getBiddingType() == 1) {
                        callAdDataLoadSucc(rewardAd.getECPM());
                    } else {
                        callAdDataLoadSucc();
                    }
                } else {
                    callLoadFail(ErrorConstant.ADN_LOAD_FAIL.getCodeString(), ErrorConstant.ADN_LOAD_FAIL.getMsg());
                }
            }
        });
    }


    @Override
    public void show(Activity activity) {
        showLog(TAG, "show");
        // Only a mute status of 2 turns sound off; any other value, including 0, plays with sound.
        boolean needAudioStatus = getMuteStatus() != 2;
        if (rewardAd != null && activity != null) {
            KsVideoPlayConfig build = new KsVideoPlayConfig.Builder()
                    .videoSoundEnable(needAudioStatus)
                    .build();
            showRewardVideoAd(activity, rewardAd, build);
        }
    }

    private void showRewardVideoAd(Activity activity, KsRewardVideoAd ksRewardVideoAd, KsVideoPlayConfig build) {
        // A stored but disabled ad is skipped without any error callback, so the caller sees
        // nothing happen.
        if (ksRewardVideoAd != null && ksRewardVideoAd.isAdEnable()) {
            ksRewardVideoAd.setRewardAdInteractionListener(rewardAdInteractionListener);
            ksRewardVideoAd.showRewardVideoAd(activity, build);
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public AdnReadyStatus isReady() {
        // Ready only when an ad has been stored and the SDK still reports it as enabled; before
        // any load, or after the ad expires, the result is not ready.
        if (rewardAd != null) {
            showLog(TAG, "isReady:" + rewardAd.isAdEnable());
            if (rewardAd.isAdEnable()) {
                return AdnReadyStatus.ADN_READY;
            } else {
                return AdnReadyStatus.ADN_NOT_READY;
            }
        } else {
            return AdnReadyStatus.ADN_NOT_READY;
        }
    }
}
