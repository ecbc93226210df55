// Stand-in for com.lantedex.api.bean.UMTImage of the UMT ad SDK core, missing from the first commit: an image of a feed ad.
package com.lantedex.api.bean;

public class UMTImage {
    private final String imgUrl;
    private int width;
    private int height;

    public UMTImage(String url) {
        this.imgUrl = url;
    }

    public String getImgUrl() { return imgUrl; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
}
