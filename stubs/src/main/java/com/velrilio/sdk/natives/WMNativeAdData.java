// Stand-in for the ToBid mediation SDK's app-facing native ad, com.velrilio.sdk.natives.WMNativeAdData.
package com.velrilio.sdk.natives;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.List;

public abstract class WMNativeAdData {
    public interface AppInfo {
        String getAppName();

        String getAppVersion();

        long getAppPackageSize();

        String getAppPackageName();

        String getDeveloperName();

        String getPrivacyUrl();

        String getPermissionInfo();

        String getPermissionInfoUrl();

        String getFunctionDescUrl();
    }

    public interface WMDislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce);

        void onCancel();
    }

    public interface NativeAdInteractionListener {
        void onADExposed(AdInfo adInfo);

        void onADClicked(AdInfo adInfo);

        void onADRenderSuccess(AdInfo adInfo, View view, float width, float height);

        void onADError(AdInfo adInfo, WindMillError error);
    }

    public abstract String getTitle();

    public abstract String getDesc();

    public abstract String getCTAText();

    public abstract String getIconUrl();

    /** 2 single image, 3 three images, 4 video. */
    public abstract int getAdPatternType();

    public abstract boolean isExpressAd();

    public abstract int getNetworkId();

    public abstract Bitmap getAdLogo();

    public abstract View getAdChoice();

    public abstract void bindViewForInteraction(Context context, View root, List<View> clickViews, List<View> creativeViews, View dislikeView);

    public abstract void bindMediaView(Context context, ViewGroup container);

    public abstract void bindImageViews(Context context, List<ImageView> imageViews, int placeholder);

    public abstract void setDislikeInteractionCallback(Activity activity, WMDislikeInteractionCallback callback);

    public abstract void setInteractionListener(NativeAdInteractionListener listener);

    public abstract void pauseVideo();

    public abstract void resumeVideo();

    public abstract void stopVideo();

    public abstract void destroy();
}
