// Stand-in for com.lantedex.base.bean.LoadContext of the UMT ad SDK core, missing from the first commit: the caller's side of a load: its request tracker.
package com.lantedex.base.bean;

import com.lantedex.common.request.AdnRequest;
import com.lantedex.utils.log.ErrorLogger;

public class LoadContext {
    public static class Tracker {
        public int requests;

        public void onAdnRequest(ResultBean bean, AdnRequest request) {
            requests++;
            ErrorLogger.logDebug("tracker", bean.requestId + " -> " + request.adnInfo.header.adnId);
        }
    }

    public final Tracker tracker = new Tracker();
}
