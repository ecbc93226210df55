// Stand-in for the "adscope" network's ToBid init adapter, com.velrilio.adscope.AdapterProxy (missing from the first
// commit; its adapters call only its two statics): the bidding token it sends and the win/loss info it builds.
package com.velrilio.adscope;

import android.content.Context;

import com.velrilio.sdk.models.WMBidResult;

import java.util.HashMap;
import java.util.Map;

public class AdapterProxy {
    public static Map<String, String> getBiddingToken(Context context, Map<String, Object> localExtra, Map<String, Object> serverExtra) {
        Map<String, String> token = new HashMap<>();
        Object placementId = serverExtra == null ? null : serverExtra.get("placementId");
        token.put("token", "adscope:" + placementId);
        return token;
    }

    public static Map<String, Object> buildBiddingInfo(WMBidResult result) {
        Map<String, Object> info = new HashMap<>();
        info.put("winPrice", result.winEcpm);
        if (!result.isWin) {
            info.put("lossPrice", result.lossEcpm);
            info.put("lossReason", String.valueOf(result.loseReason));
            info.put("adnId", result.adn);
        }
        return info;
    }
}
