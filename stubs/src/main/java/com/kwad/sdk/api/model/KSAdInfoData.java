// Stand-in for the Kuaishou ad network SDK's creative info, com.kwad.sdk.api.model.KSAdInfoData.
package com.kwad.sdk.api.model;

public class KSAdInfoData {
    public String getTitle() { return "ks ad"; }
    public String getImageUrl() { return "https://ks.stand-in/creative/" + hashCode() + ".png"; }
}
