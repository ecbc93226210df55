// Stand-in for the UBiX ad network SDK's video, com.ubix.ssp.open.nativee.UBiXVideo.
package com.ubix.ssp.open.nativee;

public interface UBiXVideo {
    String getVideoUrl();

    long getDuration();

    int getWidth();

    int getHeight();

    String getCoverUrl();
}
