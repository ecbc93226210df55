// Stand-in for com.lantedex.network.kuaishou.util.AdnConfigHelper (an adapter part of the UMT ad SDK), missing from the first commit: hands a request's server config (platform config of the Kuaishou network) to the adapters.
package com.lantedex.network.kuaishou.util;

import com.lantedex.api.custom.UMTAdnServerConfig;

import java.lang.reflect.Method;

public class AdnConfigHelper {
    /** A hidden Kuaishou SDK setter, when one is found; none in this build. */
    public static Method reflectMethod;
    public static volatile UMTAdnServerConfig lastServerConfig;

    public static void saveServerConfig(UMTAdnServerConfig config) {
        lastServerConfig = config;
    }

    public static void applyAdnConfig(UMTAdnServerConfig config) {
        saveServerConfig(config);
    }
}
