/*
 * Base for ad network adapters that turns network events into calls upward. Show, click and
 * dismiss go to devEventListener. Load and cache results go to adnProxy, and a load failure is
 * also reported as an error record. Either target may be null, in which case the event is dropped.
 * checkValidAd sets a flag and then defers to the interruptLoadCheckValidAd hook, which returns
 * null by default.
 */
package com.lantedex.base.adapter;

import android.text.TextUtils;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.DevEventListener;
import com.lantedex.common.interfaces.ValidAd;
import com.lantedex.utils.log.ErrorLogger;

import java.util.HashMap;

public abstract class AdnBaseAdapter extends ProxyAdapter {

    // 接口
    public DevEventListener devEventListener;
    /**
     * Set to true by checkValidAd and never reset.
     */
    private boolean hasInterruptLoadCheckValidAd = false;

    public final void callAdShow() {
        if (devEventListener != null) {
            devEventListener.onAdShow(AdnBaseAdapter.this);
        }
    }

    public final void callAdClick() {
        if (devEventListener != null) {
            devEventListener.onAdClick(AdnBaseAdapter.this);
        }
    }

    public final void callAdDismiss() {
        if (devEventListener != null) {
            devEventListener.onAdDismiss(AdnBaseAdapter.this);
        }
    }

    /**
     * Two calls in order: an error report with the fixed codes "3700" and "500400" plus the
     * network's own code and message, then the load-fail callback carrying just the network's code
     * and message.
     */
    public void callLoadFail(String errCode, String errMsg) {
        if (adnProxy != null) {
            adnProxy.reportError(new ErrorInfo("3700", "500400", errCode, errMsg));
            adnProxy.onLoadFail(AdnBaseAdapter.this, new ErrorInfo(errCode, errMsg));
        }
    }

    public void callAdCacheFail(String errCode, String errMsg) {
        if (adnProxy != null) {
            adnProxy.onAdCacheFail(AdnBaseAdapter.this, errCode, errMsg);
        }
    }

    /**
     * The varargs array is passed on unchanged and may be empty.
     */
    public final void callAdCacheSucc(long... data) {
        if (adnProxy != null) {
            adnProxy.onAdCacheSucc(AdnBaseAdapter.this, data);
        }
    }
    public final void callAdDataLoadSucc(long... data) {
        if (adnProxy != null) {
            adnProxy.onAdDataLoadSucc(AdnBaseAdapter.this, data);
        }
    }

    /**
     * @return is adn is ready for show
     */
    public abstract AdnReadyStatus isReady();

    /**
     * Truncates toward zero: "12.9" gives 12 and "-1.5" gives -1. Values beyond int range
     * saturate, so "1e10" gives 2147483647. Null, empty or unparseable text gives 0, and parse
     * errors are logged.
     */
    public int getIntegerPrice(String price) {
        if (!TextUtils.isEmpty(price)) {
            try {
                double cpmPrice = Double.parseDouble(price);
                return (int) cpmPrice;
            } catch (Exception e) {
                ErrorLogger.logException(e);
            }
        }
        return 0;
    }

    /**
     * 用来导流上一层的带有上下文的数据
     *
     * @param nowAdData
     */
    public final void setAdnExtraInfo(HashMap<String, Object> nowAdData) {
        this.setAdnExtraData(nowAdData);
    }

    /**
     * Hook for subclasses; the default null means no valid ad was found.
     */
    public ValidAd interruptLoadCheckValidAd() {
        return null;
    }

    /**
     * The flag is set before the hook runs, so it reads true even if the hook throws.
     */
    public ValidAd checkValidAd() {
        hasInterruptLoadCheckValidAd = true;
        return interruptLoadCheckValidAd();
    }

    public boolean hasInterruptLoadCheckValidAd() {
        return hasInterruptLoadCheckValidAd;
    }
}
