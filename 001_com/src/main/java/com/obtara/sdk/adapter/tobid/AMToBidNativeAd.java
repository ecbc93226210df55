/*
 * Wraps one AMNativeAd as a WMCustomNativeAdData so that the host native pipeline can render and
 * track it. The constructor stores the ad and builds a media listener wrapper that reads video
 * info from the ad. It then copies title, description, icon, pattern type, interaction type, CTA
 * text, images and app privacy info into the base class through initADData. Later the host binds
 * images, the media view and click views, and each bind forwards AM callbacks (video events,
 * exposure, click, error, download state) to the base class's call methods or to the wrapper.
 * Video control and destroy calls go straight through to the AM ad when one is present.
 */
package com.obtara.sdk.adapter.tobid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obbezo.sdk.common.utils.ImageManager;
import com.velrilio.sdk.base.WMAdapterError;
import com.velrilio.sdk.core.api.ad.feed.WMImage;
import com.velrilio.sdk.custom.WMCustomNativeAdData;
import com.velrilio.sdk.natives.WMNativeAdMediaListenerWrapper;
import com.velrilio.sdk.natives.WMNativePrivacyInfo;
import com.obtara.sdk.client.AMAdMediaListener;
import com.obtara.sdk.client.AMAdMediaView;
import com.obtara.sdk.client.AMAppInfo;
import com.obtara.sdk.client.AMError;
import com.obtara.sdk.client.feedlist.AMNativeAd;
import com.obtara.sdk.client.feedlist.AMNativeInteractionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class AMToBidNativeAd extends WMCustomNativeAdData {
    private final String TAG = "AMToBidNATAG";
    /**
     * Package-private so AMToBidNativeAdHandler can reach the AM ad in onResume; it may be null,
     * and the methods that call into it check for null first.
     */
    AMNativeAd amNativeAd;
    /**
     * Read by the handler's onResume, which resumes this ad only when the referenced activity
     * equals the activity being resumed.
     */
    WeakReference<Activity> activityWeakReference;

    /**
     * Set by setAdLogoParams and handed to bindAdToView, so it only affects binds made after it is
     * set; it stays null if never set.
     */
    private FrameLayout.LayoutParams logoParams;

    /**
     * Receives the forwarded video events and drives progress updates; the constructor builds it
     * before any bind can happen.
     */
    private WMNativeAdMediaListenerWrapper nativeADMediaListener;

    public AMToBidNativeAd(AMNativeAd ad) {
        this.amNativeAd = ad;
        // The channel lets the wrapper pull duration and current position from the AM ad on
        // demand, returning -1 for both when the ad is null.
        this.nativeADMediaListener = new WMNativeAdMediaListenerWrapper(this, new WMNativeAdMediaListenerWrapper.IVideoInfoFormChannel() {
            @Override
            public long getVideoDuration() {
                if (ad != null) {
                    return ad.getVideoDuration();
                }
                return -1;
            }

            @Override
            public long getVideoProgress() {
                if (ad != null) {
                    return ad.getVideoCurrentPosition();
                }
                return -1;
            }
        });
        // Runs last, so the getters it calls already see amNativeAd assigned.
        initADData();
    }

    /**
     * Prefers AM's duration; the base class value applies only when there is no AM ad.
     */
    @Override
    public long getVideoDuration() {
        if (this.amNativeAd != null) {
            return this.amNativeAd.getVideoDuration();
        }
        return super.getVideoDuration();
    }

    /**
     * Image size comes from the ad's picture dimensions, not from the URL, so every image of a
     * multi-image ad reports the same width and height; isValid is always true.
     */
    private WMImage createWMImage(String url, final AMNativeAd ad) {
        return new WMImage() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public int getHeight() {
                return ad.getPictureHeight();
            }

            @Override
            public int getWidth() {
                return ad.getPictureWidth();
            }

            @Override
            public String getImageUrl() {
                return url;
            }
        };
    }

    /**
     * Pushes each derived value into the base class fields and marks the ad as neither express nor
     * draw; with no AM ad the whole step is skipped and the base defaults remain.
     */
    private void initADData() {
        if (this.amNativeAd != null) {
            setIsExpressAd(false);
            setIsNativeDrawAd(false);
            setTitle(getTitle());
            setDesc(getDesc());
            setIconUrl(getIconUrl());
            setAdPatternType(getAdPatternType());
            setInteractionType(getInteractionType());
            setCTAText(getCTAText());
            setImageList(getImageList());
            setImageUrlList(getImageUrlList());
            // Privacy info is set only when the ad has app info; two of the positions are filled
            // with empty strings.
            AMAppInfo ainfo = this.amNativeAd.getAppInfo();
            if (ainfo != null) {
                setAppInfo(new WMNativePrivacyInfo(ainfo.getAppName(), ainfo.getVersionName(),
                        ainfo.getPacakgesSize(), "", ainfo.getAuthorName(), ainfo.getPrivacyAgreement(), "",
                        ainfo.getPermissionsUrl(), ainfo.getDescriptionUrl()));
            }
        }
    }

    /**
     * Translates AM pattern codes into the host's codes: 1 becomes 2, 3 stays 3, and 2 becomes 4,
     * while any other code or a null ad gives 0. For example, an AM ad reporting 2 is exposed as
     * 4.
     */
    public int getAdPatternType() {
        if (this.amNativeAd != null) {
            int amImageMode = this.amNativeAd.getAdPatternType();
            if (amImageMode == 1) {
                return 2;
            } else if (amImageMode == 3) {
                return 3;
            } else if (amImageMode == 2) {
                return 4;
            }
        }
        return 0;
    }

    //交互类型，下载或者浏览
    public int getInteractionType() {
        // App ads give 1, all other ads give 2, and a missing ad gives 0.
        if (amNativeAd != null) {
            if (amNativeAd.isAppAd()) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    public String getTitle() {
        if (this.amNativeAd != null) {
            return this.amNativeAd.getTitle();
        }
        return "";
    }

    public String getDesc() {
        if (this.amNativeAd != null) {
            return this.amNativeAd.getDesc();
        }
        return "";
    }

    /**
     * Falls back to a fixed default label when there is no ad, unlike title, description and icon,
     * which fall back to empty strings.
     */
    public String getCTAText() {
        if (this.amNativeAd != null) {
            return amNativeAd.getCTAText();
        }
        return "查看详情";
    }

    public String getIconUrl() {
        if (this.amNativeAd != null) {
            return this.amNativeAd.getIconUrl();
        }
        return "";
    }

    /**
     * A single image URL wins over the URL list: a non-empty getImageUrl yields exactly one image,
     * otherwise there is one image per list entry. A missing ad returns null, while an ad with
     * neither source returns an empty list.
     */
    public List<WMImage> getImageList() {
        if (amNativeAd != null) {
            List<WMImage> imageList = new ArrayList<>();
            if (!TextUtils.isEmpty(amNativeAd.getImageUrl())) {
                imageList.add(createWMImage(amNativeAd.getImageUrl(), amNativeAd));
            } else if (amNativeAd.getImageUrlList() != null) {
                for (int i = 0; i < amNativeAd.getImageUrlList().size(); i++) {
                    imageList.add(createWMImage(amNativeAd.getImageUrlList().get(i), amNativeAd));
                }
            }
            return imageList;
        }
        return null;
    }

    /**
     * Uses the same precedence as getImageList, but the list branch returns AM's own list, which
     * may be null.
     */
    public List<String> getImageUrlList() {
        if (amNativeAd != null) {
            if (!TextUtils.isEmpty(amNativeAd.getImageUrl())) {
                List<String> imageList = new ArrayList<>();
                imageList.add(amNativeAd.getImageUrl());
                return imageList;
            }
            return amNativeAd.getImageUrlList();
        }
        return null;
    }

    /**
     * Exposes the raw AM ad so callers can reach AM-specific APIs.
     */
    @Override
    public Object getOriginNativeAdData() {
        return this.amNativeAd;
    }


    /**
     * The int argument serves as both the placeholder and the error image for every load.
     */
    @Override
    public void bindImageViews(Context context, List<ImageView> imageViewList, int i) {
        try {
            if (null == this.amNativeAd || imageViewList == null || imageViewList.isEmpty()) {
                return;
            }
            // Only patterns 1 and 3 load anything; other patterns leave the views untouched.
            int imageMode = amNativeAd.getAdPatternType();
            // The single-image pattern fills only the first view.
            if (imageMode == 1) {
                String imageUrl = amNativeAd.getImageUrl();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ImageManager.with(context).load(imageUrl).placeholder(i).error(i).into(imageViewList.get(0));
                }
            } else if (amNativeAd.getAdPatternType() == 3) {
                if (amNativeAd.getImageUrlList() != null) {
                    // Fills as many views as both lists allow; with three views and two URLs, two
                    // images load and the third view is left as is.
                    int size = Math.min(imageViewList.size(), amNativeAd.getImageUrlList().size());
                    for (int index = 0; index < size; index++) {
                        String picUrl = amNativeAd.getImageUrlList().get(index);
                        ImageView imageView = imageViewList.get(index);
                        ImageManager.with(context).load(picUrl).placeholder(i).error(i).into(imageView);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during binding is logged and swallowed, so the host's render path
            // continues.
            TDLogUtils.i(TAG, "bindImageViews err : " + e);
        }
    }

    /**
     * Replaces the container's children with a fresh black AMAdMediaView sized match-parent by
     * wrap-content, then lets the AM ad drive it.
     */
    @Override
    public void bindMediaView(Context activity, ViewGroup viewGroup) {
        TDLogUtils.i(TAG, "bindMediaView enter ");
        if (this.amNativeAd != null) {
            ViewGroup container = viewGroup;
            AMAdMediaView mediaView = null;
            if (container != null) {
                mediaView = new AMAdMediaView(activity);
                mediaView.setBackgroundColor(Color.BLACK);
                // A newly created view has no layout params until it is added to a parent, so the
                // fallback below supplies them.
                ViewGroup.LayoutParams params = mediaView.getLayoutParams();
                if (params == null) {
                    params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // Clearing first keeps the media view as the container's only child across
                // repeated binds.
                container.removeAllViews();
                container.addView(mediaView, params);
            }
            if (mediaView != null) {
                // Only load, start, pause, resume, complete and error are forwarded to the
                // wrapper; the other AM video callbacks are left empty.
                amNativeAd.bindMediaAdToView(mediaView, new AMAdMediaListener() {

                    @Override
                    public void onVideoClicked() {
                        //windmill暂无定义
                    }

                    @Override
                    public void onVideoCompleted() {
                        TDLogUtils.i(TAG, "onVideoCompleted");
                        if (nativeADMediaListener != null) {
                            nativeADMediaListener.onVideoCompleted();
                        }
                    }

                    @Override
                    public void onVideoError(AMError amError) {
                        TDLogUtils.i(TAG, "onVideoError " + amError);
                        if (nativeADMediaListener != null) {
                            nativeADMediaListener.onVideoError(AMToBidGlobal.makeAdapterError(amError));
                        }
                    }

                    @Override
                    public void onVideoInit() {
                        //windmill暂无定义
                    }

                    @Override
                    public void onVideoLoaded(int duration) {
                        TDLogUtils.i(TAG, "onVideoLoaded");
                        if (nativeADMediaListener != null) {
                            nativeADMediaListener.onVideoLoad();
                        }

                    }

                    @Override
                    public void onVideoLoading() {
                        //windmill暂无定义
                    }

                    @Override
                    public void onVideoPause() {
                        TDLogUtils.i(TAG, "onVideoPause");
                        if (nativeADMediaListener != null) {
                            nativeADMediaListener.onVideoPause();
                        }
                    }

                    @Override
                    public void onVideoReady() {
                        //windmill暂无定义
                    }

                    @Override
                    public void onVideoResume() {
                        TDLogUtils.i(TAG, "onVideoResume");
                        if (nativeADMediaListener != null) {
                            nativeADMediaListener.onVideoResume();
                        }
                    }

                    @Override
                    public void onVideoStart() {
                        TDLogUtils.i(TAG, "onVideoStart");
                        if (nativeADMediaListener != null) {
                            // Start passes the duration, re-read from the ad, with -1 as the
                            // fallback.
                            nativeADMediaListener.onVideoStart(amNativeAd != null ? amNativeAd.getVideoDuration() : -1);
                        }
                    }

                    @Override
                    public void onVideoStop() {
                        //windmill暂无定义
                    }
                });
            } else {
                // Reached only when the container was null; the problem is reported as a video
                // error through the wrapper instead of being thrown.
                TDLogUtils.i(TAG, "bindMediaView err :视频容器为空 ");
                if (nativeADMediaListener != null) {
                    nativeADMediaListener.onVideoError(new WMAdapterError(-2510, "视频容器为空!"));
                }
            }
        }
    }

    /**
     * Registers the root view and the two click view lists with AM and maps its interaction
     * callbacks onto the base class; it does nothing when the ad or the root view is null.
     */
    @Override
    public void bindViewForInteraction(Context activity, View view, List<View> list, List<View> list1, View view1) {
        TDLogUtils.i(TAG, "bindViewForInteraction enter ");
        if (this.amNativeAd == null || view == null) return;
        // logoParams must be set through setAdLogoParams beforehand to take effect; the fifth
        // argument is passed as null.
        this.amNativeAd.bindAdToView(activity, view, logoParams, list, null, list1, new AMNativeInteractionListener() {

            // Ignores the callback argument and re-reads getAppStatus, mapping 0 to idle, 1 to
            // installed, 4 to active, 8 to finished, 16 to failed and 32 to paused; other values
            // fire nothing. The sizes and names passed along are fixed values.
            @Override
            public void onADStatusChanged(int downloadStatus) {
                if (amNativeAd != null) {
                    int appStatus = amNativeAd.getAppStatus();
                    if (appStatus == 0) {
                        callNativeAdAPKDownloadIdle();
                    } else if (appStatus == 1) {
                        callNativeAdAPKDownloadInstalled("", "");
                    } else if (appStatus == 4) {
                        callNativeAdAPKDownloadActive(1000L, 500L, "", "");
                    } else if (appStatus == 8) {
                        callNativeAdAPKDownloadFinished(1000L, "", "");
                    } else if (appStatus == 16) {
                        callNativeAdAPKDownloadFailed(1000L, 500L, "", "");
                    } else if (appStatus == 32) {
                        callNativeAdAPKDownloadPaused(1000L, 500L, "", "");
                    }
                }
            }

            @Override
            public void onAdClicked() {
                callNativeAdClick();
            }

            @Override
            public void onAdError(AMError error) {
                callNativeAdShowError(AMToBidGlobal.makeAdapterError(error));
            }

            // Exposure is reported as a show, and a click as a click.
            @Override
            public void onAdExposed() {
                callNativeAdShow();
            }

            @Override
            public void onLoadApkProgress(int progress) {
                //windmill暂无对应
            }
        });
        // The optional dislike view, when tapped, reports a dislike selection with index 0 and
        // reason "am".
        if (view1 != null) {
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callNativeAdDislikeSelect(0, "am", true);
                }
            });
        }
    }

    @Override
    public void setVideoMute(boolean mute) {
        if (this.amNativeAd != null) {
            this.amNativeAd.setVideoMute(mute);
        }
    }

    /**
     * The constructor already builds the wrapper, so the null branch would only create a plain one
     * without the AM video info channel.
     */
    @Override
    public void setVideoProgressUpdateInterval(int progressUpdateInterval) {
        if (nativeADMediaListener == null) {
            nativeADMediaListener = new WMNativeAdMediaListenerWrapper(this);
        }
        nativeADMediaListener.setVideoProgressUpdateInterval(progressUpdateInterval);
    }

    /**
     * Releases only the AM ad; the wrapper and the logo params stay referenced.
     */
    @Override
    public void destroy() {
        if (this.amNativeAd != null) {
            amNativeAd.destroy();
        }
    }

    @Override
    public void setAdLogoParams(FrameLayout.LayoutParams layoutParams) {
        this.logoParams = layoutParams;
    }

    /**
     * The four video controls forward directly to the AM ad and do nothing when there is none.
     */
    @Override
    public void startVideo() {
        if (this.amNativeAd != null) {
            amNativeAd.startVideo();
        }
    }

    @Override
    public void pauseVideo() {
        if (this.amNativeAd != null) {
            amNativeAd.pauseVideo();
        }
    }

    @Override
    public void resumeVideo() {
        if (this.amNativeAd != null) {
            amNativeAd.resumeVideo();
        }
    }

    @Override
    public void stopVideo() {
        if (this.amNativeAd != null) {
            amNativeAd.stopVideo();
        }
    }
}
