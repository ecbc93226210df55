package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.auth.impl.model.oneclick.AuthOneClickAvailability
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.quill.Quill
import com.brivelix.quill.QuillLevel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

internal object AuthLoginManager {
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
        RESTARTING,
    }

    /**
     * Guards every read-modify-write of activeTransaction, so a stage check and the update that
     * follows it happen as one step.
     */
    private val transactionLock = Any()

    @Volatile
    private var activeTransaction: LoginTransaction? = null
    private val centerLoginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private suspend fun loginWechatCenter(
        activity: Activity,
        code: String,
    ): WechatCenterLoginResult {
        // The request runs in centerLoginScope, not the caller's scope, so cancelling the caller
        // stops only the await, not the request. SupervisorJob keeps one failed request from
        // cancelling the scope.
        val resultJob =
            centerLoginScope.async {
                requestWechatCenterLogin(code)
            }
        val controller = AuthLoginUiController(activity)
        try {
            controller.showCenterLoginLoading()
            return resultJob.await()
        } finally {
            controller.dismissCenterLoginLoading()
        }
    }

    private suspend fun requestWechatCenterLogin(code: String): WechatCenterLoginResult {
        // Stays Failed with no code or message if the flow completes without a usable emission.
        var result: WechatCenterLoginResult = WechatCenterLoginResult.Failed(code = null, message = null)
        AuthRepository().loginWithWechatCode(code).collect {
            when (it) {
                is ArchitectureBusiness.Started -> Unit
                is ArchitectureBusiness.Success -> {
                    // A Success with null data keeps whatever result was set before.
                    it.data?.let { data ->
                        result = WechatCenterLoginResult.Success(data)
                    }
                }

                is ArchitectureBusiness.BindMobileRequired -> {
                    // A blank or null wechatCode is ignored, so the previous result stands.
                    it.wechatCode
                        ?.takeIf(String::isNotBlank)
                        ?.let { wechatCode ->
                            result =
                                WechatCenterLoginResult.NeedBindMobile(
                                    wechatCode = wechatCode,
                                    reason = it.errorMessage,
                                )
                        }
                }

                is ArchitectureBusiness.Failed -> result =
                    WechatCenterLoginResult.Failed(
                        code = it.errorCode,
                        message = it.errorMessage,
                    )

                is ArchitectureBusiness.Cancelled -> result = WechatCenterLoginResult.Cancelled
            }
        }
        // The last usable emission wins.
        return result
    }

    private suspend fun openBindMobile(
        transactionId: String,
        activity: Activity,
        wechatCode: String,
    ): Boolean {
        // Saved before the stage check; each path that does not hand the session on removes it
        // again.
        val sessionId = AuthPendingBindMobileStore.save(wechatCode)
        val started = synchronized(transactionLock) {
            // Binding only starts from REQUESTING_WECHAT_LOGIN on the same transaction; a replaced
            // or advanced transaction gets false.
            activeTransaction
                ?.takeIf { it.id == transactionId }
                ?.takeIf { it.stage == LoginStage.REQUESTING_WECHAT_LOGIN }
                ?.also {
                    it.pendingBindSessionId = sessionId
                    it.stage = LoginStage.BINDING_STARTING
                } != null
        }
        if (!started) {
            AuthPendingBindMobileStore.remove(sessionId)
            return false
        }
        val bindStarted =
            launchBindMobileEntry(
                transactionId = transactionId,
                activity = activity,
                sessionId = sessionId,
            )
        if (!bindStarted) {
            AuthPendingBindMobileStore.remove(sessionId)
            synchronized(transactionLock) {
                // Rolls back only if this session is still the pending one, so a newer binding
                // attempt is left alone.
                activeTransaction
                    ?.takeIf { it.id == transactionId && it.pendingBindSessionId == sessionId }
                    ?.also {
                        it.pendingBindSessionId = null
                        it.stage = LoginStage.REQUESTING_WECHAT_LOGIN
                    }
            }
        }
        return bindStarted
    }

    // Tries one-click binding first and falls back to SMS binding when it is unavailable or not submitted.
    private suspend fun launchBindMobileEntry(
        transactionId: String,
        activity: Activity,
        sessionId: String,
    ): Boolean {
        // The session may already have been removed, so there is nothing to bind.
        if (AuthPendingBindMobileStore.get(sessionId) == null) return false
        when (val availability = checkAvailability(activity)) {
            is AuthOneClickAvailability.Available -> {
                if (
                    !transition(
                        transactionId = transactionId,
                        expected = setOf(LoginStage.BINDING_STARTING),
                        target = LoginStage.ONE_CLICK_BINDING,
                    )
                ) {
                    return false
                }
                // Read under the lock because the transaction may be replaced at any time.
                val agreementAccepted =
                    synchronized(transactionLock) {
                        activeTransaction
                            ?.takeIf { it.id == transactionId }
                            ?.agreementAccepted == true
                    }
                // Created before registration; if registration fails it is cancelled below so it
                // does not outlive the attempt.
                val pageAwaitJob = observeOneClickBindingPageLaunch(transactionId, sessionId)
                val registered =
                    synchronized(transactionLock) {
                        activeTransaction
                            ?.takeIf { it.id == transactionId }
                            ?.takeIf {
                                it.stage == LoginStage.ONE_CLICK_BINDING &&
                                    it.pendingBindSessionId == sessionId
                            }
                            ?.also {
                                // Only one page awaiter per transaction; an older one is cancelled
                                // when replaced.
                                it.oneClickBindingPageAwaitJob?.cancel()
                                it.oneClickBindingPageAwaitJob = pageAwaitJob
                            }
                            ?.let { true }
                            ?: false
                    }
                if (!registered) {
                    pageAwaitJob.cancel()
                    return false
                }
                val submitted =
                    withContext(Dispatchers.Main.immediate) {
                        launchBindMobileSubmitted(
                            activity = activity,
                            agreementAccepted = agreementAccepted,
                            activityScopeId = transactionId,
                            sessionId = sessionId,
                        )
                    }
                if (submitted) return true

                // Tears down the awaiter and returns the stage to BINDING_STARTING before falling
                // back, so SMS binding starts from a clean state.
                cancelOneClickBindingPageAwaiter(
                    transactionId = transactionId,
                    sessionId = sessionId,
                )
                transition(
                    transactionId = transactionId,
                    expected = setOf(LoginStage.ONE_CLICK_BINDING),
                    target = LoginStage.BINDING_STARTING,
                )
                val level = QuillLevel.WARN
                val writers = Quill.selectWriters(level, "AuthLoginManager")
                // The message is built and published only when some writer accepts this level.
                if (writers.isNotEmpty()) {
                    Quill.publish(
                        writers,
                        level,
                        "AuthLoginManager",
                        null,
                        "One-click binding was not submitted, use SMS binding.",
                    )
                }
                return openSmsBinding(transactionId, activity, sessionId)
            }

            else -> {
                val level = QuillLevel.INFO
                val writers = Quill.selectWriters(level, "AuthLoginManager")
                if (writers.isNotEmpty()) {
                    val reason =
                        try {
                            "One-click binding unavailable, use SMS binding. availability=${availability::class.java.simpleName}"
                        } catch (e: Throwable) {
                            // A failure while building the message is logged in its place, and the
                            // normal message is skipped.
                            Quill.publish(
                                writers,
                                level,
                                "AuthLoginManager",
                                Quill.preserveOriginalThrowable(e, null),
                                Quill.messageSupplierFailureMessage(null),
                            )
                            null
                        }
                    if (reason != null) {
                        Quill.publish(writers, level, "AuthLoginManager", null, reason)
                    }
                }
                return openSmsBinding(transactionId, activity, sessionId)
            }
        }
    }

    private suspend fun openSmsBinding(
        transactionId: String,
        activity: Activity,
        sessionId: String,
    ): Boolean =
        withContext(Dispatchers.Main.immediate) {
            openSmsBindingScreen(
                transactionId = transactionId,
                activity = activity,
                sessionId = sessionId,
            )
        }

}
