/*
 * Runs one banner ad request from load to display on top of BaseBannerManager. loadBannerAd must
 * be called first: it stores the ResultBean and session, creates the BannerAdCallback and an
 * AdLoadListener, and starts loadAd. The result is settled once under this object's lock, either
 * by checkValidAd or by the total timeout, through realCheckValidAd; ad.isChecked, isTimeout and
 * isFinished stop a second settlement. Afterwards BannerAdView asks getBannerView, which sends
 * show reports on the first call and returns the successful adapter's view, cached in mView.
 */
package com.lantedex.banner.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.MessageBuilder;
import com.lantedex.api.bean.UMTBannerAdListener;
import com.lantedex.api.bean.UMTBannerView;
import com.lantedex.banner.common.BannerAdCallback;
import com.lantedex.banner.common.BannerEventListener;
import com.lantedex.banner.common.BaseBannerManager;
import com.lantedex.base.bean.AdSession;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.AdLoadListener;
import com.lantedex.common.AdnProxyImpl;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.report.ReportFactory;
import com.lantedex.utils.report.ReportSender;

public class BannerManager extends BaseBannerManager {


    public static final String TAG = "BannerManager";

    /**
     * Created anew by each loadBannerAd call. Its adView is the UMTBannerView that checkValidAd
     * and the loaded callback hand to the developer.
     */
    public BannerAdCallback callBack;
    /**
     * Kept so that checkValidAd can call cancle on the load listener before it settles the result.
     */
    public AdLoadListener innerListener;
    public UMTBannerAdListener devListener;
    /**
     * Once non-null, realGetBannerView returns this view without asking the adapter again.
     */
    public View mView;


    public synchronized View getBannerView(final Activity activity) {

        ErrorLogger.debug("start getBannerView!" + activity);
        // executeShowMethod is set on the first call, so the pre-show and ready-show reports go
        // out only once. Later calls go straight to the view lookup.
        if (executeShowMethod) {
            return realGetBannerView(activity);
        }
        executeShowMethod = true;

        // successAdapter must be non-null here. Its adnProxy is cast to AdnProxyImpl only to read
        // adnId for the report.
        ReportSender.send(ReportFactory.buildPreShow(ad, ((AdnProxyImpl) successAdapter.adnProxy).adnId));

        // Any status other than ADN_NOT_READY counts as ready, and a ready-show report is then
        // sent as well.
        boolean isReady = successAdapter.isReady() != AdnReadyStatus.ADN_NOT_READY;
        if (ErrorLogger.isDebug) {

            ErrorLogger.debug(" start:  isReady:" + isReady);
        }

        if (isReady) {
            ReportSender.send(ReportFactory.buildReadyShow(ad, ((AdnProxyImpl) successAdapter.adnProxy).adnId));
        }
        return realGetBannerView(activity);

    }

    private View realGetBannerView(final Activity activity) {
        if (this.mView != null) {
            return this.mView;
        }
        // Relays adapter events to callBack, always tagged with this manager's ResultBean.
        BannerEventListener listener = new BannerEventListener() {
            public void onAdShow(IAdnBridge adnBridge) {
                BannerManager.this.callBack.onAdShow(ad, adnBridge);
            }

            public void onAdClick(IAdnBridge adnBridge) {
                BannerManager.this.callBack.onAdClick(ad, adnBridge);
            }

            public void onAdDismiss(IAdnBridge adnBridge) {
                BannerManager.this.callBack.onAdDismiss(ad, adnBridge);
            }

            public void onAdShowError(IAdnBridge adnBridge, ErrorInfo errorInfo) {
                // The adapter's error is reported under the SHOW_FAIL code and message, keeping
                // only its adnCode and adnMsg.
                ErrorConstant constant = ErrorConstant.SHOW_FAIL;
                BannerManager.this.callBack.onShowError(ad, adnBridge, new ErrorInfo(constant.getCodeString(),
                        constant.getMsg(), errorInfo.adnCode, errorInfo.adnMsg));



            }
        };
        // Assumes successAdapter is a UMTCustomBannerAdapter. If it returns null, mView stays null
        // and the next call asks the adapter again.
        this.mView = ((UMTCustomBannerAdapter) this.successAdapter).internalGetBannerView(activity, listener);
        return this.mView;
    }

    /**
     * 获取可用的 Banner 视图
     *
     * @return 可用的视图，没有时为 null
     */
    public UMTBannerView checkValidAd() {
        synchronized (this) {
            // Once the result is settled, repeated calls return the same adView, or null when no
            // adapter succeeded, without reporting again.
            if (ad.isChecked || ad.isTimeout || ad.isFinished) {
                return successAdapter != null ? callBack.adView : null;
            }
            if (innerListener != null) {
                innerListener.cancle();
            }
            // Set before settling so that a later onTotalTimeout and repeated checkValidAd calls
            // return early.
            ad.isChecked = true;
            UMTBannerView adView = realCheckValidAd(ErrorConstant.TOTAL_REQUEST_FILA);
            return adView;
        }
    }

    private UMTBannerView realCheckValidAd(ErrorConstant errorConstant) {
        synchronized (this) {
            // With no successful bridge, the developer gets an error built from the given constant
            // and the errors collected in ad.trace. For example, checkValidAd passes
            // TOTAL_REQUEST_FILA and the timeout passes TOTAL_TIME_OUT. Otherwise the bridge is
            // recorded and onAdLoaded fires.
            IAdnBridge adnBridge = getSuccInfo();
            if (adnBridge == null) {
                callBack.onError(ad, new ErrorInfo(errorConstant, ad.trace.errors));
                return null;
            }
            loadSuccess(adnBridge);
            callBack.onAdLoaded(ad, adnBridge);
            return callBack.adView;
        }
    }


    /**
     * Every call replaces ad, callBack and innerListener, so earlier listeners still report
     * through the new callBack fields.
     */
    public void loadBannerAd(Context context, UMTAdConfig adConfig, final ResultBean bean, AdSession adSession, UMTBannerAdListener l) {
        this.ad = bean;
        this.innerAdSession = adSession;
        this.callBack = new BannerAdCallback(l, this, bean);
        this.devListener = l;
        this.innerListener = new AdLoadListener() {
            public void onNoAdError(IAdnBridge adnBridge, ErrorInfo errorInfo) {
                ErrorLogger.error(TAG, MessageBuilder.create("onNoAdError:").append(errorInfo.toString()).toString());
                // loadFail runs before the developer is told, so the manager's state is updated
                // first. The same order holds for loadSuccess below.
                loadFail(errorInfo);
                callBack.onError(bean, errorInfo);
            }

            public void onAdCacheSuccess(IAdnBridge adnBridge) {
                loadSuccess(adnBridge);
                callBack.onAdLoaded(bean, adnBridge);
            }

            public void onTimeout() {
                ErrorLogger.error(TAG, "onTimeout:");
                onTotalTimeout();
            }
        };
        loadAd(context, adConfig, innerListener);
    }

    /**
     * 总超时：尚未检查且未结束时，标记超时并回调当前结果
     */
    private synchronized void onTotalTimeout() {
        // Does nothing if checkValidAd already ran or the load finished. Otherwise isTimeout makes
        // later checkValidAd calls return the current view.
        if (!ad.isChecked && !ad.isFinished) {
            ad.isTimeout = true;
            realCheckValidAd(ErrorConstant.TOTAL_TIME_OUT);
        }
    }
}
