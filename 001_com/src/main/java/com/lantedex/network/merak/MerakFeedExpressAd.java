/*
 * Wraps a network native express ad as a mediation feed-ad bean, so the mediation layer can read
 * its creative fields, render it, follow its playback and take part in bidding. The init method
 * must run first. It stores the ad, builds a material view over the ad's review parameters,
 * reports that material, and attaches a video listener that forwards playback events. The
 * renderView method attaches an interaction listener that forwards clicks, exposure, render
 * results and close. Every other method checks the stored ad for null and falls back to a default
 * result, so calls made before init do not throw.
 */
package com.lantedex.network.merak;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.bean.UMTFeedMaterial;
import com.lantedex.api.bean.UMTImage;
import com.lantedex.api.bean.UMTVideo;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.feed.api.UMTAbsFeedMaterial;
import com.lantedex.feed.api.UMTCustomFeedAdBean;
import com.lantedex.feed.api.UMTFeedAdView;
import com.ubix.ssp.open.AdError;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.nativee.UBiXImage;
import com.ubix.ssp.open.nativee.UBiXVideo;
import com.ubix.ssp.open.nativee.express.NativeExpressAd;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressInteractionListener;
import com.ubix.ssp.open.nativee.express.UBiXNativeExpressVideoListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Express-style feed ad whose view comes ready-made from the network, so the mediation layer only
 * reads material, renders and reports events.
 */
public class MerakFeedExpressAd extends UMTCustomFeedAdBean {

    private final String TAG = "MerakFeedExpressAd";
    /**
     * Set only by init; every method below reads it and treats null as "no ad".
     */
    private NativeExpressAd nativeExpressAd;

