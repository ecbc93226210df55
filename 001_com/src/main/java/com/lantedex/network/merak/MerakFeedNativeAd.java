/*
 * Wraps one loaded UBiX NativeAd as a self-rendered feed ad for the mediation layer. init stores
 * the ad and builds an anonymous material object whose getters read the nativeAd field at call
 * time and turn its title, images, video, app details and links into UMT types; that material is
 * set and reported once. register then binds the host views to the SDK and applies the autoplay
 * choice. It also installs download and video listeners that pass SDK events to the inherited
 * call* callbacks. The other overrides send playback, mute, bidding and destroy requests to the
 * same NativeAd, and each does nothing when no ad is set.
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
import com.ubix.ssp.open.nativee.NativeAd;
import com.ubix.ssp.open.nativee.UBiXImage;
import com.ubix.ssp.open.nativee.UBiXNativeAdDownloadListener;
import com.ubix.ssp.open.nativee.UBiXNativeInteractionListener;
import com.ubix.ssp.open.nativee.UBiXNativeVideoListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** @noinspection deprecation*/public class MerakFeedNativeAd extends UMTCustomFeedAdBean {

    private static final String TAG = "MerakFeedNativeAd";

    private NativeAd nativeAd;
    /**
     * Last download percentage seen from the SDK, kept so the failure callback, which carries no
     * progress of its own, can still report how far the download got.
     */
    private int currentDownloadProgress = 0;

    /**
     * Call this before register or any material getter; the material is built only for a non-null
     * ad, so init(null) sets no material and reports nothing.
     */
    public void init(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
        final UMTAbsFeedMaterial materialInfo = createMaterialInfoByAd();
        if (materialInfo != null) {
            setMaterialInfo(materialInfo);
            reportMaterial(createReportMaterialWrapper(materialInfo));
        }
    }

    /**
     * The returned object holds no copies of the ad data: each getter checks and reads the
     * nativeAd field when called, so its values follow whatever ad the field holds at that moment.
     */
    private UMTAbsFeedMaterial createMaterialInfoByAd() {
        showLog(TAG, "createMaterialInfo");
        if (nativeAd == null) {
            return null;
        }
        return new UMTAbsFeedMaterial() {
            @Override
            public String getTitle() {
                if (nativeAd != null) {
                    return nativeAd.getTitle();
                }
                return null;
            }

            @Override
            public String getDescription() {
                if (nativeAd != null) {
                    return nativeAd.getDesc();
                }
                return null;
            }

            @Override
            public String getSource() {
                if (nativeAd != null) {
                    return nativeAd.getAdSource();
                }
                return null;
            }

            @Override
            public int getInteractionType() {
                // 1: download ad, 0: other
                if (nativeAd != null && nativeAd.isDownloadAd()) {
                    return 1;
                }
                return 0;
            }

            @Override
            public boolean isVideo() {
                return (nativeAd != null && nativeAd.isVideoAd());
            }

            @Override
            public UMTFeedMaterial.DownloadAppInfo getDownloadAppInfo() {
                if (nativeAd != null) {
                    return new UMTFeedMaterial.DownloadAppInfo() {
                        @Override
                        public String getAppName() {
                            return nativeAd.getAppName();
                        }

                        @Override
                        public String getAppVersionName() {
                            return nativeAd.getAppVersion();
                        }

                        @Override
                        public String getAppPublisher() {
                            return nativeAd.getAppPublisher();
                        }

                        @Override
                        public String getPrivacyAgreementUrl() {
                            return nativeAd.getAppPrivacyLink();
                        }

                        @Override
                        public String getPermissionUrl() {
                            return nativeAd.getAppPermissionLink();
                        }

                        @Override
                        public String getFunctionUrl() {
                            return nativeAd.getAppIntroduceLink();
                        }

                        @Override
                        public long getAppSize() {
                            return nativeAd.getAppDownloadSize();
                        }
                    };
                }
                return null;
            }

            @Override
            public View getAdMediaView() {
                // Delegates to getNativeMediaView, so asking the material for its media view also
                // reapplies the current mute setting and gives null for non-video ads.
                return MerakFeedNativeAd.this.getNativeMediaView();
            }

            @Override
            public UMTImage getMainImgInfo() {
                // Only the first SDK image is considered; if it is null or has an empty URL the
                // result is null even when later images in the list are usable.
                List<UBiXImage> imageList = nativeAd != null ? nativeAd.getImageList() : null;
                if ((imageList != null) && (!imageList.isEmpty())) {
                    UBiXImage data = imageList.get(0);
                    if (data != null && !TextUtils.isEmpty(data.getUrl())) {
                        String imageUrl = data.getUrl();
                        UMTImage materialImageInfo = new UMTImage(imageUrl);
                        materialImageInfo.setWidth(data.getWidth());
                        materialImageInfo.setHeight(data.getHeight());
                        return materialImageInfo;
                    }
                }
                return null;
            }

            @Override
            public UMTVideo getVideoInfo() {
                // URL, width and height come from the customized video object, while the duration
                // is read from the ad itself; the cover image is built from its URL alone, with no
                // size set.
                if (nativeAd != null && nativeAd.isVideoAd() && nativeAd.getCustomizeVideo() != null) {
                    UMTVideo videoInfo = new UMTVideo();
                    NativeAd.CustomizeVideo customizeVideo = nativeAd.getCustomizeVideo();

                    videoInfo.setVideoUrl(customizeVideo.getVideoUrl());
                    videoInfo.setVideoHeight(customizeVideo.getVideoHeight());
                    videoInfo.setVideoWidth(customizeVideo.getVideoWidth());
                    videoInfo.setVideoDuration(nativeAd.getVideoDuration());
                    videoInfo.setVideoCoverImgInfo(new UMTImage(customizeVideo.getCoverUrl()));
                    return videoInfo;
                }
                return null;
            }

            @Override
            public UMTImage getIconMaterialInfo() {
                String iconUrl = nativeAd != null ? nativeAd.getAppIcon() : null;
                if (iconUrl != null && !iconUrl.isEmpty()) {
                    return new UMTImage(iconUrl);
                }
                return null;
            }

            @Override
            public List<UMTImage> getImageList() {
                // Entries with a null or empty URL are skipped, so a list made only of such
                // entries gives an empty list, whereas a null or empty SDK list gives null.
                List<UBiXImage> imgs = nativeAd != null ? nativeAd.getImageList() : null;
                if (imgs != null && !imgs.isEmpty()) {
                    List<UMTImage> materialImageInfoList = new ArrayList<>();
                    for (UBiXImage data : imgs) {
                        if (data != null && data.getUrl() != null && !data.getUrl().isEmpty()) {
                            UMTImage materialImageInfo = new UMTImage(data.getUrl());
                            materialImageInfo.setWidth(data.getWidth());
                            materialImageInfo.setHeight(data.getHeight());
                            materialImageInfoList.add(materialImageInfo);
                        }
                    }
                    return materialImageInfoList;
                }
                return null;
            }

            @Override
            public Map<String, Object> getExtraInfo() {
                return nativeAd != null ? nativeAd.getExtraInfo() : null;
            }

            @Override
            public String getCTAText() {
                return nativeAd != null ? nativeAd.getActionButtonText(): null;
            }

            @Override
            public int getAdPatternType() {
                // With no ad the pattern type falls back to 0, the same value an unrecognised
                // creative type gets.
                if (nativeAd == null) {
                    return 0;
                }
                // maps the ADN creative type to the pattern type
                switch (nativeAd.getCreativeType()) {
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
            public String getAppPackageName() {
                return nativeAd != null ? nativeAd.getAppPackageName(): null;
            }

            @Override
            public String getTargetUrl() {
                return nativeAd != null ? nativeAd.getLandingPageUrl(): null;
            }

            @Override
            public String getDownloadUrl() {
                return nativeAd != null ? nativeAd.getDownloadUrl(): null;
            }

            @Override
            public String getDeeplinkUrl() {
                return nativeAd != null ? nativeAd.getDeeplinkUrl(): null;
            }
        };
    }

    @Override
    public boolean isFeedExpress() {
        return false;
    }

    @Override
    public String getFeedShakeRenderMode() {
        return "DEVELOPER_OR_ADN";
    }

    @Override
    public int getAdnShakeStatus() {
        // 0: unknown, 1: shake ad, 2: not a shake ad
        try {
            if (nativeAd == null) {
                return 0;
            }
            return nativeAd.isShakeAd() ? 1 : 2;
        } catch (Throwable e) {
            showException(e);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        showLog(TAG, "onDestroy");
        // destroy goes to the SDK, but the field keeps its reference, so later calls still reach
        // the destroyed ad instead of stopping at the null guards.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public AdnReadyStatus getReadyStatus() {
        // Ready only when an ad is set and the SDK reports it valid; a null ad counts as not
        // ready.
        if (nativeAd != null && nativeAd.isValid()) {
            return AdnReadyStatus.ADN_READY;
        }
        return AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void register(Activity host, UMTFeedAdView view, UMTFeedExtraInfo infoData) {
        showLog(TAG, "register");
        // A missing ad, view or extra info reports a show error and returns before any listener is
        // installed, so no click, exposure, download or video events will arrive for this ad.
        if (nativeAd == null || view == null || infoData == null) {
            showLoge(TAG, "register failed: nativeAd or view is null");
            callAdShowError(ErrorConstant.ADN_SHOW_FAIL.getCodeString(), "nativeAd or view is null");
            return;
        }
        try {
            // The views from infoData tell the SDK which views take clicks, which take creative
            // clicks and which one closes the ad; SDK events map to click, show, show-error and
            // dismiss callbacks, while status changes are only logged.
            nativeAd.registerViews(view, infoData.getClickViewList(), infoData.getCreativeClickViewList(), infoData.getCloseView(), new UBiXNativeInteractionListener() {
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
                public void onAdExposeFailed(AdError error) {
                    String code = String.valueOf(error.getErrorCode());
                    String msg = error.getErrorMessage();
                    showLoge(TAG, "onAdLoadFailed - code: " + code + ", msg: " + msg);
                    callAdShowError(code, msg);
                }

                @Override
                public void onAdClosed() {
                    showLog(TAG, "onAdClosed");
                    callAdDismiss();
                }

                @Override
                public void onAdStatusChanged() {
                    showLog(TAG, "onAdStatusChanged");
                }
            });
            showLog(TAG, "registerViews success");
        } catch (Throwable e) {
            showException(e);
            callAdShowError(ErrorConstant.ADN_EXCEPTION_FAIL.getCodeString(), e.getMessage());
        }

        // 4: pause, 1: leave as is, otherwise start playing
        int videoPlayNetType = getVideoPlayNetType();
        if (videoPlayNetType == 4) {
            pauseVideo();
        } else if (videoPlayNetType != 1) {
            startVideo();
        }

        nativeAd.setDownloadListener(new UBiXNativeAdDownloadListener() {
            @Override
            public void onDownloadStarted() {
                showLog(TAG, "onDownloadStarted");
                // A new download resets both the stored percentage and the one on the info object
                // to 0.
                currentDownloadProgress = 0;
                getInfo().setDownloadApkProgress(0);
            }

            @Override
            public void onDownloading(int progress) {
                showLog(TAG, "onDownloading: " + progress);
                // A progress of 0 or less leaves the stored percentage unchanged, but the active
                // callback still fires, with current bytes computed from the value the SDK passed.
                if (progress > 0) {
                    getInfo().setDownloadApkProgress(progress);
                    currentDownloadProgress = progress;
                }
                callDownloadActive(getDownloadAppTotalBytes(), getDownloadAppCurrentBytes(progress), "", getDownloadAppName());
            }

            @Override
            public void onDownloadPaused(int progress) {
                showLog(TAG, "onDownloadPaused: " + progress);
                if (progress > 0) {
                    currentDownloadProgress = progress;
                    getInfo().setDownloadApkProgress(progress);
                }
                callDownloadPause(getDownloadAppTotalBytes(), getDownloadAppCurrentBytes(progress), "", getDownloadAppName());
            }

            @Override
            public void onDownloadResume(int progress) {
                showLog(TAG, "onDownloadResume");
                // Resume only updates progress; no resume callback is forwarded to the mediation
                // layer.
                if (progress > 0) {
                    currentDownloadProgress = progress;
                    getInfo().setDownloadApkProgress(progress);
                }
            }

            @Override
            public void onDownloadFailed(AdError error) {
                String code = String.valueOf(error.getErrorCode());
                String msg = error.getErrorMessage();
                showLoge(TAG, "onAdLoadFailed - code: " + code + ", msg: " + msg);
                // The SDK error code and message are only logged; the error callback gets byte
                // counts derived from the last stored percentage.
                callDownloadError(getDownloadAppTotalBytes(), getDownloadAppCurrentBytes(currentDownloadProgress), "", getDownloadAppName());
            }

            @Override
            public void onDownloadFinished(String path) {
                showLog(TAG, "onDownloadFinished");
                // Finishing forces the stored and shown progress to 100 whatever the last reported
                // value was.
                currentDownloadProgress = 100;
                getInfo().setDownloadApkProgress(currentDownloadProgress);
                callDownloadFinish(getDownloadAppTotalBytes(), "", getDownloadAppName());
            }
        });
        nativeAd.setVideoListener(new UBiXNativeVideoListener() {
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
            public void onVideoError(AdError error) {
                String code = String.valueOf(error.getErrorCode());
                String msg = error.getErrorMessage();
                showLoge(TAG, "onVideoComplete - code: " + code + ", msg: " + msg);
                callVideoError(code, msg);
            }

            @Override
            public void onVideoProgressUpdate(long current, long duration) {
                showLog(TAG, "onVideoProgressUpdate: " + current + "/" + duration);
                callVideoProgressUpdate(current, duration);
            }
        });
    }

    @Override
    public View getNativeMediaView() {
        if (nativeAd != null && nativeAd.isVideoAd()) {
            // Any mute status other than 3 mutes the video, so a status of 0 mutes and 3 plays
            // with sound; the flag is reapplied every time the view is requested.
            boolean isMute = getMuteStatus() != 3;
            nativeAd.setVideoMute(isMute);
            return nativeAd.getMediaView();
        }
        return null;
    }

    @Override
    public long getBiddingPrice() {
        long price = 0;
        // Without client bidding or without an ad the price is 0; with client bidding the SDK
        // price is returned unchanged.
        if (isClientBidding() && nativeAd != null) {
            price = nativeAd.getPrice();
        }
        showLog(TAG, "getBiddingPrice price" + price);
        return price;
    }

    @Override
    public void startVideo() {
        if (nativeAd != null) {
            nativeAd.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (nativeAd != null) {
            nativeAd.pauseVideo();
        }
    }

    @Override
    public void stopVideo() {
        // Stopping maps to the SDK pause call, just as resumeVideo below maps to the SDK start
        // call.
        if (nativeAd != null) {
            nativeAd.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (nativeAd != null) {
            nativeAd.startVideo();
        }

    }

    @Override
    public void setVideoMute(boolean isMute) {
        if (nativeAd != null) {
            nativeAd.setVideoMute(isMute);
        }
    }

    @Override
    public void notifyWin(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyWin");
        if (nativeAd != null) {
            // Both bidding notices go through MerakBiddingUtils to turn the feedback bean into
            // what the SDK takes; nothing is sent when no ad is set.
            nativeAd.winNotice(MerakBiddingUtils.getSecondPrice(biddingFeedBackBean));
        }
    }

    @Override
    public void notifyLoss(BiddingFeedBackBean biddingFeedBackBean) {
        showLog(TAG, "notifyLoss");
        if (nativeAd != null) {
            nativeAd.lossNotice(MerakBiddingUtils.getFailInfo(biddingFeedBackBean));
        }
    }


}
