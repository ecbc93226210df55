// Stand-in for com.lantedex.api.util.ReportMaterialInfoUtil of the UMT ad SDK core, missing from the first commit: builds a material report from a creative.
package com.lantedex.api.util;

import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.api.bean.ReportMaterialWrapper;
import com.lantedex.api.bean.UMTImage;
import com.lantedex.api.bean.UMTVideo;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a material report from any source of creative data through the adapter interface, so a
 * caller only has to implement its getters.
 */
public class ReportMaterialInfoUtil {
    public interface ReportMaterialInfoAdapter {
        boolean isVideo();
        UMTImage getMainImgInfo();
        UMTVideo getVideoInfo();
        List<UMTImage> getImageList();
        String getTitle();
        String getDescription();
        String getTargetUrl();
        String getDownloadUrl();
        String getDeeplinkUrl();
        String getPackageName();
    }

    /**
     * Picks one media kind, in order: a video if isVideo is true and a video URL exists, else
     * every image in the list, else the main image. If none applies, the wrapper gets an empty
     * list. Video entries are tagged 2 and image entries 1.
     */
    public static ReportMaterialWrapper createReportMaterialWrapper(ReportMaterialInfoAdapter a) {
        List<ReportMaterialInfo> infos = new ArrayList<>();
        // A video flag with no video info or no URL falls through to the image branches instead of
        // producing a video entry.
        if (a.isVideo() && a.getVideoInfo() != null && a.getVideoInfo().getVideoUrl() != null) {
            ReportMaterialInfo info = new ReportMaterialInfo(a.getVideoInfo().getVideoUrl(), 2);
            info.setVideoDuration(a.getVideoInfo().getVideoDuration());
            infos.add(info);
        } else if (a.getImageList() != null && !a.getImageList().isEmpty()) {
            // Example: a list of three images gives three entries tagged 1, and the main image is
            // then ignored even when present.
            for (UMTImage image : a.getImageList()) infos.add(new ReportMaterialInfo(image.getImgUrl(), 1));
        } else if (a.getMainImgInfo() != null) {
            infos.add(new ReportMaterialInfo(a.getMainImgInfo().getImgUrl(), 1));
        }
        // The text and link fields are copied whichever media branch ran, including when the list
        // is empty.
        ReportMaterialWrapper w = new ReportMaterialWrapper(infos);
        w.title = a.getTitle();
        w.description = a.getDescription();
        w.targetUrl = a.getTargetUrl();
        w.downloadUrl = a.getDownloadUrl();
        w.deeplinkUrl = a.getDeeplinkUrl();
        w.packageName = a.getPackageName();
        return w;
    }
}
