/*
 * Feed material that records a download progress value and links back to the custom ad bean that
 * owns it, so shake status can be read from that bean.
 */
package com.lantedex.feed.api;

import com.lantedex.api.bean.UMTFeedMaterial;

public abstract class UMTAbsFeedMaterial extends UMTFeedMaterial {
    public UMTCustomFeedAdBean customFeedAdBean;

    @Override
    public String toString() {
        return "UMTAbsFeedMaterial{" +
                "downloadApkProgress=" + downloadApkProgress +
                ", material=" + super.toString() +
                '}';
    }

    @Override
    public int getShakeStatus(){
        // With no linked bean the status is 0; otherwise the bean merges its network value with
        // the platform value.
        if(customFeedAdBean == null){
            return 0;
        }
        return customFeedAdBean.getShakeStatus();
    }

    public void setCustomFeedAdBean(UMTCustomFeedAdBean customFeedAdBean) {
        this.customFeedAdBean = customFeedAdBean;
    }

    private int downloadApkProgress;

    public int getDownloadApkProgress() {
        return downloadApkProgress;
    }



    public void setDownloadApkProgress(int downloadApkProgress) {
        this.downloadApkProgress = downloadApkProgress;
    }

}
