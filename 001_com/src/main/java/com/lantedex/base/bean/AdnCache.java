// Stand-in for com.lantedex.base.bean.AdnCache of the UMT ad SDK core, missing from the first commit: the in-memory cache of network configs and the material config.
package com.lantedex.base.bean;

import com.lantedex.base.bean.nano.AdnInfo;
import com.lantedex.base.nano.SlotProto;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdnCache {
    public static final Map<String, AdnInfo> adnInfoMap = new ConcurrentHashMap<>();
    public static final Map<String, AdnInfo.Config> adnConfigMap = new ConcurrentHashMap<>();
    public static final AdnCache instance = new AdnCache();

    public SlotProto.Config materialConfig;
}
