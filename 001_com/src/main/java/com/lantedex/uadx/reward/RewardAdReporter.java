/*
 * Turns reward ad events into reports and listener callbacks, tracking the ad's status through
 * StatusTracker. Load outcomes are one-shot: onAdLoadFailed sets 10 and onAdCached sets 20, and
 * each runs only while status is still 0, so whichever comes first wins. Show and click need
 * status 20 or higher, so they are ignored after a failed load. Skip, complete, reward and dismiss
 * block only an immediate repeat of their own status. Every callback is dropped when no listener
 * is set.
 */
package com.lantedex.uadx.reward;

import android.os.SystemClock;

import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTRewardAd;
import com.lantedex.base.ADN;
import com.lantedex.base.AdEventHandler;
import com.lantedex.base.StatusTracker;
import com.lantedex.base.bean.CallbackData;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.core.UadxAdnProxy;
import com.lantedex.uadx.report.AdxReportFactory;
import com.lantedex.uadx.report.AdxReporter;
import com.lantedex.utils.ClickUtils;
import com.lantedex.utils.helper.AdnHelper;
import com.lantedex.utils.log.ErrorLogger;

public class RewardAdReporter extends StatusTracker implements AdEventHandler {

    /**
     * One reward ad object per reporter, built over the loader; the loader's fetch paths return it
     * and listener callbacks receive it.
     */
    public final UMTRewardAd rewardAd;

    public RewardListener listener;

    public RewardAdReporter(RewardListener listener, RewardAdLoader rewardLoader) {
        this.listener = listener;
        this.rewardAd = new UadxRewardAd(rewardLoader);
    }

    public void onAdLoadFailed(AdxConfig adxConfig, ErrorInfo error) {
        if (listener != null
                && status == 0) {
            setStatus(10);
            AdxReporter.report(AdxReportFactory.createLoadFailReport(adxConfig, error));
            ErrorLogger.error("", "" + error);
            listener.onLoadFail(new UMTErrorInfo(error, adxConfig.requestId), null);
        }

    }

    public void onAdCached(AdxConfig adxConfig, IAdnBridge adnBridge) {
        if (listener != null
                && status == 0) {
            setStatus(20);
            ReportEvent report = AdxReportFactory.createLoadedReport(adxConfig,
                    ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData);
            AdxReporter.report(report);
            listener.onLoaded(rewardAd, adnBridge, new CallbackData.Extra.Report(report));
        }
    }

    public void onVideoPlayError(AdxConfig adxConfig, IAdnBridge adnBridge, ErrorInfo error) {
        if (listener != null) {
            // Play errors and play starts have no repeat check, so each occurrence is reported and
            // forwarded.
            setStatus(94);
            AdxReporter.report(
                    AdxReportFactory.createPlayErrorReport(
                            adxConfig,
                            ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData,
                            error
                    )
            );
            listener.onVideoError(new UMTErrorInfo(error, adxConfig.requestId), adnBridge);
        }
    }

    public void onVideoPlayStart(AdxConfig adxConfig, IAdnBridge adnBridge) {
        if (listener != null) {
            setStatus(90);
            AdxReporter.report(
                    AdxReportFactory.createEventReport(adxConfig,
                            ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData,
                            "", ""));
            listener.onVideoStart(adnBridge);
        }
    }

    public void onVideoSkip(AdxConfig adxConfig, IAdnBridge adnBridge) {
        if (listener != null
                && status != 93) {
            setStatus(93);
            listener.onSkip(adnBridge);
        }
    }

    public void onVideoPlayComplete(AdxConfig adxConfig, IAdnBridge adnBridge) {
        if (listener != null
                && status != 91) {
            setStatus(91);
            AdxReporter.report(AdxReportFactory.createEventReport(adxConfig,
                    ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData, "", ""));
            listener.onVideoComplete(adnBridge);
        }
    }

    public void onRewardVerify(AdxConfig adxConfig, IAdnBridge adnBridge) {
        // The guard blocks only an immediate repeat: reward (92), then complete (91), then reward
        // again notifies twice because status is no longer 92.
        if (listener != null
                && status != 92) {
            setStatus(92);
            AdxReporter.report(AdxReportFactory.createEventReport(adxConfig,
                    ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData,
                    "", ""));
            listener.onReward(adnBridge);
        }
    }

    public void onAdShow(AdxConfig global, IAdnBridge adnBridge) {
        // showTime is recorded on every call, even when the listener is not notified.
        global.loadStatus.showTime = SystemClock.elapsedRealtime();
        if (listener != null
                && status >= 20) {
            ErrorLogger.error("", "");
            ReportEvent report = AdxReportFactory.createShowReport(global, (ADN) adnBridge, true);
            AdxReporter.report(report);
            setStatus(50);
            listener.onShow(rewardAd, adnBridge, new CallbackData.Extra.Report(report));
        }
    }

    public void onAdClick(AdxConfig global, IAdnBridge adnBridge) {
        if (listener != null
                && status >= 20) {
            // recordClick runs only while hasStatus(70) is false, so on the first click it runs
            // before status 70 is set below.
            if (!hasStatus(70)) {
                AdnHelper.recordClick(((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData);
            }
            setStatus(70);
            // An intercepted click is reported as an intercept, and the listener gets no onClick.
            if (ClickUtils.shouldIntercept(global)) {
                AdxReporter.report(
                        AdxReportFactory.createInterceptReport(
                                global, ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData
                        )
                );
            } else {
                ReportEvent report =
                        AdxReportFactory.createClickReport(
                                global,
                                ((UadxAdnProxy) ((ADN) adnBridge).adnProxy).adnData,
                                true
                        );
                AdxReporter.report(report);
                listener.onClick(rewardAd, adnBridge, new CallbackData.Extra.Report(report));
            }
        }
    }

    public void onAdDismiss(AdxConfig global, IAdnBridge adnBridge) {
        if (listener != null
                && status != 80) {
            // Dismiss is forwarded from any status except an immediate repeat of 80.
            setStatus(80);
            listener.onDismiss(rewardAd, adnBridge);
        }
    }
}
