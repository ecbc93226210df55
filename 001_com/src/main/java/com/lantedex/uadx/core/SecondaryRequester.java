// Stand-in for com.lantedex.uadx.core.SecondaryRequester of the UMT ad SDK core, missing from the first commit: requests a plan's level groups, highest priority first.
package com.lantedex.uadx.core;

import android.content.Context;

import com.lantedex.common.AdnCallback;
import com.lantedex.uadx.bean.AdnLoadPlan;
import com.lantedex.uadx.bean.AdxRequest;
import com.lantedex.uadx.bean.RequestConfig;
import com.lantedex.uadx.core.api.AdRequestManager;

import java.util.ArrayList;
import java.util.List;

public class SecondaryRequester {
    public void request(Context context, RequestConfig config, AdnCallback callback, AdRequestManager manager) {
        List<AdnLoadPlan.Group> groups = new ArrayList<>(config.adxConfig.loadPlan.levelGroups.values());
        groups.sort((a, b) -> Integer.compare(b.priority, a.priority));
        for (AdnLoadPlan.Group g : groups) {
            for (AdxRequest r : g.requests) new AdxBaseController(config.adxConfig, manager).load(context, r, callback);
        }
    }
}
