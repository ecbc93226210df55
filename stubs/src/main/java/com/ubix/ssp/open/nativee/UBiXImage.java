// Stand-in for the UBiX ad network SDK's image, com.ubix.ssp.open.nativee.UBiXImage.
package com.ubix.ssp.open.nativee;

public class UBiXImage {
    private final String url;

    public UBiXImage(String url) {
        this.url = url;
    }

    public String getUrl() { return url; }
    public int getWidth() { return 690; }
    public int getHeight() { return 388; }
}
