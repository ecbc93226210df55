// Stand-in for com.lantedex.uadx.core.UadxAdnProxy of the UMT ad SDK core, missing from the first commit: a uadx network request with the request it serves.
package com.lantedex.uadx.core;

import com.lantedex.uadx.bean.AdxRequest;

public abstract class UadxAdnProxy extends AdnProxy {
    public final AdxRequest adnData;

    protected UadxAdnProxy(AdxRequest adnData) {
        this.adnData = adnData;
    }
}
