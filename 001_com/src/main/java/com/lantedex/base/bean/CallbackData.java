// Stand-in for com.lantedex.base.bean.CallbackData of the UMT ad SDK core, missing from the first commit: a reward callback's report.
package com.lantedex.base.bean;

import com.lantedex.base.bean.nano.ReportEvent;

public class CallbackData {
    public static class Extra {
        public static class Report {
            public final ReportEvent event;

            public Report(ReportEvent event) {
                this.event = event;
            }
        }
    }
}
