// Stand-in for com.lantedex.base.AdnBase of the UMT ad SDK core, missing from the first commit: the root of every network adapter.
package com.lantedex.base;

import com.lantedex.common.interfaces.IAdnBridge;

public class AdnBase implements IAdnBridge {
    @Override
    public void destroy() {
    }
}
