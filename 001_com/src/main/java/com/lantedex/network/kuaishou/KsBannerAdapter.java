/*
 * Adapts KsAdSDK banner ads to the UMT banner adapter contract. load applies the server config and
 * builds a scene sized from the dp width and height in the ad config. On success it stores the
 * returned KsBannerAd, starts async material capture and reports the cache price. getBannerView
 * builds the ad's view once, with video sound and auto-play options and the shared interaction
 * listener, whose callbacks forward clicks, shows, closes and show errors. isReady depends only on
 * the stored ad, and destroy detaches the view from its parent and clears the ad, the view and the
 * listener.
 */
package com.lantedex.network.kuaishou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsBannerAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.banner.api.UMTCustomBannerAdapter;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.network.kuaishou.util.AdnConfigHelper;
import com.lantedex.network.kuaishou.util.KsDataConverter;
import com.lantedex.utils.BaseUtils;

public class KsBannerAdapter extends UMTCustomBannerAdapter {

    /**
     * Uses the runtime class, so subclasses log under their own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Cached view, built on the first getBannerView call after a load; null before then and after
     * destroy.
     */
    public View expressView;

    public KsBannerAd mKsBannerAd;

    @Override
    public void load(Context context, final UMTAdConfig adConfig, UMTAdnServerConfig adnConfig) {
        AdnConfigHelper.applyAdnConfig(adnConfig);


        // Width and height are dp values; dp2px converts them to pixels before they go into the
        // scene.
        int width = adConfig.width;
        int height = adConfig.height;
        final int finalHeight = height;
        final int finalWidth = width;

        KsScene scene = new KsScene.Builder(KsDataConverter.toKsPosId(adnConfig.getAdnSlotId()))
                .width(dp2px(finalWidth))
                .height(dp2px(finalHeight))
                .build();

        KsAdSDK.getLoadManager().loadBannerAd(scene, new KsLoadManager.BannerAdListener() {
            @Override
            public void onError(int code, String msg) {
                 showLog(TAG, "onError code:" + code + " msg:" + msg);
                callLoadFail("" + code, msg);
            }

            @Override
            public void onBannerAdLoad(KsBannerAd ksBannerAd) {
                showLog(TAG, "onBannerAdLoad: ");
                if (null == ksBannerAd) {
                    // 请求成功但是返回内容却为空
                    callLoadFail(ErrorConstant.ADN_LOAD_FAIL.getCodeString(), "ksBannerAd is null");
                    return;
                }
                mKsBannerAd = ksBannerAd;

                //获取广告素材信息
                setOriginalMaterialAsync(ksBannerAd, adnConfig.getAdpc(), new KsBannerMaterialListener());

                // Price stays 0 unless client bidding is on; then the ad's eCPM is passed with the
                // cache success.
                int price = 0;
                if (isClientBidding()) {
                    showLog(TAG, "price:" + ksBannerAd.getECPM());
                    price = ksBannerAd.getECPM();
                }
                callAdCacheSucc(price);
            }
        });
    }

    @Override
    public AdnReadyStatus isReady() {
        if (mKsBannerAd != null) {
            return AdnReadyStatus.ADN_READY;
        } else {
            return AdnReadyStatus.ADN_NOT_READY;
        }
    }

    @Override
    public View getBannerView() {
        // The view is built only once per loaded ad, so later calls return the cached view even if
        // the mute or network settings have changed.
        if (mKsBannerAd != null && expressView == null) {

            KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder().build();
            int videoMute = getMuteStatus();
            // Mute status values above 1 override the SDK default: 3 enables video sound and any
            // other value above 1 disables it, while 0 or 1 leaves the default.
            if (videoMute > 1) {
                videoPlayConfig.setVideoSoundEnable(getMuteStatus() == 3);
            }

            int videoPlayNetType = getVideoPlayNetType();
            // Net type 4 maps to auto-play type 3 and any other value above 1 maps to 2; values of
            // 1 or less keep the SDK default.
            if (videoPlayNetType > 1) {
                videoPlayConfig.setVideoAutoPlayType(videoPlayNetType == 4 ? 3 : 2);
            }

            // Prefers the Activity held by the weak reference and falls back to
            // BaseUtils.getContext when there is none or it has been collected.
            Context context = (null != mWrActivity && null != mWrActivity.get()) ? mWrActivity.get() : BaseUtils.getContext();
            expressView = mKsBannerAd.getView(context, mBannerAdInteractionListener, videoPlayConfig);
        }

        return expressView;
    }

    @Override
    public void destroy() {
        // The whole teardown sits in one try, so a failure while detaching the view is logged
        // instead of thrown.
        try {
            mBannerAdInteractionListener = null;
            if (expressView != null) {
                ViewParent viewParent = expressView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(expressView);
                }
                expressView = null;
            }
            mKsBannerAd = null;
        } catch (Throwable e) {
            showException(e);
        }
    }

    /**
     * Passed to getView for each built view; every callback is logged and forwarded to the
     * matching base-class report, with the show-error code turned into a string.
     */
    private KsBannerAd.BannerAdInteractionListener mBannerAdInteractionListener = new KsBannerAd.BannerAdInteractionListener() {

        @Override
        public void onAdClicked() {
            showLog(TAG, "onAdClicked");
            callAdClick();
        }

        @Override
        public void onAdShow() {
            showLog(TAG, "onAdShow");
            callAdShow();
        }


        @Override
        public void onAdClose() {
            showLog(TAG, "onAdClose");
            callAdDismiss();
        }

        @Override
        public void onAdShowError(int code, String msg) {
            showLog(TAG, "onAdShowError code=" + code+", msg="+msg);
            callAdShowError(String.valueOf(code), msg);
        }
    };

}
