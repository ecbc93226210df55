// Stand-in for com.lantedex.base.adapter.ProxyAdapter of the UMT ad SDK core, missing from the first commit: the base of every network adapter: innerLoad binds the request and calls the adapter's load.
package com.lantedex.base.adapter;

import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.base.ADN;
import com.lantedex.common.interfaces.AdnListener;

public abstract class ProxyAdapter extends ADN implements AdnAdapter {
    public abstract void load(Context context, UMTAdConfig adConfig, UMTAdnServerConfig serverConfig);

    @Override
    public void innerLoad(Context context, UMTAdConfig adConfig, UMTAdnServerConfig serverConfig, AdnListener listener) {
        setAdnProxy(listener);
        load(context, adConfig, serverConfig);
    }
}
