// Stand-in for the "adscope" (Beizi) ad network SDK's rewarded video, com.beizi.fusion.RewardedVideoAd: a plain ad
// for any placement (no fill, error 204, for a blank one); showing it plays no video: it is shown, completes,
// rewards and closes.
package com.beizi.fusion;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;

public class RewardedVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final RewardedVideoAdListener listener;
    private boolean loaded;

    /**
     * The context, timeoutMs and adVersion are ignored, so a load here never times out as the real
     * SDK's can.
     */
    public RewardedVideoAd(Context context, String placementId, RewardedVideoAdListener listener, long timeoutMs, int adVersion) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setUserId(String userId) {
    }

    public void setBidResponse(String token) {
    }

    public void setExtra(String json) {
    }

    public void loadAd() {
        handler.post(() -> {
            if (placementId == null || placementId.isEmpty()) {
                listener.onRewardedVideoAdFailedToLoad(204);
                return;
            }
            loaded = true;
            listener.onRewardedVideoAdLoaded();
            listener.onRewardedVideoCacheSuccess();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Once loaded this gives a fixed 100, whereas the real SDK reports the eCPM of the ad it was
     * actually served.
     */
    public int getECPM() {
        return loaded ? 100 : 0;
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            listener.onRewardedVideoPlayError();
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdShown();
        handler.post(() -> {
            listener.onRewardedVideoComplete();
            listener.onRewarded();
            listener.onRewardedVideoAdClosed();
        });
    }

    public void sendWinNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiziReward", "win " + info);
    }

    public void sendLossNotificationWithInfo(Map<String, Object> info) {
        Log.i("BeiziReward", "loss " + info);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
    }
}
