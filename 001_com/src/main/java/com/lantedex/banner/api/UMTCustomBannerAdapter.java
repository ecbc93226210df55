// Stand-in for com.lantedex.banner.api.UMTCustomBannerAdapter of the UMT ad SDK core, missing from the first commit: the base of a network's banner adapter: internalGetBannerView hands out its view and routes its events to the banner listener.
package com.lantedex.banner.api;

import android.app.Activity;
import android.view.View;

import com.lantedex.banner.common.BannerEventListener;
import com.lantedex.base.adapter.AdnBaseAdapter;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.common.DevEventListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.utils.BaseUtils;

import java.lang.ref.WeakReference;

/**
 * A network's banner adapter supplies getBannerView and destroy. The core calls
 * internalGetBannerView, which wires the adapter's show, click and dismiss events to the banner
 * listener before asking for the view.
 */
public abstract class UMTCustomBannerAdapter extends AdnBaseAdapter {
    /**
     * Held weakly, so the adapter does not keep the Activity alive; subclasses reading it may find
     * it cleared.
     */
    protected WeakReference<Activity> mWrActivity;
    private BannerEventListener eventListener;

    public abstract View getBannerView();

    @Override
    public abstract void destroy();

    /**
     * devEventListener is replaced before getBannerView runs, so a subclass that fires events
     * while building its view already reaches this listener. Calling this again swaps in the new
     * listener.
     */
    public View internalGetBannerView(Activity activity, final BannerEventListener listener) {
        mWrActivity = new WeakReference<>(activity);
        eventListener = listener;
        devEventListener = new DevEventListener() {
            @Override public void onAdShow(IAdnBridge bridge) { listener.onAdShow(bridge); }
            @Override public void onAdClick(IAdnBridge bridge) { listener.onAdClick(bridge); }
            @Override public void onAdDismiss(IAdnBridge bridge) { listener.onAdDismiss(bridge); }
        };
        return getBannerView();
    }

    /**
     * Passes the same code and message as both the core and the network error. Does nothing until
     * internalGetBannerView has stored a listener.
     */
    public void callAdShowError(String code, String msg) {
        if (eventListener != null) eventListener.onAdShowError(this, new ErrorInfo(code, msg, code, msg));
    }

    /**
     * Rounds to the nearest pixel: 50 dp at density 2.75 gives 137.5, which rounds to 138.
     */
    public int dp2px(int dp) {
        return Math.round(dp * BaseUtils.getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * True only when a proxy is set and it reports bidding type 1; before a proxy is set it is
     * false.
     */
    public boolean isClientBidding() {
        return adnProxy != null && adnProxy.getBiddingType() == 1;
    }
}
