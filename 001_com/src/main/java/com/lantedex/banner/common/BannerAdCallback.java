/*
 * Turns banner events into calls on the developer's UMTBannerAdListener. Each call is posted to
 * the main thread, records a numeric state through recordState and sends the matching report.
 * Every event method returns at once when listener is null; onAdShow still stamps the show time
 * first. The BannerAdView built in the constructor is the object handed to onAdLoaded and
 * onAdShow.
 */
package com.lantedex.banner.common;

import android.os.SystemClock;

import com.lantedex.api.bean.UMTBannerAdListener;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.banner.api.BannerManager;
import com.lantedex.base.ADN;
import com.lantedex.base.BaseAdCallback;
import com.lantedex.base.StatusCodes;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.AdnProxyImpl;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.utils.AdUtils;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.helper.ClickHelper;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.report.ReportFactory;
import com.lantedex.utils.report.ReportSender;

/**
 * Banner 回调管理类
 */
public class BannerAdCallback extends BaseAdCallback implements StatusCodes {


    public UMTBannerAdListener listener;
    /**
     * Final and created once per callback, so every UMTBannerView delivered for this request is
     * the same container. It is bound to the manager and bean given to the constructor.
     */
    public final BannerAdView adView;

    public BannerAdCallback(UMTBannerAdListener listener, BannerManager manager, ResultBean bean) {
        this.listener = listener;
        this.adView = new BannerAdView(BaseUtils.getContext(), manager, bean);
    }

    /**
     * Unlike the other events, the posting here takes adBean.loadedCallbackMode, which is passed
     * to runInMainThreadForAdLoaded to decide how it runs.
     */
    public void onAdLoaded(final ResultBean adBean, final IAdnBridge adnFetcher) {
        if (listener == null) {
            return;
        }
        // 主线程执行
        BaseUtils.runInMainThreadForAdLoaded(new Runnable() {
            public void run() {
                recordState(20);
                //上传回调
                ReportSender.send(ReportFactory.buildLoaded(adBean, ((AdnProxyImpl) ((ADN) adnFetcher).adnProxy).adnId));
                listener.onAdLoaded(adView);
            }
        }, adBean.loadedCallbackMode);
    }

    public void onError(final ResultBean adBean, final ErrorInfo errorInfo) {
        if (listener == null) {
            return;
        }

        BaseUtils.runInMainThread(new Runnable() {
            public void run() {
                recordState(10);

                ReportSender.send(ReportFactory.buildErrorReport(adBean, errorInfo));
                ErrorLogger.error("回调开发者", "onError:" + String.valueOf(errorInfo));
                listener.onError(new UMTErrorInfo(errorInfo, adBean));
            }
        });
    }


    public void onAdClick(final ResultBean adBean, final IAdnBridge adnFetcher) {
        if (listener == null) {
            return;
        }

        BaseUtils.runInMainThread(new Runnable() {
            public void run() {
                ErrorLogger.error("回调开发者", "onAdClick:");
                //统计点击
                if (!hasReached(70)) {
                    ClickHelper.recordClick(((AdnProxyImpl) ((ADN) adnFetcher).adnProxy).adnId);
                }

                recordState(70);

                // For a bidding ad, a skip-click report is sent and the developer's onAdClick is
                // not called. Other ads send the click event report and then notify the developer.
                if (AdUtils.isBiddingAd(adBean)) {
                    ReportSender.send(ReportFactory.buildSkipClick(adBean, ((AdnProxyImpl) ((ADN) adnFetcher).adnProxy).adnId));
                } else {
                    //上传点击
                    ReportSender.send(ReportFactory.buildAdEvent(adBean, ((AdnProxyImpl) ((ADN) adnFetcher).adnProxy).adnId, false));
                    listener.onAdClick();
                }
            }
        });
    }

    public void onAdShow(final ResultBean adBean, final IAdnBridge adnFetcher) {
        // Stamped before the listener check, so the show time is recorded even when no developer
        // listener is set.
        adBean.trace.showTime = SystemClock.elapsedRealtime();
        if (listener == null) {
            return;
        }
        BaseUtils.runInMainThread(new Runnable() {
            public void run() {
                ErrorLogger.error("回调开发者", "onAdShow:");
                //上传展示
                ReportSender.send(ReportFactory.buildAdEvent(adBean, (ADN) adnFetcher, false));
                //上传延迟上报
                if (!hasReached(50)) {
                    ReportSender.sendDelayed(ReportFactory.buildShowDelayed(adBean, (ADN) adnFetcher));
                }
                recordState(50);
                listener.onAdShow(adView);
            }
        });
    }

    public void onShowError(final ResultBean adBean, final IAdnBridge adnFetcher, final ErrorInfo errorInfo) {
        if (listener == null) {
            return;
        }

        BaseUtils.runInMainThread(new Runnable() {
            public void run() {
                // State 60 is recorded before reporting, and the developer gets the ErrorInfo
                // wrapped with the ad's bean.
                recordState(60);
                ReportSender.send(ReportFactory.buildShowError(adBean, ((AdnProxyImpl) ((ADN) adnFetcher).adnProxy).adnId, errorInfo));
                listener.onShowError(new UMTErrorInfo(errorInfo, adBean));
            }
        });
    }

    public void onAdDismiss(final ResultBean adBean, final IAdnBridge adnFetcher) {
        if (listener == null) {
            return;
        }
        BaseUtils.runInMainThread(new Runnable() {
            public void run() {
                ErrorLogger.error("回调开发者", "onAdDismiss:");
                // No report is sent for dismiss: it only records state 80 and notifies the
                // developer.
                recordState(80);
                listener.onAdDismiss();
            }
        });
    }


}
