// Stand-in for the UBiX ad network SDK's native load listener, com.ubix.ssp.open.nativee.UBiXNativeAdListener.
package com.ubix.ssp.open.nativee;

public interface UBiXNativeAdListener {
    void onAdLoadSucceed(java.util.List<NativeAd> ads);
    void onAdLoadFailed(com.ubix.ssp.open.AdError error);
}
