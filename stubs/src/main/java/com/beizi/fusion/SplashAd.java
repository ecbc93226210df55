// Stand-in for the "adscope" (Beizi) ad network SDK's splash ad, com.beizi.fusion.SplashAd: a plain ad (a coloured
// view) for any placement, or no fill (error 204) for a blank one; shown for SHOW_MS with a tick each second.
package com.beizi.fusion;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Map;

public class SplashAd {
    static final long SHOW_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private final AdListener listener;
    private View adView;
    private boolean loaded;

    /**
     * The skipView and timeoutMs are ignored, while the real SDK wires the given view as its skip
     * button and bounds loading by the timeout.
     */
    public SplashAd(Context context, View skipView, String placementId, AdListener listener, long timeoutMs) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setBidResponse(String token) {
    }

    public void loadAd(int widthDp, int heightDp) {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onAdFailedToLoad(204);
            } else {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Once loaded this gives a fixed 100, not the price of a served ad as in the real SDK.
     */
    public int getECPM() {
        return loaded ? 100 : 0;
    }

    public void show(ViewGroup container) {
        TextView v = new TextView(context);
        v.setText("adscope ad");
        v.setBackgroundColor(Color.rgb(0xF5, 0x9E, 0x0B));
        v.setOnClickListener(x -> listener.onAdClicked());
        container.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        adView = v;
        listener.onAdShown();
        for (long t = 1000; t < SHOW_MS; t += 1000) {
            final long left = SHOW_MS - t;
            handler.postDelayed(() -> listener.onAdTick(left), t);
        }
        handler.postDelayed(() -> {
            cancel(context);
            listener.onAdClosed();
        }, SHOW_MS);
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiziSplash", "win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiziSplash", "loss " + info);
    }

    public void cancel(Context context) {
        handler.removeCallbacksAndMessages(null);
        if (adView != null && adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }
}
