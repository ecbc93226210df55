// Stand-in (internal) for a native ad served by the ToBid mediation SDK: a plain self-render ad with a short text
// and coloured images. Exposure is reported when its view is attached, clicks on the registered views, and a tap
// on the dislike view selects "not interested". No tracking, no billing.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;

class PlainNativeAdData extends WMNativeAdData {
    private static final AdInfo INFO = new AdInfo("plain");
    private final List<View> boundViews = new ArrayList<>();
    private NativeAdInteractionListener listener;
    private WMDislikeInteractionCallback dislikeCallback;
    private boolean exposed;
    private boolean destroyed;

    @Override public String getTitle() { return "Plain ad"; }
    @Override public String getDesc() { return "An ad served by the mediation stand-in"; }
    @Override public String getCTAText() { return "Open"; }
    @Override public String getIconUrl() { return ""; }
    @Override public int getAdPatternType() { return 2; }
    @Override public boolean isExpressAd() { return false; }
    @Override public int getNetworkId() { return 0; }
    @Override public Bitmap getAdLogo() { return null; }
    @Override public View getAdChoice() { return null; }

    @Override
    public void bindViewForInteraction(Context context, View root, List<View> clickViews, List<View> creativeViews, View dislikeView) {
        List<View> clickable = new ArrayList<>(clickViews);
        if (creativeViews != null) clickable.addAll(creativeViews);
        for (View v : clickable) {
            v.setOnClickListener(x -> { if (!destroyed && listener != null) listener.onADClicked(INFO); });
            boundViews.add(v);
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(x -> {
                if (destroyed || dislikeCallback == null) return;
                dislikeCallback.onShow();
                dislikeCallback.onSelected(0, "Not interested", false);
            });
            boundViews.add(dislikeView);
        }
        Runnable expose = () -> {
            if (!exposed && !destroyed && listener != null) {
                exposed = true;
                listener.onADExposed(INFO);
            }
        };
        if (root.isAttachedToWindow()) expose.run();
        else root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override public void onViewAttachedToWindow(View v) { expose.run(); }
            @Override public void onViewDetachedFromWindow(View v) { }
        });
    }

    @Override
    public void bindMediaView(Context context, ViewGroup container) {
        View media = new View(context);
        media.setBackgroundColor(Color.rgb(0x3D, 0x8B, 0xFD));
        container.addView(media);
    }

    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int placeholder) {
        for (ImageView iv : imageViews) if (iv != null) iv.setImageDrawable(new android.graphics.drawable.ColorDrawable(Color.rgb(0x3D, 0x8B, 0xFD)));
    }

    @Override public void setDislikeInteractionCallback(Activity activity, WMDislikeInteractionCallback callback) { dislikeCallback = callback; }
    @Override public void setInteractionListener(NativeAdInteractionListener listener) { this.listener = listener; }
    @Override public void pauseVideo() { }
    @Override public void resumeVideo() { }
    @Override public void stopVideo() { }

    @Override
    public void destroy() {
        destroyed = true;
        for (View v : boundViews) v.setOnClickListener(null);
        boundViews.clear();
        listener = null;
        dislikeCallback = null;
    }
}
