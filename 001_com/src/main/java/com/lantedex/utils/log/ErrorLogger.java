// Stand-in for com.lantedex.utils.log.ErrorLogger of the UMT ad SDK core, missing from the first commit: the SDK's logger (to android.util.Log).
package com.lantedex.utils.log;

import android.util.Log;

/**
 * Every entry goes out under the single tag UMT; a caller's own tag is folded into the message as
 * "tag: msg", so finding one caller's lines means searching the message text.
 */
public class ErrorLogger {
    public static final String TAG = "UMT";
    /**
     * Only the two debug overloads, and the logDebug pair that forwards to them, check this flag;
     * info, warning and error lines are written whatever it holds.
     */
    public static boolean isDebug = false;

    public static void debug(String msg) { if (isDebug) Log.d(TAG, msg); }
    public static void debug(String tag, String msg) { if (isDebug) Log.d(TAG, tag + ": " + msg); }
    public static void info(String tag, String msg) { Log.i(TAG, tag + ": " + msg); }
    public static void error(String msg) { Log.e(TAG, msg); }
    public static void error(String tag, String msg) { Log.e(TAG, tag + ": " + msg); }
    public static void error(Throwable t) { Log.e(TAG, "error", t); }
    public static void exception(Throwable t) { Log.e(TAG, "exception", t); }
    /**
     * Logs at warning level with the throwable alone and no message text.
     */
    public static void log(Throwable t) { Log.w(TAG, t); }
    public static void log(String tag, String msg) { Log.i(TAG, tag + ": " + msg); }
    /**
     * The log-prefixed names forward to the short names above, so both sets write the same lines.
     */
    public static void logDebug(String msg) { debug(msg); }
    public static void logDebug(String tag, String msg) { debug(tag, msg); }
    public static void logInfo(String tag, String msg) { info(tag, msg); }
    public static void logError(String msg) { error(msg); }
    public static void logError(String tag, String msg) { error(tag, msg); }
    public static void logError(Throwable t) { error(t); }
    public static void logException(Throwable t) { exception(t); }
    public static void logMessage(String msg) { Log.i(TAG, msg); }
    public static void logThrowable(Throwable t) { log(t); }
}
