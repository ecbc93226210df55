// Stand-in for com.lantedex.core.api.ControlImpl of the UMT ad SDK core, missing from the first commit: the state of one slot load: adapters per request and successful ads when bidding in real time.
package com.lantedex.core.api;

import com.lantedex.common.cache.AdCache;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.utils.log.ErrorLogger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControlImpl {
    public final Map<String, IAdnBridge> requestAdnAdapter = new ConcurrentHashMap<>();
    public final Map<String, AdCache> succAdnBridge = new ConcurrentHashMap<>();

    public void checkRealTimeBidResult(AdCache cache) {
        ErrorLogger.logInfo("bid", "candidate " + cache.bridgeId + " of " + succAdnBridge.size());
    }
}
