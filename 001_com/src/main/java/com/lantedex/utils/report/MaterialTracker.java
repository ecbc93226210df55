// Stand-in for com.lantedex.utils.report.MaterialTracker of the UMT ad SDK core, missing from the first commit: the material reported for one ad.
package com.lantedex.utils.report;

import com.lantedex.api.bean.ReportMaterialWrapper;

public class MaterialTracker {
    public ReportMaterialWrapper materialWrapper;
    public String originalMaterial;
}
