// Stand-in for com.lantedex.common.LoadInfo of the UMT ad SDK core, missing from the first commit: one network request of the core pipeline: its ids and class names come from the request's network config, its results go to the request's callback.
package com.lantedex.common;

import android.text.TextUtils;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.LoadContext;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.request.AdnRequest;
import com.lantedex.constant.AdnClassMapping;

/**
 * One network request: the network config is copied into the inherited proxy fields once, in the
 * constructor, and each result the adapter reports is handed straight to the request's callback.
 */
public class LoadInfo extends AdnProxyImpl {
    public final ResultBean bean;
    public final AdnRequest request;
    public final LoadContext loadContext;
    public final AdnCallback callback;

    /**
     * When request.adnInfo is null, the fields keep AdnProxyImpl's defaults: adnId 0, adnName "",
     * renderType 1.
     */
    public LoadInfo(ResultBean bean, AdnRequest request, LoadContext loadContext, AdnCallback callback) {
        this.bean = bean;
        this.request = request;
        this.loadContext = loadContext;
        this.callback = callback;
        AdnInfo info = request.adnInfo;
        if (info != null) {
            try {
                // A header id such as "abc" that is not a number leaves adnId at 0, so getLogTag
                // gives "adn_0".
                adnId = Long.parseLong(info.header.adnId);
            } catch (NumberFormatException ignored) {
            }
            adnName = info.config.adnName;
            initClassName = info.config.initClassName;
            skipInit = info.config.skipInit;
            adnAppId = info.adnSlot.appId;
            adnAppKey = info.config.appKey;
            biddingType = info.config.biddingType;
        }
        // request.slotInfo itself must be non-null here; only its slot may be absent.
        if (request.slotInfo.slot != null) renderType = request.slotInfo.slot.renderType;
    }

    private int adType() {
        // With sourceType set, the ad type comes from the request's own slot, which must then be
        // non-null; otherwise it comes from the bean's slot config.
        return isSourceType() ? request.slotInfo.slot.adType : bean.slotConfig.adType;
    }

    public boolean isSourceType() {
        return request.adnInfo != null && request.adnInfo.config.sourceType;
    }

    public String getAdapterClassName() {
        String name = request.adnInfo == null ? null : request.adnInfo.config.adapterClassName;
        // A null or empty configured name falls back to the mapping, looked up by adnId and
        // adType().
        return TextUtils.isEmpty(name) ? getMappedAdapterClassName() : name;
    }

    public String getMappedAdapterClassName() {
        return AdnClassMapping.getAdapterClassName(adnId, adType());
    }

    /**
     * Calls onAdCacheSuccess directly rather than onCallbackAdLoaded, so AdnCallback's cancelled
     * flag is not consulted on this path.
     */
    @Override
    protected void onCached(IAdnBridge bridge) {
        callback.onAdCacheSuccess(bridge);
    }

    @Override
    protected void onDataLoaded(IAdnBridge bridge) {
        callback.onAdLoaded(bridge);
    }

    @Override
    public void onLoadFail(IAdnBridge bridge, ErrorInfo error) {
        callback.onNoAdError(bridge, error);
    }
}
