// Stand-in for the UBiX ad network SDK's express native manager, com.ubix.ssp.open.nativee.express.UBiXNativeExpressManager.
package com.ubix.ssp.open.nativee.express;

import android.content.Context;

import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdSize;
import com.ubix.ssp.open.PlainUbix;

import java.util.Collections;
import java.util.HashMap;

public class UBiXNativeExpressManager {
    private Context context;
    private String slotId;
    private UBiXNativeExpressAdListener listener;

    public void loadNativeExpressAd(Context context, String slotId, AdSize size, UBiXNativeExpressAdListener listener) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
    }

    public void setExtraInfo(HashMap<String, String> extra) { }

    public void loadAd() {
        PlainUbix.HANDLER.post(() -> {
            AdError error = PlainUbix.noFill(slotId);
            if (error != null) listener.onAdLoadFailed(error);
            else listener.onAdLoadSucceed(Collections.singletonList(new NativeExpressAd(context, slotId)));
        });
    }
}
