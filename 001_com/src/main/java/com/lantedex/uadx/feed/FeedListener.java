/*
 * Turns a load result into a report and one call to a FeedCallback, and keeps the loaded ads so
 * they can be read later.
 */
package com.lantedex.uadx.feed;

import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.base.ADN;
import com.lantedex.base.BaseAdListener;
import com.lantedex.base.StatusCodes;
import com.lantedex.base.bean.AdLoadResult;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.LoadReport;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.AdnProxy;
import com.lantedex.uadx.report.ReportBuilder;
import com.lantedex.uadx.report.ReportManager;
import com.lantedex.utils.log.ErrorLogger;

import java.util.ArrayList;
import java.util.List;

public class FeedListener extends BaseAdListener implements StatusCodes {
    public FeedCallback callback;
    /**
     * Null until notifyLoaded runs; after that it holds a one-item list.
     */
    public List<UMTFeedAd> adList;

    public FeedListener(FeedCallback callback) {
        this.callback = callback;
    }

    public void notifyError(RequestConfig requestConfig, ErrorInfo error, IAdnBridge bridge) {
        // Acts only while status is 0. recordStatus is called with 10 for an error here and with
        // 20 for a load below.
        if (this.callback != null && this.status == 0) {
            recordStatus(10);
            ReportManager.report(ReportBuilder.buildErrorReport(requestConfig, error));
            ErrorLogger.debug("uadx_call_out", "onError:" + error);
            callback.onError(new UMTErrorInfo(error, requestConfig.primaryType), bridge);
        }
    }

    public void notifyLoaded(RequestConfig requestConfig, IAdnBridge bridge) {
        if (this.callback != null && this.status == 0) {
            recordStatus(20);
            // The bridge must be both an ADN with an AdnProxy and a UMTFeedAd, or the casts throw.
            ADN bean = (ADN) bridge;
            LoadReport loadReport = ReportBuilder.buildLoadedReport(requestConfig, ((AdnProxy) bean.adnProxy).adnInfo);
            ReportManager.report(loadReport);
            List<UMTFeedAd> list = new ArrayList<>();
            list.add((UMTFeedAd) bridge);
            // adList is set before onLoaded, so FeedAdLoader.getAds can return it.
            this.adList = list;
            this.callback.onLoaded(list, bridge, new AdLoadResult.Extra.ReportInfo(loadReport));
        }
    }
}
