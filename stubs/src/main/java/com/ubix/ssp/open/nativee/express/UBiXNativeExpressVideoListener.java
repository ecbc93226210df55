// Stand-in for the UBiX ad network SDK's express video listener, com.ubix.ssp.open.nativee.express.UBiXNativeExpressVideoListener.
package com.ubix.ssp.open.nativee.express;

public interface UBiXNativeExpressVideoListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoComplete();
    void onVideoError(com.ubix.ssp.open.AdError error);
    void onVideoProgressUpdate(long position, long duration);
}
