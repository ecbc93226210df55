// Stand-in for the "AM" network's ToBid feed handler base, com.obtara.sdk.adapter.tobid.AMToBidBaseFeedAdHandler
// (missing from the first commit): what its native adapter asks of a handler, and the result callback.
package com.obtara.sdk.adapter.tobid;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;

import java.util.List;
import java.util.Map;

public abstract class AMToBidBaseFeedAdHandler {
    public interface FeedAdCallback {
        void onNativeAdLoadSuccess(List<WMCustomNativeAdData> ads, int ecpm);

        void onNativeAdFailToLoad(WMAdapterError error);
    }

    public abstract boolean isReady();

    public abstract List<WMCustomNativeAdData> getAdDataList();

    public abstract Map<String, Object> getMediaExtraOption();

    public abstract void onResume(Activity activity);

    public abstract void destroyAd();

    public abstract void loadInner(Context context, String pid, boolean mute, Map<String, Object> options, Map<String, Object> localExtra);
}
