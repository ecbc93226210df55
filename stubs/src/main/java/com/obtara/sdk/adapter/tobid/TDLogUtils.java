// Stand-in for the "AM" network's ToBid adapter logger, com.obtara.sdk.adapter.tobid.TDLogUtils (missing from the first commit).
package com.obtara.sdk.adapter.tobid;

import android.util.Log;

public class TDLogUtils {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
