// Stand-in for com.lantedex.uadx.report.AdxReportFactory of the UMT ad SDK core, missing from the first commit: builds the uadx pipeline's reports.
package com.lantedex.uadx.report;

import com.lantedex.base.ADN;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.AdxRequest;

public class AdxReportFactory {
    /**
     * Returns "" when the request or its slot is missing, so each event that has a slot key always
     * has a non-null value.
     */
    private static String slot(AdxRequest r) {
        return r == null || r.adnSlotInfo.adSlot == null ? "" : r.adnSlotInfo.adSlot.adnSlotId;
    }

    /**
     * Each event is built from a name followed by key and value pairs; all of them take the
     * request id from the config, so the config must not be null.
     */
    public static ReportEvent buildInitSuccessEvent(AdxConfig c, AdxRequest r) { return new ReportEvent("adn_init", "request", c.requestId, "slot", slot(r)); }
    public static ReportEvent buildAdnExceptionEvent(AdxConfig c, AdxRequest r, ErrorInfo e) { return new ReportEvent("adn_exception", "request", c.requestId, "slot", slot(r), "error", e); }
    public static ReportEvent buildLoadFailEvent(AdxConfig c, AdxRequest r, ErrorInfo e) { return new ReportEvent("adn_load_fail", "request", c.requestId, "slot", slot(r), "error", e); }
    public static ReportEvent createShowStartReport(AdxConfig c, AdxRequest r) { return new ReportEvent("show_start", "request", c.requestId, "slot", slot(r)); }
    public static ReportEvent createShowReadyReport(AdxConfig c, AdxRequest r) { return new ReportEvent("show_ready", "request", c.requestId, "slot", slot(r)); }
    /**
     * Covers the whole request, so unlike the network-level failure above it carries no slot.
     */
    public static ReportEvent createLoadFailReport(AdxConfig c, ErrorInfo e) { return new ReportEvent("load_fail", "request", c.requestId, "error", e); }
    public static ReportEvent createLoadedReport(AdxConfig c, AdxRequest r) { return new ReportEvent("loaded", "request", c.requestId, "slot", slot(r)); }
    public static ReportEvent createPlayErrorReport(AdxConfig c, AdxRequest r, ErrorInfo e) { return new ReportEvent("play_error", "request", c.requestId, "slot", slot(r), "error", e); }
    /**
     * A generic event whose name and value are passed in as two more pairs, under the keys "event"
     * and "value".
     */
    public static ReportEvent createEventReport(AdxConfig c, AdxRequest r, String event, String value) { return new ReportEvent("event", "request", c.requestId, "slot", slot(r), "event", event, "value", value); }
    /**
     * Identifies the network by name instead of slot, using "" when the adapter has no proxy; the
     * adapter itself must not be null.
     */
    public static ReportEvent createShowReport(AdxConfig c, ADN adn, boolean valid) { return new ReportEvent("show", "request", c.requestId, "adn", adn.adnProxy == null ? "" : adn.adnProxy.getAdnName(), "valid", valid); }
    public static ReportEvent createInterceptReport(AdxConfig c, AdxRequest r) { return new ReportEvent("click_intercepted", "request", c.requestId, "slot", slot(r)); }
    /**
     * The valid flag is reported as given, so one builder serves both counted and rejected clicks.
     */
    public static ReportEvent createClickReport(AdxConfig c, AdxRequest r, boolean valid) { return new ReportEvent("click", "request", c.requestId, "slot", slot(r), "valid", valid); }
}
