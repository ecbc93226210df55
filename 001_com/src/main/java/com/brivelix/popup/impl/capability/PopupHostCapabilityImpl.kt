/*
 * Turns app lifecycle signals (cold start, login, main tab switches, foreground, pull-to-refresh,
 * session clearing and tenant changes) into live entrance requests and scheduler notifications.
 * Each event first updates or queries the nested LiveEntranceTriggerPolicy, which holds whether
 * cold start is ready and which main tab is current. The live and scheduler capabilities are then
 * resolved from Aster on every call; a failed resolve skips that step instead of throwing. Until
 * onColdStartReady runs, foreground, tab and tenant events do not refresh the entrance, and
 * clearSession returns to that state. initialize must run first so tenant changes are observed.
 */
package com.brivelix.popup.impl.capability

import android.app.Application

import com.brivelix.aster.runtime.Aster
import com.brivelix.popup.api.LivePopupCapability
import com.brivelix.popup.api.PopupHostCapability
import com.brivelix.popup.api.PopupSchedulerCapability
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.observer.TenantSubscription

/**
 * Popup Host：接收 Aster 生命周期事件，向 [com.brivelix.popup.api.PopupSchedulerCapability] 与
 * [com.brivelix.popup.api.LivePopupCapability] 分发触发。
 */
class PopupHostCapabilityImpl : PopupHostCapability {
    private companion object {
        /** 首页 tab 的 tabScene 原始值。 */
        private const val TAB_SCENE_HOME = 1

        private const val TAG = "PopupHost"
    }

    /**
     * One policy instance holds the readiness and tab state shared by every event method and by
     * the tenant callback.
     */
    private val liveEntranceTriggerPolicy = LiveEntranceTriggerPolicy()

    /** 租户变更订阅（[TenantSubscription.cancel]）。 */
    private var tenantSubscription: TenantSubscription? = null

    override fun initialize(application: Application) {
        observeTenantChanges()
    }

    override fun onColdStartReady() {
        sinfo("onColdStartReady: request live entrance bypassThrottle.")
        // Readiness is set before anything is forwarded, so tab and foreground events that arrive
        // later can trigger refreshes.
        liveEntranceTriggerPolicy.onColdStartReady()
        // Passes the tab state the policy already holds, which is still home unless
        // onMainTabChanged reported another tab earlier.
        resolveLiveImpl()?.onHomeTabActiveChanged(liveEntranceTriggerPolicy.isHomeTabActive)
        // 冷启动的入口拉取绕过节流。
        resolveLive()?.requestEntrance(bypassThrottle = true, forceRefresh = false)
    }

    override fun onNewLoginSessionReady() {
        sinfo("onNewLoginSessionReady: clear auto-present suppression then cold start.")
        // Clears suppression first and then reuses the cold start path, so a new login also
        // bypasses the throttle.
        resolveLiveImpl()?.clearAutoPresentSuppression()
        onColdStartReady()
    }

    override fun onMainTabChanged(tabScene: Int) {
        // The policy compares against the previous tab before storing the new one. For example,
        // after cold start, a switch from tab 2 to tab 1 returns true, while 1 to 1 returns false.
        val shouldRefreshLive = liveEntranceTriggerPolicy.onMainTabChanged(tabScene)
        sdebug { "onMainTabChanged tabScene=$tabScene" }
        // 转发给 OpsReach 槽。
        resolveSchedulerImpl()?.notifyOpsReachMainTabChanged(tabScene)
        // The live slot is told about every switch, even when shouldRefreshLive is false.
        resolveLiveImpl()?.onHomeTabActiveChanged(tabScene == TAB_SCENE_HOME)
        if (shouldRefreshLive) {
            resolveLiveImpl()?.clearAutoPresentSuppression()
            resolveLive()?.requestEntrance(bypassThrottle = false, forceRefresh = true)
        }
    }

    override fun onForeground(isReturnFromLive: Boolean) {
        sdebug { "onForeground isReturnFromLive=$isReturnFromLive" }
        // Example: ready, current tab 2 and not returning from live gives false, so the method
        // returns here.
        if (!liveEntranceTriggerPolicy.shouldRefreshOnForeground(isReturnFromLive)) {
            sdebug("Foreground live entrance refresh deferred until cold start is ready.")
            return
        }
        // Both branches force a refresh; only an ordinary foreground clears auto-present
        // suppression first.
        if (isReturnFromLive) {
            // 从直播间返回：与主 Tab 切回同语义，强制刷新入口。
            resolveLive()?.requestEntrance(bypassThrottle = false, forceRefresh = true)
        } else {
            resolveLiveImpl()?.clearAutoPresentSuppression()
            resolveLive()?.requestEntrance(bypassThrottle = false, forceRefresh = true)
        }
    }

    override fun onPullToRefresh() {
        sdebug("onPullToRefresh: forceRefresh live entrance only.")
        resolveLiveImpl()?.clearAutoPresentSuppression()
        // 下拉刷新只刷新直播入口。
        resolveLive()?.requestEntrance(bypassThrottle = false, forceRefresh = true)
    }

    override fun clearSession() {
        sinfo("clearSession: reset scheduler and live cache.")
        // Reset the popup session before the policy. Afterwards it keeps the tab in front but is not
        // ready, so foreground, tab and tenant events stay inert until the next onColdStartReady.
        clearPopupSession()
        liveEntranceTriggerPolicy.onSessionCleared()
    }

