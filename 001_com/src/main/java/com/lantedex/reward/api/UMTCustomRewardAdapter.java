// Stand-in for com.lantedex.reward.api.UMTCustomRewardAdapter of the UMT ad SDK core, missing from the first commit: the base of a network's rewarded video adapter: internalShow shows it and routes its events to the show listener.
package com.lantedex.reward.api;

import android.app.Activity;

import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.DevEventListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.reward.common.RewardShowListener;

public abstract class UMTCustomRewardAdapter extends AdnBaseAdapter {
    /** 1 data loaded, 5 showing. */
    protected int status;
    private RewardShowListener showListener;

    public abstract void show(Activity activity);

    @Override
    public abstract void destroy();

    public void internalShow(Activity activity, final RewardShowListener listener) {
        showListener = listener;
        devEventListener = new DevEventListener() {
            @Override public void onAdShow(IAdnBridge bridge) { listener.onAdShow(bridge); }
            @Override public void onAdClick(IAdnBridge bridge) { listener.onAdClick(bridge); }
            @Override public void onAdDismiss(IAdnBridge bridge) { listener.onAdDismiss(bridge); }
        };
        show(activity);
    }

    public void callVideoStart() { if (showListener != null) showListener.onVideoPlayStart(this); }
    public void callVideoComplete() { if (showListener != null) showListener.onVideoPlayComplete(this); }
    public void callVideoSkip() { if (showListener != null) showListener.onVideoSkip(this); }
    public void callRewardVerify() { if (showListener != null) showListener.onRewardVerify(this); }

    public void callVideoPlayError(String code, String msg) {
        if (showListener != null) showListener.onVideoPlayError(this, new ErrorInfo(code, msg));
    }
}
