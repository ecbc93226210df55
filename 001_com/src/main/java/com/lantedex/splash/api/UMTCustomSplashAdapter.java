// Stand-in for com.lantedex.splash.api.UMTCustomSplashAdapter of the UMT ad SDK core, missing from the first commit: the base of a network's splash adapter.
package com.lantedex.splash.api;

import android.view.ViewGroup;

import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.constant.ErrorConstant;

public abstract class UMTCustomSplashAdapter extends AdnBaseAdapter {
    /** 1 data loaded. */
    protected int status;
    private int dismissType;

    public abstract void show(ViewGroup container);

    @Override
    public abstract void destroy();

    /** 1 closed, 2 skipped. */
    public int getDismissType() {
        return dismissType;
    }

    public void setDismissType(int dismissType) {
        this.dismissType = dismissType;
    }

    public void callAdShowError(String code, String msg) {
        if (adnProxy != null) {
            adnProxy.reportError(new ErrorInfo(ErrorConstant.SHOW_FAIL.getCodeString(), ErrorConstant.SHOW_FAIL.getMsg(), code, msg));
        }
    }
}
