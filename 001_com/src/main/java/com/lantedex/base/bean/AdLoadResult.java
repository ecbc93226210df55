// Stand-in for com.lantedex.base.bean.AdLoadResult of the UMT ad SDK core, missing from the first commit: a feed load result's report info.
package com.lantedex.base.bean;

import com.lantedex.base.bean.nano.LoadReport;

public class AdLoadResult {
    public static class Extra {
        public static class ReportInfo {
            public final LoadReport report;

            public ReportInfo(LoadReport report) {
                this.report = report;
            }
        }
    }
}
