// Stand-in for com.lantedex.common.AdnUtils of the UMT ad SDK core, missing from the first commit: destroys loaded ads.
package com.lantedex.common;

import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.uadx.bean.AdnResponse;

import java.util.Collection;

public class AdnUtils {
    public static void destroy(IAdnBridge bridge) {
        if (bridge != null) bridge.destroy();
    }

    public static void destroyOthers(AdnResponse winner, Collection<AdnResponse> responses) {
        for (AdnResponse r : responses) if (r != winner && r != null) destroy(r.bridge);
    }
}
