/*
 * Lets the app veto activity starts by swapping the process-wide Instrumentation for a proxy
 * through reflection, and asks the ad SDK whether an Intent is a quick-app launch. Callers must
 * call enable() first. After that, addScheme forwards schemes to the SDK, and
 * registerQuickAppCallback replaces ActivityThread's mInstrumentation with an InstrumentationProxy
 * built around the caller's callback. That callback is wrapped so its lifecycle hooks cannot
 * throw. Each execStartActivity that reaches the proxy asks the callback whether to intercept: yes
 * drops the start (or throws ActivityNotFoundException once throwExceptionWhenIntercept() was
 * called), and no forwards to the original Instrumentation by reflection.
 */
package com.brivelix.yuehome.ad.tobid;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.util.Log;

import com.velrilio.sdk.WindMillAd;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 支持快应用
 */
public final class QuickAppManager {

    private static final String TAG = "QuickAppManager";

    /**
     * These strings must match the framework's private member names exactly. A mismatch shows up
     * as NoSuchFieldException during registration, or as NoSuchMethodException on each start.
     */
    private static final String INSTRUMENTATION = "mInstrumentation";
    private static final String ACTIVITY_THREAD_CLASS_NAME = "android.app.ActivityThread";
    private static final String CURRENT_ACTIVITY_THREAD_FIELD_NAME = "sCurrentActivityThread";
    private static final String EXEC_START_ACTIVITY_METHOD_NAME = "execStartActivity";

    /**
     * Gate set by enable() and never cleared. While it is false, addScheme and
     * registerQuickAppCallback do nothing; isQuickApp does not read it.
     */
    private static boolean isEnable;
    /**
     * Read by the proxy on every start, on whichever thread starts the activity. Once set it stays
     * set, so proxies installed earlier also start throwing.
     */
    private static volatile boolean throwExceptionWhenIntercept;

    private QuickAppManager() {
    }

    public static void enable() {
        isEnable = true;
    }

    /**
     * A scheme passed before enable() is dropped, not queued, so enable() has to come first.
     */
    public static void addScheme(String scheme) {
        if (isEnable) {
            WindMillAd.sharedAds().addQuickAppScheme(scheme);
        }
    }

    /**
     * Switches every intercepted start from returning null to throwing ActivityNotFoundException.
     */
    public static void throwExceptionWhenIntercept() {
        throwExceptionWhenIntercept = true;
    }


    /**
     * Callbacks fire in order: onRegisterStart, then onRegisterSuccess only after the field write.
     * The write is the last step that can throw, so a failure reports onRegisterFailed and leaves
     * mInstrumentation as it was. Each call wraps whatever instrumentation is installed, so a
     * second call puts a new proxy in front of the first.
     */
    public static void registerQuickAppCallback(QuickAppCallback quickAppCallback) {
        if (isEnable) {
            // The wrapper accepts a null callback and swallows exceptions from the lifecycle
            // hooks, so a throwing onRegisterStart cannot abort registration.
            QuickAppCallback proxyCallback = new QuickAppCallbackWrapper(quickAppCallback);
            Log.d(TAG, "registerQuickAppCallback start");
            try {
                proxyCallback.onRegisterStart();
                // 得到 ActivityThread 类
                Class<?> activityThreadClass = Class.forName(ACTIVITY_THREAD_CLASS_NAME);
                // 得到当前 ActivityThread 对象
                Field activityThreadField = activityThreadClass.getDeclaredField(CURRENT_ACTIVITY_THREAD_FIELD_NAME);
                activityThreadField.setAccessible(true);
                // The field is static, hence the null receiver.
                Object activityThread = activityThreadField.get(null);
                // 获取 ActivityThread 里面原始的 mInstrumentation
                Field instrumentationField = activityThreadClass.getDeclaredField(INSTRUMENTATION);
                instrumentationField.setAccessible(true);
                // Kept so that starts which are not intercepted, and newActivity, still reach the
                // original instance.
                Instrumentation realInstrumentation = (Instrumentation) instrumentationField.get(activityThread);
                // From this point every start routed through ActivityThread's instrumentation
                // passes through the proxy.
                instrumentationField.set(activityThread, new InstrumentationProxy(realInstrumentation, proxyCallback));
                proxyCallback.onRegisterSuccess();
                Log.d(TAG, "registerQuickAppCallback finish");
            } catch (ClassNotFoundException e) {
                proxyCallback.onRegisterFailed(e);
                Log.e(TAG, "registerQuickAppCallback ClassNotFoundException: " + e.getMessage());
            } catch (NoSuchFieldException e) {
                proxyCallback.onRegisterFailed(e);
                Log.e(TAG, "registerQuickAppCallback NoSuchFieldException: " + e.getMessage());
            } catch (IllegalAccessException e) {
                proxyCallback.onRegisterFailed(e);
                Log.e(TAG, "registerQuickAppCallback IllegalAccessException: " + e.getMessage());
            } catch (Exception e) {
                proxyCallback.onRegisterFailed(e);
                Log.e(TAG, "registerQuickAppCallback Exception: " + e.getMessage());
            }
        }
    }

