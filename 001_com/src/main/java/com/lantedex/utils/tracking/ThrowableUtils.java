// Stand-in for com.lantedex.utils.tracking.ThrowableUtils of the UMT ad SDK core, missing from the first commit: a throwable's stack trace as text.
package com.lantedex.utils.tracking;

import android.util.Log;

public class ThrowableUtils {
    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
