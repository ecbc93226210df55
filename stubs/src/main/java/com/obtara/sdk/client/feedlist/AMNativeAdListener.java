// Stand-in for the "AM" ad network SDK's native load listener, com.obtara.sdk.client.feedlist.AMNativeAdListener.
package com.obtara.sdk.client.feedlist;

import com.obtara.sdk.client.AMError;

import java.util.List;

public interface AMNativeAdListener {
    void onAdLoadFail(AMError error);

    void onAdLoaded(List<AMNativeAd> ads);
}
