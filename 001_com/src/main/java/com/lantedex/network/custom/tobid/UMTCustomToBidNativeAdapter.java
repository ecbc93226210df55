/*
 * Loads feed ads from the UMT SDK for a slot and hands them to the mediation layer as native ad
 * data, wrapping express ads and the other ads in different classes. loadAd reads the size from
 * localExtra and the slot from serverExtra, then reports bidding price, success or failure through
 * the base adapter callbacks. mFeedAdList and mNativeAdList are filled together on a successful
 * load, and isReady, notifyBiddingResult, isExpressRender and destroyAd all read them afterwards;
 * before a load they behave as if nothing was loaded.
 */
package com.lantedex.network.custom.tobid;

import android.content.Context;
import android.util.Log;

import com.lantedex.UMTSDK;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedAdListener;
import com.lantedex.api.bean.UMTFeedAdSession;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.models.BidPrice;
import com.velrilio.sdk.models.WMBidResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UMTCustomToBidNativeAdapter extends WMCustomNativeAdapter {
    private final String TAG = "UMTCustomToBidNativeAdapter";
    private List<UMTFeedAd> mFeedAdList;
    private List<WMCustomNativeAdData> mNativeAdList;

    @Override
    public void loadAd(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        try {
            // Defaults are 340 wide and 0 high; a size given as "0" counts as absent, so
            // {"ad_key_width": 0} still yields 340.
            float width = 340;
            float height = 0;
            if (localExtra != null) {
                try {
                    Object obj = localExtra.get("ad_key_width");
                    float parsedWidth = 340;
                    if (obj != null && !"0".equals(String.valueOf(obj))) {
                        parsedWidth = Float.parseFloat(String.valueOf(obj));
                    }
                    obj = localExtra.get("ad_key_height");
                    if (obj != null && !"0".equals(String.valueOf(obj))) {
                        height = Float.parseFloat(String.valueOf(obj));
                    }
                    // width is only taken once both values parsed
                    width = parsedWidth;
                } catch (Throwable th) {
                    // On a parse error both dimensions stay at their defaults, because height is
                    // the last value parsed and width is only copied after it.
                    Log.e(TAG, "expressViewWidth:" + th.getMessage());
                }
            }
            // A null serverExtra or a non-String placementId throws here, and the outer catch
            // turns that into a load failure.
            String slotId = (String) serverExtra.get("placementId");
            UMTAdConfig adConfig = new UMTAdConfig.Builder()
                    .setSlotId(slotId)
                    .setWidth((int) width)
                    .setHeight((int) height)
                    .build();

            UMTSDK.createAdLoader().loadFeedAd(context, adConfig, new UMTFeedAdListener() {
                @Override
                public void onAdStart(UMTFeedAdSession session) {
                    Log.e(TAG, "onAdStart: ");
                }

                @Override
                public void onAdLoaded(List<UMTFeedAd> adList) {
                    try {
                        Log.e(TAG, "onAdLoaded: size=" + (adList != null ? adList.size() : "null"));

                        if (adList == null || adList.isEmpty()) {
                            // An empty or null list is reported as a load failure rather than a
                            // success with no ads.
                            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), "no feed ad loaded"));
                            return;
                        }

                        mFeedAdList = adList;
                        mNativeAdList = new ArrayList<>();

                        // Each feed ad gets its own wrapper in list order; only the express
                        // wrapper receives the channel id, which it later reports as its network
                        // id.
                        for (UMTFeedAd ad : adList) {
                            if (ad.isExpressAd()) {
                                UMTCustomToBidNativeExpressAd nativeAd = new UMTCustomToBidNativeExpressAd();
                                nativeAd.init(ad, context, getChannelId(), UMTCustomToBidNativeAdapter.this);
                                mNativeAdList.add(nativeAd);
                            } else {
                                UMTCustomToBidNativeAd nativeAd = new UMTCustomToBidNativeAd();
                                nativeAd.init(ad, context, UMTCustomToBidNativeAdapter.this);
                                mNativeAdList.add(nativeAd);
                            }
                        }

                        // With bidding type 1 the first ad's ecpm becomes the bid, so an ecpm of
                        // 1500 is sent as the string "1500". The bid is reported before
                        // callLoadSuccess.
                        if (!mNativeAdList.isEmpty() && getBiddingType() == 1) {
                            long price = mFeedAdList.get(0).getAdnInfo().getEcpm();
                            BidPrice bidPrice = new BidPrice(String.valueOf(price));
                            callLoadBiddingSuccess(bidPrice);
                        }
                        callLoadSuccess(mNativeAdList);
                    } catch (Throwable th) {
                        Log.e(TAG, th.getMessage());
                        callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), th.getMessage()));
                    }
                }
                @Override
                public void onError(UMTErrorInfo errorInfo) {
                    Log.e(TAG, "onError: " + errorInfo.getCode() + ":" + errorInfo.getMsg());
                    callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), errorInfo.getCode(), errorInfo.getMsg()));
                }
            });
        } catch (Throwable th) {
            Log.e(TAG, "Exception: " + th);
            callLoadFail(new WMAdapterError(TBError.ERROR_ADN_LOAD.getErrorCode(), th.getMessage()));
        }
    }

    @Override
    public boolean isReady() {
        // Only the first ad is checked, and any status other than ADN_NOT_READY counts as ready.
        return mFeedAdList != null && !mFeedAdList.isEmpty() && mFeedAdList.get(0).isValid() != AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void notifyBiddingResult(WMBidResult bidInfo) {
        Log.e(TAG, "handleBiddingResult biddingType=" + getBiddingType() + ", Ad != null =>" + (mFeedAdList != null && !mFeedAdList.isEmpty()) + ", " + bidInfo.toString());
        if (mFeedAdList != null && !mFeedAdList.isEmpty()) {
            // The bidding outcome is passed on together with the first loaded ad only.
            BiddingUtils.handleBiddingResult(bidInfo, getBiddingType(), mFeedAdList.get(0));
        }
    }

    public WMCustomNativeAdData getFirstNativeAd() {
        if (mNativeAdList != null && !mNativeAdList.isEmpty()) {
            return mNativeAdList.get(0);
        }
        return null;
    }

    @Override
    public boolean isExpressRender() {
        try {
            if (mNativeAdList != null && !mNativeAdList.isEmpty()) {
                // The render mode follows the first wrapper; any exception, or no loaded ads,
                // gives false.
                return mNativeAdList.get(0).getInnerData().isExpressAd();
            }
        } catch (Throwable th) {
        }
        return false;
    }

    @Override
    public void destroyAd() {
        Log.e(TAG, "destroyAd: ");
        // Every loaded ad is destroyed, but both lists stay filled, so isReady still depends on
        // what the SDK reports for the first ad.
        if (mFeedAdList != null) {
            for (UMTFeedAd ad : mFeedAdList) {
                ad.destroy();
            }
        }
    }
}
