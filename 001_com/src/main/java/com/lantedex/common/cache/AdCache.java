// Stand-in for com.lantedex.common.cache.AdCache of the UMT ad SDK core, missing from the first commit: a cached ad of one request.
package com.lantedex.common.cache;

import com.lantedex.base.ADN;
import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.LoadInfo;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.common.request.AdnRequest;

public class AdCache {
    public String requestKey;
    public String bridgeId;
    public IAdnBridge bridge;

    public static String buildKey(ResultBean bean, AdnRequest request) {
        // The key joins the request id, network id and network slot id with underscores; with no
        // adnInfo both of the last two parts are empty, giving, for example, "r1__".
        return bean.requestId + "_" + (request.adnInfo == null ? "" : request.adnInfo.header.adnId) + "_"
                + (request.adnInfo == null ? "" : request.adnInfo.adnSlot.adnSlotId);
    }

    public static AdCache create(ResultBean bean, IAdnBridge bridge) {
        AdCache cache = new AdCache();
        cache.bridge = bridge;
        // An ADN bridge is identified by its ad's id; any other bridge by its identity hash.
        cache.bridgeId = bridge instanceof ADN ? ((ADN) bridge).adBean.getAdId() : String.valueOf(System.identityHashCode(bridge));
        // The per-network key is used only when the bridge is an ADN whose proxy is a LoadInfo;
        // every other bridge is keyed by the bare request id.
        if (bridge instanceof ADN && ((ADN) bridge).adnProxy instanceof LoadInfo) {
            cache.requestKey = buildKey(bean, ((LoadInfo) ((ADN) bridge).adnProxy).request);
        } else {
            cache.requestKey = bean.requestId;
        }
        return cache;
    }
}
