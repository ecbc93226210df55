// Stand-in for com.lantedex.api.UMTCustomInitManager of the UMT ad SDK core, missing from the first commit: the base of a network's init manager: the core calls innerInitAdn once, the manager reports callInitSuccess or callInitFail.
package com.lantedex.api;

import android.content.Context;

import com.lantedex.api.custom.UMTCustomInitConfig;
import com.lantedex.base.adapter.ProxyAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.config.AppInfo;
import com.lantedex.common.interfaces.AdnProxy;
import com.lantedex.common.interfaces.InitCallback;
import com.lantedex.utils.log.ErrorLogger;

import java.util.HashMap;

/**
 * Subclasses describe one ad network and start its SDK in initAdn. The core calls innerInitAdn,
 * and the subclass later reports the outcome through callInitSuccess or callInitFail, which
 * forward it to the stored callback.
 */
public abstract class UMTCustomInitManager {
    public boolean isInited;
    private InitCallback callback;

    public abstract String getAdnSDKVersion();

    public abstract String getAdapterVersion();

    public abstract String getAdnInitClassPath();

    /** Adapter class per ad type: 1 splash, 2 feed, 3 reward, 4 banner, 5 interstitial. */
    public abstract HashMap<Integer, Class<? extends ProxyAdapter>> initAdapter();

    public abstract void initAdn(Context context, UMTCustomInitConfig config);

    /**
     * The callback is stored before initAdn runs, so an outcome reported inside initAdn or later
     * still reaches it. A throw is logged and reported as failure code "-1" with the throwable's
     * message.
     */
    public void innerInitAdn(AdnProxy proxy, Context context, InitCallback callback) {
        this.callback = callback;
        try {
            // The init config carries the proxy's network app id and key plus the global config
            // stored by UMTSDK.setInitConfig, which may be null.
            initAdn(context, new UMTCustomInitConfig(proxy.getAdnAppId(), proxy.getAdnAppKey(), null, AppInfo.config));
        } catch (Throwable t) {
            showException(t);
            callInitFail("-1", t.getMessage());
        }
    }

    /**
     * isInited becomes true even when no callback is stored.
     */
    public void callInitSuccess() {
        isInited = true;
        if (callback != null) callback.onSucc();
    }

    /**
     * Leaves isInited as it was.
     */
    public void callInitFail(String code, String msg) {
        if (callback != null) callback.onFail(new ErrorInfo(code, msg));
    }

    /**
     * Returns an empty string unless a privacy config exists and allows OAID use; getUMTAndroidId
     * follows the same rule for the Android id.
     */
    public String getUMTOaid() {
        return AppInfo.config != null && AppInfo.config.privacyConfig != null && AppInfo.config.privacyConfig.isCanUseOaid()
                ? AppInfo.config.privacyConfig.getDevOaid() : "";
    }

    public String getUMTAndroidId() {
        return AppInfo.config != null && AppInfo.config.privacyConfig != null && AppInfo.config.privacyConfig.isCanUseAndroidId()
                ? AppInfo.config.privacyConfig.getAndroidId() : "";
    }

    public void showLog(String tag, String msg) { ErrorLogger.logInfo(tag, msg); }
    public void showLoge(String tag, String msg) { ErrorLogger.logError(tag, msg); }
    public void showException(Throwable t) { ErrorLogger.logException(t); }
}
