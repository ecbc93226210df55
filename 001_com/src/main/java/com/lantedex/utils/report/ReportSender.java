// Stand-in for com.lantedex.utils.report.ReportSender of the UMT ad SDK core, missing from the first commit: the report uploader; this stand-in has no tracking server: it logs each report and keeps the latest ones.
package com.lantedex.utils.report;

import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.utils.BaseUtils;
import com.lantedex.utils.log.ErrorLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportSender {
    private static final int KEEP = 200;
    public static final List<ReportEvent> sent = Collections.synchronizedList(new ArrayList<>());

    public static void send(ReportEvent report) {
        if (report == null) return;
        ErrorLogger.logInfo("report", report.toString());
        synchronized (sent) {
            sent.add(report);
            if (sent.size() > KEEP) sent.remove(0);
        }
    }

    public static void sendDelayed(ReportEvent report) {
        BaseUtils.postDelayed(() -> send(report), 1000);
    }
}
