// Stand-in for com.lantedex.api.bean.UMTVideo of the UMT ad SDK core, missing from the first commit: the video of a feed ad.
package com.lantedex.api.bean;

public class UMTVideo {
    private String videoUrl;
    private long videoDuration;
    private int videoWidth;
    private int videoHeight;
    private UMTImage cover;

    public void setVideoUrl(String url) { videoUrl = url; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoDuration(long d) { videoDuration = d; }
    public long getVideoDuration() { return videoDuration; }
    public void setVideoWidth(int w) { videoWidth = w; }
    public int getVideoWidth() { return videoWidth; }
    public void setVideoHeight(int h) { videoHeight = h; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoCoverImgInfo(UMTImage image) { cover = image; }
    public UMTImage getVideoCoverImgInfo() { return cover; }
}
