// Stand-in for the ToBid mediation SDK's native ad loader, com.velrilio.sdk.natives.WMNativeAd: after the simulated
// latency it answers plain ads, or "no fill" (see WindMillAd), on the main thread.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.velrilio.sdk.WindMillAd;
import com.velrilio.sdk.WindMillError;

import java.util.ArrayList;
import java.util.List;

public class WMNativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WMNativeAdRequest request;
    private final List<WMNativeAdData> ads = new ArrayList<>();
    private WMNativeAdLoadListener listener;

    public WMNativeAd(Activity activity, WMNativeAdRequest request) {
        this.request = request;
    }

    public void setNativeAdLoadListener(WMNativeAdLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(int count) {
        String placementId = request.placementId;
        handler.postDelayed(() -> {
            if (listener == null) return;
            if (!WindMillAd.sharedAds().isInit()) {
                listener.onError(new WindMillError(WindMillError.CODE_NOT_INIT, "sdk not initialized"), placementId);
            } else if (!WindMillAd.fills(placementId)) {
                listener.onError(new WindMillError(WindMillError.CODE_NO_FILL, "no fill"), placementId);
            } else {
                for (int i = 0; i < Math.max(1, count); i++) ads.add(new PlainNativeAdData());
                listener.onFeedAdLoad(new ArrayList<>(ads), placementId);
            }
        }, WindMillAd.latencyMs());
    }

    public List<WMNativeAdData> getNativeADDataList() {
        return ads;
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        for (WMNativeAdData ad : ads) ad.destroy();
        ads.clear();
    }
}
