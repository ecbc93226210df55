// Stand-in for com.lantedex.api.bean.ReportMaterialInfo of the UMT ad SDK core, missing from the first commit: one creative (image or video) in a material report.
package com.lantedex.api.bean;

import java.util.List;

public class ReportMaterialInfo {
    private final String materialUrl;
    private final int type;
    private String materialId;
    private int width;
    private int height;
    private long videoDuration;
    private String videoCoverImgUrl;
    private List<String> ruleIds;

    /** type 1 image, 2 video. */
    public ReportMaterialInfo(String url, int type) {
        this.materialUrl = url;
        this.type = type;
    }

    public String getMaterialUrl() { return materialUrl; }
    public String getMaterialId() { return materialId; }
    public void setMaterialId(String id) { materialId = id; }
    public void setMaterialWidth(int width) { this.width = width; }
    public void setMaterialHeight(int height) { this.height = height; }
    public void setVideoDuration(long duration) { videoDuration = duration; }
    public void setVideoCoverImgUrl(String url) { videoCoverImgUrl = url; }
    public void setMaterialRuleIds(List<String> ids) { ruleIds = ids; }

    @Override
    public String toString() {
        return (type == 2 ? "video " : "image ") + materialUrl + (materialId == null ? "" : " #" + materialId);
    }
}
