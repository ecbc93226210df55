/*
 * Loads feed ads from the SDK in one of two forms chosen by the base-class render type: express
 * ads sized from the caller's config, or native ads with no size. Each path creates its own local
 * SDK manager, attaches a listener, passes a sensor flag as extra info and then starts the
 * request. On success every SDK ad is wrapped in an adapter-side feed ad object made through
 * createFeedAd, and the whole list goes to callLoadAdSucc. No manager is kept in a field, so
 * nothing here holds on to the request after load returns.
 */
package com.lantedex.network.merak;

import android.content.Context;
import android.view.ViewGroup;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.feed.api.UMTCustomFeedAdapter;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.AdSize;
import com.ubix.ssp.open.manager.UBiXAdManager;
import com.ubix.ssp.open.nativee.NativeAd;
import com.ubix.ssp.open.nativee.UBiXNativeAdListener;
import com.ubix.ssp.open.nativee.UBiXNativeManager;
import com.ubix.ssp.open.nativee.express.NativeExpressAd;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressAdListener;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MerakFeedAdapter extends UMTCustomFeedAdapter {
    private final String TAG = "MerakFeedAdapter";


    @Override
    public void load(Context context, UMTAdConfig adConfig, UMTAdnServerConfig adnConfig) {
        AdSize adSize;

        // Only the width is taken from the config, and the height always wraps: width 720 gives
        // AdSize(720, WRAP_CONTENT), while width 0 gives MATCH_PARENT by WRAP_CONTENT. Only the
        // express path uses this size.
        if (adConfig.width > 0) {
            adSize = new AdSize(adConfig.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            adSize = new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // render type 1: express ad, 2: native ad
        switch (getRenderType()) {
            case 1:
                loadExpressAd(context, adSize, adnConfig);
                break;
            case 2:
                loadNativeAd(context, adnConfig);
                break;
            // Any other render type fails the load at once, without contacting the SDK.
            default:
                callLoadFail(ErrorConstant.ADN_RENDER_TYPE_ERROR.getCodeString(), ErrorConstant.ADN_RENDER_TYPE_ERROR.getMsg());
        }
    }

    private void loadExpressAd(Context context, AdSize adSize, UMTAdnServerConfig adnServerConfig) {
        UBiXNativeExpressManager manager = UBiXAdManager.createNativeExpressAd();
        manager.loadNativeExpressAd(context, adnServerConfig.getAdnSlotId(), adSize, new UBiXNativeExpressAdListener() {
            @Override
            public void onAdLoadSucceed(List<NativeExpressAd> adList) {
                showLog(TAG, "onAdLoadSucceed: ExpressAd");
                try {
                    // A raw list, so that it can hold the wrapper objects handed to
                    // callLoadAdSucc.
                    List list = new ArrayList<>();

                    // A null or empty result is not treated as a failure: callLoadAdSucc still
                    // runs with an empty list, and no dmr is set.
                    if (adList != null && !adList.isEmpty()) {
                        // The dmr value is read from the first ad only and applied to the whole
                        // batch.
                        setDmr(MerakUtils.getPR(adList.get(0)));
                        for (NativeExpressAd ad : adList) {
                            // Each wrapper comes from createFeedAd with its class, then init binds
                            // it to its SDK ad.
                            MerakFeedExpressAd expressAd = (MerakFeedExpressAd) createFeedAd(MerakFeedExpressAd.class);
                            expressAd.init(ad);
                            list.add(expressAd);
                        }
                    }
                    callLoadAdSucc(list);
                } catch (Throwable e) {
                    showException(e);
                    callLoadFail(ErrorConstant.ADN_EXCEPTION_FAIL.getCodeString(), e.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                String code = String.valueOf(adError.getErrorCode());
                String message = adError.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed - code: " + code + ", msg: " + message);
                callLoadFail(code, message);
            }
        });

        HashMap<String, String> extra = new HashMap<>();
        // The flag is inverted: sensorEnable true sends "0", and false sends "1".
        extra.put("sensor_disabled", getUMTInitConfig().sensorEnable ? "0" : "1");
        manager.setExtraInfo(extra);

        // The extra info is supplied before the request is started.
        manager.loadAd();
    }

    private void loadNativeAd(final Context context, UMTAdnServerConfig adnServerConfig) {
        UBiXNativeManager manager = UBiXAdManager.createNativeAd();
        manager.loadNativeAd(context, adnServerConfig.getAdnSlotId(), new UBiXNativeAdListener() {
            @Override
            public void onAdLoadSucceed(List<NativeAd> adList) {
                showLog(TAG, "onAdLoadSucceed: NativeAd");
                try {
                    List list = new ArrayList<>();

                    // Same rules as the express path: a null or empty result succeeds with an
                    // empty list, and dmr comes from the first ad.
                    if (adList != null && !adList.isEmpty()) {
                        setDmr(MerakUtils.getPR(adList.get(0)));
                        for (NativeAd ad : adList) {
                            MerakFeedNativeAd nativeAd = (MerakFeedNativeAd) createFeedAd(MerakFeedNativeAd.class);
                            nativeAd.init(ad);
                            list.add(nativeAd);
                        }
                    }
                    callLoadAdSucc(list);
                } catch (Throwable e) {
                    showException(e);
                    callLoadFail(ErrorConstant.ADN_EXCEPTION_FAIL.getCodeString(), e.getMessage());
                }
            }

            @Override
            public void onAdLoadFailed(AdError adError) {
                String code = String.valueOf(adError.getErrorCode());
                String message = adError.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed: " + code + ", msg: " + message);
                callLoadFail(code, message);
            }
        });

        HashMap<String, String> extra = new HashMap<>();
        extra.put("sensor_disabled", getUMTInitConfig().sensorEnable ? "0" : "1");
        manager.setExtraInfo(extra);

        manager.loadAd();
    }

    /**
     * Only logs, because the managers are local to each load call and no ad object is stored here
     * to release.
     */
    @Override
    public void destroy() {
        showLog(TAG, "destroy");
    }
}
