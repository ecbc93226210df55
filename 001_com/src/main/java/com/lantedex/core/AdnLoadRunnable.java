/*
 * Runs one ADN load on the scheduler. It logs the slot and trace id, then calls innerLoad with the
 * context held by the callback, or with BaseUtils.getContext() if the weak reference was cleared.
 * Any throwable becomes ADN_EXCEPTION_FAIL carrying the stack trace. That error reaches the
 * listener twice: once as onAdnError, and once through the callback's onFail as onLoadFail.
 */
package com.lantedex.core;

import android.content.Context;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.tracking.ThrowableUtils;

public class AdnLoadRunnable implements Runnable {

    public final AdnLoadCallback callback;

    public AdnLoadRunnable(AdnLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ErrorLogger.info("adn", "slotId:" + callback.adConfig.mediationSlotId + " adn:" + callback.request.adnInfo.adnSlot.adnTraceId);
            Context context = callback.contextRef.get();
            if (context != null) {
                callback.adaptation.innerLoad(context, callback.adConfig, callback.serverConfig, callback.listener);
            } else {
                callback.adaptation.innerLoad(BaseUtils.getContext(), callback.adConfig, callback.serverConfig, callback.listener);
            }
        } catch (Throwable throwable) {
            String stack = ThrowableUtils.getStackTrace(throwable);
            callback.listener.onAdnError(new ErrorInfo(ErrorConstant.ADN_EXCEPTION_FAIL, stack));
            callback.onFail(new ErrorInfo(ErrorConstant.ADN_EXCEPTION_FAIL, stack));
        }
    }
}
