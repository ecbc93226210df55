// Stand-in for the ToBid mediation SDK's native image, com.velrilio.sdk.core.api.ad.feed.WMImage.
package com.velrilio.sdk.core.api.ad.feed;

public interface WMImage {
    int getHeight();

    int getWidth();

    String getImageUrl();

    boolean isValid();
}
