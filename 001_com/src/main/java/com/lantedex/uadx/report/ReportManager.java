// Stand-in for com.lantedex.uadx.report.ReportManager of the UMT ad SDK core, missing from the first commit: the uadx load report uploader (to the same report log as the core).
package com.lantedex.uadx.report;

import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.utils.report.ReportSender;

public class ReportManager {
    public static void report(ReportEvent event) {
        ReportSender.send(event);
    }
}
