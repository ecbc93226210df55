// Stand-in for com.lantedex.constant.AdnClassMapping of the UMT ad SDK core, missing from the first commit: the class names the SDK registers per network: its built-in init managers and network SDK entry classes, and the adapter classes each init manager registers per ad type.
package com.lantedex.constant;

import com.lantedex.base.adapter.ProxyAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdnClassMapping {
    private static final Map<Long, String> INIT_MANAGERS = new HashMap<>();
    private static final Map<Long, String> INIT_CLASSES = new HashMap<>();
    private static final Map<Long, Map<Integer, Class<? extends ProxyAdapter>>> ADAPTERS = new ConcurrentHashMap<>();

    static {
        INIT_MANAGERS.put(1L, "com.lantedex.network.merak.MerakInitManager");
        INIT_CLASSES.put(1L, "com.ubix.ssp.open.UBiXInitManger");
        INIT_MANAGERS.put(3L, "com.lantedex.network.kuaishou.KsInitManager");
        INIT_CLASSES.put(3L, "com.kwad.sdk.api.KsAdSDK");
    }

    public static String getInitClassPath(long adnId) {
        return INIT_CLASSES.get(adnId);
    }

    public static String getInitManagerClassName(long adnId) {
        return INIT_MANAGERS.get(adnId);
    }

    public static void putAdapterClass(long adnId, Map<Integer, Class<? extends ProxyAdapter>> adapters) {
        if (adapters != null) ADAPTERS.put(adnId, new HashMap<>(adapters));
    }

    /** The adapter the network's init manager registered for an ad type (1 splash .. 5 interstitial), or null. */
    public static String getAdapterClassName(long adnId, int adType) {
        Map<Integer, Class<? extends ProxyAdapter>> map = ADAPTERS.get(adnId);
        Class<?> c = map == null ? null : map.get(adType);
        return c == null ? null : c.getName();
    }
}
