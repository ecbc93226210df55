// Stand-in for the UBiX ad network SDK's express interaction listener, com.ubix.ssp.open.nativee.express.UBiXNativeExpressInteractionListener.
package com.ubix.ssp.open.nativee.express;

public interface UBiXNativeExpressInteractionListener {
    void onAdRenderSucceed(android.view.View view);
    void onAdRenderFailed(com.ubix.ssp.open.AdError error);
    void onAdExposed();
    void onAdExposeFailed(com.ubix.ssp.open.AdError error);
    void onAdClicked(android.view.View view);
    void onAdClosed();
}
