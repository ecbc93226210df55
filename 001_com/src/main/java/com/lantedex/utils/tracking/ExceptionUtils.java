// Stand-in for com.lantedex.utils.tracking.ExceptionUtils of the UMT ad SDK core, missing from the first commit: a throwable's stack trace as text.
package com.lantedex.utils.tracking;

import android.util.Log;

public class ExceptionUtils {
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
