// Stand-in for com.lantedex.utils.report.ReportFactory of the UMT ad SDK core, missing from the first commit: builds the core pipeline's reports.
package com.lantedex.utils.report;

import com.lantedex.base.ADN;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.common.request.AdnRequest;

/**
 * Each builder passes ReportEvent an event name followed by key/value pairs, always "request" with
 * the bean's requestId first, then "adn" and, for failures, "error"; bean must be non-null in
 * every builder.
 */
public class ReportFactory {
    /**
     * Falls back to an empty string when the request or its adnInfo is null, so a load report can
     * still be built before a network is assigned.
     */
    private static String adn(AdnRequest r) {
        return r == null || r.adnInfo == null ? "" : r.adnInfo.header.adnId;
    }

    /**
     * adn itself must be non-null; only a missing adnProxy gives the empty name.
     */
    private static String name(ADN adn) {
        return adn.adnProxy == null ? "" : adn.adnProxy.getAdnName();
    }

    public static ReportEvent adnLoad(ResultBean bean, AdnRequest request) {
        return new ReportEvent("adn_load", "request", bean.requestId, "adn", adn(request));
    }

    /**
     * The error overload changes the event name to adn_load_fail and appends the error pair.
     */
    public static ReportEvent adnLoad(ResultBean bean, AdnRequest request, ErrorInfo error) {
        return new ReportEvent("adn_load_fail", "request", bean.requestId, "adn", adn(request), "error", error);
    }

    /**
     * Builders taking an Object adnId put it in the report as given, while the ADN overloads below
     * put the proxy's name instead.
     */
    public static ReportEvent buildPreShow(ResultBean bean, Object adnId) { return new ReportEvent("pre_show", "request", bean.requestId, "adn", adnId); }
    public static ReportEvent buildReadyShow(ResultBean bean, Object adnId) { return new ReportEvent("ready_show", "request", bean.requestId, "adn", adnId); }
    public static ReportEvent buildLoaded(ResultBean bean, Object adnId) { return new ReportEvent("loaded", "request", bean.requestId, "adn", adnId); }
    public static ReportEvent buildErrorReport(ResultBean bean, ErrorInfo error) { return new ReportEvent("error", "request", bean.requestId, "error", error); }
    public static ReportEvent buildSkipClick(ResultBean bean, Object adnId) { return new ReportEvent("skip_click", "request", bean.requestId, "adn", adnId); }
    /**
     * The flag picks the event name, "click" when true and "show" when false, with the same pairs
     * either way.
     */
    public static ReportEvent buildAdEvent(ResultBean bean, Object adnId, boolean click) { return new ReportEvent(click ? "click" : "show", "request", bean.requestId, "adn", adnId); }
    public static ReportEvent buildAdEvent(ResultBean bean, ADN adn, boolean click) { return new ReportEvent(click ? "click" : "show", "request", bean.requestId, "adn", name(adn)); }
    public static ReportEvent buildShowDelayed(ResultBean bean, ADN adn) { return new ReportEvent("show_delayed", "request", bean.requestId, "adn", name(adn)); }
    public static ReportEvent buildShowError(ResultBean bean, Object adnId, ErrorInfo error) { return new ReportEvent("show_error", "request", bean.requestId, "adn", adnId, "error", error); }
}