    /**
     * Returns true only when the intent is non-null, the SDK is initialised, and the SDK returns
     * CHECK_RESULT_QUICK_APP. For example, a result of 0 gives true and any other code gives
     * false.
     */
    public static boolean isQuickApp(Intent intent) {
        if (intent == null) {
            Log.d(TAG, "check is quick app intent is null");
            return false;
        }

        boolean isInit = WindMillAd.sharedAds().isInit();
        if (!isInit) {
            Log.d(TAG, "check is quick app sdk init is false");
            return false;
        }

        int checkResult = WindMillAd.sharedAds().isQuickApp(intent);
        Log.d(TAG, "check is quick app result = " + checkResult);
        return checkResult == ResultCode.CHECK_RESULT_QUICK_APP;
    }

    /**
     * With a null callback each hook falls back to the base no-op or false. Exceptions from the
     * lifecycle hooks are logged at debug level and dropped.
     */
    private static final class QuickAppCallbackWrapper extends QuickAppCallback {

        private final QuickAppCallback callback;

        private QuickAppCallbackWrapper(QuickAppCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onRegisterStart() {
            if (callback == null) {
                super.onRegisterStart();
                return;
            }

            try {
                callback.onRegisterStart();
            } catch (Exception e) {
                Log.d(TAG, "onRegisterStart", e);
            }
        }

        @Override
        protected void onRegisterSuccess() {
            if (callback == null) {
                super.onRegisterSuccess();
                return;
            }

            try {
                callback.onRegisterSuccess();
            } catch (Exception e) {
                Log.d(TAG, "onRegisterSuccess", e);
            }
        }

        @Override
        protected void onRegisterFailed(Exception e) {
            if (callback == null) {
                super.onRegisterFailed(e);
                return;
            }

            try {
                callback.onRegisterFailed(e);
            } catch (Exception ex) {
                Log.d(TAG, "onRegisterFailed", ex);
            }
        }

        /**
         * Unlike the lifecycle hooks, exceptions here propagate to the caller; the proxy's
         * canIntercept is what absorbs them.
         */
        @Override
        protected boolean isIntercept(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) throws Exception {
            if (callback == null) {
                return super.isIntercept(who, contextThread, token, target, intent, requestCode, options);
            }

            return callback.isIntercept(who, contextThread, token, target, intent, requestCode, options);
        }
    }

    /**
     * These execStartActivity methods have the same signatures as the base class's hidden
     * overloads, so they override them, and start calls made on this instance dispatch here.
     */
    private static final class InstrumentationProxy extends Instrumentation {

        private final Instrumentation instrumentation;
        private final QuickAppCallback quickAppCallback;

        private InstrumentationProxy(Instrumentation instrumentation, QuickAppCallback quickAppCallback) {
            this.instrumentation = instrumentation;
            this.quickAppCallback = quickAppCallback;
        }

        @Override
        public Activity newActivity(ClassLoader cl, String className, Intent intent) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
            // Delegated so that activities are still created by the original instance.
            return instrumentation.newActivity(cl, className, intent);
        }

