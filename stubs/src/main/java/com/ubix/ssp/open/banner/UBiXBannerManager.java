// Stand-in for the UBiX ad network SDK's banner manager, com.ubix.ssp.open.banner.UBiXBannerManager (a plain banner).
package com.ubix.ssp.open.banner;

import android.content.Context;
import android.view.View;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdSize;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

public class UBiXBannerManager {
    private Context context;
    private String slotId;
    private UBiXBannerAdListener listener;
    private View view;

    public void loadBannerAd(Context context, String slotId, AdSize size, UBiXBannerAdListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void loadAd() {
        PlainUbix.HANDLER.post(() -> {
            AdError error = PlainUbix.noFill(slotId);
            if (listener == null) return;
            if (error != null) {
                listener.onAdLoadFailed(error);
                return;
            }
            view = PlainUbix.view(context, () -> { if (listener != null) listener.onAdExposed(); },
                    () -> { if (listener != null) listener.onAdClicked(); });
            listener.onAdLoadSucceed();
        });
    }

    public View getBannerView() { return view; }
    public boolean isValid() { return view != null; }
    /**
     * In this stub every banner reports the same PlainUbix.PRICE, whatever the slot, while the
     * UBiX SDK reports the bid price of the ad it was served.
     */
    public long getPrice() { return PlainUbix.PRICE; }
    public ParamsReview getParamsReview() { return new ParamsReview("banner-" + slotId); }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }

    public void destroy() {
        listener = null;
        view = null;
    }
}
