// Stand-in for com.lantedex.api.util.LogUtils of the UMT ad SDK core, missing from the first commit: the public logger.
package com.lantedex.api.util;

import com.lantedex.utils.log.ErrorLogger;

public class LogUtils {
    public static void exception(Throwable t) {
        ErrorLogger.logException(t);
    }
}
