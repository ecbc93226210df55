// Stand-in for the UBiX ad network SDK's native interaction listener, com.ubix.ssp.open.nativee.UBiXNativeInteractionListener.
package com.ubix.ssp.open.nativee;

public interface UBiXNativeInteractionListener {
    void onAdExposed();
    void onAdExposeFailed(com.ubix.ssp.open.AdError error);
    void onAdClicked(android.view.View view);
    void onAdClosed();
    void onAdStatusChanged();
}
