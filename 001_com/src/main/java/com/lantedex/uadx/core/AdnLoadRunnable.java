/*
 * Calls the adapter's innerLoad on a ScheduleManager task once initialization has succeeded. It
 * uses the weakly held context if it is still alive and the application context from BaseUtils
 * otherwise. Any throwable is reported as an ADN exception event and routed through onFail, so
 * the listener receives a load failure.
 */
package com.lantedex.uadx.core;

import android.content.Context;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.uadx.report.AdxReportFactory;
import com.lantedex.uadx.report.AdxReporter;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.tracking.ExceptionUtils;

public class AdnLoadRunnable implements Runnable {

    private final AdnLoadCallback callback;

    public AdnLoadRunnable(AdnLoadCallback adnLoadCallback) {
        this.callback = adnLoadCallback;
    }

    @Override
    public void run() {
        try {
            ErrorLogger.info("adn", "slotId:" + callback.umtAdConfig.mediationSlotId + " adn:" + callback.request.adnInfo.priceInfo.adnId);
            Context context = callback.contextReference.get();
            if (context != null) {
                callback.adapter.innerLoad(context, callback.umtAdConfig, callback.serverConfig, callback.listener);
            } else {
                // The original context has been collected, so the load goes ahead with the
                // application-wide context instead of being dropped.
                callback.adapter.innerLoad(BaseUtils.getContext(), callback.umtAdConfig, callback.serverConfig, callback.listener);
            }
        } catch (Throwable throwable) {
            // The full stack trace becomes the error message for both the reported event and the
            // failure passed to the listener.
            String throwableStr = ExceptionUtils.getStackTraceString(throwable);
            AdxReporter.report(AdxReportFactory.buildAdnExceptionEvent(callback.controller.adConfig, callback.request,
                    new ErrorInfo(ErrorConstant.ADN_EXCEPTION_FAIL, throwableStr)));
            callback.onFail(new ErrorInfo(ErrorConstant.ADN_EXCEPTION_FAIL, throwableStr));
        }
    }
}
