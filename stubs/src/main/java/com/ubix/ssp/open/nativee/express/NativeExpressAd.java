// Stand-in for the UBiX ad network SDK's template (express) native ad, com.ubix.ssp.open.nativee.express.NativeExpressAd:
// rendering makes a plain coloured view; exposure when it is attached.
package com.ubix.ssp.open.nativee.express;

import android.content.Context;
import android.view.View;

import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.PlainUbix;
import com.ubix.ssp.open.UBiXAdLossInfo;

public class NativeExpressAd {
    private final Context context;
    private final String slotId;
    private View view;
    private boolean valid = true;

    public NativeExpressAd(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    public ParamsReview getParamsReview() { return new ParamsReview("express-" + slotId); }
    /** 1 image, 2 video, 3 image group. */
    public int getCreativeType() { return 1; }
    public View getNativeExpressView() { return view; }

    public void renderExpressNativeAd(UBiXNativeExpressInteractionListener listener) {
        View[] holder = new View[1];
        view = PlainUbix.view(context, listener::onAdExposed, () -> listener.onAdClicked(holder[0]));
        holder[0] = view;
        listener.onAdRenderSucceed(view);
    }

    public void setNativeExpressVideoListener(UBiXNativeExpressVideoListener listener) { }
    public boolean isValid() { return valid; }
    public long getPrice() { return PlainUbix.PRICE; }
    public void winNotice(long secondPrice) { }
    public void lossNotice(UBiXAdLossInfo info) { }
    public void destroy() { valid = false; view = null; }
}
