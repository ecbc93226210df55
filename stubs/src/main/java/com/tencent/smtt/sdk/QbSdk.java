// Stand-in for the Tencent X5 web engine (a renderer that hands on to android.webkit). There is no X5 core here:
// canLoadX5 is false, a local core can't be installed (TbsListener.onInstallFinish(INSTALL_FAILED)), and pages run
// in the system WebView, so preInit reports onViewInitFinished(false). The device-data switches have nothing to
// switch off.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.File;

public final class QbSdk {
    public static final int INSTALL_FAILED = -1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static volatile TbsListener tbsListener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private QbSdk() {}

    public static void disableSensitiveApi() {}

    public static void canGetAndroidId(boolean allowed) {}

    public static void canGetDeviceId(boolean allowed) {}

    public static void canGetSubscriberId(boolean allowed) {}

    public static void setTbsListener(TbsListener listener) { tbsListener = listener; }

    public static boolean canLoadX5(Context context) { return false; }

    public static void installLocalTbsCore(Context context, int coreVersion, String corePath) {
        TbsListener listener = tbsListener;
        if (listener != null) MAIN.post(() -> listener.onInstallFinish(INSTALL_FAILED));
    }

    public static void preInit(Context context, boolean downloadWithoutWifi, PreInitCallback callback) {
        MAIN.post(() -> {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        });
    }

    /** Clears the system WebView's HTTP cache (and its cookies when asked). */
    public static void clearAllWebViewCache(Context context, boolean includeCookies) {
        deleteTree(new File(context.getCacheDir(), "WebView"));
        if (includeCookies) android.webkit.CookieManager.getInstance().removeAllCookies(null);
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) deleteTree(child);
        file.delete();
    }
}