    /**
     * Stores the ad before building material, because createMaterialInfoByAd reads the field and
     * returns null while it is unset. Material is set and reported only when that build succeeds.
     */
    public void init(NativeExpressAd nativeExpressAd) {
        this.nativeExpressAd = nativeExpressAd;
        UMTAbsFeedMaterial materialInfo = createMaterialInfoByAd();
        if (materialInfo != null) {
            setMaterialInfo(materialInfo);
            reportMaterial(createReportMaterialWrapper(materialInfo));
        }
        // The video listener is attached once per init and maps each network playback callback
        // one-to-one onto the matching mediation call.
        nativeExpressAd.setNativeExpressVideoListener(new UBiXNativeExpressVideoListener() {
            @Override
            public void onVideoStart() {
                showLog(TAG, "onVideoStart");
                callVideoStart();
            }

            @Override
            public void onVideoPause() {
                showLog(TAG, "onVideoPause");
                callVideoPause();
            }

            @Override
            public void onVideoResume() {
                showLog(TAG, "onVideoResume");
                callVideoResume();
            }

            @Override
            public void onVideoComplete() {
                showLog(TAG, "onVideoComplete");
                callVideoFinish();
            }

            @Override
            public void onVideoError(AdError adError) {
                // The numeric network code is turned into a string because the mediation error
                // callbacks take string codes and messages.
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG, "onVideoError - code: " + errorCode + ", msg: " + errorMsg);
                callVideoError(errorCode, errorMsg);
            }

            @Override
            public void onVideoProgressUpdate(long currentPosition, long duration) {
                // Fires on every progress tick, so this log runs as often as the network reports
                // position.
                showLog(TAG, "onVideoProgressUpdate - currentPosition: " + currentPosition
                        + ", duration: " + duration);
                callVideoProgressUpdate(currentPosition, duration);
            }
        });
    }

    /**
     * Captures the review parameters once when the material is built. Every getter then reads that
     * same reference and returns null, false or empty defaults when it is null.
     */
    private UMTAbsFeedMaterial createMaterialInfoByAd() {
        showLog(TAG, "createMaterialInfo");
        if (null == nativeExpressAd) {
            return null;
        }
        final ParamsReview paramsReview = nativeExpressAd.getParamsReview();

        return new UMTAbsFeedMaterial() {
            @Override
            public String getTitle() {
                return paramsReview != null ? paramsReview.getTitle() : null;
            }

            @Override
            public String getDescription() {
                return paramsReview != null ? paramsReview.getDesc() : null;
            }

            @Override
            public String getSource() {
                return "";
            }

            @Override
            public boolean isVideo() {
                return paramsReview != null && paramsReview.isVideo();
            }

            @Override
            public View getAdMediaView() {
                // The media view comes from the base bean rather than from the network ad.
                return getNativeMediaView();
            }

            @Override
            public UMTImage getMainImgInfo() {
                // Only the first image is considered. If its URL is empty, the result is null even
                // when later entries have URLs; for example [empty URL, valid URL] yields null.
                List<UBiXImage> images = paramsReview != null ? paramsReview.getUBiXImageList() : null;
                if (images != null && !images.isEmpty()) {
                    UBiXImage image = images.get(0);
                    if (image != null && !TextUtils.isEmpty(image.getUrl())) {
                        UMTImage umtImage = new UMTImage(image.getUrl());
                        umtImage.setWidth(image.getWidth());
                        umtImage.setHeight(image.getHeight());
                        return umtImage;
                    }
                }
                return null;
            }

            @Override
            public UMTVideo getVideoInfo() {
                // Video info requires both the video flag and a non-null video object. A
                // video-flagged ad without a video object returns null.
                if (paramsReview != null && paramsReview.isVideo() && paramsReview.getUBiXVideo() != null) {
                    UMTVideo umtVideo = new UMTVideo();
                    UBiXVideo ubixVideo = paramsReview.getUBiXVideo();
                    umtVideo.setVideoUrl(ubixVideo.getVideoUrl());
                    umtVideo.setVideoHeight(ubixVideo.getHeight());
                    umtVideo.setVideoWidth(ubixVideo.getWidth());
                    umtVideo.setVideoDuration(ubixVideo.getDuration());
                    // The cover image is built from its URL alone, so it carries no width or
                    // height.
                    umtVideo.setVideoCoverImgInfo(new UMTImage(ubixVideo.getCoverUrl()));
                    return umtVideo;
                }
                return null;
            }

            @Override
            public List<UMTImage> getImageList() {
                // Returns null when the source list is null or empty. It returns an empty list
                // when every entry lacks a URL, so callers must handle both cases.
                List<UBiXImage> adImageUrlList = paramsReview != null ? paramsReview.getUBiXImageList() : null;
                List<UMTImage> result = null;
                if (adImageUrlList != null && !adImageUrlList.isEmpty()) {
                    result = new ArrayList<>();
                    for (UBiXImage ubixImage : adImageUrlList) {
                        if (ubixImage != null && ubixImage.getUrl() != null && !ubixImage.getUrl().isEmpty()) {
                            UMTImage image = new UMTImage(ubixImage.getUrl());
                            image.setWidth(ubixImage.getWidth());
                            image.setHeight(ubixImage.getHeight());
                            result.add(image);
                        }
                    }
                }
                return result;
            }

            @Override
            public int getAdPatternType() {
                // Without an ad the pattern type is 0, the same as for an unknown creative type.
                if (nativeExpressAd == null) {
                    return 0;
                }
                // map the network's creative type to the mediation pattern type
                switch (nativeExpressAd.getCreativeType()) {
                    // Example: creative type 2 becomes 12, type 3 becomes 1, and any unlisted type
                    // such as 4 becomes 0.
                    case 1:
                        return 19;
                    case 2:
                        return 12;
                    case 3:
                        return 1;
                    default:
                        return 0;
                }
            }

            @Override
            public double getAppPrice() {
                // The price is exposed only under client bidding. Otherwise it is 0 even when the
                // network carries a price, and this matches getBiddingPrice.
                return isClientBidding() && nativeExpressAd != null ? (double) nativeExpressAd.getPrice() : 0d;
            }

            @Override
            public String getAppPackageName() {
                return paramsReview != null ? paramsReview.getAppPackageName() : null;
            }

            @Override
            public String getTargetUrl() {
                return paramsReview != null ? paramsReview.getLandingPageUrl() : null;
            }

            @Override
            public String getDownloadUrl() {
                return paramsReview != null ? paramsReview.getDownloadUrl() : null;
            }

            @Override
            public String getDeeplinkUrl() {
                return paramsReview != null ? paramsReview.getDeeplinkUrl() : null;
            }

            @Override
            public UMTFeedMaterial.DownloadAppInfo getDownloadAppInfo() {
                return null;
            }

            @Override
            public int getInteractionType() {
                return 0;
            }
        };
    }

    @Override
    public int getExpressAdMaterialType() {
        // Uses the same mapping as getAdPatternType inside the material, so a change to one table
        // must be made in the other too.
        if (nativeExpressAd == null) {
            return 0;
        }
        // map the network's creative type to the mediation pattern type
        switch (nativeExpressAd.getCreativeType()) {
            case 1:
                return 19;
            case 2:
                return 12;
            case 3:
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public View getExpressView() {
        // May return null before init, so hosts must check the view before adding it to a layout.
        return nativeExpressAd != null ? nativeExpressAd.getNativeExpressView() : null;
    }

    @Override
    public void renderView() {
        showLog(TAG, "renderView");
        // A missing ad is reported through the render-fail callback with the mediation render-fail
        // code instead of throwing, so listeners still get a result for this render attempt.
        if (nativeExpressAd == null) {
            showLoge(TAG, "renderView failed: nativeExpressAd is null");
            callRenderFail(ErrorConstant.ADN_RENDER_FAIL.getCodeString(), "nativeExpressAd is null");
            return;
        }
        // Click, exposure and close callbacks are wired only here, so events are forwarded only
        // after renderView has been called. Render success is reported only when the network calls
        // back, not when this method returns.
        nativeExpressAd.renderExpressNativeAd(new UBiXNativeExpressInteractionListener() {
            @Override
            public void onAdClicked(View view) {
                showLog(TAG, "onAdClicked");
                callAdClick();
            }

            @Override
            public void onAdExposed() {
                showLog(TAG, "onAdExposed");
                callAdShow();
            }

            @Override
            public void onAdExposeFailed(AdError adError) {
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG, "onAdExposeFailed - code: " + errorCode + ", msg: " + errorMsg);
                callAdShowError(errorCode, errorMsg);
            }

            @Override
            public void onAdRenderSucceed(View view) {
                showLog(TAG, "onAdRenderSucceed");
                callRenderSucc();
            }

            @Override
            public void onAdRenderFailed(AdError adError) {
                String errorCode = String.valueOf(adError.getErrorCode());
                String errorMsg = adError.getErrorMessage();
                showLoge(TAG, "onAdRenderFailed - code: " + errorCode + ", msg: " + errorMsg);
                callRenderFail(errorCode, errorMsg);
            }

            @Override
            public void onAdClosed() {
                showLog(TAG, "onAdClosed");
                callAdDismiss();
            }
        });
    }

    @Override
    public void register(Activity activity, UMTFeedAdView adView, UMTFeedExtraInfo extraInfo) {
        showLog(TAG, "register");
    }

    @Override
    public AdnReadyStatus getReadyStatus() {
        // Ready only when the ad exists and the network still reports it valid; for example, an ad
        // that is no longer valid reports not ready.
        return nativeExpressAd != null && nativeExpressAd.isValid() ? AdnReadyStatus.ADN_READY
                : AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public long getBiddingPrice() {
        // Gated on client bidding like getAppPrice, so a non-client-bidding ad bids 0.
        long price = isClientBidding() && nativeExpressAd != null ? nativeExpressAd.getPrice() : 0L;
        showLog(TAG, "getBiddingPrice price" + price);
        return price;
    }

    @Override
    public void notifyWin(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyWin");
        if (nativeExpressAd != null) {
            // The win notice carries the second price that MerakBiddingUtils derives from the
            // mediation feedback.
            nativeExpressAd.winNotice(MerakBiddingUtils.getSecondPrice(biddingFeedBackBean));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyLoss");
        if (nativeExpressAd != null) {
            // The loss notice carries the failure details that MerakBiddingUtils builds from the
            // same feedback bean.
            nativeExpressAd.lossNotice(MerakBiddingUtils.getFailInfo(biddingFeedBackBean));
        }
    }

    @Override
    public void onDestroy() {
        showLog(TAG, "onDestroy");
        if (nativeExpressAd != null) {
            // Releases the network ad but leaves the field set, so later calls still reach the
            // destroyed instance.
            nativeExpressAd.destroy();
        }
    }

    @Override
    public boolean isFeedExpress() {
        // Marks this bean as express, so the mediation layer takes its view from getExpressView
        // rather than from the feed material.
        return true;
    }
}
