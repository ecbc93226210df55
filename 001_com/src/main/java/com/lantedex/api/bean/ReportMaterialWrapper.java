// Stand-in for com.lantedex.api.bean.ReportMaterialWrapper of the UMT ad SDK core, missing from the first commit: a material report of one ad.
package com.lantedex.api.bean;

import java.util.List;

public class ReportMaterialWrapper {
    public List<ReportMaterialInfo> materialInfoList;
    public String appName;
    public String title;
    public String description;
    public String targetUrl;
    public String downloadUrl;
    public String deeplinkUrl;
    public String packageName;

    public ReportMaterialWrapper(List<ReportMaterialInfo> materialInfoList) {
        this.materialInfoList = materialInfoList;
    }
}
