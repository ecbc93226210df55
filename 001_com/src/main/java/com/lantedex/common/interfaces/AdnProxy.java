// Stand-in for com.lantedex.common.interfaces.AdnProxy of the UMT ad SDK core, missing from the first commit: one network request as its adapter sees it (ids, settings) and where the adapter's results go.
package com.lantedex.common.interfaces;

import com.lantedex.api.bean.ReportMaterialInfo;
import com.lantedex.base.ADN;
import com.lantedex.base.bean.ErrorInfo;

import java.util.List;

public interface AdnProxy extends IAdnProxy {
    long getAdnId();

    String getInitClassName();

    boolean isSkipInit();

    String getLogTag();

    long getFetchTime();

    int getRenderType();

    /** The network's app id and key for its init manager. */
    String getAdnAppId();

    String getAdnAppKey();

    void setDmr(String dmr);

    void reportMaterial(ADN adn, List<ReportMaterialInfo> materials);

    void reportError(ErrorInfo error);

    void onLoadFail(IAdnBridge bridge, ErrorInfo error);

    void onAdCacheFail(IAdnBridge bridge, String code, String msg);

    void onAdCacheSucc(IAdnBridge bridge, long... price);

    void onAdDataLoadSucc(IAdnBridge bridge, long... price);
}
