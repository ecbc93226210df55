// Stand-in for the "AM" ad network SDK's native ad, com.obtara.sdk.client.feedlist.AMNativeAd: a plain single-image
// ad without app download or video; exposure when its view is attached, clicks on the bound views.
package com.obtara.sdk.client.feedlist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.obtara.sdk.client.AMAdMediaListener;
import com.obtara.sdk.client.AMAdMediaView;
import com.obtara.sdk.client.AMAppInfo;

import java.util.ArrayList;
import java.util.List;

public class AMNativeAd {
    private AMNativeInteractionListener listener;
    private boolean exposed;

    public int getEcpm() { return 100; }
    public String getTitle() { return "AM ad"; }
    public String getDesc() { return "A plain ad from the AM stand-in"; }
    public String getCTAText() { return "Open"; }
    public String getIconUrl() { return ""; }
    public String getImageUrl() { return ""; }
    public List<String> getImageUrlList() { return new ArrayList<>(); }
    public int getPictureWidth() { return 0; }
    public int getPictureHeight() { return 0; }
    /** 1 single image, 2 video, 3 image group. */
    public int getAdPatternType() { return 1; }
    public boolean isAppAd() { return false; }
    public AMAppInfo getAppInfo() { return null; }
    public int getAppStatus() { return 0; }
    public long getVideoDuration() { return 0; }
    public long getVideoCurrentPosition() { return 0; }

    public void bindAdToView(Context context, View root, FrameLayout.LayoutParams logoParams, List<View> clickViews,
                             List<View> directDownloadViews, List<View> creativeViews, AMNativeInteractionListener listener) {
        this.listener = listener;
        List<View> all = new ArrayList<>();
        if (clickViews != null) all.addAll(clickViews);
        if (creativeViews != null) all.addAll(creativeViews);
        for (View v : all) v.setOnClickListener(x -> { if (this.listener != null) this.listener.onAdClicked(); });
        Runnable expose = () -> {
            if (!exposed && this.listener != null) {
                exposed = true;
                this.listener.onAdExposed();
            }
        };
        if (root.isAttachedToWindow()) expose.run();
        else root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { expose.run(); }
            @Override public void onViewDetachedFromWindow(View v) { }
        });
    }

    /**
     * This only paints the media view one colour and never calls the media listener, so no video
     * callbacks arrive, unlike a real video ad; the video controls below do nothing.
     */
    public void bindMediaAdToView(AMAdMediaView mediaView, AMAdMediaListener mediaListener) {
        mediaView.setBackgroundColor(Color.rgb(0x10, 0xB9, 0x81));
    }

    public void setVideoMute(boolean mute) { }
    public void startVideo() { }
    public void pauseVideo() { }
    public void resumeVideo() { }
    public void stopVideo() { }
    public void resume() { }

    public void destroy() {
        listener = null;
    }
}
