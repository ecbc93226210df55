/*
 * Drives an SMS-code login screen through three state flows: the form state, the label of the send
 * button, and a flag that is set once login succeeds. Each input handler copies its value into the
 * UI state and then passes the result through refreshEnabledState, which works out both button
 * flags from the mobile number, the code, the agreement box and the countdown field. A successful
 * send saves a wall-clock timestamp in the "auth" local store space and starts a countdown that
 * runs on the monotonic clock. On construction that timestamp is read back, so a countdown that
 * has not expired carries on. Entering a full code starts a login, and the error metadata decides
 * whether a failure is shown at high importance or handed to the default handler.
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
import com.brivelix.auth.impl.model.state.AuthSmsLoginUiState
import com.brivelix.auth.impl.repository.AuthRepository
import com.brivelix.common.function.isMobile
import com.brivelix.common.function.toUiMessage
import com.brivelix.common.model.business.BusinessMetadata
import com.brivelix.common.storage.LocalStore
import com.brivelix.common.storage.LocalStoreSpace
import com.brivelix.common.viewmodel.CommonViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * 短信验证码登录页的 ViewModel：维护表单状态、发码倒计时与登录请求。
 */
internal class AuthSmsLoginViewModel(
    private val application: Application,
) : CommonViewModel() {

    private val repository = AuthRepository()
    private val localStoreSpace: LocalStoreSpace = LocalStore.space(LOCAL_STORE_SPACE_AUTH)
    /**
     * Each job reference lets its entry point skip a new launch while the previous one is still
     * active.
     */
    private var sendSmsRequestJob: Job? = null
    private var loginRequestJob: Job? = null
    private var sendSmsCountdownJob: Job? = null
    /**
     * refreshEnabledState reads this field, so the button flags depend on the countdown even
     * though the field is not part of the UI state.
     */
    private var sendSmsCountdownSeconds: Int = 0

    private val mutableUiState = MutableStateFlow(
        AuthSmsLoginUiState()
            .refreshEnabledState()
    )
    /**
     * The initial label is built with no countdown and the code input hidden, so it starts as the
     * first-time send text.
     */
    private val mutableSendSmsText = MutableStateFlow(
        application.buildSendSmsText(
            sendSmsCountdownSeconds = 0,
            codeInputVisible = false
        )
    )
    private val mutableLoginSucceeded = MutableStateFlow(false)

    val uiState: StateFlow<AuthSmsLoginUiState> = mutableUiState.asStateFlow()
    val sendSmsText = mutableSendSmsText.asStateFlow()
    val loginSucceeded = mutableLoginSucceeded.asStateFlow()

    /**
     * The init block comes after all property initializers, so the store space and the flows
     * already exist when the restore coroutine starts.
     */
    init {
        restoreSendSmsCountdown()
    }

    fun onMobileChanged(mobile: String) {
        mutableUiState.update { state ->
            state.copy(mobile = mobile)
                .refreshEnabledState()
        }
    }

    /**
     * 更新验证码输入。
     *
     * 只保留数字并截取到验证码长度；输入满 6 位且与上一次不同时自动发起登录。
     */
    fun onCodeChanged(code: String) {
        // For example, "12a3 4567" keeps only its digits, "1234567", and is then cut to "123456".
        val filteredCode = code.filter { it.isDigit() }.take(SMS_CODE_LENGTH)
        // The old code is read before the update so that the comparison below sees the previous
        // value. Deleting one digit and retyping it turns "12345" into "123456", which counts as
        // new and retries the login.
        val previousCode = uiState.value.code
        mutableUiState.update { state ->
            state.copy(code = filteredCode)
                .refreshEnabledState()
        }
        if (filteredCode.length == SMS_CODE_LENGTH && filteredCode != previousCode) {
            loginWithSmsCode()
        }
    }

    fun onAgreementCheckedChanged(checked: Boolean) {
        mutableUiState.update { state ->
            state.copy(agreementChecked = checked)
                .refreshEnabledState()
        }
    }

    /**
     * 从验证码输入返回手机号输入。
     *
     * 返回只切换输入阶段，不主动修改已保存的手机号快照。
     */
    fun onCodeInputBack() {
        mutableUiState.update { state ->
            state.copy(
                codeInputVisible = false
            ).refreshEnabledState()
        }
        // This must run after the update because the label reads codeInputVisible from uiState.
        updateSendSmsText()
    }

    /**
     * 发送登录短信验证码。
     *
     * 参数：
     * - 不接收外部参数，入口直接读取登录页当前已经确认的手机号快照。
     *
     * 行为：
     * 1. 只要存在进行中的发码请求就直接拦截，避免重复创建协程。
     * 2. 请求启动前先校验协议确认与手机号格式，尽量把基础拦截前移到 ViewModel。
     */
    fun sendLoginSmsCode() {
        if (sendSmsRequestJob?.isActive == true) {
            return
        }
        val currentState = uiState.value
        if (!currentState.agreementChecked) {
            showTextMessage(
                message = application.getString(R.string.auth_sms_login_agreement_required),
                tone = UiMessageTone.WARNING
            )
            return
        }
        // sendSmsEnabled combines the mobile format check with "countdown at zero", as computed in
        // refreshEnabledState.
        if (!currentState.sendSmsEnabled) {
            showTextMessage(
                message = application.getString(R.string.auth_sms_login_mobile_invalid),
                tone = UiMessageTone.ERROR
            )
            return
        }
        // The trimmed mobile number is captured before the launch, so edits made during the
        // request do not change what is sent.
        val mobile = currentState.mobile.trim()
        sendSmsRequestJob = viewModelScope.launch {
            repository.sendLoginSmsCode(mobile = mobile)
                .consumeLoading(this@AuthSmsLoginViewModel)
                .consumeError(this@AuthSmsLoginViewModel)
                .consumeSuccessMeta()
                .collect {
                    // The wall clock is used here because the value has to be compared after a
                    // process restart, and System.nanoTime values are not comparable across
                    // processes.
                    localStoreSpace.writeLong(
                        LOCAL_STORE_KEY_LOGIN_SMS_SENT_AT_MILLIS,
                        System.currentTimeMillis()
                    )
                    showTextMessage(
                        message = application.getString(R.string.auth_sms_login_send_code_success),
                        tone = UiMessageTone.SUCCESS
                    )
                    // Clearing the code means the same six digits typed after a resend count as a
                    // change in onCodeChanged.
                    mutableUiState.update { state ->
                        state.copy(
                            code = "",
                            codeInputVisible = true
                        ).refreshEnabledState()
                    }
                    // The label is refreshed here for the newly visible code input, then the
                    // countdown at once overwrites it with the retry text.
                    updateSendSmsText()
                    startSendSmsCountdown(SEND_SMS_COUNTDOWN_SECONDS)
                }
        }
    }

    /**
     * 验证码填满后自动发起一次登录请求。
     *
     * 协议确认、手机号与验证码状态统一由 loginEnabled 守卫。
     */
    private fun loginWithSmsCode() {
        if (loginRequestJob?.isActive == true) {
            return
        }
        val currentState = uiState.value
        if (!currentState.loginEnabled) {
            return
        }
        val mobile = currentState.mobile.trim()
        val code = currentState.code.trim()
        loginRequestJob = viewModelScope.launch {
            repository.loginWithSmsCode(
                mobile = mobile,
                code = code
            )
                .consumeLoading(this@AuthSmsLoginViewModel)
                .consumeError(object : BusinessErrorProcessor {
                    override fun onBusinessError(error: ArchitectureBusiness.Error<*, *>) {
                        // The code is taken from the metadata only when it is a BusinessMetadata;
                        // any other metadata yields null.
                        error.exception.toHighImportanceSmsLoginUiMessage(
                            (error.metadata as? BusinessMetadata)?.code
                        )
                            ?.let(this@AuthSmsLoginViewModel::showUiMessage)
                            ?: this@AuthSmsLoginViewModel.onBusinessError(error)
                    }
                })
                .consumeSuccessMeta()
                .collect {
                    showTextMessage(
                        message = application.getString(R.string.auth_sms_login_success),
                        tone = UiMessageTone.SUCCESS
                    )
                    // Nothing in this class resets the flag, so it stays true after the first
                    // success.
                    mutableLoginSucceeded.value = true
                }
        }
    }

    /**
     * 恢复上一次发码后的倒计时。
     *
     * 这里从 localStoreSpace 读取持久化时间戳，并按实际经过的时间补算剩余秒数；
     * 已过期的时间戳会被清除。
     */
    private fun restoreSendSmsCountdown() {
        viewModelScope.launch {
            val sentAtMillis = localStoreSpace.readLong(LOCAL_STORE_KEY_LOGIN_SMS_SENT_AT_MILLIS)
            // A missing timestamp gives 0, which leaves the send button free.
            val restoredSeconds = sentAtMillis?.calculateRestoredRemainingSeconds() ?: 0
            if (restoredSeconds > 0) {
                startSendSmsCountdown(restoredSeconds)
            } else if (sentAtMillis != null) {
                localStoreSpace.writeLong(
                    LOCAL_STORE_KEY_LOGIN_SMS_SENT_AT_MILLIS,
                    null
                )
            }
        }
    }

    /**
     * 启动发码倒计时。
     *
     * 实现策略：
     * 1. 优先使用单调时钟作为运行中的数据源，避免受系统时间回拨影响。
     * 2. 每 500ms 采样一次剩余秒数。
     * 3. 倒计时结束后清除持久化的发码时间戳。
     */
    private fun startSendSmsCountdown(remainingSeconds: Int) {
        // Cancelling first ensures that only one loop writes sendSmsCountdownSeconds.
        sendSmsCountdownJob?.cancel()
        sendSmsCountdownJob = viewModelScope.launch {
            // Int times Long gives a Long, so 60 seconds becomes 60,000,000,000 ns with no Int
            // overflow.
            val countdownDeadlineNanos = System.nanoTime() + remainingSeconds * NANOS_PER_SECOND
            while (true) {
                val nextRemainingSeconds = calculateRemainingSeconds(countdownDeadlineNanos)
                // The value is published before the break check, so the final 0 also reaches the
                // label and re-enables sending.
                updateSendSmsCountdown(nextRemainingSeconds)
                if (nextRemainingSeconds <= 0) {
                    break
                }
                delay(SEND_SMS_COUNTDOWN_SAMPLE_DURATION)
            }
            // This is reached only when the loop ends on its own. A cancellation at delay skips
            // it, leaving the timestamp to be cleared by the replacing countdown.
            localStoreSpace.writeLong(
                LOCAL_STORE_KEY_LOGIN_SMS_SENT_AT_MILLIS,
                null
            )
        }
    }

    /**
     * 根据单调时钟截止点计算剩余秒数。
     *
     * 中文注释：采样间隔可以更细腻，但最终展示仍按“向上取整到秒”处理，
     * 避免出现 0.4 秒这种无意义文案，也避免界面频繁跳动。
     */
    private fun calculateRemainingSeconds(deadlineNanos: Long): Int {
        val remainingNanos = deadlineNanos - System.nanoTime()
        if (remainingNanos <= 0L) {
            return 0
        }
        // This is ceiling division: 1,200,000,000 ns left gives (1,200,000,000 + 999,999,999) /
        // 1,000,000,000 = 2 seconds.
        return ((remainingNanos + NANOS_PER_SECOND - 1L) / NANOS_PER_SECOND).toInt()
    }

    /**
     * 根据持久化时间戳恢复剩余倒计时。
     *
     * 中文注释：经过时间限制在 0 到倒计时总时长之间，剩余时间向上取整到秒。
     */
    private fun Long.calculateRestoredRemainingSeconds(): Int {
        // If the clock is set back, the elapsed time is negative and becomes 0, which restores the
        // full 60 s. A send 12,300 ms ago leaves 47,700 ms, and (47,700 + 999) / 1,000 = 48 s.
        val elapsedSinceSentMillis = (System.currentTimeMillis() - this)
            .coerceIn(0L, SEND_SMS_COUNTDOWN_MILLIS)
        val remainingMillis = SEND_SMS_COUNTDOWN_MILLIS - elapsedSinceSentMillis
        if (remainingMillis <= 0L) {
            return 0
        }
        return ((remainingMillis + 999L) / 1_000L).toInt()
    }

    /**
     * This runs on every 500 ms sample. It re-runs refreshEnabledState with no other change so
     * that sendSmsEnabled follows the new seconds value.
     */
    private fun updateSendSmsCountdown(second: Int) {
        sendSmsCountdownSeconds = second
        updateSendSmsText()
        mutableUiState.update { state ->
            state.refreshEnabledState()
        }
    }

    private fun updateSendSmsText() {
        mutableSendSmsText.value = application.buildSendSmsText(
            sendSmsCountdownSeconds = sendSmsCountdownSeconds,
            codeInputVisible = uiState.value.codeInputVisible
        )
    }

    /**
     * 根据手机号、验证码、协议勾选与倒计时重新计算发码和登录按钮的可用状态。
     */
    private fun AuthSmsLoginUiState.refreshEnabledState(): AuthSmsLoginUiState {
        // The mobile number and code are trimmed only for validation; the raw text stays in the
        // state as typed.
        val normalizedMobile = mobile.trim()
        val normalizedCode = code.trim()
        // loginEnabled ignores the countdown, so a code can be submitted while a resend is still
        // blocked.
        return copy(
            sendSmsEnabled = normalizedMobile.isMobile() && sendSmsCountdownSeconds <= 0,
            loginEnabled = codeInputVisible &&
                agreementChecked &&
                normalizedMobile.isMobile() &&
                normalizedCode.length == SMS_CODE_LENGTH
        )
    }

    /**
     * Messages built here are always low importance; only the error path builds high-importance
     * messages.
     */
    private fun showTextMessage(message: String, tone: UiMessageTone) {
        showUiMessage(UiMessage(message, UiMessageImportance.LOW, tone))
    }

    companion object {
        private const val LOCAL_STORE_SPACE_AUTH = "auth"
        private const val LOCAL_STORE_KEY_LOGIN_SMS_SENT_AT_MILLIS = "login_sms_sent_at_millis"
        private const val SEND_SMS_COUNTDOWN_SECONDS = 60
        private const val SEND_SMS_COUNTDOWN_MILLIS = SEND_SMS_COUNTDOWN_SECONDS * 1_000L
        private const val NANOS_PER_SECOND = 1_000_000_000L
        /**
         * Sampling twice a second keeps the rounded-up display within half a second of each
         * whole-second change.
         */
        private val SEND_SMS_COUNTDOWN_SAMPLE_DURATION = 500.milliseconds
        private const val SMS_CODE_LENGTH = 6
    }
}

