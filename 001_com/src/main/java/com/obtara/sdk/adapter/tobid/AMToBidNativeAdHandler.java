/*
 * Loads AM native ads for a feed slot and hands them to the host as AMToBidNativeAd wrappers.
 * loadInner builds a one-ad request with the mute setting. The AM listener then either appends the
 * wrapped ads to adDataList and reports success with an eCPM, or reports failure through the
 * FeedAdCallback. isReady and getAdDataList read that same list, and onResume resumes the wrapped
 * ads whose stored activity matches.
 */
package com.obtara.sdk.adapter.tobid;

import android.app.Activity;
import android.content.Context;

import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.obtara.sdk.client.AMAdLoadSlot;
import com.obtara.sdk.client.AMError;
import com.obtara.sdk.client.AMSdk;
import com.obtara.sdk.client.AMVideoConfigs;
import com.obtara.sdk.client.feedlist.AMNativeAd;
import com.obtara.sdk.client.feedlist.AMNativeAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AMToBidNativeAdHandler extends AMToBidBaseFeedAdHandler {
    private static final String TAG = "AMToBidNHTAG";
    /**
     * Receives load success or failure; each use is null-checked, so a null callback simply drops
     * the result.
     */
    private AMToBidBaseFeedAdHandler.FeedAdCallback callback;
    private WMCustomNativeAdapter customNativeAdapter;
    private AMNativeAd nativeAd;
    /**
     * Filled only in onAdLoaded; the same list object is passed to the callback and returned by
     * getAdDataList.
     */
    private List<WMCustomNativeAdData> adDataList = new ArrayList<>();

    public AMToBidNativeAdHandler(WMCustomNativeAdapter customNativeAdapter, AMToBidBaseFeedAdHandler.FeedAdCallback callback) {
        this.customNativeAdapter = customNativeAdapter;
        this.callback = callback;
    }

    @Override
    public boolean isReady() {
        // True once any ad has been added by a successful load.
        return !adDataList.isEmpty();
    }


    @Override
    public List<WMCustomNativeAdData> getAdDataList() {
        return adDataList;
    }

    @Override
    public Map<String, Object> getMediaExtraOption() {
        return null;
    }

    /**
     * Resumes only those AM ads whose weak activity reference points to an activity equal to the
     * one being resumed; ads without a reference are skipped.
     */
    @Override
    public void onResume(Activity activity) {
        if (this.adDataList != null) {
            for (WMCustomNativeAdData ad : this.adDataList) {
                if (ad instanceof AMToBidNativeAd) {
                    AMToBidNativeAd nativeAd = (AMToBidNativeAd) ad;
                    if (nativeAd.amNativeAd != null)
                        if (nativeAd.activityWeakReference != null) {
                            if (activity.equals(nativeAd.activityWeakReference.get())) {
                                nativeAd.amNativeAd.resume();
                            }
                        }
                }
            }
        }
    }

    @Override
    public void destroyAd() {
    }

    @Override
    public void loadInner(Context context, String pid, boolean mute, Map<String, Object> options, Map<String, Object> localExtra) {
        try {
            TDLogUtils.i(TAG, "---loadAd AM native  pos ---" + pid + ", isMute " + mute);
            AMVideoConfigs.Builder builder = new AMVideoConfigs.Builder();
            // The mute flag decides whether video starts muted when it autoplays.
            builder.setAutoPlayMuted(mute);

            // Requests exactly one ad for the given slot id.
            AMAdLoadSlot loadSlot = new AMAdLoadSlot.Builder().setSlotId(pid)
                    .setAdCount(1).setVideoConfig(builder.build()).build();
            AMSdk.makeAdLoader(loadSlot).loadNativeAd(context, new AMNativeAdListener() {
                @Override
                public void onAdLoadFail(AMError error) {
                    TDLogUtils.i(TAG, "---loadAd AM native  failed ---" + error.toString());
                    if (callback != null) {
                        callback.onNativeAdFailToLoad(AMToBidGlobal.makeAdapterError(error));
                    }
                }

                @Override
                public void onAdLoaded(List<AMNativeAd> adList) {
                    if (adList != null && !adList.isEmpty()) {
                        // Takes the first non-zero eCPM in list order: eCPMs of 0, 150 and 200
                        // yield 150, and all zeros yield 0.
                        int ecpm = 0;
                        for (int i = 0; i < adList.size(); i++) {
                            AMNativeAd ad = adList.get(i);
                            adDataList.add(new AMToBidNativeAd(ad));
                            if (ecpm == 0) ecpm = ad.getEcpm();
                        }
                        TDLogUtils.i(TAG, "---loadAd AM native onAdLoaded success ---");
                        if (callback != null) {
                            callback.onNativeAdLoadSuccess(adDataList, ecpm);
                        }
                    } else {
                        // A null or empty result counts as a failure, with the slot id included in
                        // the message.
                        TDLogUtils.i(TAG, "---loadAd AM native onAdLoaded empty");
                        if (callback != null) {
                            callback.onNativeAdFailToLoad(new WMAdapterError(-2510, "list is null or size be 0! " + pid));
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Any throwable raised while building or starting the request becomes a generic load
            // failure instead of propagating.
            TDLogUtils.i(TAG, "---loadAd AM native invoke  err--- " + e.getMessage());
            if (callback != null) {
                callback.onNativeAdFailToLoad(new WMAdapterError(-2510, "广告请求失败!"));
            }
        }
    }
}
