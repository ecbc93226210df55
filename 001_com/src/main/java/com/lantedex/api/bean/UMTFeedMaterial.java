// Stand-in for com.lantedex.api.bean.UMTFeedMaterial of the UMT ad SDK core, missing from the first commit: the material of a feed ad; networks override the getters they know.
package com.lantedex.api.bean;

import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Every getter has a default body, so a subclass overrides only the fields its network supplies.
 * Callers get null, false or 0 for the rest and must handle those defaults.
 */
public abstract class UMTFeedMaterial {
    /**
     * Returned by getDownloadAppInfo, which stays null unless a subclass overrides it.
     */
    public interface DownloadAppInfo {
        String getAppName();
        String getAppVersionName();
        String getAppPublisher();
        String getPrivacyAgreementUrl();
        String getPermissionUrl();
        String getFunctionUrl();
        long getAppSize();
    }

    public String getTitle() { return null; }
    public String getDescription() { return null; }
    public String getSource() { return null; }
    public String getCTAText() { return null; }
    public boolean isVideo() { return false; }
    public View getAdMediaView() { return null; }
    public UMTImage getMainImgInfo() { return null; }
    public UMTImage getIconMaterialInfo() { return null; }
    public UMTVideo getVideoInfo() { return null; }
    public List<UMTImage> getImageList() { return null; }
    /**
     * Pattern type, interaction type and shake status all default to 0, so a 0 here cannot be told
     * apart from a value the network never set.
     */
    public int getAdPatternType() { return 0; }
    public int getInteractionType() { return 0; }
    public double getAppPrice() { return 0; }
    public String getAppPackageName() { return null; }
    public String getTargetUrl() { return null; }
    public String getDownloadUrl() { return null; }
    public String getDeeplinkUrl() { return null; }
    public DownloadAppInfo getDownloadAppInfo() { return null; }
    public Map<String, Object> getExtraInfo() { return null; }
    public int getShakeStatus() { return 0; }

    /**
     * The overridable getters are called here, so the text shows a subclass's title and
     * description. With neither overridden it reads {title=null, desc=null}.
     */
    @Override
    public String toString() {
        return "{title=" + getTitle() + ", desc=" + getDescription() + "}";
    }
}
