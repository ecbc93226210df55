// Stand-in for com.lantedex.common.LoadListener of the UMT ad SDK core, missing from the first commit: a load listener with a timeout: startCountDown arms it, cancle disarms it.
package com.lantedex.common;

import android.os.Handler;
import android.os.Looper;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.interfaces.IAdnBridge;

public abstract class LoadListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = this::onTimeout;

    public void onAdCacheSuccess(IAdnBridge bridge) { }
    public void onNoAdError(IAdnBridge bridge, ErrorInfo error) { }
    public void onTimeout() { }

    public void cancle() {
        handler.removeCallbacks(timeout);
    }

    public void startCountDown(long ms) {
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, ms);
    }

    public void onCallbackAdLoaded(IAdnBridge bridge) {
        cancle();
        onAdCacheSuccess(bridge);
    }

    public void onCallbackNoAdError(IAdnBridge bridge, ErrorInfo error) {
        cancle();
        onNoAdError(bridge, error);
    }
}