        /**
         * No calling Activity exists in this overload, so the callback receives a null target.
         */
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options) {
            if (canIntercept(who, contextThread, token, null, intent, requestCode, options)) {
                if (throwExceptionWhenIntercept) {
                    throw new ActivityNotFoundException();
                }
                // Returning null means the original execStartActivity is never reached.
                return null;
            } else {
                try {
                    // The method is looked up again on every call; it is not cached.
                    Method method = Instrumentation.class.getDeclaredMethod(
                            EXEC_START_ACTIVITY_METHOD_NAME,
                            Context.class,
                            IBinder.class,
                            IBinder.class,
                            String.class,
                            Intent.class,
                            int.class,
                            Bundle.class);
                    // Forwards every argument unchanged to the saved original instance.
                    return (ActivityResult) method.invoke(instrumentation, who, contextThread, token, target, intent, requestCode, options);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "execStartActivity NoSuchMethodException: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "execStartActivity InvocationTargetException: " + e.getMessage());
                    rethrowUnchecked(e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "execStartActivity IllegalAccessException: " + e.getMessage());
                }
                // Unchecked exceptions from the real start are rethrown unwrapped. Reaching here
                // means reflection failed or the real start threw a checked exception; the caller
                // then gets ActivityNotFoundException, and the original cause survives only in the log.
                throw new ActivityNotFoundException();
            }
        }

        /**
         * The user handle is passed only to the real start; the callback never sees it.
         */
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options, UserHandle user) {
            if (canIntercept(who, contextThread, token, null, intent, requestCode, options)) {
                if (throwExceptionWhenIntercept) {
                    throw new ActivityNotFoundException();
                }
                return null;
            } else {
                try {
                    Method method = Instrumentation.class.getDeclaredMethod(
                            EXEC_START_ACTIVITY_METHOD_NAME,
                            Context.class,
                            IBinder.class,
                            IBinder.class,
                            String.class,
                            Intent.class,
                            int.class,
                            Bundle.class,
                            UserHandle.class);
                    return (ActivityResult) method.invoke(instrumentation, who, contextThread, token, target, intent, requestCode, options, user);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "execStartActivity NoSuchMethodException: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "execStartActivity InvocationTargetException: " + e.getMessage());
                    rethrowUnchecked(e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "execStartActivity IllegalAccessException: " + e.getMessage());
                }
                // Same fallback as the String-target overload: reflection failed, or the cause was
                // checked.
                throw new ActivityNotFoundException();
            }
        }

        /**
         * The only overload that hands the calling Activity to the callback.
         */
        public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
            if (canIntercept(who, contextThread, token, target, intent, requestCode, options)) {
                if (throwExceptionWhenIntercept) {
                    throw new ActivityNotFoundException();
                }
                return null;
            } else {
                try {
                    Method method = Instrumentation.class.getDeclaredMethod(
                            EXEC_START_ACTIVITY_METHOD_NAME,
                            Context.class,
                            IBinder.class,
                            IBinder.class,
                            Activity.class,
                            Intent.class,
                            int.class,
                            Bundle.class);
                    return (ActivityResult) method.invoke(instrumentation, who, contextThread, token, target, intent, requestCode, options);
                } catch (NoSuchMethodException e) {
                    Log.e(TAG, "execStartActivity NoSuchMethodException: " + e.getMessage());
                } catch (InvocationTargetException e) {
                    Log.e(TAG, "execStartActivity InvocationTargetException: " + e.getMessage());
                    rethrowUnchecked(e);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "execStartActivity IllegalAccessException: " + e.getMessage());
                }
                throw new ActivityNotFoundException();
            }
        }

        /** Rethrows an unchecked exception of the real start as it is, unwrapped. */
        private static void rethrowUnchecked(InvocationTargetException e) {
            // If the cause is checked or null, this returns normally, leaving the caller to throw
            // ActivityNotFoundException.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
        }

        /**
         * A null callback, or any exception from isIntercept, counts as "do not intercept", so the
         * start proceeds.
         */
        private boolean canIntercept(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) {
            if (quickAppCallback == null) {
                return false;
            }

            try {
                return quickAppCallback.isIntercept(who, contextThread, token, target, intent, requestCode, options);
            } catch (Exception ignored) {
            }

            return false;
        }
    }

    /**
     * A subclass that overrides nothing intercepts nothing, since isIntercept defaults to false.
     */
    public static abstract class QuickAppCallback {

        protected void onRegisterStart() {
        }

        protected void onRegisterSuccess() {
        }

        protected void onRegisterFailed(Exception e) {
        }

        protected boolean isIntercept(Context who, IBinder contextThread, IBinder token, Activity target, Intent intent, int requestCode, Bundle options) throws Exception {
            return false;
        }
    }

    public final static class ResultCode {

        /**
         * Private, yet isQuickApp can read it because the enclosing class may access a nested
         * class's private members.
         */
        private static final int CHECK_RESULT_QUICK_APP = 0;

        private ResultCode() {
        }
    }

}
