/*
 * Runs a WeChat authorization request and maps its outcome to a Result. requestAuthCode checks
 * that the gateway is ready, tags the request with a fresh state string, subscribes to the result
 * flow, then submits the request and waits for the result carrying that state. An optional return
 * signal races that result, and whichever finishes first decides the outcome.
 */
package com.brivelix.auth.impl.usecase

import com.brivelix.common.wechat.CommonWechat
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.selects.select

class AuthWechatLoginUseCase(
    private val gateway: Gateway = CommonWechatGateway,
) {
    enum class Scene(internal val statePrefix: String) {
        SMS_LOGIN("auth_sms_login_"),
        JVERIFY_LOGIN("auth_jverify_login_");
    }

    sealed interface Result {
        data class Success(val code: String) : Result
        data object Cancelled : Result
        data object NotInstalled : Result
        data object Unavailable : Result
        data object LaunchFailed : Result
        data class AuthFailed(
            val errCode: Int,
            val message: String?
        ) : Result
    }

    suspend fun requestAuthCode(
        scene: Scene,
        awaitRequestReturn: (suspend () -> Unit)? = null,
        onRequestSubmitted: suspend () -> Unit = {}
    ): Result {
        // Unavailable is checked before NotInstalled, so an unconfigured or uninitialized gateway
        // reports Unavailable even when the app is missing.
        if (!gateway.isConfigured() || !gateway.isInitialized()) {
            return Result.Unavailable
        }
        if (!gateway.isInstalled()) {
            return Result.NotInstalled
        }

        val state = buildAuthState(scene)
        return coroutineScope {
            // Starting undispatched subscribes the collector before requestAuth runs, so a result
            // emitted right after submission is not missed.
            val authResult = async(start = CoroutineStart.UNDISPATCHED) {
                gateway.authResults.first { it.state == state }
            }

            val requestSent = gateway.requestAuth(state)
            if (!requestSent) {
                // The collector is still waiting on the flow, so it must be cancelled or
                // coroutineScope would never finish.
                authResult.cancel()
                return@coroutineScope Result.LaunchFailed
            }
            onRequestSubmitted()

            // With no return signal, this suspends until a result with this state arrives.
            if (awaitRequestReturn == null) {
                return@coroutineScope authResult.await().toAuthSceneResult()
            }

            val requestReturned = async(start = CoroutineStart.UNDISPATCHED) {
                awaitRequestReturn()
            }
            try {
                // Returning from the request before an auth result arrives counts as a cancellation.
                select {
                    authResult.onAwait { it.toAuthSceneResult() }
                    requestReturned.onAwait {
                        Result.Cancelled
                    }
                }
            } finally {
                // Cancels the losing branch so the scope can complete.
                authResult.cancel()
                requestReturned.cancel()
            }
        }
    }

    private fun CommonWechat.AuthResult.toAuthSceneResult(): Result {
        return when {
            // A success whose code is null or blank becomes AuthFailed with the reported error
            // fields.
            success -> code?.trim()?.takeIf { it.isNotEmpty() }?.let(Result::Success)
                ?: Result.AuthFailed(errCode = errCode, message = errStr)
            cancelled -> Result.Cancelled
            else -> Result.AuthFailed(errCode = errCode, message = errStr)
        }
    }

    private fun buildAuthState(scene: Scene): String {
        // Millis plus nanos make a result from an earlier request unlikely to match this one; for
        // example, SMS_LOGIN at millis 1000 and nanos 42 gives auth_sms_login_1000_42.
        return "${scene.statePrefix}${System.currentTimeMillis()}_${System.nanoTime()}"
    }

    interface Gateway {
        val authResults: Flow<CommonWechat.AuthResult>
        fun isConfigured(): Boolean
        fun isInitialized(): Boolean
        fun isInstalled(): Boolean
        fun requestAuth(state: String): Boolean
    }

    private object CommonWechatGateway : Gateway {
        override val authResults: Flow<CommonWechat.AuthResult> = CommonWechat.authResults

        override fun isConfigured(): Boolean = CommonWechat.isConfigured()

        override fun isInitialized(): Boolean = CommonWechat.isInitialized()

        override fun isInstalled(): Boolean = CommonWechat.isInstalled()

        override fun requestAuth(state: String): Boolean = CommonWechat.requestAuth(state)
    }
}
