// Stand-in for the UBiX ad network SDK's express load listener, com.ubix.ssp.open.nativee.express.UBiXNativeExpressAdListener.
package com.ubix.ssp.open.nativee.express;

public interface UBiXNativeExpressAdListener {
    void onAdLoadSucceed(java.util.List<NativeExpressAd> ads);
    void onAdLoadFailed(com.ubix.ssp.open.AdError error);
}
