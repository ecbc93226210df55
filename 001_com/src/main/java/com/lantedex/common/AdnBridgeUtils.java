// Stand-in for com.lantedex.common.AdnBridgeUtils of the UMT ad SDK core, missing from the first commit: helpers on loaded ads.
package com.lantedex.common;

import com.lantedex.base.bean.nano.ReportEvent;
import com.lantedex.common.interfaces.IAdnBridge;
import com.lantedex.utils.report.ReportSender;

public class AdnBridgeUtils {
    public static void reportTrafficCut(IAdnBridge bridge) {
        ReportSender.send(new ReportEvent("traffic_cut", "bridge", bridge));
    }
}
