// Stand-in for the "AM" ad network SDK entry, com.obtara.sdk.client.AMSdk: its loader answers plain native ads on the
// main thread, or no fill (code 204) for a blank slot id.
package com.obtara.sdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obtara.sdk.client.feedlist.AMNativeAd;
import com.obtara.sdk.client.feedlist.AMNativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class AMSdk {
    public static class AdLoader {
        private final AMAdLoadSlot slot;

        AdLoader(AMAdLoadSlot slot) {
            this.slot = slot;
        }

        public void loadNativeAd(Context context, AMNativeAdListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (slot.slotId == null || slot.slotId.isEmpty()) {
                    listener.onAdLoadFail(new AMError(204, "no fill"));
                    return;
                }
                List<AMNativeAd> ads = new ArrayList<>();
                for (int i = 0; i < slot.adCount; i++) ads.add(new AMNativeAd());
                listener.onAdLoaded(ads);
            });
        }
    }

    public static AdLoader makeAdLoader(AMAdLoadSlot slot) {
        return new AdLoader(slot);
    }
}
