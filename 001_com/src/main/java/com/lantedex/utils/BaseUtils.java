// Stand-in for com.lantedex.utils.BaseUtils of the UMT ad SDK core, missing from the first commit: the app context and main-thread helpers.
package com.lantedex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile Context context;

    public static void setContext(Context c) {
        context = c == null ? null : c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void postDelayed(Runnable r, long delayMs) {
        MAIN.postDelayed(r, delayMs);
    }

    public static void runInMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }

    /** mode 1 posts even on the main thread, so the loaded callback comes after the caller returns. */
    public static void runInMainThreadForAdLoaded(Runnable r, int mode) {
        if (mode == 1) MAIN.post(r);
        else runInMainThread(r);
    }
}
