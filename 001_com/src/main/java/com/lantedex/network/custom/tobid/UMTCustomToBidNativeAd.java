/*
 * Wraps a UMT feed ad so the WM custom native framework can show and track it. init stores the ad,
 * creates a UMTFeedAdView, takes the ad's material and registers four listeners that pass the ad's
 * show, click, video, download and dislike callbacks to the base class's callNativeAd* methods.
 * Host code reads display data through getInnerData, loads pictures with bindImageViews and
 * bindMediaView, and calls bindViewForInteraction to move its views into a new container
 * registered with the ad. init must run first, because the other methods read the feedAd and
 * material fields it sets.
 */
package com.lantedex.network.custom.tobid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lantedex.api.bean.UMTDislikeListener;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedDownloadAdListener;
import com.lantedex.api.bean.UMTFeedEventListener;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.bean.UMTFeedMaterial;
import com.lantedex.api.bean.UMTFeedVideoAdListener;
import com.lantedex.api.bean.UMTImage;
import com.lantedex.api.bean.UMTVideo;
import com.lantedex.feed.api.UMTFeedAdView;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.core.api.ad.feed.WMNativeAdInnerData;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;
import com.velrilio.sdk.natives.WMNativeAdData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UMTCustomToBidNativeAd extends WMCustomNativeAdData {
    private static final String TAG = UMTCustomToBidNativeAd.class.getSimpleName();

    /**
     * Assigned only in init and null before it, which is why the video controls, getInnerData's
     * ecpm and destroy check it.
     */
    private UMTFeedAd feedAd;
    /**
     * Created in init from the context passed there. bindViewForInteraction hands it to
     * feedAd.register and then adds it to the host view.
     */
    private UMTFeedAdView feedAdView;
    /**
     * Read once in init. Every display getter reads through it and falls back to "", 0, null or an
     * empty list when it is null.
     */
    private UMTFeedMaterial material;
    /**
     * Read only by getNetworkId, for the channel id.
     */
    private WMCustomNativeAdapter adAdapter;

    /**
     * feedAd must be assigned before the set*Listener calls, since each of them calls a setter on
     * feedAd. The context is used only to build the ad view.
     */
    public void init(UMTFeedAd feedAd, Context context, WMCustomNativeAdapter adAdapter) {
        this.feedAd = feedAd;
        this.adAdapter = adAdapter;
        feedAdView = new UMTFeedAdView(context);
        material = feedAd.getMaterial();
        setEventListener();
        setVideoListener();
        setDownloadListener();
        setDislikeListener();
    }

    @Override
    public void render() {

    }

    /**
     * This method and the four video controls after it forward straight to feedAd and do nothing
     * before init.
     */
    @Override
    public void startVideo() {
        if (feedAd != null) {
            feedAd.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (feedAd != null) {
            feedAd.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (feedAd != null) {
            feedAd.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (feedAd != null) {
            feedAd.stopVideo();
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if (feedAd != null) {
            feedAd.setVideoMute(mute);
        }
    }

    /**
     * If the main image has a URL, it loads only into the first view and the method returns,
     * leaving the other views and the image list untouched. Otherwise the image list fills the
     * views pairwise. The placeholder shows while loading and on error, and any throwable is
     * logged, not rethrown.
     */
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int placeholderId) {
        if (material == null || imageViews == null || imageViews.isEmpty()) {
            return;
        }
        try {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(placeholderId)
                    .error(placeholderId);
            if (material.getMainImgInfo() != null && !TextUtils.isEmpty(material.getMainImgInfo().getImgUrl())) {
                Glide.with(context)
                        .load(material.getMainImgInfo().getImgUrl())
                        .apply(requestOptions)
                        .into(imageViews.get(0));
                return;
            }
            if (material.getImageList() != null && !material.getImageList().isEmpty()) {
                // Stops at the shorter of the two lists: with 3 views and 2 images, views 0 and 1
                // load and view 2 keeps its content. Entries with an empty URL are skipped, so
                // their views stay unchanged as well.
                int min = Math.min(imageViews.size(), material.getImageList().size());
                for (int i = 0; i < min; i++) {
                    String imgUrl = material.getImageList().get(i).getImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(context)
                                .load(imgUrl)
                                .apply(requestOptions)
                                .into(imageViews.get(i));
                    }
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "bindImageViews: " + t );
        }
    }

    /**
     * The host view's children end up in a fresh container that is registered with feedAd.
     * feedAdView then becomes the host's only direct child. Casting view to ViewGroup, or a
     * failure in register, throws into the catch, which reports a show error instead of crashing.
     */
    @Override
    public void bindViewForInteraction(Context context, View view, List<View> clickViews, List<View> creativeClickViews, View closeview) {
        try {
            ViewGroup showView;
            // The container matches the host's layout class so that the moved children's layout
            // params keep their class-specific settings, such as relative rules or linear weights.
            // LinearLayout also copies the orientation so children stack the same way.
            if (view instanceof RelativeLayout) {
                showView = new RelativeLayout(context);
            } else if (view instanceof LinearLayout) {
                showView = new LinearLayout(context);
                ((LinearLayout) showView).setOrientation(((LinearLayout) view).getOrientation());
            } else {
                showView = new FrameLayout(context);
            }
            // Children move from index 0 onward, so their order inside showView matches their
            // order in the host.
            insertChannelSpecifiedContainer((ViewGroup) view, showView);
            ((ViewGroup) view).removeAllViews();

            // Empty lists and a null close view are left unset instead of being passed as empty
            // values.
            UMTFeedExtraInfo extraInfo = new UMTFeedExtraInfo();
            if (clickViews != null && !clickViews.isEmpty()) {
                extraInfo.setClickViewList(clickViews);
            }
            if (creativeClickViews != null && !creativeClickViews.isEmpty()) {
                extraInfo.setCreativeClickViewList(creativeClickViews);
            }
            if (closeview != null) {
                extraInfo.setCloseView(closeview);
            }
            // The Activity is passed only when the context is one. Otherwise register receives
            // null.
            feedAd.register(
                    context instanceof Activity ? (Activity) context : null,
                    feedAdView,
                    showView,
                    extraInfo
            );
            // addView throws if a view already has a parent, so feedAdView is detached first. This
            // lets the same ad be bound to another host view later.
            dettechFromParent(feedAdView);
            ((ViewGroup) view).addView(feedAdView);
        } catch (Throwable e) {
            Log.e(TAG, "bindViewForInteraction error: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            callNativeAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), e.getMessage()));
        }
    }

    /**
     * Always takes child 0 until the container is empty, so an empty container is left alone. Each
     * child is removed before it is added, because a view can have only one parent. It is re-added
     * with its own LayoutParams object.
     */
    public void insertChannelSpecifiedContainer(ViewGroup oldContainer, ViewGroup innerContainer) {
        if (oldContainer.getChildCount() > 0) {
            while (oldContainer.getChildCount() > 0) {
                View detach = oldContainer.getChildAt(0);
                ViewGroup.LayoutParams lp = detach.getLayoutParams();
                oldContainer.removeViewAt(0);
                innerContainer.addView(detach, lp);
            }
        }
    }

    /**
     * Show and click map one-to-one to the base class.
     */
    private void setEventListener() {
        feedAd.setFeedEventListener(new UMTFeedEventListener() {
            @Override
            public void onAdShow() {
                Log.e(TAG, "onAdShow: " );
                callNativeAdShow();
            }

            @Override
            public void onAdClick() {
                Log.e(TAG, "onAdClick: " );
                callNativeAdClick();
            }

            @Override
            public void onAdDismiss() {
                Log.e(TAG, "onAdDismiss: " );
                callNativeAdDislikeSelect(0, "关闭", true);
            }

            @Override
            public void onShowError(UMTErrorInfo errorInfo) {
                // A null errorInfo yields an empty code and message, so the show-error path never
                // dereferences null.
                Log.e(TAG, "onShowError: " + (errorInfo == null? "" : errorInfo.getMsg()));
                callNativeAdShowError(new WMAdapterError(
                        TBError.ERROR_ADN_SHOW.getErrorCode(),
                        errorInfo == null ? "" : errorInfo.getCode(),
                        errorInfo == null ? "" : errorInfo.getMsg()
                ));
            }
        });
    }

    /**
     * The container is cleared only when a media view exists. Without one, the container keeps
     * whatever it held. The media view is detached from any earlier parent so it can move between
     * containers.
     */
    @Override
    public void bindMediaView(Context context, ViewGroup videoContainer) {
        if (material == null) {
            return;
        }
        View mediaView = material.getAdMediaView();
        if (mediaView != null) {
            videoContainer.removeAllViews();
            dettechFromParent(mediaView);
            videoContainer.addView(mediaView);
        }
    }

    /**
     * Does nothing for a null view or one whose parent is not a ViewGroup.
     */
    private void dettechFromParent(View view) {
        if (view != null && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Returns a new object on each call. The initializer block copies the video size, ecpm and
     * cover once, when the object is created. The overridden getters below read material again on
     * every call.
     */
    @Override
    public WMNativeAdInnerData getInnerData() {
        return new WMNativeAdInnerData() {
            {
                if (material != null && material.getVideoInfo() != null) {
                    UMTVideo videoInfo = material.getVideoInfo();
                    setVideoWidth(videoInfo.getVideoWidth());
                    setVideoHeight(videoInfo.getVideoHeight());
                }
                if (feedAd != null) {
                    // The ecpm value is turned into a string with String.valueOf before being
                    // passed on.
                    setEcpm(String.valueOf(feedAd.getAdnInfo().getEcpm()));
                }
                // The cover is wrapped, not copied: each getter reads the UMTImage on every call.
                // isValid is true only when the cover has a non-empty URL.
                if (material != null && material.getVideoInfo() != null && material.getVideoInfo().getVideoCoverImgInfo() != null) {
                    UMTImage cover = material.getVideoInfo().getVideoCoverImgInfo();
                    setVideoConerImage(new WMImage() {
                        @Override
                        public int getHeight() {
                            return cover.getHeight();
                        }

                        @Override
                        public int getWidth() {
                            return cover.getWidth();
                        }

                        @Override
                        public String getImageUrl() {
                            return cover.getImgUrl();
                        }

                        @Override
                        public boolean isValid() {
                            return !TextUtils.isEmpty(cover.getImgUrl());
                        }
                    });
                }
            }

            @Override
            public boolean isNativeDrawAd() {
                return false;
            }

            @Override
            public View getExpressAdView() {
                return null;
            }

            @Override
            public boolean isExpressAd() {
                return false;
            }

            // Every field except the package name comes from getDownloadAppInfo. The package name
            // is read from material directly, so it can be non-empty while the other fields are ""
            // or 0. The permission text is always "".
            @Override
            public WMNativeAdData.AppInfo getAppInfo() {
                return new WMNativeAdData.AppInfo() {
                    @Override
                    public String getAppName() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getAppName() : "";
                    }

                    @Override
                    public String getAppVersion() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getAppVersionName() : "";
                    }

                    @Override
                    public long getAppPackageSize() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getAppSize() : 0;
                    }

                    @Override
                    public String getAppPackageName() {
                        return material != null ? material.getAppPackageName() : "";
                    }

                    @Override
                    public String getDeveloperName() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getAppPublisher() : "";
                    }

                    @Override
                    public String getPrivacyUrl() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getPrivacyAgreementUrl() : "";
                    }

                    @Override
                    public String getPermissionInfo() {
                        return "";
                    }

                    @Override
                    public String getPermissionInfoUrl() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getPermissionUrl() : "";
                    }

                    @Override
                    public String getFunctionDescUrl() {
                        return material != null && material.getDownloadAppInfo() != null ? material.getDownloadAppInfo().getFunctionUrl() : "";
                    }
                };
            }

            // Translates material codes: material type 1 returns 1, type 4 returns 2, and any
            // other value, or a null material, returns 0.
            @Override
            public int getInteractionType() {
                if (material != null) {
                    if (material.getInteractionType() == 1) {
                        return 1;
                    }
                    if (material.getInteractionType() == 4) {
                        return 2;
                    }
                }
                return 0;
            }

            // The video check runs first, so video material returns 4 whatever its pattern type.
            // Otherwise 10 gives 1 and 12 gives 3. Every other value, 11 and 13 included, falls to
            // 2, and a null material gives 0.
            @Override
            public int getAdPatternType() {
                if (material != null) {
                    if (material.isVideo()) {
                        return 4;
                    }
                    switch (material.getAdPatternType()) {
                        case 10:
                            return 1;
                        case 11:
                        case 13:
                        default:
                            return 2;
                        case 12:
                            return 3;
                    }
                }
                return 0;
            }

            @Override
            public String getCTAText() {
                if (material != null) {
                    return material.getCTAText();
                }
                return "";
            }

            @Override
            public String getTitle() {
                if (material != null) {
                    return material.getTitle();
                }
                return "";
            }

            @Override
            public Bitmap getAdLogo() {
                return null;
            }

            @Override
            public String getDesc() {
                if (material != null) {
                    return material.getDescription();
                }
                return "";
            }

            @Override
            public String getIconUrl() {
                if (material != null && material.getIconMaterialInfo() != null
                ) {
                    return material.getIconMaterialInfo().getImgUrl();
                }
                return "";
            }

            // Returns the adapter's channel id, or 0 when there is no adapter.
            public int getNetworkId() {
                if (adAdapter != null) {
                    return adAdapter.getChannelId();
                }
                return 0;
            }

            // The image list is preferred. Null entries and empty URLs are dropped, so a list of
            // two images with empty URLs returns an empty list, and the main image is not
            // consulted. The main image is used only when the list itself is null or empty.
            @Override
            public List<String> getImageUrlList() {
                if (material != null && material.getImageList() != null && !material.getImageList().isEmpty()) {
                    List<String> urls = new ArrayList<>();
                    for (UMTImage image : material.getImageList()) {
                        if (image != null && !TextUtils.isEmpty(image.getImgUrl())) {
                            urls.add(image.getImgUrl());
                        }
                    }
                    return urls;
                }
                UMTImage mainImgInfo = material != null ? material.getMainImgInfo() : null;
                if (mainImgInfo != null && !TextUtils.isEmpty(mainImgInfo.getImgUrl())) {
                    List<String> urls = new ArrayList<>();
                    urls.add(mainImgInfo.getImgUrl());
                    return urls;
                }
                return Collections.emptyList();
            }

            // Unlike getImageUrlList, each list entry is wrapped without URL filtering, so callers
            // check each image's isValid. The main-image fallback applies only when material or
            // its list is null or empty.
            @Override
            public List<WMImage> getImageList() {
                if (material == null || material.getImageList() == null || material.getImageList().isEmpty()) {
                    UMTImage mainImg = material != null ? material.getMainImgInfo() : null;
                    if (mainImg != null && !TextUtils.isEmpty(mainImg.getImgUrl())) {
                        List<WMImage> images = new ArrayList<>();
                        images.add(toWmImage(mainImg));
                        return images;
                    }
                    return Collections.emptyList();
                }
                List<WMImage> images = new ArrayList<>();
                for (UMTImage image : material.getImageList()) {
                    images.add(toWmImage(image));
                }
                return images;
            }

            // The wrapper keeps a reference to the UMTImage and reads it on each call, so later
            // changes to that image show through.
            private WMImage toWmImage(final UMTImage umtImage) {
                return new WMImage() {
                    @Override
                    public int getHeight() {
                        return umtImage.getHeight();
                    }

                    @Override
                    public int getWidth() {
                        return umtImage.getWidth();
                    }

                    @Override
                    public String getImageUrl() {
                        return umtImage.getImgUrl();
                    }

                    @Override
                    public boolean isValid() {
                        return !TextUtils.isEmpty(umtImage.getImgUrl());
                    }
                };
            }
        };
    }

    @Override
    public Object getOriginNativeAdData() {
        return feedAd;
    }

    @Override
    public long getVideoDuration() {
        // A missing, zero or negative duration is reported as -1. For example, 0 becomes -1 and
        // 15000 stays 15000, in whatever unit the video info uses.
        long duration = material != null && material.getVideoInfo() != null ? material.getVideoInfo().getVideoDuration() : 0;
        return duration > 0 ? duration : -1;
    }

    /**
     * Each playback callback maps to its matching base-class call. onVideoReady only logs and
     * forwards nothing.
     */
    private void setVideoListener() {
        feedAd.setFeedVideoAdListener(new UMTFeedVideoAdListener() {
            @Override
            public void onVideoLoaded() {
                Log.e(TAG, "onVideoLoaded: " );
                callNativeAdVideoLoad();
            }

            @Override
            public void onVideoReady() {
                Log.e(TAG, "onVideoReady: " );

            }

            @Override
            public void onVideoStart() {
                Log.e(TAG, "onVideoStart: " );
                callNativeAdVideoStart();
            }

            @Override
            public void onVideoPause() {
                Log.e(TAG, "onVideoPause: " );
                callNativeAdVideoPause();
            }

            @Override
            public void onVideoResume() {
                Log.e(TAG, "onVideoResume: " );
                callNativeAdVideoResume();
            }

            @Override
            public void onVideoFinish() {
                Log.e(TAG, "onVideoFinish: " );
                callNativeAdVideoCompleted();
            }

            @Override
            public void onVideoProgressUpdate(long progress, long duration) {
                Log.e(TAG, "onVideoProgressUpdate: " + progress + "/" + duration);
                // Progress and duration are passed on unchanged.
                callNativeAdVideoProgressUpdate(progress,duration);
            }

            @Override
            public void onVideoError(UMTErrorInfo errorInfo) {
                Log.e(TAG, "onVideoError: " + (errorInfo == null? "" : (errorInfo.getCode() + ":" + errorInfo.getMsg())));
                // With a null errorInfo, the code is empty and the message falls back to the text
                // "onVideoError", so the error never carries a null message.
                callNativeAdVideoError(new WMAdapterError(
                        TBError.ERROR_ADN_SHOW.getErrorCode(),
                        errorInfo == null ? "" : errorInfo.getCode(),
                        errorInfo == null ? "onVideoError" : errorInfo.getMsg()
                ));
            }
        });
    }

    /**
     * Each download state maps to its matching base-class call, with byte counts, file names and
     * app names passed on unchanged.
     */
    private void setDownloadListener() {
        feedAd.setFeedDownloadAdListener(new UMTFeedDownloadAdListener() {
            @Override
            public void onIdle() {
                Log.e(TAG, "onDownloadIdle: " );
                callNativeAdAPKDownloadIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadActive: "
                        + "totalBytes:" + totalBytes
                        + " currBytes:" + currBytes
                        + " fileName:" + fileName
                        + " appName:" + appName
                );
                callNativeAdAPKDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPause(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadPause: "
                        + "totalBytes:" + totalBytes
                        + " currBytes:" + currBytes
                        + " fileName:" + fileName
                        + " appName:" + appName
                );
                callNativeAdAPKDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadFailed: "
                        + "totalBytes:" + totalBytes
                        + " currBytes:" + currBytes
                        + " fileName:" + fileName
                        + " appName:" + appName
                );
                callNativeAdAPKDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinish(long totalBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadFinish: "
                        + "totalBytes:" + totalBytes
                        + " fileName:" + fileName
                        + " appName:" + appName
                );
                callNativeAdAPKDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstall(String fileName, String appName) {
                Log.e(TAG, "onInstall: "
                        + "fileName:" + fileName
                        + " appName:" + appName
                );
                callNativeAdAPKDownloadInstalled(fileName, appName);
            }
        });
    }

    /**
     * A shown dislike panel maps to dislike show, a selection to dislike select, and a cancel to
     * dislike dismiss.
     */
    private void setDislikeListener() {
        feedAd.setDislikeInteractionListener(new UMTDislikeListener() {
            @Override
            public void onShow() {
                Log.e(TAG, "onDislikeShow: " );
                callNativeAdDislikeShow();
            }

            @Override
            public void onSelected(int position, String value, int enforce) {
                Log.e(TAG, "onDislikeSelected: "
                        +"position:" + position
                        +" value:" + value
                        +" enforce:" + enforce
                );
                // The int enforce flag becomes true only when it is exactly 1. For example, 0 or 2
                // give false.
                callNativeAdDislikeSelect(position, value, enforce == 1);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onDislikeCancel: " );
                callNativeAdDislikeDismiss();
            }
        });
    }

    @Override
    public void destroy() {
        if (feedAd != null) {
            feedAd.destroy();
        }
    }
}
