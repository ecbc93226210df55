// Stand-in for com.lantedex.common.AdnProxyImpl of the UMT ad SDK core, missing from the first commit: the shared part of the request objects the adapters report to (banner reports read its adnId): ids and settings of one network request; a cached ad goes to onCached, a failure to onLoadFail.
package com.lantedex.common;

import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.base.ADN;
import com.lantedex.base.bean.ErrorInfo;
import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.common.interfaces.AdapterListener;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.utils.report.ReportSender;

import java.util.List;

public abstract class AdnProxyImpl implements AdapterListener {
    public long adnId;
    public String adnName = "";
    public String initClassName;
    public boolean skipInit;
    public String adnAppId;
    public String adnAppKey;
    public int renderType = 1;
    public int biddingType;
    public int muteStatus = 1;
    public int videoPlayNetType = 1;
    public long fetchTime = 3000;
    public String dmr;
    /** The last price a network reported with its ad, 0 when none. */
    public long price;

    @Override public long getAdnId() { return adnId; }
    @Override public String getAdnName() { return adnName; }
    @Override public String getInitClassName() { return initClassName; }
    @Override public boolean isSkipInit() { return skipInit; }
    @Override public String getLogTag() { return "adn_" + adnId; }
    @Override public int getVideoPlayNetType() { return videoPlayNetType; }
    @Override public int getMuteStatus() { return muteStatus; }
    @Override public long getFetchTime() { return fetchTime; }
    @Override public int getRenderType() { return renderType; }
    @Override public int getBiddingType() { return biddingType; }
    @Override public String getAdnAppId() { return adnAppId; }
    @Override public String getAdnAppKey() { return adnAppKey; }
    @Override public void setDmr(String dmr) { this.dmr = dmr; }

    @Override
    public void reportMaterial(ADN adn, List<ReportMaterialInfo> materials) {
        ReportSender.send(new ReportEvent("material", "adn", adnId, "materials", materials));
    }

    @Override
    public void reportError(ErrorInfo error) {
        ReportSender.send(new ReportEvent("adn_error", "adn", adnId, "error", error));
    }

    @Override
    public void onAdnError(ErrorInfo error) {
        reportError(error);
    }

    @Override
    public void onAdCacheSucc(IAdnBridge bridge, long... price) {
        if (price != null && price.length > 0) this.price = price[0];
        if (bridge instanceof ADN) ((ADN) bridge).checkMaterial();
        onCached(bridge);
    }

    @Override
    public void onAdDataLoadSucc(IAdnBridge bridge, long... price) {
        if (price != null && price.length > 0) this.price = price[0];
        onDataLoaded(bridge);
    }

    @Override
    public void onAdCacheFail(IAdnBridge bridge, String code, String msg) {
        onLoadFail(bridge, new ErrorInfo(code, msg));
    }

    /** The ad is loaded and cached: it can be shown. */
    protected abstract void onCached(IAdnBridge bridge);

    /** The ad's data arrived; its creative may still be loading. */
    protected void onDataLoaded(IAdnBridge bridge) {
    }
}
