// Stand-in for the UBiX ad network SDK's self-render native manager, com.ubix.ssp.open.nativee.UBiXNativeManager.
package com.ubix.ssp.open.nativee;

import android.content.Context;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.PlainUbix;

import java.util.Collections;
import java.util.HashMap;

public class UBiXNativeManager {
    private String slotId;
    private UBiXNativeAdListener listener;

    public void loadNativeAd(Context context, String slotId, UBiXNativeAdListener listener) {
        this.slotId = slotId;
        this.listener = listener;
    }

    public void setExtraInfo(HashMap<String, String> extra) { }

    public void loadAd() {
        PlainUbix.HANDLER.post(() -> {
            AdError error = PlainUbix.noFill(slotId);
            if (error != null) listener.onAdLoadFailed(error);
            else listener.onAdLoadSucceed(Collections.singletonList(new NativeAd(slotId)));
        });
    }
}
