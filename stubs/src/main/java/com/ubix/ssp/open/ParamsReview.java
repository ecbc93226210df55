// Stand-in for the UBiX ad network SDK's creative details, com.ubix.ssp.open.ParamsReview (a plain image creative).
package com.ubix.ssp.open;

import com.ubix.ssp.open.nativee.UBiXImage;
import com.ubix.ssp.open.nativee.UBiXVideo;

import java.util.Collections;
import java.util.List;

public class ParamsReview {
    private final String id;

    public ParamsReview(String id) {
        this.id = id;
    }

    public boolean isVideo() { return false; }
    public List<UBiXImage> getUBiXImageList() { return Collections.singletonList(new UBiXImage("https://ubix.stand-in/creative/" + id + ".png")); }
    public UBiXVideo getUBiXVideo() { return null; }
    public String getTitle() { return "ubix ad"; }
    public String getDesc() { return "A plain ad from the UBiX stand-in"; }
    public String getLandingPageUrl() { return ""; }
    public String getDownloadUrl() { return ""; }
    public String getDeeplinkUrl() { return ""; }
    public String getAppPackageName() { return ""; }

    /** The delivery-metric value the adapters read by reflection. */
    private String getPR() {
        return "pr-" + id;
    }
}
