/*
 * Base class that a custom ad-network integration extends to wrap one feed ad. transform creates a
 * FeedAdBridge, binds it to this bean and to a BaseFeedAdImpl, and keeps the proxy. After that,
 * the call* methods pass the network's show, click, render, video, download, dislike and install
 * events to the bridge, so those methods need transform to have run. setMaterialInfo links the
 * material and this bean in both directions. Helpers build material reports, parse numbers and
 * estimate download bytes, and the video, render and bidding hooks do nothing unless a subclass
 * overrides them.
 */
package com.lantedex.feed.api;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.BiddingFeedBackBean;
import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.api.bean.ReportMaterialWrapper;
import com.lantedex.api.bean.UMTFeedExtraInfo;
import com.lantedex.api.bean.UMTFeedMaterial;
import com.lantedex.api.bean.UMTImage;
import com.lantedex.api.custom.MaterialReader;
import com.lantedex.api.nano.ADPC;
import com.lantedex.base.ADN;
import com.lantedex.base.bean.AdBean;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.AbsCustomAdBean;
import com.lantedex.common.interfaces.IAdnProxy;
import com.lantedex.feed.common.BaseFeedAdImpl;
import com.lantedex.feed.common.FeedAdBridge;
import com.lantedex.utils.log.ErrorLogger;
import com.lantedex.utils.schedule.TaskScheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class UMTCustomFeedAdBean extends AbsCustomAdBean {
    public UMTAbsFeedMaterial info;


    public UMTAbsFeedMaterial getInfo() {
        return info;
    }

    public void setMaterialInfo(UMTAbsFeedMaterial info) {
        // The back link lets the material's getShakeStatus reach this bean; info must not be null
        // here.
        this.info = info;
        this.info.setCustomFeedAdBean(this);
    }

    public IAdnProxy adnProxy;
    public FeedAdBridge bridge;

    public void transform(AdBean adBean, IAdnProxy adnProxy) {
        // The bridge exists before the impl is created, and is bound to this bean and the impl,
        // before init receives the ad data.
        bridge = new FeedAdBridge();
        BaseFeedAdImpl impl = BaseFeedAdImpl.createFeedAdImpl(bridge, adnProxy);
        bridge.bind(this, impl);
        impl.init(adBean, adnProxy);
        this.adnProxy = adnProxy;
    }

    public int getMuteStatus() {
        // Reads from adnProxy, which transform sets, so calling this before transform has no proxy
        // to read.
        return adnProxy.getMuteStatus();
    }

    public int getVideoPlayNetType() {
        return adnProxy.getVideoPlayNetType();
    }

    public abstract long getBiddingPrice();

    public void showException(Throwable e) {
        ErrorLogger.logThrowable(e);
    }

    public void showLog(String content) {
        // When a proxy is set, the network's name is used as the log tag, so lines from different
        // networks can be told apart.
        if (adnProxy != null) {
            ErrorLogger.logDebug(adnProxy.getAdnName(), content);
        } else {
            ErrorLogger.logMessage(content);
        }
    }

    public void showLog(String tag, String content) {
        if (adnProxy != null) {
            ErrorLogger.logDebug(adnProxy.getAdnName() + "_" + tag, content);
        } else {
            ErrorLogger.logDebug(tag, content);
        }
    }

    public void showLoge(String tag, String content) {
        ErrorLogger.logError(tag, content);
    }

    /**
     * Parses the text as a double and truncates toward zero. For example, "12.9" gives 12 and
     * "-3.7" gives -3. Null, empty or unparseable text gives 0, and a value outside the int range
     * is clamped by the cast to the int limit.
     */
    public int getIntegerValue(String value) {
        if (!TextUtils.isEmpty(value)) {
            double dv = 0;
            try {
                dv = Double.parseDouble(value);
            } catch (Exception e) {
                return 0;
            }
            return (int) dv;
        }
        return 0;
    }

    public void callAdShowError(String code, String errDesc) {
        // Wraps the network's code and description in an ErrorInfo so the bridge gets the
        // platform's error type.
        bridge.onAdShowError(new ErrorInfo(code, errDesc));
    }

    public void callAdShow() {
        bridge.onAdShow();
    }

    public void callAdClick() {
        bridge.onAdClick();
    }

    public void callAdDismiss() {
        bridge.onAdDismiss();
    }

    public void callRenderSucc() {
        bridge.onRenderSucc();
    }

    public void callRenderFail(String code, String errDesc) {
        bridge.onRenderFail(new ErrorInfo(code, errDesc));
    }

    public abstract void register(Activity activity, UMTFeedAdView adView, UMTFeedExtraInfo extraInfo);

    /**
     * 视频接口相关
     */
    public void startVideo() {

    }


    /**
     * These video and lifecycle hooks are empty here; a subclass overrides the ones its network
     * supports.
     */
    public void pauseVideo() {

    }


    public void resumeVideo() {

    }


    public void stopVideo() {

    }

    public void setVideoMute(boolean mute) {

    }


    public void onResume() {

    }


    public void onPause() {

    }

    /**
     * 原生广告相关接口
     */

    public void renderView() {

    }

    /**
     * 视频播放进度回调
     *
     * @param currentTime 当前播放时间
     * @param totalTime   视频总时间
     */
    @Override
    public void callVideoProgressUpdate(long currentTime, long totalTime) {
        // Passes the current and total playback time to the bridge unchanged.
        bridge.onVideoProgressUpdate(currentTime, totalTime);
    }

    /**
     * 默认返回null
     */
    public View getExpressView() {
        // Null here means the bean offers no express view unless a subclass supplies one.
        return null;
    }


    public void callVideoStart() {
        bridge.onVideoStart();
    }


    public void callVideoPause() {
        bridge.onVideoPause();
    }


    public void callVideoResume() {
        bridge.onVideoResume();
    }


    public void callVideoFinish() {
        bridge.onVideoFinish();
    }


    public void callVideoError(String code, String errDesc) {
        bridge.onVideoError(new ErrorInfo(code, errDesc));
    }


    public void callVideoLoaded() {
        bridge.onVideoLoaded();
    }


    public void callVideoReady() {
        bridge.onVideoReady();
    }

    public View getNativeMediaView() {
        return null;
    }

    public ViewGroup getCustomAdContainer() {
        return null;
    }

    /**
     * 摇一摇
     */
    public View getShakeView(int imgWidth, int imgHeight){
        return null;
    }


    public String getFeedShakeRenderMode() {
        // "ADN_AUTO" is the default render mode unless a subclass returns another.
        return "ADN_AUTO";
    }


    /**
     * Bidding win and loss feedback is ignored unless a subclass overrides it.
     */
    public void notifyWin(BiddingFeedBackBean bean) {

    }


    public void notifyLoss(BiddingFeedBackBean bean) {

    }

    /**
     * 是否是模板广告
     */
    public abstract boolean isFeedExpress();


    public boolean isClientBidding() {
        // Only bidding type 1 counts as client bidding; any other value gives false.
        return adnProxy.getBiddingType() == 1;
    }

    public int getExpressAdMaterialType() {
        return 0;
    }

    public abstract AdnReadyStatus getReadyStatus();

    /**
     * 0 means the network reports no shake status, which makes getShakeStatus fall back to the
     * platform value.
     */
    public int getAdnShakeStatus() {
        return 0;
    }

    /**
     * Set by the platform through setShakeStatus and used only when the network value is 0.
     */
    private int platformShakeStatus;
    public final void setShakeStatus(int shakeStatus){
        this.platformShakeStatus = shakeStatus;
    }
    /**
     * The network value wins unless it is 0 or the lookup throws; a thrown error is logged and
     * treated as 0. For example, network 0 with platform 2 gives 2, and network 1 gives 1 whatever
     * the platform set. Being final, this merge cannot be changed by subclasses.
     */
    public final int getShakeStatus(){
        int code = 0;
        try{
            code = getAdnShakeStatus();
        }catch (Throwable t){
            ErrorLogger.logThrowable(t);
        }
        if(code == 0){
            code = platformShakeStatus;
        }
        return code;
    }

    public final void setAdnExtraInfo(HashMap<String, Object> adnExtraInfo) {
        bridge.setAdnExtraInfo(adnExtraInfo);
    }

    public void setOriginalMaterial(String originalMaterial) {
        bridge.setOriginalMaterial(originalMaterial);
    }

    public <T> void setOriginalMaterialAsync(final T material, final ADPC adpc, final MaterialReader<T> reader) {
        // Nothing is scheduled unless a reader is given and ADN.isCollectMaterial(adpc) is true.
        // The read runs on the TaskScheduler, its result goes to the bridge, and any error is
        // logged instead of reaching the caller.
        if (reader != null && ADN.isCollectMaterial(adpc)) {
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setOriginalMaterial(reader.read(material, adpc));
                    } catch (Throwable t) {
                        ErrorLogger.logThrowable(t);
                    }
                }
            });
        }
    }

    @Deprecated
    public void reportMaterial(List<ReportMaterialInfo> materialList) {
        // Wraps the plain list so both overloads reach the bridge as a ReportMaterialWrapper.
        bridge.reportMaterial(new ReportMaterialWrapper(materialList));
    }

    public void reportMaterial(ReportMaterialWrapper wrapper) {
        bridge.reportMaterial(wrapper);
    }

    /**
     * Turns material into report entries. A video with a URL gives one entry of type 2 with size
     * and duration; otherwise each image in the list with a URL gives a type 1 entry, and the main
     * image is used only when the list is null or empty. Null material gives an empty list, not
     * null.
     */
    public List<ReportMaterialInfo> createMaterialInfo(UMTAbsFeedMaterial material) {
        List<ReportMaterialInfo> materials = new ArrayList<>();
        if (material != null) {
            //视频
            if (material.isVideo() && material.getVideoInfo() != null) {
                final String videoUrl = material.getVideoInfo().getVideoUrl();
                if (!TextUtils.isEmpty(videoUrl)) {
                    ReportMaterialInfo downloadReportMaterialInfo = new ReportMaterialInfo
                            (videoUrl, 2);
                    downloadReportMaterialInfo.setMaterialWidth(material.getVideoInfo().getVideoWidth());
                    downloadReportMaterialInfo.setMaterialHeight(material.getVideoInfo().getVideoHeight());
                    downloadReportMaterialInfo.setVideoDuration(material.getVideoInfo().getVideoDuration());
                    // The cover URL comes from the video cover if it has one, else the main image,
                    // else the first list image; if none has a URL, the cover is left unset.
                    if (material.getVideoInfo().getVideoCoverImgInfo() != null &&
                            !TextUtils.isEmpty(material.getVideoInfo().getVideoCoverImgInfo().getImgUrl())) {
                        downloadReportMaterialInfo.setVideoCoverImgUrl(material.getVideoInfo()
                                .getVideoCoverImgInfo().getImgUrl());
                    } else if (material.getMainImgInfo() != null &&
                            !TextUtils.isEmpty(material.getMainImgInfo().getImgUrl())) {
                        downloadReportMaterialInfo.setVideoCoverImgUrl(material.getMainImgInfo().getImgUrl());
                    } else if (material.getImageList() != null && !material.getImageList().isEmpty() &&
                            !TextUtils.isEmpty(material.getImageList().get(0).getImgUrl())) {
                        downloadReportMaterialInfo.setVideoCoverImgUrl(material.getImageList()
                                .get(0).getImgUrl());
                    }
                    materials.add(downloadReportMaterialInfo);
                }
            } else {
                //图片
                List<UMTImage> imageList = material.getImageList();
                //多图
                if (imageList != null && !imageList.isEmpty()) {
                    for (UMTImage images : imageList) {
                        // Null images and images without a URL are skipped; for example, a list of
                        // three with one empty URL gives two entries.
                        if (images != null && !TextUtils.isEmpty(images.getImgUrl())) {
                            ReportMaterialInfo imageIno = new ReportMaterialInfo(images.getImgUrl(),
                                    1);
                            imageIno.setMaterialWidth(images.getWidth());
                            imageIno.setMaterialHeight(images.getHeight());
                            materials.add(imageIno);
                        }
                    }
                } else {
                    //大图
                    UMTImage singlePictureImg = material.getMainImgInfo();
                    if (singlePictureImg != null && !TextUtils.isEmpty(singlePictureImg
                            .getImgUrl())) {
                        ReportMaterialInfo imageIno = new ReportMaterialInfo(singlePictureImg
                                .getImgUrl(), 1);
                        imageIno.setMaterialWidth(singlePictureImg.getWidth());
                        imageIno.setMaterialHeight(singlePictureImg.getHeight());
                        materials.add(imageIno);
                    }
                }

            }

        }
        return materials;
    }


    public ReportMaterialWrapper createReportMaterialWrapper(UMTAbsFeedMaterial material) {
        // The wrapper always holds the entry list from createMaterialInfo. The text, URL and
        // package fields are copied only for non-null material, and the app name only when
        // download info exists.
        ReportMaterialWrapper wrapper = new ReportMaterialWrapper(createMaterialInfo(material));
        if (material != null) {
            UMTFeedMaterial.DownloadAppInfo downloadAppInfo = material.getDownloadAppInfo();
            if (downloadAppInfo != null) {
                wrapper.appName = downloadAppInfo.getAppName();
            }
            wrapper.title = material.getTitle();
            wrapper.description = material.getDescription();
            wrapper.targetUrl = material.getTargetUrl();
            wrapper.downloadUrl = material.getDownloadUrl();
            wrapper.deeplinkUrl = material.getDeeplinkUrl();
            wrapper.packageName = material.getAppPackageName();
        }
        return wrapper;
    }

    public void callDownloadActive(long totalBytes, long currBytes, String fileName, String
            appName) {
        // Download progress events go to the bridge with their byte counts, file name and app name
        // unchanged.
        bridge.onDownloadActive(totalBytes, currBytes, fileName, appName);
    }


    public void callDownloadPause(long totalBytes, long currBytes, String fileName, String
            appName) {
        bridge.onDownloadPause(totalBytes, currBytes, fileName, appName);
    }


    public void callDownloadError(long totalBytes, long currBytes, String fileName, String
            appName) {
        bridge.onDownloadError(totalBytes, currBytes, fileName, appName);
    }


    public void callDownloadFinish(long totalBytes, String fileName, String appName) {
        bridge.onDownloadFinish(totalBytes, fileName, appName);
    }


    public void callDownloadIdle() {
        bridge.onDownloadIdle();
    }

    public void callDislikeShow() {
        bridge.onDislikeShow();
    }

    public void callDislikeClick(int position, String value, int enforce) {
        bridge.onDislikeClick(position, value, enforce);
    }

    public void callDislikeCancel() {
        bridge.onDislikeCancel();
    }

    public void callAPKInstall(String appName, String packageName) {
        bridge.onApkInstall(appName, packageName);
    }

    public String getDownloadAppName(){
        // Gives an empty string, never null, when the info, the download info or the app name is
        // missing.
        if(info!=null && info.getDownloadAppInfo()!=null && info.getDownloadAppInfo().getAppName()!=null){
            return info.getDownloadAppInfo().getAppName();
        }
        return "";
    }

    public long getDownloadAppTotalBytes(){
        // Returns -1 when the info, the download info or the app name is missing; otherwise
        // returns the reported app size.
        if(info!=null && info.getDownloadAppInfo()!=null && info.getDownloadAppInfo().getAppName()!=null){
            return info.getDownloadAppInfo().getAppSize();
        }
        return -1;
    }


    /**
     * @param percent 0~100的整数
     * @return 返回-1证明无数据
     */
    public long getDownloadAppCurrentBytes(int percent){
        // The total is multiplied by the percent before dividing, in long arithmetic, so small
        // percents are not lost. For example, total 2000 and percent 37 give 740, while a total of
        // 0 or less, or a percent outside 0–100, gives -1.
        long total = getDownloadAppTotalBytes();
        if(total<=0||percent<0||percent>100){
            return -1;
        }
        return total *percent / 100 ;
    }
}
