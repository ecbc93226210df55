// Stand-in for com.lantedex.common.cache.AdCachePool of the UMT ad SDK core, missing from the first commit: the cached ads per request.
package com.lantedex.common.cache;

import com.lantedex.base.bean.ResultBean;
import com.lantedex.common.interfaces.IAdnBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCachePool {
    public static final Map<String, List<AdCache>> pool = new ConcurrentHashMap<>();

    public static void put(ResultBean bean, IAdnBridge bridge, AdCache cache) {
        pool.computeIfAbsent(bean.requestId, k -> new ArrayList<>()).add(cache);
    }
}
