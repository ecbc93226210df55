// Stand-in for com.lantedex.network.custom.tobid.Utils (an adapter part of the UMT ad SDK), missing from the first commit: size helpers of the ToBid custom adapters.
package com.lantedex.network.custom.tobid;

import android.content.res.Resources;

public class Utils {
    public static float px2dp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
