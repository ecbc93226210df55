// Stand-in for the UBiX ad network SDK's init callback, com.ubix.ssp.open.AdLoadCallbackListener.
package com.ubix.ssp.open;

public interface AdLoadCallbackListener {
    void onSuccess();

    void onError(AdError error);
}
