// Stand-in for the UBiX ad network SDK's interstitial manager, com.ubix.ssp.open.interstitial.UBiXInterstitialManager:
// showing the plain ad exposes it and closes it.
package com.ubix.ssp.open.interstitial;

import android.app.Activity;
import android.content.Context;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

import java.util.HashMap;

public class UBiXInterstitialManager {
    private String slotId;
    private UBiXInterstitialAdListener listener;
    private boolean loaded;

    public void loadInterstitialAd(Context context, String slotId, UBiXInterstitialAdListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void setExtraInfo(HashMap<String, String> extra) { }

    public void loadAd() {
        PlainUbix.HANDLER.post(() -> {
            AdError error = PlainUbix.noFill(slotId);
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(error);
                return;
            }
            loaded = true;
            listener.onAdLoadSucceed();
        });
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            listener.onAdExposeFailed(new AdError(40002, "not loaded"));
            return;
        }
        loaded = false;
        listener.onAdExposed();
        listener.onAdClosed();
    }

    public boolean isValid() { return loaded; }
    /**
     * The price is the same PlainUbix.PRICE for every slot here, unlike the UBiX SDK, where it is
     * the price of the ad that was served.
     */
    public long getPrice() { return PlainUbix.PRICE; }
    public ParamsReview getParamsReview() { return new ParamsReview("interstitial-" + slotId); }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }
    public void destroy() { listener = null; loaded = false; }
}
