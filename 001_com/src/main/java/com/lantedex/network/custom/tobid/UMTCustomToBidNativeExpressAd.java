/*
 * Wraps one UMT express feed ad, whose content the SDK draws itself into a UMTFeedAdView, as
 * native ad data for the mediation layer. init must run first: it stores the ad, creates the view
 * from the given context and installs five listeners that turn SDK callbacks into the matching
 * base-class call methods. render then asks the SDK to draw and registers the view, and a render
 * success hands that same view on. Because the content lives inside the view, the inner data
 * returns empty text and maps only the interaction and pattern types.
 */
package com.lantedex.network.custom.tobid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lantedex.api.bean.UMTDislikeListener;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedDownloadAdListener;
import com.lantedex.api.bean.UMTFeedEventListener;
import com.lantedex.api.bean.UMTFeedRenderListener;
import com.lantedex.api.bean.UMTFeedVideoAdListener;
import com.lantedex.feed.api.UMTFeedAdView;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMNativeAdInnerData;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.custom.WMCustomNativeAdapter;

import java.util.Collections;
import java.util.List;

public class UMTCustomToBidNativeExpressAd extends WMCustomNativeAdData {
    private final String TAG = "UMTCustomToBidNativeExpressAd";
    /**
     * Channel id passed in by the adapter, returned unchanged as the network id of the inner data.
     */
    private int adnId;
    private UMTFeedAd feedAd;
    /**
     * Built from the context given to init, so whether register receives an Activity depends on
     * that context.
     */
    private UMTFeedAdView feedAdView;

