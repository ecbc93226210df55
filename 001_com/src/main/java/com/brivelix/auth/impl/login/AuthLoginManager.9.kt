package com.brivelix.auth.impl.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.brivelix.auth.impl.ui.activity.AuthBindMobileActivity
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import com.brivelix.kit.activity.ActivityLifecycleTracker
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.IdentityHashMap

object AuthLoginManager {
    private val transactionLock = Any()
    @Volatile private var activeTransaction: LoginTransaction? = null

    private enum class LoginStage {
        STARTING,
        ONE_CLICK_LOGIN,
        CLOSING_ONE_CLICK,
        REQUESTING_ONE_CLICK_LOGIN,
        SMS_LOGIN,
        STARTING_WECHAT,
        AUTHORIZING_WECHAT,
        REQUESTING_WECHAT_LOGIN,
        BINDING_STARTING,
        ONE_CLICK_BINDING,
        CLOSING_ONE_CLICK_BINDING,
        REQUESTING_ONE_CLICK_BINDING,
        SMS_BINDING,
        RESTARTING
    }

    /**
     * 等待最初的登录宿主恢复到可交互状态。
     * 只匹配事务记录的原始宿主类，不匹配任意“可见 Activity”。
     */
    private suspend fun awaitLoginHostResumed(transaction: LoginTransaction): Activity? {
        val application = transaction.applicationRef.get() ?: return null
        val originActivity = transaction.originActivityRef.get() ?: return null
        // A finishing or destroyed origin that is only changing configuration is still waited for,
        // since a new instance of the same class is expected. Otherwise there is no host to return
        // to.
        if ((originActivity.isFinishing || originActivity.isDestroyed) &&
            !originActivity.isChangingConfigurations
        ) {
            return null
        }
        // The origin is matched by class, not by instance, so an instance recreated after a
        // configuration change also counts. The weak reference and the top activity are re-read on
        // every call of candidates.
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                sequenceOf(
                    transaction.originActivityRef.get(),
                    ActivityLifecycleTracker.topActivity
                )
            },
            predicate = { activity -> isOriginalLoginHostReady(activity, transaction) },
            isUnavailable = { activity ->
                // 原始宿主类的实例已恢复（且不是配置变更）时停止等待。
                activity.javaClass == transaction.originActivityClass && !activity.isChangingConfigurations
            }
        )
    }

    /**
     * 等待事务的原始登录宿主返回。
     */
    internal suspend fun awaitOriginalLoginHostReturned(transactionId: String) {
        val transaction = currentTransaction(transactionId) ?: return
        awaitLoginHostResumed(transaction)
    }

    /**
     * 等待发起微信请求的宿主恢复。这里匹配传入的具体 Activity
     * 实例，而不是按 Activity 类名或“任意可见登录宿主”匹配。
     */
    internal suspend fun awaitWechatRequestHostReturned(transactionId: String, hostActivity: Activity) {
        val transaction = currentTransaction(transactionId) ?: return
        val application = transaction.applicationRef.get() ?: return
        if ((hostActivity.isFinishing || hostActivity.isDestroyed) &&
            !hostActivity.isChangingConfigurations
        ) {
            return
        }
        // No candidates are supplied, so the host is matched only by identity against activities
        // the awaiter passes in. A recreated instance of the same class never matches.
        AuthActivityResumeAwaiter(application).await(
            candidates = { emptySequence() },
            predicate = { activity -> activity === hostActivity && isLoginUiReady(activity) },
            isUnavailable = { activity ->
                activity === hostActivity && !activity.isChangingConfigurations
            }
        )
    }

    /**
     * 等待一键绑定的 SDK 页面恢复到可交互状态。
     */
    internal suspend fun awaitOneClickBindingPageResumed(
        transactionId: String,
        sessionId: String
    ): Activity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        return AuthActivityResumeAwaiter(application).await(
            candidates = { emptySequence() },
            predicate = { activity ->
                activity.javaClass.name == "cn.jiguang.verifysdk.CtLoginActivity" &&
                    isLoginUiReady(activity)
            },
            isUnavailable = { activity ->
                val current = currentTransaction(transactionId)
                // 事务已变化，或同一事务的短信登录页恢复时，停止等待一键绑定页。
                if (current == null || current.stage != LoginStage.ONE_CLICK_BINDING ||
                    current.pendingBindSessionId != sessionId
                ) {
                    true
                } else if (activity is AuthSmsLoginActivity) {
                    activity.belongsToTransaction(transactionId) && !activity.isChangingConfigurations
                } else if (activity.javaClass.name == "cn.jiguang.verifysdk.CtLoginActivity") {
                    !activity.isChangingConfigurations
                } else {
                    false
                }
            }
        )
    }

    /**
     * 等待一键绑定结果的宿主恢复。
     * 只接受原始登录宿主，或同一事务的 Auth 短信页。
     */
    private suspend fun awaitOneClickBindingResultHostResumed(transactionId: String): Activity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        // If neither the origin nor the SMS page can still host the result, this returns null at
        // once instead of waiting.
        if (!hasPotentialBindingResultHost(transaction)) return null
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                sequenceOf(
                    transaction.originActivityRef.get(),
                    transaction.smsLoginActivityRef?.get(),
                    ActivityLifecycleTracker.topActivity
                )
            },
            predicate = { activity ->
                isOriginalLoginHostReady(activity, transaction) ||
                    (activity is AuthSmsLoginActivity &&
                        activity.belongsToTransaction(transactionId) &&
                        isLoginUiReady(activity))
            },
            isUnavailable = {
                val current = currentTransaction(transactionId)
                current == null || !hasPotentialBindingResultHost(current)
            }
        )
    }

    /**
     * 等待同一事务的短信登录页恢复到可交互状态。
     * 每轮都从事务的弱引用重新读取当前候选。
     */
    private suspend fun awaitSmsLoginHostResumed(
        transactionId: String
    ): AuthSmsLoginActivity? {
        val transaction = currentTransaction(transactionId) ?: return null
        val application = transaction.applicationRef.get() ?: return null
        // A null reference does not stop the wait, because the SMS page may not have registered
        // yet. candidates re-reads the reference from the current transaction each round.
        val knownActivity = transaction.smsLoginActivityRef?.get()
        // 只有已知的短信页本身已经不可用时才拒绝等待。
        if (knownActivity != null &&
            (knownActivity.isFinishing || knownActivity.isDestroyed) &&
            !knownActivity.isChangingConfigurations
        ) {
            return null
        }
        return AuthActivityResumeAwaiter(application).await(
            candidates = {
                val current = currentTransaction(transactionId)
                val smsActivity = current?.smsLoginActivityRef?.get()
                sequenceOf(smsActivity, ActivityLifecycleTracker.topActivity)
            },
            predicate = { activity ->
                activity is AuthSmsLoginActivity &&
                    activity.belongsToTransaction(transactionId) &&
                    isLoginUiReady(activity)
            },
            isUnavailable = { activity ->
                activity is AuthSmsLoginActivity &&
                    activity.belongsToTransaction(transactionId) &&
                    !activity.isChangingConfigurations
            }
        ) as? AuthSmsLoginActivity
    }

    private fun isOriginalLoginHostReady(
        activity: Activity,
        transaction: LoginTransaction
    ): Boolean =
        activity.javaClass == transaction.originActivityClass &&
            activity !is AuthSmsLoginActivity &&
            activity !is AuthBindMobileActivity &&
            isLoginUiReady(activity)

    private fun hasPotentialBindingResultHost(transaction: LoginTransaction): Boolean {
        val originActivity = transaction.originActivityRef.get()
        val smsActivity = transaction.smsLoginActivityRef?.get()
        return isPotentialLoginHost(originActivity) || isPotentialLoginHost(smsActivity)
    }

    /**
     * This reads as (not finishing and not destroyed) or changing configuration, because && binds
     * tighter than ||.
     */
    private fun isPotentialLoginHost(activity: Activity?): Boolean =
        activity != null &&
            (!activity.isFinishing && !activity.isDestroyed || activity.isChangingConfigurations)

    /**
     * 解析可用于登录界面的 Activity：优先取 context 所属的 Activity，否则取顶层 Activity。
     */
    internal fun resolveLoginActivity(context: Context): Activity? {
        val contextActivity = context.findActivity()?.takeIf(::isLoginUiReady)
        return contextActivity ?: ActivityLifecycleTracker.topActivity?.takeIf(::isLoginUiReady)
    }

    private fun isLoginUiReady(activity: Activity): Boolean {
        if (activity.isFinishing || activity.isDestroyed) return false
        // An activity that is not a LifecycleOwner cannot report its state, so it counts as ready
        // once it is neither finishing nor destroyed.
        val owner = activity as? LifecycleOwner ?: return true
        return owner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    private fun Context.findActivity(): Activity? {
        var current: Context? = this
        // An identity set stops the walk if a baseContext chain loops back on itself. Without it
        // the loop would never end. Identity avoids relying on overridden equals.
        val visited = Collections.newSetFromMap(IdentityHashMap<Context, Boolean>())
        while (current != null && visited.add(current)) {
            when (current) {
                is Activity -> return current
                is ContextWrapper -> current = current.baseContext
                else -> current = null
            }
        }
        return null
    }

    /**
     * The id check and the read happen under one lock. This returns null when no transaction is
     * active or a different one has replaced it.
     */
    private fun currentTransaction(transactionId: String): LoginTransaction? = synchronized(transactionLock) {
        activeTransaction?.takeIf { it.id == transactionId }
    }

    /**
     * Weak references keep the transaction from holding the application or activities alive. The
     * class is held strongly so a recreated origin can still be matched.
     */
    private class LoginTransaction(
        val id: String,
        val applicationRef: WeakReference<Application>,
        val originActivityRef: WeakReference<Activity>,
        val originActivityClass: Class<out Activity>,
        @Volatile var stage: LoginStage,
        @Volatile var smsLoginActivityRef: WeakReference<AuthSmsLoginActivity>? = null,
        @Volatile var pendingBindSessionId: String? = null
    )

}
