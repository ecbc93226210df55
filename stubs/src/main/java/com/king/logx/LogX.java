// Stand-in for jenly1314's LogX (the logger that camera-scan calls; the registry doesn't serve it): writes to
// android.util.Log under the tag "LogX", formatting the message with String.format.
package com.king.logx;

import android.util.Log;

public final class LogX {
    private static final String TAG = "LogX";

    private LogX() {}

    public static void d(String message, Object... args) { Log.d(TAG, format(message, args)); }

    public static void w(Throwable t) { Log.w(TAG, t); }

    public static void e(Throwable t) { Log.e(TAG, "", t); }

    public static void e(Throwable t, String message, Object... args) { Log.e(TAG, format(message, args), t); }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args);
    }
}
