// Stand-in for the UBiX ad network SDK's rewarded video manager, com.ubix.ssp.open.video.UBiXRewardVideoManager: no
// video plays; showing runs through exposure, play, reward and close.
package com.ubix.ssp.open.video;

import android.app.Activity;
import android.content.Context;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

import java.util.HashMap;

public class UBiXRewardVideoManager {
    private String slotId;
    private UBiXRewardVideoAdListener listener;
    private boolean loaded;

    public void loadRewardVideoAd(Context context, String slotId, UBiXRewardVideoAdListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void setExtraInfo(HashMap<String, String> extra) { }

    public void loadAd() {
        PlainUbix.HANDLER.post(() -> {
            AdError error = PlainUbix.noFill(slotId);
            if (listener == null) return;
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onAdLoadSucceed();
            listener.onVideoCached();
        });
    }

    public void showRewardVideo(Activity activity) {
        if (!loaded) {
            listener.onError(new AdError(40002, "not loaded"));
            return;
        }
        loaded = false;
        listener.onAdExposed();
        listener.onVideoPlayStarted();
        listener.onVideoPlayCompleted();
        listener.onVideoRewardVerify(true, new UBiXRewardInfo());
        listener.onAdClosed();
    }

    public boolean isValid() { return loaded; }
    /**
     * In this stub every rewarded video reports the same PlainUbix.PRICE, while the UBiX SDK
     * reports the price of the ad it received.
     */
    public long getPrice() { return PlainUbix.PRICE; }
    public ParamsReview getParamsReview() { return new ParamsReview("reward-" + slotId); }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }
    public void destroy() { listener = null; loaded = false; }
}