/**
 * The countdown label wins whenever seconds remain. Otherwise the label is the resend text while
 * the code input is shown, and the first-send text when it is hidden.
 */
private fun Application.buildSendSmsText(
    sendSmsCountdownSeconds: Int,
    codeInputVisible: Boolean
): String {
    if (sendSmsCountdownSeconds > 0) {
        return getString(R.string.auth_sms_login_send_code_retry, sendSmsCountdownSeconds)
    }
    return if (codeInputVisible) {
        getString(R.string.auth_sms_login_resend)
    } else {
        getString(R.string.auth_sms_login_send_code)
    }
}

/**
 * This one code is treated as high importance in addition to the codes accepted by
 * AuthErrorCode.requiresHighImportanceMessage.
 */
private const val SMS_LOGIN_ERROR_CODE_REQUIRING_CONFIRMATION = 1002030001

/**
 * A null result tells the caller to use its normal error handling. A null code matches the
 * constant only if requiresHighImportanceMessage accepts null.
 */
internal fun Throwable.toHighImportanceSmsLoginUiMessage(code: Int?): UiMessage? {
    val shouldRequireConfirmation =
        code == SMS_LOGIN_ERROR_CODE_REQUIRING_CONFIRMATION ||
            AuthErrorCode.requiresHighImportanceMessage(code)

    return if (shouldRequireConfirmation) {
        // The base message comes from toUiMessage, and only its importance and tone are replaced.
        toUiMessage().copy(
            importance = UiMessageImportance.HIGH,
            tone = UiMessageTone.ERROR
        )
    } else {
        null
    }
}
