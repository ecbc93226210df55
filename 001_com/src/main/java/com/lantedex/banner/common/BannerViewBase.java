package com.lantedex.banner.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lantedex.api.bean.AdnReadyStatus;
import com.lantedex.api.bean.UMTAdnInfo;
import com.lantedex.api.bean.UMTBannerView;
import com.lantedex.banner.api.BannerManager;
import com.lantedex.base.bean.AdnInfoImpl;
import com.lantedex.base.bean.ResultBean;

import java.util.Map;

/**
 * Implements the UMTBannerView operations by passing each to the BannerManager. When manager is
 * null, each gives a fallback: null info, an empty request id, ADN_NOT_READY, or no action.
 */
public abstract class BannerViewBase extends UMTBannerView {
    public BannerManager manager;
    public final ResultBean adBean;



    /**
     * The short constructors all end with a null manager and adBean, so they use only the
     * fallbacks.
     */
    public BannerViewBase(Context context) {
        this(context, null, null);
    }

    public BannerViewBase(Context context, AttributeSet attrs) {
        this(context, null, null);
    }

    public BannerViewBase(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null, null);
    }

    public BannerViewBase(Context context, BannerManager manager, ResultBean adBean) {
        super(context);
        this.manager = manager;
        this.adBean = adBean;
    }

    @Override
    public void destroy() {
        // The manager is destroyed before this view leaves its parent. Any Throwable is dropped,
        // so destroy never throws.
        try {
            if (this.manager != null) {
                this.manager.destroy();
            }
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Throwable ignored) { }
    }

    @Override
    public UMTAdnInfo getAdnInfo() {
        // Builds a new AdnInfoImpl on each call from the manager's export bean.
        return this.manager != null ? new AdnInfoImpl(this.manager.getExportAdBean()) : null;
    }

    @Override
    public String getRequestId() {
        return this.manager != null ? this.manager.getAdRequestId() : "";
    }


    @Override
    public AdnReadyStatus isValid() {
        return this.manager != null ? this.manager.isValid() : AdnReadyStatus.ADN_NOT_READY;
    }

    @Override
    public void notifyBiddingWin(Map<String, String> map) {
        if (this.manager != null) {
            // Bidding win and loss maps go to the manager unchanged; with no manager they are
            // dropped.
            this.manager.handleNotifyBiddingWin(map);
        }
    }

    @Override
    public void notifyBiddingLoss(Map<String, String> map) {
        if (this.manager != null) {
            this.manager.handleNotifyBiddingLoss(map);
        }
    }
}
