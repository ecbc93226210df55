/*
 * Screen where the user enters a mobile number and an SMS code to bind to a pending login session,
 * whose id comes from an intent extra. Typed text is reduced to digits and pushed to the view
 * model. The view model's flows drive rendering, the send-code button label, focus on the code
 * field, success, and forced restarts of login. Every exit path (success, cancel or back, restart)
 * passes through one resultHandled guard, so AuthLoginManager receives at most one outcome per
 * activity instance. If no pending session exists, the screen restarts login before any listeners
 * are wired.
 */
package com.brivelix.auth.impl.ui.activity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.autofill.AutofillManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.databinding.AuthActivityBindMobileBinding
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.model.state.AuthBindMobileUiState
import com.brivelix.auth.impl.viewmodel.AuthBindMobileViewModel
import com.brivelix.common.function.setTextIfChanged
import com.brivelix.common.ui.CommonActivity
import kotlinx.coroutines.launch

internal class AuthBindMobileActivity : CommonActivity<AuthBindMobileViewModel>() {

    /**
     * A missing extra becomes an empty string. The value is read only from the main thread, in the
     * view model factory and the exit methods, so the lazy skips synchronization.
     */
    private val sessionId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_SESSION_ID).orEmpty()
    }

    private lateinit var binding: AuthActivityBindMobileBinding
    /**
     * Set by whichever exit runs first. Later calls from flows, the back press or buttons are
     * ignored, so the manager and setResult see a single outcome.
     */
    private var resultHandled = false

    /**
     * A custom factory is needed because the view model takes the session id as a constructor
     * argument.
     */
    override val viewModel: AuthBindMobileViewModel by viewModels {
        bindMobileViewModelFactory(application, sessionId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AuthActivityBindMobileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The method returns before the back callback and listeners are added, because
        // restartLogin already finishes the activity.
        if (!viewModel.pendingSessionAvailable) {
            Toast.makeText(this, R.string.auth_bind_mobile_session_expired, Toast.LENGTH_SHORT)
                .show()
            restartLogin()
            return
        }

        // Back presses route through cancelBinding, so AuthLoginManager is told about the cancel
        // instead of the activity just closing.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    cancelBinding()
                }
            }
        )
        bindEvents()
        observeViewModel()
    }

    private fun bindEvents() {
        binding.authBindMobileBack.setOnClickListener {
            cancelBinding()
        }
        binding.authBindMobileMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // render writes the grouped form back into this field, so this watcher sees its
                // own output again. Keeping only digits makes that round trip stable: "138 0013"
                // is sent as "1380013".
                viewModel.onMobileChanged(s?.toString().orEmpty().filter { char -> char.isDigit() })
            }
        })
        binding.authBindMobileCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.onCodeChanged(s?.toString().orEmpty().filter { char -> char.isDigit() })
            }
        })
        binding.authBindMobileSendCode.setOnClickListener {
            viewModel.sendBindMobileSmsCode()
        }
        binding.authBindMobileSubmit.setOnClickListener {
            viewModel.bindWechatMobile()
        }
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // The collectors run only while the activity is at least STARTED, and they are
            // relaunched each time it returns there.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state -> render(state) }
                }
                launch {
                    viewModel.sendSmsText.collect { text ->
                        binding.authBindMobileSendCode.text = text
                    }
                }
                launch {
                    viewModel.focusCodeRequests.collect { focusCodeInput() }
                }
                launch {
                    // A repeated true emission is harmless because finishBindMobile checks
                    // resultHandled.
                    viewModel.bindSucceeded.collect { success ->
                        if (success) {
                            finishBindMobile()
                        }
                    }
                }
                launch {
                    // A null message means no restart is requested.
                    viewModel.restartLoginMessage.collect { message ->
                        if (message != null) {
                            restartLogin(message)
                        }
                    }
                }
            }
        }
    }

    private fun render(state: AuthBindMobileUiState) {
        // The mobile number is held as plain digits and grouped only for display.
        binding.authBindMobileMobile.setTextIfChanged(formatMobileForDisplay(state.mobile))
        binding.authBindMobileCode.setTextIfChanged(state.code)
        binding.authBindMobileSendCode.isEnabled = state.sendSmsEnabled
        binding.authBindMobileSubmit.isEnabled = state.bindEnabled
    }

    private fun focusCodeInput() {
        val input = binding.authBindMobileCode
        // Posting defers the work until the view's pending updates have run, so the cursor lands
        // at the end of the current text.
        input.post {
            input.requestFocus()
            input.setSelection(input.text?.length ?: 0)
            // AutofillManager exists only from API 26. requesting autofill lets an autofill
            // service offer the received code.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val autofillManager = getSystemService(AutofillManager::class.java)
                autofillManager?.requestAutofill(input)
            }
            // requestFocus does not by itself open the keyboard, so the IME is shown explicitly.
            WindowCompat.getInsetsController(window, input)
                .show(WindowInsetsCompat.Type.ime())
        }
    }

    private fun finishBindMobile() {
        if (resultHandled) {
            return
        }
        resultHandled = true
        // The manager is notified first, then RESULT_OK is set before finish so the caller
        // receives it.
        AuthLoginManager.onBindMobileSucceeded(sessionId)
        setResult(RESULT_OK)
        finish()
    }

    private fun cancelBinding() {
        if (resultHandled) {
            return
        }
        resultHandled = true
        // Cancel and restart both report RESULT_CANCELED. Only the AuthLoginManager call differs
        // between them.
        setResult(RESULT_CANCELED)
        AuthLoginManager.cancelBinding(sessionId)
        finish()
    }

    private fun restartLogin(message: String? = null) {
        if (resultHandled) {
            return
        }
        resultHandled = true
        setResult(RESULT_CANCELED)
        AuthLoginManager.restartLoginAfterBinding(sessionId, message)
        finish()
    }

    // Shows at most 11 digits, grouped as "xxx xxxx xxxx".
    private fun formatMobileForDisplay(mobile: String): String {
        // A space goes before indexes 3 and 7, and extra digits are dropped. For example,
        // "13800138000" becomes "138 0013 8000", and "1380" becomes "138 0".
        val digits = mobile.filter { char -> char.isDigit() }.take(11)
        val builder = StringBuilder()
        digits.forEachIndexed { index, char ->
            when (index) {
                3, 7 -> builder.append(' ')
            }
            builder.append(char)
        }
        return builder.toString()
    }

    private fun bindMobileViewModelFactory(
        application: Application,
        sessionId: String
    ): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Requests for any other ViewModel class fail with an IllegalStateException.
                check(modelClass.isAssignableFrom(AuthBindMobileViewModel::class.java)) {
                    "Unsupported ViewModel class ${modelClass.name}."
                }
                return modelClass.cast(AuthBindMobileViewModel(application, sessionId))
                    ?: error("Create ViewModel failed.")
            }
        }
    }

    companion object {
        private const val EXTRA_SESSION_ID = "com.brivelix.auth.extra.SESSION_ID"

        /**
         * Callers build the launch intent here, which keeps the extra key private to this class.
         */
        fun createIntent(context: Context, sessionId: String): Intent {
            return Intent(context, AuthBindMobileActivity::class.java)
                .putExtra(EXTRA_SESSION_ID, sessionId)
        }
    }
}
