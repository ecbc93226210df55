/*
 * Sends an ad request through the BaseNetProcessor framework and turns the HTTP outcome into
 * RequestCallback calls. The framework gets an AdRequestHandler built from the stored request and
 * a TRACKING type. Framework errors and 200 or 204 responses are routed to the callback.
 */
package com.lantedex.common.crash;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.request.RequestCallback;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.utils.net.BaseNetProcessor;
import com.lantedex.utils.net.BaseNetProcessor.NetProcessorType;
import com.lantedex.utils.net.HttpResponse;
import com.lantedex.utils.net.NetHandler;

public class AdRequestProcessor extends BaseNetProcessor {

    public static final String LOG_TAG = "RequestAdProcessor ";
    public final RequestCallback callback;
    public com.lantedex.base.nano.AdRequest adRequest;

    public AdRequestProcessor(com.lantedex.base.nano.AdRequest adRequest, RequestCallback callback) {
        this.callback = callback;
        this.adRequest = adRequest;
    }


    @Override
    public NetHandler createHandler() {
        return new AdRequestHandler(adRequest);
    }

    @Override
    public void reportError(ErrorInfo errorInfo) {
        callback.onError(errorInfo);
    }

    /**
     * A 200 or 204 status calls onSuccess with a null result, so no body is parsed, and any other
     * status calls neither callback here. A throw while reading the status goes to onError with
     * the exception message appended.
     */
    @Override
    public void onResponse(HttpResponse response) throws Exception {
        try {
            if (response.getStatusCode() == 204 || response.getStatusCode() == 200 ) {
                callback.onSuccess((ResultBean) null);
                return;
            }
        } catch (Throwable throwable) {
            callback.onError(new ErrorInfo(ErrorConstant.UNKNOWN_ERROR.getCodeString(),
                    ErrorConstant.UNKNOWN_ERROR.getMsg() + LOG_TAG + throwable.getMessage()));
        }

    }

    @Override
    public NetProcessorType getType() {
        return NetProcessorType.TRACKING;
    }
}
