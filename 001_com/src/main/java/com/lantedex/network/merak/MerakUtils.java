/*
 * Converts ad data from the SDK into the shapes the UMT layer reports. getPR pulls a non-public PR
 * string out of either a NativeAd or a manager object by reflection. createReportMaterialWrapper
 * wraps a ParamsReview in an anonymous ReportMaterialInfoAdapter, whose getters read from that
 * ParamsReview on every call, and hands the adapter to ReportMaterialInfoUtil. The interstitial,
 * reward and splash adapters call both once their ad has loaded or cached.
 */
package com.lantedex.network.merak;

import com.lantedex.api.bean.ReportMaterialWrapper;
import com.lantedex.api.bean.UMTImage;
import com.lantedex.api.bean.UMTVideo;
import com.lantedex.api.util.ReportMaterialInfoUtil;
import com.ubix.ssp.open.ParamsReview;
import com.ubix.ssp.open.nativee.NativeAd;
import com.ubix.ssp.open.nativee.UBiXImage;
import com.ubix.ssp.open.nativee.UBiXVideo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MerakUtils {
    // reads the hidden getPR() value via reflection, from a NativeAd directly or from the manager's ParamsReview
    public static String getPR(Object adObj){
        try {
            Object paramsReview;
            // A NativeAd carries getPR itself, so it is used directly. Any other object must
            // declare getParamsReview on its own runtime class, because getDeclaredMethod does not
            // find inherited methods.
            if(adObj instanceof NativeAd){
                paramsReview = adObj;
            }else {
                Method methodGetParamsReview = adObj.getClass().getDeclaredMethod("getParamsReview");
                paramsReview = methodGetParamsReview.invoke(adObj);
            }
            // getPR must likewise be declared on the runtime class of the params object;
            // setAccessible lets a non-public method be invoked.
            Method methodGetPR = paramsReview.getClass().getDeclaredMethod("getPR");
            methodGetPR.setAccessible(true);
            String value = (String)methodGetPR.invoke(paramsReview);
            return value;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public static ReportMaterialWrapper createReportMaterialWrapper(ParamsReview paramsReview) {
        // A null ParamsReview yields null instead of a wrapper.
        if(paramsReview==null){
            return null;
        }
        return ReportMaterialInfoUtil.createReportMaterialWrapper(createAdapter(paramsReview));
    }

    private static ReportMaterialInfoUtil.ReportMaterialInfoAdapter createAdapter(final ParamsReview paramsReview) {
        return new ReportMaterialInfoUtil.ReportMaterialInfoAdapter() {
            @Override
            public boolean isVideo() {
                return paramsReview.isVideo();
            }

            @Override
            public UMTImage getMainImgInfo() {
                // Only the first image is used, and only if its URL is non-empty. It is the only
                // image this adapter gives a width and height.
                List<UBiXImage> images = paramsReview.getUBiXImageList();
                if(images==null||images.isEmpty()){
                    return null;
                }
                UBiXImage ubiXImage = images.get(0);
                if(ubiXImage!=null){
                   String url = ubiXImage.getUrl();
                   if(url!=null&&!url.isEmpty()){
                       UMTImage image =  new UMTImage(url);
                       image.setWidth(ubiXImage.getWidth());
                       image.setHeight(ubiXImage.getHeight());
                       return image;
                   }
                }
                return null;
            }

            @Override
            public UMTVideo getVideoInfo() {
                // Ads not flagged as video report no video, even if the SDK holds one.
                if(!paramsReview.isVideo()){
                    return null;
                }
                UBiXVideo ubiXVideo = paramsReview.getUBiXVideo();
                if(ubiXVideo==null){
                    return null;
                }
                UMTVideo umtVideo = new UMTVideo();
                umtVideo.setVideoUrl(ubiXVideo.getVideoUrl());
                umtVideo.setVideoDuration(ubiXVideo.getDuration());
                umtVideo.setVideoHeight(ubiXVideo.getHeight());
                umtVideo.setVideoWidth(ubiXVideo.getWidth());
                // The cover image gets only its URL; no size is set on it.
                umtVideo.setVideoCoverImgInfo(new UMTImage(ubiXVideo.getCoverUrl()));
                return umtVideo;
            }

            @Override
            public List<UMTImage> getImageList() {
                List<UBiXImage> ubiXImageList = paramsReview.getUBiXImageList();
                // Returns null for a missing or empty list, but an empty list when every entry's
                // URL is null or empty; for example, two images with empty URLs give [].
                if(ubiXImageList==null||ubiXImageList.isEmpty()){
                    return null;
                }
                List<UMTImage> list = new ArrayList<>();
                for (UBiXImage image: ubiXImageList) {
                   String url = image.getUrl();
                   if(url==null||url.isEmpty()){
                       continue;
                   }
                   // Unlike getMainImgInfo, these images carry no width or height.
                   list.add(new UMTImage(url));
                }
                return list;
            }

            @Override
            public String getTitle() {
                return paramsReview.getTitle();
            }

            @Override
            public String getDescription() {
                return paramsReview.getDesc();
            }

            @Override
            public String getTargetUrl() {
                return paramsReview.getLandingPageUrl();
            }

            @Override
            public String getDownloadUrl() {
                return paramsReview.getDownloadUrl();
            }

            @Override
            public String getDeeplinkUrl() {
                return paramsReview.getDeeplinkUrl();
            }

            @Override
            public String getPackageName() {
                return paramsReview.getAppPackageName();
            }

        };
    }

}
