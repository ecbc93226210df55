// Stand-in for com.lantedex.utils.helper.ClickHelper of the UMT ad SDK core, missing from the first commit: counts clicks per network.
package com.lantedex.utils.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClickHelper {
    public static final Map<Long, Integer> clicks = new ConcurrentHashMap<>();

    public static void recordClick(long adnId) {
        clicks.merge(adnId, 1, Integer::sum);
    }
}
