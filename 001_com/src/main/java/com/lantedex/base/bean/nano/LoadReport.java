// Stand-in for com.lantedex.base.bean.nano.LoadReport of the UMT ad SDK core, missing from the first commit: a load-result report.
package com.lantedex.base.bean.nano;

public class LoadReport extends ReportEvent {
    public LoadReport(String name, Object... keyValues) {
        super(name, keyValues);
    }
}
