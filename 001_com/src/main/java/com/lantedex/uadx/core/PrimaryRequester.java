// Stand-in for com.lantedex.uadx.core.PrimaryRequester of the UMT ad SDK core, missing from the first commit: requests a plan's direct group.
package com.lantedex.uadx.core;

import android.content.Context;

import com.lantedex.common.AdnCallback;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.api.AdRequestManager;

public class PrimaryRequester {
    public void request(Context context, RequestConfig config, AdnCallback callback, AdRequestManager manager) {
        for (AdxRequest r : config.adxConfig.loadPlan.directGroup.requests) {
            new AdxBaseController(config.adxConfig, manager).load(context, r, callback);
        }
    }
}
