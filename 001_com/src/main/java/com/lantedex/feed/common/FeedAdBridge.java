// Stand-in for com.lantedex.feed.common.FeedAdBridge of the UMT ad SDK core, missing from the first commit: links a network's feed ad (the bean) to the app-facing ad (the impl): the bean's events reach the impl's listeners.
package com.lantedex.feed.common;

import com.lantedex.api.bean.ReportMaterialWrapper;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.feed.api.UMTCustomFeedAdBean;
import com.lantedex.utils.report.MaterialTracker;

import java.util.HashMap;

/**
 * Connects one network feed ad (bean) with its app-facing BaseFeedAdImpl (impl). The network side
 * calls the on* methods, and each one forwards to the matching listener stored on impl, dropping
 * the event when that listener is null. Error events wrap the core ErrorInfo as a UMTErrorInfo
 * with no extra detail. The class also collects per-ad extras and material data for reporting.
 * bind must run before any event, since every on* method reads impl.
 */
public class FeedAdBridge {
    public UMTCustomFeedAdBean bean;
    public BaseFeedAdImpl impl;
    /**
     * Holds the ad's original material text and report wrapper, filled by setOriginalMaterial and
     * reportMaterial.
     */
    public final MaterialTracker material = new MaterialTracker();
    /**
     * Accumulates across setAdnExtraInfo calls, with later keys replacing earlier ones; nothing
     * here clears it.
     */
    public final HashMap<String, Object> adnExtraInfo = new HashMap<>();

    public void bind(UMTCustomFeedAdBean bean, BaseFeedAdImpl impl) {
        this.bean = bean;
        this.impl = impl;
    }

    /**
     * Passes null as the second argument. The cast picks the String overload of the constructor
     * over the one taking a ResultBean, which FeedCallback uses, since a bare null would match
     * both.
     */
    private static UMTErrorInfo err(ErrorInfo e) { return new UMTErrorInfo(e, (String) null); }

    public void onAdShow() { if (impl.eventListener != null) impl.eventListener.onAdShow(); }
    public void onAdClick() { if (impl.eventListener != null) impl.eventListener.onAdClick(); }
    public void onAdDismiss() { if (impl.eventListener != null) impl.eventListener.onAdDismiss(); }
    /**
     * Show errors go to the event listener's onShowError, not to a separate error listener.
     */
    public void onAdShowError(ErrorInfo e) { if (impl.eventListener != null) impl.eventListener.onShowError(err(e)); }
    public void onRenderSucc() { if (impl.renderListener != null) impl.renderListener.onAdRenderSucc(); }
    public void onRenderFail(ErrorInfo e) { if (impl.renderListener != null) impl.renderListener.onAdRenderFail(err(e)); }
    public void onVideoLoaded() { if (impl.videoListener != null) impl.videoListener.onVideoLoaded(); }
    public void onVideoReady() { if (impl.videoListener != null) impl.videoListener.onVideoReady(); }
    public void onVideoStart() { if (impl.videoListener != null) impl.videoListener.onVideoStart(); }
    public void onVideoPause() { if (impl.videoListener != null) impl.videoListener.onVideoPause(); }
    public void onVideoResume() { if (impl.videoListener != null) impl.videoListener.onVideoResume(); }
    public void onVideoFinish() { if (impl.videoListener != null) impl.videoListener.onVideoFinish(); }
    public void onVideoError(ErrorInfo e) { if (impl.videoListener != null) impl.videoListener.onVideoError(err(e)); }
    public void onVideoProgressUpdate(long current, long total) { if (impl.videoListener != null) impl.videoListener.onVideoProgressUpdate(current, total); }
    public void onDownloadIdle() { if (impl.downloadListener != null) impl.downloadListener.onIdle(); }
    /**
     * Download progress keeps its argument order, total before current, along with the file and
     * app names.
     */
    public void onDownloadActive(long total, long current, String fileName, String appName) { if (impl.downloadListener != null) impl.downloadListener.onDownloadActive(total, current, fileName, appName); }
    public void onDownloadPause(long total, long current, String fileName, String appName) { if (impl.downloadListener != null) impl.downloadListener.onDownloadPause(total, current, fileName, appName); }
    /**
     * A network download error reaches the app as onDownloadFailed, with the same counts and
     * names.
     */
    public void onDownloadError(long total, long current, String fileName, String appName) { if (impl.downloadListener != null) impl.downloadListener.onDownloadFailed(total, current, fileName, appName); }
    public void onDownloadFinish(long total, String fileName, String appName) { if (impl.downloadListener != null) impl.downloadListener.onDownloadFinish(total, fileName, appName); }
    public void onApkInstall(String fileName, String appName) { if (impl.downloadListener != null) impl.downloadListener.onInstall(fileName, appName); }
    public void onDislikeShow() { if (impl.dislikeListener != null) impl.dislikeListener.onShow(); }
    /**
     * The dislike choice arrives as position, value text and an enforce flag, all passed unchanged
     * to onSelected.
     */
    public void onDislikeClick(int position, String value, int enforce) { if (impl.dislikeListener != null) impl.dislikeListener.onSelected(position, value, enforce); }
    public void onDislikeCancel() { if (impl.dislikeListener != null) impl.dislikeListener.onCancel(); }

    /**
     * A null map is ignored and leaves the earlier extras in place.
     */
    public void setAdnExtraInfo(HashMap<String, Object> info) { if (info != null) adnExtraInfo.putAll(info); }
    public void setOriginalMaterial(String original) { material.originalMaterial = original; }
    /**
     * Keeps only the latest wrapper, since each call replaces the previous one.
     */
    public void reportMaterial(ReportMaterialWrapper wrapper) { material.materialWrapper = wrapper; }
}
