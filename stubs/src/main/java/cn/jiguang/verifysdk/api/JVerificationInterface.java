// Stand-in for JIGUANG JVerification (one-click login, a sign-in service). It answers as the device does: preLogin
// reads the SIM's own number (TelephonyManager.getLine1Number, through the application context as the SDK holds it);
// a device with none fails pre-login (code 7001).
// loginAuth opens the stand-in login page (cn.jiguang.verifysdk.CtLoginActivity); a login there hands back the
// one-time token "jv:<number>:<nonce>", which the backend stand-in exchanges for the number (POST /jpush/login).
// Codes as the real SDK: 8000 init ok, 7000 pre-login ok, 6000 token, 6001 failed, 6002 cancelled.
package cn.jiguang.verifysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import cn.jiguang.verifysdk.CtLoginActivity;
import java.security.SecureRandom;

public final class JVerificationInterface {
    private static final long PRELOGIN_CACHE_MILLIS = 60 * 60 * 1000L;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean initSuccess;
    private static String preLoginNumber;
    private static long preLoginAt;
    private static JVerifyUIConfig uiConfig = new JVerifyUIConfig();
    private static VerifyListener pendingListener;
    private static LoginSettings pendingSettings;
    private static CtLoginActivity page;

    private JVerificationInterface() {}

    public static void setDebugMode(boolean debug) {}

    public static void setAuth(Context context, boolean auth) {}

    public static boolean isInitSuccess() { return initSuccess; }

    public static void init(Context context, RequestCallback<String> callback) {
        initSuccess = true;
        MAIN.post(() -> callback.onResult(8000, "init success"));
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        String number = initSuccess ? simNumber(context) : null;
        if (number == null) {
            preLoginNumber = null;
            MAIN.post(() -> listener.onResult(7001, initSuccess ? "no SIM number on this device" : "not initialized", null));
            return;
        }
        preLoginNumber = number;
        preLoginAt = SystemClock.elapsedRealtime();
        MAIN.post(() -> listener.onResult(7000, "pre-login success", null));
    }

    public static boolean isValidePreloginCache(Context context) {
        return preLoginNumber != null && SystemClock.elapsedRealtime() - preLoginAt < PRELOGIN_CACHE_MILLIS;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) { uiConfig = config; }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (!isValidePreloginCache(context)) {
            MAIN.post(() -> listener.onResult(6001, "no valid pre-login", simOperator(context), null));
            return;
        }
        pendingListener = listener;
        pendingSettings = settings;
        Intent intent = new Intent(context, CtLoginActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dismissLoginAuthActivity(boolean needCloseAnim, RequestCallback<String> callback) {
        CtLoginActivity current = page;
        if (current != null) current.finish();
        MAIN.post(() -> callback.onResult(current != null ? 0 : 1, current != null ? "dismissed" : "no login page"));
    }

    // ---- used by the stand-in login page ----

    public static JVerifyUIConfig uiConfig() { return uiConfig; }

    public static boolean autoFinish() { return pendingSettings == null || pendingSettings.autoFinish; }

    public static String maskedNumber() {
        String n = preLoginNumber == null ? "" : preLoginNumber;
        return n.length() < 7 ? n : n.substring(0, 3) + "****" + n.substring(n.length() - 4);
    }

    public static void attach(CtLoginActivity activity) { page = activity; }

    /** The user logged in on the page: hands back a token for the pre-fetched number. */
    public static void deliverToken(Context context) {
        byte[] nonce = new byte[8];
        new SecureRandom().nextBytes(nonce);
        String token = "jv:" + preLoginNumber + ":"
                + Base64.encodeToString(nonce, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        preLoginNumber = null;
        deliver(6000, token, simOperator(context));
    }

    /** The page closed without a login. */
    public static void deliverCancel(CtLoginActivity activity) {
        if (page == activity) page = null;
        deliver(6002, "user cancelled", simOperator(activity));
    }

    private static void deliver(int code, String content, String operator) {
        VerifyListener listener = pendingListener;
        pendingListener = null;
        if (listener != null) listener.onResult(code, content, operator, null);
    }

    private static String simNumber(Context context) {
        try {
            TelephonyManager tm = context.getApplicationContext().getSystemService(TelephonyManager.class);
            String number = tm == null || tm.getLine1Number() == null ? "" : tm.getLine1Number().replaceAll("[^0-9]", "");
            // The operator answers the national number: +86 13800138000 -> 13800138000.
            if (number.length() > 11 && number.startsWith("86")) number = number.substring(2);
            return number.isEmpty() ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static String simOperator(Context context) {
        TelephonyManager tm = context.getApplicationContext().getSystemService(TelephonyManager.class);
        return tm == null ? "" : tm.getSimOperator();
    }
}
