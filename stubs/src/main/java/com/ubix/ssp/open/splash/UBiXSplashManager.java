// Stand-in for the UBiX ad network SDK's splash manager, com.ubix.ssp.open.splash.UBiXSplashManager: a plain ad
// shown full-size for SHOW_MS, then closed.
package com.ubix.ssp.open.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

import java.util.HashMap;

public class UBiXSplashManager {
    private Context context;
    private String slotId;
    private UBiXSplashAdListener listener;
    private boolean loaded;
    private View view;

    public void loadSplashAd(Context context, String slotId, UBiXSplashAdListener listener) {
        this.context = context;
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
            listener.onAdResponseSucceed();
            listener.onAdLoadSucceed();
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded) {
            listener.onAdExposeFailed(new AdError(40002, "not loaded"));
            return;
        }
        view = PlainUbix.view(context, listener::onAdExposed, listener::onAdClicked);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        PlainUbix.HANDLER.postDelayed(() -> { if (listener != null) listener.onAdClosed(); }, PlainUbix.SHOW_MS);
    }

    public boolean isValid() { return loaded; }
    /**
     * The price is the same PlainUbix.PRICE for every slot in this stub, not the price of a served
     * splash ad.
     */
    public long getPrice() { return PlainUbix.PRICE; }
    public ParamsReview getParamsReview() { return new ParamsReview("splash-" + slotId); }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }

    public void destroy() {
        loaded = false;
        listener = null;
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }
}
