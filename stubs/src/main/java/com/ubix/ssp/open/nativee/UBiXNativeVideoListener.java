// Stand-in for the UBiX ad network SDK's native video listener, com.ubix.ssp.open.nativee.UBiXNativeVideoListener.
package com.ubix.ssp.open.nativee;

public interface UBiXNativeVideoListener {
    void onVideoStart();
    void onVideoPause();
    void onVideoResume();
    void onVideoComplete();
    void onVideoError(com.ubix.ssp.open.AdError error);
    void onVideoProgressUpdate(long position, long duration);
}
