// Stand-in for com.lantedex.UMTSDK of the UMT ad SDK core, missing from the first commit: the SDK entry: init config, init, privacy updates and the ad loader. This stand-in has no strategy server: after init every slot id answers one plain ad (PlainUmtAd), a blank slot id or a load before init answers no fill.
package com.lantedex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.bean.UMTAdSession;
import com.lantedex.api.bean.UMTBannerAdListener;
import com.lantedex.api.bean.UMTErrorInfo;
import com.lantedex.api.bean.UMTFeedAd;
import com.lantedex.api.bean.UMTFeedAdListener;
import com.lantedex.api.bean.UMTFeedAdSession;
import com.lantedex.api.bean.UMTInterstitialAdListener;
import com.lantedex.api.bean.UMTRewardAdListener;
import com.lantedex.api.bean.UMTSplashAdListener;
import com.lantedex.api.init.UMTInitCallBack;
import com.lantedex.api.init.UMTInitConfig;
import com.lantedex.api.init.UMTPrivacyConfig;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.config.AppInfo;
import com.lantedex.common.config.ConfigManager;
import com.lantedex.common.config.PrivacyConfig;
import com.lantedex.constant.ErrorConstant;
import com.lantedex.core.BuildInfo;
import com.lantedex.utils.BaseUtils;

import java.util.Collections;

/**
 * Static entry point: setInitConfig stores the app config globally, init marks the SDK ready, and
 * AdLoader answers each load by checking that state. Call order matters: init fails unless
 * setInitConfig has stored a non-empty appId, and loads made before a successful init end in a
 * no-fill error.
 */
public class UMTSDK {
    /**
     * Volatile because init may set it on one thread while loaders read it on the main thread;
     * once true, it is never reset.
     */
    private static volatile boolean inited;

    /**
     * Copies the appId into three separate global holders and applies the privacy settings at
     * once; config is dereferenced, so it must be non-null.
     */
    public static void setInitConfig(Context context, UMTInitConfig config) {
        BaseUtils.setContext(context);
        AppInfo.config = config;
        com.lantedex.common.config.app.AppInfo.appId = config.appId;
        ConfigManager.sdkConfig.appId = config.appId;
        PrivacyConfig.apply(config.privacyConfig);
    }

    /**
     * Reports failure with code 40000, leaving inited unchanged, when no config was stored or its
     * appId is empty; otherwise it succeeds synchronously, and a repeated call succeeds again.
     */
    public static void init(UMTInitCallBack callBack) {
        if (AppInfo.config == null || TextUtils.isEmpty(AppInfo.config.appId)) {
            callBack.onFail(40000, "appId is empty");
            return;
        }
        inited = true;
        callBack.onSucc();
    }

    public static String getSdkVersion() {
        return BuildInfo.VERSION_NAME;
    }

    /**
     * The new privacy settings are applied even when no init config exists yet; they are saved
     * into that config only if one does.
     */
    public static void updatePrivacyConfig(UMTPrivacyConfig privacy) {
        if (AppInfo.config != null) AppInfo.config.privacyConfig = privacy;
        PrivacyConfig.apply(privacy);
    }

    public static AdLoader createAdLoader() {
        return new AdLoader();
    }

    public static class AdLoader {
        /**
         * Results are posted to the main looper, so listeners receive onAdLoaded or onError on the
         * main thread after the load call has returned.
         */
        private final Handler main = new Handler(Looper.getMainLooper());

        /** Null when the slot can be served, else the no-fill error. */
        private UMTErrorInfo noFill(UMTAdConfig config) {
            // A slot is served only after a successful init, with a config and a non-empty slot
            // id. A null config gives an error whose requestId is null; otherwise the slot id
            // becomes the error's requestId.
            if (inited && config != null && !TextUtils.isEmpty(config.mediationSlotId)) return null;
            return new UMTErrorInfo(new ErrorInfo(ErrorConstant.TOTAL_REQUEST_FILA), config == null ? null : config.mediationSlotId);
        }

        /**
         * onAdStart fires synchronously with the slot id as its request id. The no-fill check runs
         * only when the posted task does, so init state is read at that moment; every other load
         * method follows the same pattern.
         */
        public void loadSplashAd(Context context, UMTAdConfig config, UMTSplashAdListener l) {
            l.onAdStart(new UMTAdSession<>(config.mediationSlotId));
            main.post(() -> {
                UMTErrorInfo e = noFill(config);
                if (e != null) l.onError(e); else l.onAdLoaded(new PlainUmtAd(context, config, l));
            });
        }

        public void loadBannerAd(Context context, UMTAdConfig config, UMTBannerAdListener l) {
            l.onAdStart(new UMTAdSession<>(config.mediationSlotId));
            main.post(() -> {
                UMTErrorInfo e = noFill(config);
                if (e != null) l.onError(e); else l.onAdLoaded(new PlainUmtAd.Banner(context, config, l));
            });
        }

        public void loadInterstitialAd(Context context, UMTAdConfig config, UMTInterstitialAdListener l) {
            l.onAdStart(new UMTAdSession<>(config.mediationSlotId));
            main.post(() -> {
                UMTErrorInfo e = noFill(config);
                if (e != null) l.onError(e); else l.onAdLoaded(new PlainUmtAd(context, config, l));
            });
        }

        public void loadRewardAd(Context context, UMTAdConfig config, UMTRewardAdListener l) {
            l.onAdStart(new UMTAdSession<>(config.mediationSlotId));
            main.post(() -> {
                UMTErrorInfo e = noFill(config);
                if (e != null) l.onError(e); else l.onAdLoaded(new PlainUmtAd(context, config, l));
            });
        }

        /**
         * A feed load answers with a one-item list whose ad is built without a listener.
         */
        public void loadFeedAd(Context context, UMTAdConfig config, UMTFeedAdListener l) {
            l.onAdStart(new UMTFeedAdSession(config.mediationSlotId));
            main.post(() -> {
                UMTErrorInfo e = noFill(config);
                if (e != null) l.onError(e);
                else l.onAdLoaded(Collections.<UMTFeedAd>singletonList(new PlainUmtAd(context, config, null)));
            });
        }
    }
}
