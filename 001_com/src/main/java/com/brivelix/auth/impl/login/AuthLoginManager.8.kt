package com.brivelix.auth.impl.login

import android.app.Activity
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.auth.impl.model.domain.AuthPendingBindMobileContext
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.auth.impl.ui.activity.AuthSmsLoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AuthLoginManager {

    private suspend fun bindWechatMobileWithJVerify(
        activity: Activity,
        pendingContext: AuthPendingBindMobileContext,
        token: String,
    ): OneClickBindCenterResult {
        // The request runs in centerLoginScope, not the caller's scope, so cancelling the caller
        // stops only the await, not the bind request. It starts before the loading UI is shown.
        val bindDeferred = centerLoginScope.async {
            requestWechatMobileBindingWithJVerify(
                pendingContext = pendingContext,
                token = token,
            )
        }
        val loadingController = AuthLoginUiController(activity)
        try {
            loadingController.showCenterLoginLoading()
            return bindDeferred.await()
        } finally {
            loadingController.dismissCenterLoginLoading()
        }
    }

    private suspend fun requestWechatMobileBindingWithJVerify(
        pendingContext: AuthPendingBindMobileContext,
        token: String,
    ): OneClickBindCenterResult {
        // If the flow completes with only None or with no emissions, this Failed default is
        // returned. Otherwise the last Success or Failure emitted wins.
        var finalResult: OneClickBindCenterResult = OneClickBindCenterResult.Failed(null, null)
        AuthRepository().bindWechatMobileWithJVerify(
            pendingContext = pendingContext,
            token = token,
        ).collect { business ->
            when (business) {
                is ArchitectureBusiness.None -> {

                }

                is ArchitectureBusiness.Success -> {
                    finalResult = business.data.let { data ->
                        OneClickBindCenterResult.Success(
                            token = buildCommonAuthTokenBusinessModelFromCenterAuthToken(
                                data = data,
                                metadata = business.metadata,
                            ),
                        )
                    }
                }

                is ArchitectureBusiness.Failure<*> -> {
                    // Both fallback codes are THIRD_PARTY_BIND_FAILED, so failures without a
                    // usable code map to the bind failure.
                    finalResult = business.metadata.toCenterBindFailureResultFromFailure(
                        fallbackCode = AuthResultCode.THIRD_PARTY_BIND_FAILED,
                        thirdPartyFallbackCode = AuthResultCode.THIRD_PARTY_BIND_FAILED,
                    )
                }
            }
        }
        return finalResult
    }

    private suspend fun loginCenter(activity: Activity, token: String): CenterLoginResult {
        // The request runs in centerLoginScope, so cancelling the caller does not cancel the
        // request itself.
        val centerLoginDeferred = centerLoginScope.async {
            requestCenterLogin(token)
        }
        val loadingController = AuthLoginUiController(activity)
        try {
            loadingController.showCenterLoginLoading()
            return centerLoginDeferred.await()
        } finally {
            loadingController.dismissCenterLoginLoading()
        }
    }

    private suspend fun requestCenterLogin(token: String): CenterLoginResult {
        // Returned as-is when no Success or Failure is emitted. Each later emission overwrites the
        // earlier one.
        var finalResult: CenterLoginResult = CenterLoginResult.Failed(null)
        AuthRepository().loginWithJVerify(token).collect { business ->
            when (business) {
                is ArchitectureBusiness.None -> {

                }

                is ArchitectureBusiness.Success -> {
                    finalResult = business.data.let { centerToken ->
                        val recordedToken = recordCommonAuthTokenLoginSuccessFromCenterToken(
                            token = centerToken,
                            metadata = business.metadata.updateMetadata(
                                apiPath = AuthTrackEventId.CENTER_LOGIN,
                                resultCode = AuthResultCode.SUCCESS,
                            ),
                        )
                        CenterLoginResult.Success(token = recordedToken)
                    }
                }

                is ArchitectureBusiness.Failure<*> -> {
                    finalResult = business.metadata.toCenterLoginFailureResult()
                }
            }
        }
        return finalResult
    }

    private fun observeOneClickBindingPageLaunch(
        transactionId: String,
        sessionId: String,
    ): Job {
        // UNDISPATCHED runs the body on the calling thread up to its first suspension before the
        // Job is returned.
        return loginScope.launch(start = CoroutineStart.UNDISPATCHED) {
            val result = AuthOneClickBindingCoordinator.awaitLaunch(
                transactionId = transactionId,
                sessionId = sessionId,
            )
            // Only a confirmed launch closes the SMS host. Any other result leaves it open.
            when (result) {
                is AuthOneClickBindingLaunchResult.Launched -> {
                    finishSmsLoginHost(transactionId = transactionId)
                }

                else -> {

                }
            }
        }
    }

    private fun cancelOneClickBindingPageAwaiter(
        transactionId: String,
        sessionId: String,
    ) {
        // The job is taken and cleared under the lock but cancelled outside it. A repeat call
        // therefore finds null, and a call for another transaction or session returns without
        // touching the current awaiter.
        val awaitJob = synchronized(transactionLock) {
            val current = activeTransaction ?: return
            if (current.id != transactionId || current.pendingBindSessionId != sessionId) {
                return
            }
            current.oneClickBindingPageAwaitJob.also {
                current.oneClickBindingPageAwaitJob = null
            }
        }
        awaitJob?.cancel()
    }

    private fun finishSmsLoginHost(transactionId: String) {
        // Reading and clearing the reference together lets the host be finished at most once per
        // stored reference.
        val activity: AuthSmsLoginActivity = synchronized(transactionLock) {
            val current = activeTransaction ?: return
            if (current.id != transactionId) {
                return
            }
            current.smsLoginActivityRef?.get().also {
                current.smsLoginActivityRef = null
            }
        } ?: return
        if (activity.isFinishing || activity.isDestroyed) {
            return
        }
        activity.finishFromCoordinator()
    }

    companion object {
        /**
         * Volatile because activeTransaction may be read from Main and IO threads. Writes that
         * must agree with the checks go through transactionLock.
         */
        @Volatile
        private var activeTransaction: LoginTransaction? = null

        // UI-bound work runs on the main thread; center requests run on IO.
        private val loginScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
        private val centerLoginScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

        private val transactionLock = Any()
    }

}
