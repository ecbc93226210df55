// Stand-in for the ToBid mediation SDK's splash ad, com.velrilio.sdk.splash.WMSplashAd. After the simulated latency
// it answers "no fill", or loads a plain ad: a coloured full-size view in the container with a short label, shown
// for SHOW_MS and then closed (a tap reports a click). Never bills.
package com.velrilio.sdk.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

public class WMSplashAd {
    static final long SHOW_MS = 5000;
    private static final AdInfo INFO = new AdInfo("plain");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final WMSplashAdRequest request;
    private WMSplashAdListener listener;
    private TextView adView;
    private boolean ready;

    public WMSplashAd(Activity activity, WMSplashAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setSplashAdListener(WMSplashAdListener listener) {
        this.listener = listener;
    }

    public void loadAdAndShow(ViewGroup container) {
        String placementId = request.placementId;
        handler.postDelayed(() -> {
            if (listener == null) return;
            if (!WindMillAd.sharedAds().isInit()) {
                listener.onSplashAdFailToLoad(new WindMillError(WindMillError.CODE_NOT_INIT, "sdk not initialized"), placementId);
                return;
            }
            if (!WindMillAd.fills(placementId)) {
                listener.onSplashAdFailToLoad(new WindMillError(WindMillError.CODE_NO_FILL, "no fill"), placementId);
                return;
            }
            ready = true;
            listener.onSplashAdSuccessLoad(placementId);
            if (listener == null) return;
            adView = new TextView(activity);
            adView.setText("Ad");
            adView.setGravity(Gravity.CENTER);
            adView.setTextColor(Color.WHITE);
            adView.setBackgroundColor(Color.rgb(0x3D, 0x8B, 0xFD));
            adView.setOnClickListener(v -> { if (listener != null) listener.onSplashAdClicked(INFO); });
            container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            listener.onSplashAdSuccessPresent(INFO);
            handler.postDelayed(() -> {
                ready = false;
                if (!request.disableAutoHideAd) removeView();
                if (listener != null) listener.onSplashClosed(INFO);
            }, SHOW_MS);
        }, WindMillAd.latencyMs());
    }

    public boolean isReady() {
        return ready;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        ready = false;
        removeView();
    }

    private void removeView() {
        if (adView != null && adView.getParent() instanceof ViewGroup) ((ViewGroup) adView.getParent()).removeView(adView);
        adView = null;
    }
}