    /**
     * All listeners are installed at once. Every set method dereferences feedAd, so a null ad
     * throws here and the adapter's catch reports a load failure.
     */
    public void init(UMTFeedAd feedAd, Context context, int adnId, WMCustomNativeAdapter nativeAdapter) {
        this.feedAd = feedAd;
        feedAdView = new UMTFeedAdView(context);
        this.adnId = adnId;

        setVideoListener();
        setRenderListener();
        setEventListener();
        setDownloadListener();
        setDislikeListener();
    }
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViews, int imageType) {

    }

    @Override
    public void bindViewForInteraction(Context context, View nativeInteractionView, List<View> clickViews, List<View> creativeViews, View dislikeView) {

    }

    @Override
    public void startVideo() {
        // Each video control forwards to the feed ad, and does nothing when init has not run.
        if (feedAd != null) {
            this.feedAd.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (feedAd != null) {
            this.feedAd.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (feedAd != null) {
            this.feedAd.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (feedAd != null) {
            this.feedAd.stopVideo();
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if (feedAd != null) {
            this.feedAd.setVideoMute(mute);
        }
    }



    @Override
    public void destroy() {
        // Only the SDK ad is released; the view object is left as it is.
        if (feedAd != null) {
            feedAd.destroy();
        }
    }

    //开始展示feed
    @Override
    public void render() {
        Log.e(TAG, "render ");
        try {
            // register gets the Activity only when the view was created with one; any other
            // context passes null. Failures here are only logged. Render success or failure is
            // reported later by the render listener.
            feedAd.render();
            Context context = feedAdView.getContext();
            Activity activity = null;
            if (context instanceof Activity) activity = (Activity) context;
            // The view is registered after render is requested; no separate click or creative
            // views are passed.
            feedAd.register(activity, feedAdView, null, null);
        } catch (Throwable th) {
            Log.e(TAG, "render error: " + th.getMessage());
        }
    }

    private void setEventListener() {
        feedAd.setFeedEventListener(new UMTFeedEventListener() {
            @Override
            public void onAdShow() {
                Log.e(TAG, "onAdShow: ");
                callNativeAdShow();
            }

            @Override
            public void onAdClick() {
                Log.e(TAG, "onAdClick: ");
                callNativeAdClick();
            }

            @Override
            public void onAdDismiss() {
                Log.e(TAG, "onAdDismiss: ");
                // A dismiss is reported as a dislike selection at position 0 with a fixed label
                // and enforce true, so the mediation layer treats closing like a forced dislike.
                callNativeAdDislikeSelect(0, "关闭", true);
            }

            @Override
            public void onShowError(UMTErrorInfo errorInfo) {
                Log.e(TAG, "onShowError: " + (errorInfo != null ? errorInfo.getMsg() : ""));
                // A null errorInfo still produces an error, with an empty code and message.
                callNativeAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorInfo != null ? errorInfo.getCode() : "", errorInfo != null ? errorInfo.getMsg() : ""));
            }
        });
    }

    private void setRenderListener() {
        feedAd.setFeedExpressRenderListener(new UMTFeedRenderListener() {
            @Override
            public void onAdRenderSucc() {
                Log.e(TAG, "onAdRenderSucc: ");
                // Success hands over the view created in init, with both sizes given as 0.
                callNativeAdRenderSuccess(feedAdView, 0, 0);
            }

            @Override
            public void onAdRenderFail(UMTErrorInfo errorInfo) {
                Log.e(TAG, "onAdRenderFail: " + (errorInfo != null ? errorInfo.getMsg() : ""));
                // A render failure is reported through the show-error path with the ERROR_ADN_SHOW
                // code, not as a render-specific error.
                callNativeAdShowError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorInfo != null ? errorInfo.getCode() : "", errorInfo != null ? errorInfo.getMsg() : ""));
            }
        });
    }

    private void setVideoListener() {
        feedAd.setFeedVideoAdListener(new UMTFeedVideoAdListener() {
            @Override
            public void onVideoLoaded() {
                Log.e(TAG, "onVideoLoaded: ");
                callNativeAdVideoLoad();
            }

            @Override
            public void onVideoReady() {
                // Only logged; no base-class callback is fired for this state.
                Log.e(TAG, "onVideoReady: ");
            }

            @Override
            public void onVideoStart() {
                Log.e(TAG, "onVideoStart: ");
                callNativeAdVideoStart();
            }

            @Override
            public void onVideoPause() {
                Log.e(TAG, "onVideoPause: ");
                callNativeAdVideoPause();
            }

            @Override
            public void onVideoResume() {
                Log.e(TAG, "onVideoResume: ");
                callNativeAdVideoResume();
            }

            @Override
            public void onVideoFinish() {
                Log.e(TAG, "onVideoFinish: ");
                callNativeAdVideoCompleted();
            }

            @Override
            public void onVideoProgressUpdate(long currentProgress, long duration) {
                Log.e(TAG, "onVideoProgressUpdate: " + currentProgress + "/" + duration);
                // Progress values are passed on exactly as the SDK gives them, with no scaling.
                callNativeAdVideoProgressUpdate(currentProgress, duration);
            }

            @Override
            public void onVideoError(UMTErrorInfo errorInfo) {
                Log.e(TAG, "onVideoError: " + (errorInfo != null ? errorInfo.getCode() + ":" + errorInfo.getMsg() : ""));
                // Without errorInfo the code is empty and the message falls back to
                // "onVideoError".
                callNativeAdVideoError(new WMAdapterError(TBError.ERROR_ADN_SHOW.getErrorCode(), errorInfo != null ? errorInfo.getCode() : "", errorInfo != null ? errorInfo.getMsg() : "onVideoError"));
            }
        });
    }

    @Override
    public WMNativeAdInnerData getInnerData() {
        // A new object is built on each call, so its values always reflect the current feedAd.
        // Text fields are empty, the logo is null and the image list is empty, since the express
        // view shows the content itself.
        return new WMNativeAdInnerData() {
            @Override
            public String getTitle() {
                return "";
            }

            @Override
            public String getDesc() {
                return "";
            }

            @Override
            public String getIconUrl() {
                return "";
            }

            @Override
            public String getCTAText() {
                return "";
            }

            @Override
            public List<String> getImageUrlList() {
                return Collections.emptyList();
            }

            @Override
            public Bitmap getAdLogo() {
                return null;
            }

            @Override
            public int getInteractionType() {
                // SDK interaction type 1 maps to 1 and 4 maps to 2; any other value, or a missing
                // ad or material, gives 0.
                if (feedAd == null || feedAd.getMaterial() == null) return 0;
                if (feedAd.getMaterial().getInteractionType() == 1) return 1;
                if (feedAd.getMaterial().getInteractionType() == 4) return 2;
                return 0;
            }

            @Override
            public int getAdPatternType() {
                if (feedAd == null) return 0;
                // The express material type is remapped as 1 to 4, 10 to 1 and 12 to 3; for
                // example, type 10 returns 1. Every other type returns 2, and a null ad returns 0.
                int materialType = feedAd.getExpressAdMaterialType();
                if (materialType == 1) {
                    return 4;
                } else if (materialType == 10) {
                    return 1;
                } else if (materialType == 12) {
                    return 3;
                } else {
                    return 2;
                }
            }

            public int getNetworkId() {
                return adnId;
            }

            @Override
            public boolean isExpressAd() {
                // Always true; the adapter's isExpressRender reads this from the first wrapper.
                return true;
            }

            @Override
            public View getExpressAdView() {
                return feedAdView;
            }

            @Override
            public boolean isNativeDrawAd() {
                return false;
            }
        };
    }

    @Override
    public Object getOriginNativeAdData() {
        // The raw UMTFeedAd, so callers can reach SDK-specific data directly.
        return feedAd;
    }

    private void setDownloadListener() {
        // Each download state maps one-to-one onto the matching APK download callback, with byte
        // counts and names passed unchanged.
        feedAd.setFeedDownloadAdListener(new UMTFeedDownloadAdListener() {
            @Override
            public void onIdle() {
                Log.e(TAG, "onDownloadIdle: ");
                callNativeAdAPKDownloadIdle();
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadActive: totalBytes:" + totalBytes + " currBytes:" + currBytes + " fileName:" + fileName + " appName:" + appName);
                callNativeAdAPKDownloadActive(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadPause(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadPause: totalBytes:" + totalBytes + " currBytes:" + currBytes + " fileName:" + fileName + " appName:" + appName);
                callNativeAdAPKDownloadPaused(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadFailed: totalBytes:" + totalBytes + " currBytes:" + currBytes + " fileName:" + fileName + " appName:" + appName);
                callNativeAdAPKDownloadFailed(totalBytes, currBytes, fileName, appName);
            }

            @Override
            public void onDownloadFinish(long totalBytes, String fileName, String appName) {
                Log.e(TAG, "onDownloadFinish: totalBytes:" + totalBytes + " fileName:" + fileName + " appName:" + appName);
                callNativeAdAPKDownloadFinished(totalBytes, fileName, appName);
            }

            @Override
            public void onInstall(String fileName, String appName) {
                Log.e(TAG, "onInstall: fileName:" + fileName + " appName:" + appName);
                callNativeAdAPKDownloadInstalled(fileName, appName);
            }
        });
    }

    private void setDislikeListener() {
        feedAd.setDislikeInteractionListener(new UMTDislikeListener() {
            @Override
            public void onShow() {
                Log.e(TAG, "onDislikeShow: ");
                callNativeAdDislikeShow();
            }

            @Override
            public void onSelected(int position, String value, int enforce) {
                Log.e(TAG, "onDislikeSelected: position:" + position + " value:" + value + " enforce:" + enforce);
                // Only enforce == 1 counts as forced; for example, enforce 0 or 2 is reported as
                // false.
                callNativeAdDislikeSelect(position, value, enforce == 1);
            }

            @Override
            public void onCancel() {
                Log.e(TAG, "onDislikeCancel: ");
                // Closing the dislike dialog without a choice is reported as a dislike dismiss,
                // separate from a selection.
                callNativeAdDislikeDismiss();
            }
        });
    }
}
