// Stand-in for com.lantedex.utils.helper.AdnHelper of the UMT ad SDK core, missing from the first commit: request parameters of a network slot, and click counts per request.
package com.lantedex.utils.helper;

import com.lantedex.base.nano.AdnAdSlot;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.uadx.bean.AdxRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdnHelper {
    public static final Map<String, Integer> clicks = new ConcurrentHashMap<>();

    public static void applyParams(Map<String, String> params, AdnAdSlot slot, Map<String, String> built) {
        params.putAll(built);
        params.put("adnSlotId", slot.adnSlotId);
        params.put("renderType", String.valueOf(slot.renderType));
    }

    public static Map<String, String> buildParams(Map<String, String> extras, SlotProto.Data.Slot.AdnStrategy strategy) {
        Map<String, String> params = new HashMap<>();
        if (extras != null) params.putAll(extras);
        if (strategy.adSlot != null) params.put("adType", String.valueOf(strategy.adSlot.adType));
        return params;
    }

    public static void recordClick(AdxRequest request) {
        clicks.merge(request.extra.requestId + "_" + request.adnSlotInfo.adSlot.adnSlotId, 1, Integer::sum);
    }
}
