/*
 * Drives a screen that binds a mobile number for a pending login: the user types a number,
 * requests an SMS code, types the six-digit code and submits both with the pending context stored
 * under sessionId. Every input change goes through refreshUiState, which works out both button
 * flags from the trimmed values, from whether a pending context existed at construction, and from
 * the resend countdown. A successful send stores a wall-clock timestamp and starts a countdown,
 * and init restores that countdown from the timestamp so the wait outlasts this instance. Results
 * leave through flows: bindSucceeded, restartLoginMessage when the pending context is missing or
 * rejected, and focus requests after a code is sent.
 */
package com.brivelix.auth.impl.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.brivelix.architecture.business.function.consumeError
import com.brivelix.architecture.business.function.consumeLoading
import com.brivelix.architecture.business.function.consumeSuccessMeta
import com.brivelix.architecture.business.model.ArchitectureBusiness
import com.brivelix.architecture.business.processor.BusinessErrorProcessor
import com.brivelix.architecture.ui.message.UiMessage
import com.brivelix.architecture.ui.message.UiMessageImportance
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.model.domain.AuthErrorCode
import com.brivelix.auth.impl.model.state.AuthBindMobileUiState
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.auth.impl.session.AuthPendingBindMobileStore
import com.brivelix.common.function.isMobile
import com.brivelix.common.function.toUiMessage
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.viewmodel.CommonViewModel
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class AuthBindMobileViewModel(
    private val application: Application,
    private val sessionId: String
) : CommonViewModel() {
    private val repository = AuthRepository()
    private val localStoreSpace = LocalStore.space(LOCAL_STORE_SPACE_AUTH)
    /**
     * Read once here and only used for pendingSessionAvailable; both request paths read the store
     * again, so a context removed after construction is still noticed.
     */
    private val pendingContext = AuthPendingBindMobileStore.get(sessionId)
    private val mutableUiState = MutableStateFlow(AuthBindMobileUiState().refreshUiState())
    private val mutableSendSmsText = MutableStateFlow(buildSendSmsText(0))
    /**
     * No replay: an emit only reaches collectors active at that moment, so the code field gets
     * focus only if the screen is collecting when a send succeeds.
     */
    private val mutableFocusCodeRequests = MutableSharedFlow<Unit>()
    private val mutableBindSucceeded = MutableStateFlow(false)
    /**
     * Non-null means the screen should go back to login and show this text; set for an expired
     * context or a reauthorization error.
     */
    private val mutableRestartLoginMessage = MutableStateFlow<String?>(null)

    val uiState = mutableUiState.asStateFlow()
    val sendSmsText = mutableSendSmsText.asStateFlow()
    val focusCodeRequests = mutableFocusCodeRequests.asSharedFlow()
    val bindSucceeded = mutableBindSucceeded.asStateFlow()
    val restartLoginMessage = mutableRestartLoginMessage.asStateFlow()
    val pendingSessionAvailable: Boolean = pendingContext != null

    private var sendSmsRequestJob: Job? = null
    private var sendSmsCountdownJob: Job? = null
    private var bindRequestJob: Job? = null
    /**
     * Read by refreshUiState; while positive it keeps sendSmsEnabled false.
     */
    private var sendSmsCountdownSeconds = 0
    /**
     * Makes releasePendingSession remove the stored context at most once per instance.
     */
    private var pendingSessionReleased = false

    init {
        restoreSendSmsCountdown()
    }

    fun onMobileChanged(mobile: String) {
        mutableUiState.update { it.copy(mobile = mobile).refreshUiState() }
    }

    fun onCodeChanged(code: String) {
        // Keeps only digits and then the first six, e.g. "12 34-5678" becomes "123456", so a
        // pasted code fills the field exactly.
        mutableUiState.update { it.copy(code = code.filter(Char::isDigit).take(SMS_CODE_LENGTH)).refreshUiState() }
    }

    fun sendBindMobileSmsCode() {
        // Ignores taps while a send is still in flight, so a second SMS is not requested.
        if (sendSmsRequestJob?.isActive == true) return
        // Checks the store, not the cached pendingContext, so a context that expired after the
        // screen opened still leads back to login.
        if (AuthPendingBindMobileStore.get(sessionId) == null) {
            requestLoginRestartForExpiredSession()
            return
        }
        val state = uiState.value
        if (!state.sendSmsEnabled) {
            showTextMessage(
                message = application.getString(R.string.auth_sms_login_mobile_invalid),
                tone = UiMessageTone.ERROR
            )
            return
        }
        val mobile = state.mobile.trim()
        sendSmsRequestJob = viewModelScope.launch {
            repository.sendBindMobileSmsCode(mobile)
                .consumeLoading(this@AuthBindMobileViewModel)
                .consumeError(this@AuthBindMobileViewModel)
                .consumeSuccessMeta()
                .collect {
                    // Wall-clock time because a later instance compares it with currentTimeMillis
                    // in restoreSendSmsCountdown; written before the countdown starts so a restart
                    // mid-wait can restore it.
                    localStoreSpace.writeLong(
                        key = LOCAL_STORE_KEY_BIND_SMS_SENT_AT_MILLIS,
                        value = System.currentTimeMillis()
                    )
                    showTextMessage(
                        message = application.getString(R.string.auth_sms_login_send_code_success),
                        tone = UiMessageTone.SUCCESS
                    )
                    // Clears any old code so the new one is typed fresh, then asks the view to
                    // focus the code field.
                    mutableUiState.update { it.copy(code = "").refreshUiState() }
                    mutableFocusCodeRequests.emit(Unit)
                    startSendSmsCountdown(SEND_SMS_COUNTDOWN_SECONDS)
                }
        }
    }

    fun bindWechatMobile() {
        if (bindRequestJob?.isActive == true) return
        val state = uiState.value
        if (!state.bindEnabled) {
            showTextMessage(
                message = application.getString(R.string.auth_bind_mobile_input_invalid),
                tone = UiMessageTone.ERROR
            )
            return
        }
        // This fresh lookup, not the field, is what gets sent to the repository.
        val pendingContext = AuthPendingBindMobileStore.get(sessionId)
        if (pendingContext == null) {
            requestLoginRestartForExpiredSession()
            return
        }
        val mobile = state.mobile.trim()
        val code = state.code.trim()
        bindRequestJob = viewModelScope.launch {
            repository.bindWechatMobile(
                pendingContext = pendingContext,
                mobile = mobile,
                code = code
            ).consumeLoading(this@AuthBindMobileViewModel)
                .consumeError(object : BusinessErrorProcessor {
                    override fun onBusinessError(error: ArchitectureBusiness.Error<*, *>) {
                        handleBindMobileError(error)
                    }
                })
                .consumeSuccessMeta()
                .collect {
                    // Released before success is flagged, so the pending context is not reused
                    // after binding.
                    releasePendingSession()
                    showTextMessage(
                        message = application.getString(R.string.auth_bind_mobile_success),
                        tone = UiMessageTone.SUCCESS
                    )
                    mutableBindSucceeded.value = true
                }
        }
    }

    fun releasePendingSession() {
        if (pendingSessionReleased) return
        pendingSessionReleased = true
        AuthPendingBindMobileStore.remove(sessionId)
    }

    private fun handleBindMobileError(error: ArchitectureBusiness.Error<*, *>) {
        // Metadata that is not BusinessMetadata gives a null code, which is passed to the
        // AuthErrorCode checks as is.
        val code = (error.metadata as? BusinessMetadata)?.code
        // Checked in order: reauthorization drops the pending context and sends the user to login
        // with the error's message; a high-importance code shows that message at HIGH importance
        // with ERROR tone; anything else falls through.
        if (AuthErrorCode.requiresWechatReauthorization(code)) {
            releasePendingSession()
            mutableRestartLoginMessage.value = error.exception.toUiMessage().message.toString()
            return
        }
        if (AuthErrorCode.requiresHighImportanceMessage(code)) {
            showUiMessage(
                error.exception.toUiMessage().copy(
                    importance = UiMessageImportance.HIGH,
                    tone = UiMessageTone.ERROR
                )
            )
            return
        }
        // The same default handling the send request gets by passing this view model to
        // consumeError.
        onBusinessError(error)
    }

    private fun requestLoginRestartForExpiredSession() {
        releasePendingSession()
        mutableRestartLoginMessage.value = application.getString(R.string.auth_bind_mobile_session_expired)
    }

    private fun restoreSendSmsCountdown() {
        viewModelScope.launch {
            val sentAtMillis = localStoreSpace.readLong(LOCAL_STORE_KEY_BIND_SMS_SENT_AT_MILLIS)
            // No stored timestamp and an expired one both give 0.
            val remainingSeconds = sentAtMillis?.let(::calculateRestoredRemainingSeconds) ?: 0
            if (remainingSeconds > 0) {
                startSendSmsCountdown(remainingSeconds)
            } else if (sentAtMillis != null) {
                localStoreSpace.writeLong(
                    key = LOCAL_STORE_KEY_BIND_SMS_SENT_AT_MILLIS,
                    value = null
                )
            }
        }
    }

    private fun startSendSmsCountdown(remainingSeconds: Int) {
        // Cancelled first so a new send replaces the running loop instead of two loops writing the
        // label.
        sendSmsCountdownJob?.cancel()
        sendSmsCountdownJob = viewModelScope.launch {
            // The deadline uses nanoTime, which is monotonic, so changing the device clock
            // mid-wait does not stretch or cut the wait.
            val deadlineNanos = System.nanoTime() + remainingSeconds.toLong() * NANOS_PER_SECOND
            while (true) {
                val seconds = calculateRemainingSeconds(deadlineNanos)
                updateSendSmsCountdown(seconds)
                if (seconds <= 0) {
                    localStoreSpace.writeLong(
                        key = LOCAL_STORE_KEY_BIND_SMS_SENT_AT_MILLIS,
                        value = null
                    )
                    break
                }
                // Sampling every 500 ms keeps the shown second within half a second of the
                // deadline; a 1 s delay plus loop time would drift.
                delay(SEND_SMS_COUNTDOWN_SAMPLE_DURATION)
            }
        }
    }

    private fun calculateRemainingSeconds(deadlineNanos: Long): Int {
        val remainingNanos = deadlineNanos - System.nanoTime()
        // Ceiling division: 1.2 s left gives (1.2e9 + 1e9 − 1) / 1e9 = 2, so the label shows 1
        // only in the last second and reaches 0 at the deadline.
        return if (remainingNanos <= 0) {
            0
        } else {
            ((remainingNanos + NANOS_PER_SECOND - 1L) / NANOS_PER_SECOND).toInt()
        }
    }

    // Rounds up so that a partially elapsed second still counts as remaining.
    private fun calculateRestoredRemainingSeconds(sentAtMillis: Long): Int {
        // Clamping covers clock changes: a timestamp in the future counts as 0 ms elapsed, giving
        // a full 60 s, and one far in the past counts as 60 000 ms. Example: sent 15 400 ms ago
        // leaves 44 600 ms, shown as 45 s.
        val elapsedMillis = (System.currentTimeMillis() - sentAtMillis)
            .coerceIn(0L, SEND_SMS_COUNTDOWN_MILLIS)
        val remainingMillis = SEND_SMS_COUNTDOWN_MILLIS - elapsedMillis
        return if (remainingMillis <= 0L) {
            0
        } else {
            ((remainingMillis + 1_000L - 1L) / 1_000L).toInt()
        }
    }

    private fun updateSendSmsCountdown(seconds: Int) {
        // Set before the update below because refreshUiState reads it to decide sendSmsEnabled.
        sendSmsCountdownSeconds = seconds
        mutableSendSmsText.value = buildSendSmsText(seconds)
        mutableUiState.update { it.refreshUiState() }
    }

    /**
     * Called after every input or countdown change, so both flags always come from current values
     * and are never set directly.
     */
    private fun AuthBindMobileUiState.refreshUiState(): AuthBindMobileUiState {
        val trimmedMobile = mobile.trim()
        val trimmedCode = code.trim()
        val mobileValid = trimmedMobile.isMobile()
        // Send needs a pending context, a valid number and no running wait; bind needs a context,
        // a valid number and exactly six code characters, which onCodeChanged limits to digits.
        return copy(
            sendSmsEnabled = pendingSessionAvailable && mobileValid && sendSmsCountdownSeconds <= 0,
            bindEnabled = pendingSessionAvailable && mobileValid && trimmedCode.length == SMS_CODE_LENGTH
        )
    }

    private fun showTextMessage(message: String, tone: UiMessageTone) {
        showUiMessage(
            UiMessage(
                message = message,
                importance = UiMessageImportance.LOW,
                tone = tone
            )
        )
    }

    private fun buildSendSmsText(seconds: Int): String {
        return if (seconds > 0) {
            application.getString(R.string.auth_sms_login_send_code_retry, seconds)
        } else {
            application.getString(R.string.auth_sms_login_send_code)
        }
    }

    private companion object {
        const val SMS_CODE_LENGTH = 6
        const val SEND_SMS_COUNTDOWN_SECONDS = 60
        /**
         * Must stay equal to SEND_SMS_COUNTDOWN_SECONDS × 1000 so a restored wait matches a fresh
         * one.
         */
        const val SEND_SMS_COUNTDOWN_MILLIS = 60_000L
        const val LOCAL_STORE_SPACE_AUTH = "auth"
        /**
         * The key does not include sessionId, so the wait carries over to any later bind screen
         * using this store space.
         */
        const val LOCAL_STORE_KEY_BIND_SMS_SENT_AT_MILLIS = "bind_mobile_sms_sent_at_millis"
        const val NANOS_PER_SECOND = 1_000_000_000L
        val SEND_SMS_COUNTDOWN_SAMPLE_DURATION = 500.milliseconds
    }
}
