/*
 * Drives one reward ad load and show on top of BaseAdxLoader. loadAd stores the config, creates a
 * RewardAdReporter and starts the base load with a callback that forwards failures and cached ads
 * to both the base loader and the reporter. fetchAd lets the caller take a result synchronously:
 * under the loader's lock it picks a bridge and marks the config fetched. showAd sends the
 * show-start and readiness reports, then gives the ADN a listener that relays each playback event
 * to the reporter, whose status checks let only the first load outcome reach the listener.
 */
package com.lantedex.uadx.reward;

import android.app.Activity;
import android.content.Context;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.StringBuilderUtils;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.AdnCallback;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.interfaces.LoadedAd;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.reward.api.UMTCustomRewardAdapter;
import com.lantedex.reward.common.RewardShowListener;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.common.BaseAdxLoader;
import com.lantedex.uadx.core.UadxAdnProxy;
import com.lantedex.uadx.report.AdxReportFactory;
import com.lantedex.uadx.report.AdxReporter;
import com.lantedex.utils.log.ErrorLogger;

public class RewardAdLoader extends BaseAdxLoader {

    public static final String TAG = "";
    /**
     * Kept so fetchAd can call cancle on it once the caller takes the ad.
     */
    public AdnCallback adnCallback;
    public RewardAdReporter rewardHandler;

    public void loadAd(
            Context context,
            final AdxConfig adxConfig,
            final RewardListener listener) {
        this.adxConfig = adxConfig;
        // Created before the callback because every callback path and fetch path reports through
        // it.
        rewardHandler = new RewardAdReporter(listener, this);
        adnCallback = new AdnCallback() {
            @Override
            public void onNoAdError(IAdnBridge adnBridge, ErrorInfo error) {
                String msg = StringBuilderUtils.builder("").append(error.toString()).toString();
                ErrorLogger.error(TAG, msg);
                // The base loader is told first, then the reporter, which notifies the listener
                // only while its status is still 0.
                dispatchError(RewardAdLoader.this, error);
                rewardHandler.onAdLoadFailed(adxConfig, error);
            }

            @Override
            public void onTimeout() {
                // A timeout is only logged; nothing is reported or dispatched here.
                ErrorLogger.error(TAG, "onTimeout:");
            }

            @Override
            public void onAdCacheSuccess(IAdnBridge adnBridge) {

                dispatchAdLoaded(RewardAdLoader.this, adnBridge);
                rewardHandler.onAdCached(adxConfig, adnBridge);
            }
        };
        super.startLoad(context, adnCallback);
    }

    @Override
    public LoadedAd fetchAd() {
        synchronized (this) {
            // Once the config is fetched or completed, this returns the existing reward ad when an
            // ADN is set, or null otherwise, and never picks again.
            if (adxConfig.isFetched || adxConfig.isCompleted) {
                if (adn != null) {
                    return rewardHandler.rewardAd;
                } else {
                    return null;
                }
            }
            if (adnCallback != null) {
                // The pending callback is cancelled and the config marked fetched before picking,
                // so later calls take the branch above.
                adnCallback.cancle();
            }
            adxConfig.isFetched = true;
            return fetchRewardAd(ErrorConstant.TOTAL_REQUEST_FILA);
        }
    }

    public final LoadedAd fetchRewardAd(ErrorConstant errorCode) {
        synchronized (this) {
            IAdnBridge bridge = pickBridge();
            // With no bridge, the failure carries the given code and the loadStatus message.
            if (bridge == null) {
                rewardHandler.onAdLoadFailed(adxConfig, new ErrorInfo(errorCode, adxConfig.loadStatus.message));
                return null;
            }
            super.onAdLoaded(bridge);

            // This runs after the base onAdLoaded, but it notifies the listener only if no earlier
            // load event has moved the reporter's status off 0.
            rewardHandler.onAdCached(adxConfig, bridge);
            return rewardHandler.rewardAd;
        }
    }

    public void showAd(Activity activity) {
        ErrorLogger.debug("start show!");
        // isShown makes later calls return without reporting; the show-start report is sent even
        // when activity is null.
        if (!isShown) {
            isShown = true;
            AdxReporter.report(AdxReportFactory.createShowStartReport(adxConfig,
                    ((UadxAdnProxy) adn.adnProxy).adnData));

            if (activity != null) {
                boolean isReady = adn.isReady() != AdnReadyStatus.ADN_NOT_READY;
                boolean isDestroy = activity.isDestroyed();
                if (ErrorLogger.isDebug)
                    ErrorLogger.debug("show start: isReady:" + isReady + " activity is destroy?" + isDestroy);
                // The ready report needs a ready ADN and a live activity, but internalShow below
                // runs whether or not this check passes.
                if (isReady && !isDestroy) {
                    AdxReporter.report(AdxReportFactory.createShowReadyReport(adxConfig,
                            ((UadxAdnProxy) adn.adnProxy).adnData));
                }

                RewardShowListener rewardListener = new RewardShowListener() {

                    @Override
                    public void onRewardVerify(IAdnBridge adnBridge) {
                        rewardHandler.onRewardVerify(adxConfig, adnBridge);
                    }

                    @Override
                    public void onVideoPlayStart(IAdnBridge adnBridge) {
                        rewardHandler.onVideoPlayStart(adxConfig, adnBridge);
                    }

                    @Override
                    public void onVideoSkip(IAdnBridge adnBridge) {
                        rewardHandler.onVideoSkip(adxConfig, adnBridge);
                    }

                    @Override
                    public void onVideoPlayComplete(IAdnBridge adnBridge) {
                        rewardHandler.onVideoPlayComplete(adxConfig, adnBridge);
                    }

                    @Override
                    public void onVideoPlayError(IAdnBridge adnBridge, ErrorInfo error) {
                        // The playback error is wrapped as VIDEO_ERROR while keeping the ADN's own
                        // code and message.
                        rewardHandler.onVideoPlayError(adxConfig, adnBridge, new ErrorInfo(
                                ErrorConstant.VIDEO_ERROR.getCodeString(), ErrorConstant.VIDEO_ERROR.getMsg(),
                                error.code, error.message));
                    }

                    @Override
                    public void onAdShow(IAdnBridge adnBridge) {
                        rewardHandler.onAdShow(adxConfig, adnBridge);
                    }

                    @Override
                    public void onAdClick(IAdnBridge adnBridge) {
                        rewardHandler.onAdClick(adxConfig, adnBridge);
                    }

                    @Override
                    public void onAdDismiss(IAdnBridge adnBridge) {
                        rewardHandler.onAdDismiss(adxConfig, adnBridge);
                    }
                };
                // The current ADN must be a UMTCustomRewardAdapter for this cast to succeed.
                UMTCustomRewardAdapter rewardAction = (UMTCustomRewardAdapter) adn;
                rewardAction.internalShow(activity, rewardListener);
            } else {
                return;
            }

        }
    }

    /**
     * Static forwarders let the anonymous callback reach the loader's onAdLoaded and onLoadFailed.
     */
    public static void dispatchAdLoaded(RewardAdLoader loader, IAdnBridge adnBridge) {
        loader.onAdLoaded(adnBridge);
    }

    public static void dispatchError(RewardAdLoader loader, ErrorInfo error) {
        loader.onLoadFailed(error);
    }

}
