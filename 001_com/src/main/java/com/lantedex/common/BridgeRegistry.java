// Stand-in for com.lantedex.common.BridgeRegistry of the UMT ad SDK core, missing from the first commit: the loaded ads the SDK keeps.
package com.lantedex.common;

import com.lantedex.common.interfaces.IAdnBridge;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class BridgeRegistry {
    public static final Set<IAdnBridge> bridges = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    public static void register(IAdnBridge bridge) {
        bridges.add(bridge);
    }
}
