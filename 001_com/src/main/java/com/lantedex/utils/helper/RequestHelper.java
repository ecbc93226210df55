// Stand-in for com.lantedex.utils.helper.RequestHelper of the UMT ad SDK core, missing from the first commit: fills a uadx request from the slot strategy and the network's config.
package com.lantedex.utils.helper;

import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.SlotProto;
import com.lantedex.uadx.bean.AdxConfig;
import com.lantedex.uadx.bean.AdxRequest;

import java.util.concurrent.ConcurrentHashMap;

public class RequestHelper {
    public static void setupRequest(AdxConfig config, SlotProto.Data.Slot.AdnStrategy strategy,
                                    ConcurrentHashMap<String, AdnInfo> adnInfoList, AdxRequest request) {
        request.adnInfo = request.adn;
        request.adnSlotInfo.adSlot = strategy.adSlot;
    }
}
