// Stand-in for com.lantedex.base.bean.AdnInfoImpl of the UMT ad SDK core, missing from the first commit: the network and price of a loaded banner.
package com.lantedex.base.bean;

import com.lantedex.api.bean.UMTAdnInfo;

public class AdnInfoImpl implements UMTAdnInfo {
    private final long ecpm;

    public AdnInfoImpl(Object exportAdBean) {
        this.ecpm = exportAdBean instanceof Number ? ((Number) exportAdBean).longValue() : 0;
    }

    @Override
    public long getEcpm() {
        return ecpm;
    }
}
