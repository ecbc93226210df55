// Stand-in for com.lantedex.uadx.report.ReportBuilder of the UMT ad SDK core, missing from the first commit: builds the uadx bidder's load reports.
package com.lantedex.uadx.report;

import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.LoadReport;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.AdnProxy;
import com.lantedex.utils.report.MaterialTracker;

import java.util.List;

/**
 * Load reports of a bidder run, keyed by the request id of the run's AdxConfig.
 */
public class ReportBuilder {
    /**
     * The adn value is the string id AdnRequestContext copies from the network header; bid is the
     * proxy's bid flag, "0" unless set.
     */
    public static LoadReport buildLoadedReport(RequestConfig c, AdnProxy.Info info) {
        return new LoadReport("bid_loaded", "request", c.adxConfig.requestId, "adn", info.slot.slotBean.adnId, "bid", info.bidFlag);
    }

    /**
     * Reports a failure of the whole run, so no network id is included.
     */
    public static LoadReport buildErrorReport(RequestConfig c, ErrorInfo e) {
        return new LoadReport("bid_error", "request", c.adxConfig.requestId, "error", e);
    }

    /**
     * Puts the error and material list into the event exactly as passed, together with the
     * network's adn id.
     */
    public static LoadReport buildReport(RequestConfig c, AdnProxy.Info info, ErrorInfo e, List<ReportMaterialInfo> materials, MaterialTracker tracker) {
        return new LoadReport("bid_material", "request", c.adxConfig.requestId, "adn", info.slot.slotBean.adnId, "error", e, "materials", materials);
    }
}
