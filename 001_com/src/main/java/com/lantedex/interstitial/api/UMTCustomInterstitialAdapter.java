// Stand-in for com.lantedex.interstitial.api.UMTCustomInterstitialAdapter of the UMT ad SDK core, missing from the first commit: the base of a network's interstitial adapter.
package com.lantedex.interstitial.api;

import android.app.Activity;

import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.constant.ErrorConstant;

public abstract class UMTCustomInterstitialAdapter extends AdnBaseAdapter {
    /** 1 data loaded. */
    protected int status;

    public abstract void show(Activity activity);

    @Override
    public abstract void destroy();

    public void callAdShowError(String code, String msg) {
        if (adnProxy != null) {
            adnProxy.reportError(new ErrorInfo(ErrorConstant.SHOW_FAIL.getCodeString(), ErrorConstant.SHOW_FAIL.getMsg(), code, msg));
        }
    }
}