    override fun onDeferredInitAllowed() {
        sdebug("onDeferredInitAllowed: forward to no-op slots.")
        // Only the scheduler receives this; the live capability is not notified.
        resolveSchedulerImpl()?.notifyDeferredInitAllowed()
    }

    private fun clearPopupSession() {
        resolveSchedulerImpl()?.clearSession()
        resolveLiveImpl()?.clearSession()
    }

    /** 监听 TenantCapability 租户变更；首次调用在 [initialize]，内部先 cancel 再重新订阅（避免重复注册）。 */
    private fun observeTenantChanges() {
        // Cancels any earlier subscription so that a repeated call does not leave two observers
        // registered.
        tenantSubscription?.cancel()
        val tenant =
            try {
                // An exception from resolve is treated the same as a missing tenant capability.
                Aster.resolve(TenantCapability::class.java)
            } catch (_: Throwable) {
                null
            }
        if (tenant == null) {
            swarn("TenantCapability unavailable; skip tenant clearSession observer.")
            return
        }
        tenantSubscription =
            tenant.observeTenantChange {
                sinfo("Tenant changed: clearSession for cache isolation.")
                // Readiness is read before clearing. clearPopupSession does not touch the policy,
                // so tab and foreground handling keep their state after a tenant switch.
                val shouldRefreshLive = liveEntranceTriggerPolicy.shouldRefreshAfterTenantChanged()
                clearPopupSession()
                if (shouldRefreshLive) {
                    // Like cold start, the fetch after a tenant change bypasses the throttle.
                    resolveLive()?.requestEntrance(bypassThrottle = true, forceRefresh = false)
                } else {
                    // The later onColdStartReady issues its own bypassing request, which then
                    // fetches for the new tenant.
                    sdebug("Tenant change folded into pending cold start entrance request.")
                }
            }
    }

    /** 解析失败时返回 null。 */
    private fun resolveLive(): LivePopupCapability? =
        try {
            Aster.resolve(LivePopupCapability::class.java)
        } catch (_: Throwable) {
            null
        }

    // 仅当解析到的实现是 LivePopupCapabilityImpl 时返回。
    private fun resolveLiveImpl(): LivePopupCapabilityImpl? = resolveLive() as? LivePopupCapabilityImpl

    /**
     * Returns null on a resolve failure or when the scheduler is not PopupSchedulerCapabilityImpl,
     * so the internal hooks are then skipped.
     */
    private fun resolveSchedulerImpl(): PopupSchedulerCapabilityImpl? =
        try {
            Aster.resolve(PopupSchedulerCapability::class.java) as? PopupSchedulerCapabilityImpl
        } catch (_: Throwable) {
            null
        }

    private fun sdebug(message: String) = log(QuillLevel.DEBUG, message)

    private fun sinfo(message: String) = log(QuillLevel.INFO, message)

    private fun swarn(message: String) = log(QuillLevel.WARN, message)

    private fun log(level: QuillLevel, message: String) {
        // When no writer accepts this level and tag, nothing is published.
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isNotEmpty()) {
            Quill.publish(writers, level, TAG, null, message)
        }
    }

    /** 消息构造失败时改为记录失败消息。 */
    private fun sdebug(message: () -> String) {
        // The lambda only runs when a writer exists. If building the message throws, a failure
        // message is published with the preserved throwable instead.
        val level = QuillLevel.DEBUG
        val writers = Quill.selectWriters(level, TAG)
        if (writers.isEmpty()) {
            return
        }
        val text =
            try {
                message()
            } catch (e: Throwable) {
                Quill.publish(
                    writers,
                    level,
                    TAG,
                    Quill.preserveOriginalThrowable(e, null),
                    Quill.messageSupplierFailureMessage(null)
                )
                return
            }
        Quill.publish(writers, level, TAG, null, text)
    }

    /**
     * 直播入口的触发时机策略。
     *
     * - 尚未 [onColdStartReady] 时，前台与租户变更均不刷新入口，切 tab 也不刷新。
     * - 从其他 tab 切回首页 tab：与从直播间返回同语义，强制刷新入口。
     */
    class LiveEntranceTriggerPolicy {
        /**
         * Marked volatile so a flag written by one thread is seen by others reading it.
         */
        @Volatile private var coldStartReady = false

        /**
         * Starts on the home tab, so before any tab event the home tab counts as active.
         */
        private var currentTabScene = TAB_SCENE_HOME

        fun onColdStartReady() {
            coldStartReady = true
        }

        fun onMainTabChanged(tabScene: Int): Boolean {
            val wasHome = currentTabScene == TAB_SCENE_HOME
            currentTabScene = tabScene
            // Refresh happens only on a return to home from another tab after cold start. Leaving
            // home, or staying on it, returns false.
            return coldStartReady && !wasHome && tabScene == TAB_SCENE_HOME
        }

        val isHomeTabActive: Boolean
            get() = currentTabScene == TAB_SCENE_HOME

        /**
         * Example: ready and on tab 2 gives false unless isReturnFromLive is true; when not ready
         * it always gives false.
         */
        fun shouldRefreshOnForeground(isReturnFromLive: Boolean): Boolean = coldStartReady && (isReturnFromLive || isHomeTabActive)

        /** 冷启动完成后，租户变更需重新拉取入口。 */
        fun shouldRefreshAfterTenantChanged(): Boolean = coldStartReady

        fun onSessionCleared() {
            // Only readiness is reset; the current tab is kept for the next session.
            coldStartReady = false
        }
    }
}
