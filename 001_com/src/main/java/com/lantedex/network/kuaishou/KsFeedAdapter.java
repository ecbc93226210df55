/*
 * Loads KsAdSDK feed ads and wraps each result for the UMT feed pipeline. The render type chooses
 * the path. Type 1 requests express feed ads sized by the configured dp width. Type 2 requests
 * native ads whose shake and rotate options follow the sensor setting and the server extras. Any
 * other type fails at once with a render-type error. On both load paths each returned ad is
 * wrapped in a feed-ad object from the base class, initialised with the ad and its ADPC config,
 * and the whole list is reported in a single success call.
 */
package com.lantedex.network.kuaishou;

import android.content.Context;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.model.NativeAdExtraData;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.api.nano.ADPC;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.feed.api.UMTCustomFeedAdapter;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;
import com.lantedex.network.kuaishou.util.KsDataConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KsFeedAdapter extends UMTCustomFeedAdapter {
    private static final String TAG = KsFeedAdapter.class.getSimpleName();


    /**
     * Nothing is released here, as the adapter keeps no per-load fields.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void load(Context context, final UMTAdConfig adConfig, final UMTAdnServerConfig adnConfig) {
        AdnConfigHelper.applyAdnConfig(adnConfig);

        // 1: express render, 2: self render
        if (getRenderType() == 1) {
            // Only the width is set; the height is left to the SDK, and a single ad is requested.
            KsScene scene = new KsScene.Builder(KsDataConverter.toKsPosId(adnConfig.getAdnSlotId()))
                    .width(dp2px(adConfig.width))
                    .adNum(1)
                    .build();
            KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
                //广告请求失败回调
                @Override
                public void onError(int code, String msg) {
                    showLog(TAG, "onError code:" + code + " msg:" + msg);
                    callLoadFail("" + code, msg);
                }
                //信息流广告请求成功回调
                @Override
                public void onFeedAdLoad(List<KsFeedAd> adList) {
                    // Any exception while wrapping, including one from a null adList, turns the
                    // success into a load failure whose message ends with the exception text.
                    try {
                        showLog(TAG, "onFeedAdLoad");
                        // An empty adList produces an empty result, and that is still reported as
                        // success.
                        List result = new ArrayList<>();
                        for (KsFeedAd ad : adList) {
                            // Each wrapper is initialised with the SDK ad and the slot's ADPC
                            // before it joins the result list.
                            KsFeedExpressAd feedAd = createFeedAd(KsFeedExpressAd.class);
                            feedAd.init(ad, adnConfig.getAdpc());
                            result.add(feedAd);
                        }
                        callLoadAdSucc(result);
                    } catch (Exception e) {
                        callLoadFail(ErrorConstant.ADN_EXCEPTION_FAIL.getCodeString(), ErrorConstant.ADN_EXCEPTION_FAIL.getMsg() + e.getMessage());
                        showException(e);
                    }
                }
            });
        } else if (getRenderType() == 2) {
            KsScene.Builder builder = new KsScene.Builder(KsDataConverter.toKsPosId(adnConfig.getAdnSlotId()))
                    .adNum(1);
            // Failures while reading the config are only logged, so the request still goes out
            // with whatever builder state was reached.
            try {
                // With sensors enabled, the feed_shake_status extra decides: "1" turns shake and
                // rotate on, "2" turns both off, and a missing ADPC, missing extras or any other
                // value sets no extra data, so the SDK defaults apply; with sensors disabled both
                // are turned off.
                if (getUMTInitConfig().sensorEnable) {
                    String isOpenTiltAngle = null;
                    ADPC adpcBean = adnConfig.getAdpc();
                    Map<String, String> extra;
                    if (adpcBean != null && (extra = adpcBean.extra) != null) {
                        isOpenTiltAngle = extra.get("feed_shake_status");
                    }
                    if ("1".equals(isOpenTiltAngle)) {
                        builder.setNativeAdExtraData(new NativeAdExtraData()
                                .setEnableShake(true)
                                .setEnableRotate(true));
                    } else if ("2".equals(isOpenTiltAngle)) {
                        builder.setNativeAdExtraData(new NativeAdExtraData()
                                .setEnableShake(false)
                                .setEnableRotate(false));
                    }
                } else {
                    builder.setNativeAdExtraData(new NativeAdExtraData()
                            .setEnableShake(false)
                            .setEnableRotate(false));
                }
            } catch (Throwable e) {
                showException(e);
            }
            // The scene is built only here, after any extra data has been attached to the builder.
            KsAdSDK.getLoadManager().loadNativeAd(builder.build(), new KsLoadManager.NativeAdListener() {
                @Override
                public void onError(int code, String msg) {
                    showLog(TAG, "onError code:" + code + " msg:" + msg);
                    callLoadFail("" + code, msg);
                }

                @Override
                public void onNativeAdLoad(List<KsNativeAd> adList) {
                    // Same wrapping and failure handling as the express path, using native-ad
                    // wrappers.
                    try {
                        showLog(TAG, "onFeedAdLoad");
                        List result = new ArrayList<>();
                        for (KsNativeAd ad : adList) {
                            KsFeedNativeAd feedAd = createFeedAd(KsFeedNativeAd.class);
                            feedAd.init(ad, adnConfig.getAdpc());
                            result.add(feedAd);
                        }
                        callLoadAdSucc(result);
                    } catch (Exception e) {
                        callLoadFail(ErrorConstant.ADN_EXCEPTION_FAIL.getCodeString(), ErrorConstant.ADN_EXCEPTION_FAIL.getMsg() + e.getMessage());
                        showException(e);
                    }
                }
            });
        } else {
            // Render types other than 1 or 2 send no request and report the render-type error code
            // and message.
            showLog(TAG, "onError code:" + ErrorConstant.ADN_RENDER_TYPE_ERROR.getCode() + " msg:" + ErrorConstant.ADN_RENDER_TYPE_ERROR.getMsg());
            callLoadFail(ErrorConstant.ADN_RENDER_TYPE_ERROR.getCodeString(), ErrorConstant.ADN_RENDER_TYPE_ERROR.getMsg());
        }
    }

}
