// Stand-in for com.lantedex.base.adapter.AdnLoadAdapter of the UMT ad SDK core, missing from the first commit: an adapter the core pipeline loads.
package com.lantedex.base.adapter;

import android.content.Context;

import com.lantedex.api.UMTAdConfig;
import com.lantedex.api.custom.UMTAdnServerConfig;
import com.lantedex.common.interfaces.AdnListener;
import com.lantedex.common.interfaces.IAdnBridge;

public interface AdnLoadAdapter extends IAdnBridge {
    void innerLoad(Context context, UMTAdConfig adConfig, UMTAdnServerConfig serverConfig, AdnListener listener);
}
