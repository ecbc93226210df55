// Stand-in for com.lantedex.uadx.core.AdnRequestContext of the UMT ad SDK core, missing from the first commit: one network request of the uadx pipeline: ids and class names from the request's network config, results to the request's callback.
package com.lantedex.uadx.core;

import android.text.TextUtils;

import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.constant.AdnClassMapping;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.common.AdxCallback;

public class AdnRequestContext extends UadxAdnProxy {
    public final AdxConfig config;
    public final AdxCallback callback;

    /**
     * Network fields are filled only when request.adnInfo is present; otherwise they keep their
     * inherited values, and renderType is still taken from the slot.
     */
    public AdnRequestContext(AdxConfig config, AdxRequest request, AdxCallback callback) {
        super(request);
        this.config = config;
        this.callback = callback;
        AdnInfo info = request.adnInfo;
        if (info != null) {
            try {
                // A non-numeric id such as "abc" leaves adnId as it was, while the raw string is
                // still stored in slotBean.adnId below.
                adnId = Long.parseLong(info.header.adnId);
            } catch (NumberFormatException ignored) {
            }
            adnName = info.priceInfo.adnName;
            initClassName = info.config.initClassName;
            skipInit = info.config.skipInit;
            adnAppId = info.adnSlot.appId;
            adnAppKey = info.config.appKey;
            biddingType = info.config.biddingType;
            // The string id is the one ReportBuilder puts into its "adn" field.
            adnInfo.slot.slotBean.adnId = info.header.adnId;
            adnInfo.adnBean.adnSlot = info.adnSlot;
        }
        if (request.adnSlotInfo.adSlot != null) renderType = request.adnSlotInfo.adSlot.renderType;
    }

    /**
     * A forward slot uses the network slot's own ad type; any other uses the slot config's, so
     * slotConfig must be set for non-forward requests.
     */
    private int adType() {
        return isForwardSlot() ? adnData.adnSlotInfo.adSlot.adType : config.slotConfig.adType;
    }

    /**
     * False whenever the request has no network info.
     */
    public boolean isForwardSlot() {
        return adnData.adnInfo != null && adnData.adnInfo.config.sourceType;
    }

    /**
     * An adapter class named in the network config wins; a null or empty name falls back to the
     * mapping looked up by adnId and ad type.
     */
    public String getAdapterPath() {
        String name = adnData.adnInfo == null ? null : adnData.adnInfo.config.adapterClassName;
        return TextUtils.isEmpty(name) ? getMappedAdapterPath() : name;
    }

    public String getMappedAdapterPath() {
        return AdnClassMapping.getAdapterClassName(adnId, adType());
    }

    @Override
    protected void onCached(IAdnBridge bridge) {
        callback.onAdCacheSuccess(bridge);
    }

    /**
     * Data arriving means caching has started, so the callback hears onAdCacheStart here and
     * onAdCacheSuccess only once onCached runs.
     */
    @Override
    protected void onDataLoaded(IAdnBridge bridge) {
        callback.onAdCacheStart(bridge);
    }

    /**
     * Every load failure reaches the callback as a no-ad error.
     */
    @Override
    public void onLoadFail(IAdnBridge bridge, ErrorInfo error) {
        callback.onNoAdError(bridge, error);
    }
}
