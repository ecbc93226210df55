/*
 * Hosts the SMS login screen for one login transaction, whose id is read from the launch intent. A
 * blank id ends the activity right away. Otherwise onCreate restores the agreement state from
 * AuthLoginManager and adds the fragment. onPostResume reports that the screen is ready, and the
 * navigator callbacks send success or cancellation back to AuthLoginManager. The resultHandled
 * flag lets only the first finishing call take effect.
 */
package com.brivelix.auth.impl.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brivelix.architecture.ui.state.ArchitectureUiState
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.databinding.AuthActivitySmsLoginBinding
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.ui.fragment.AuthSmsLoginFragment
import com.brivelix.auth.impl.ui.fragment.AuthSmsLoginNavigator
import com.brivelix.auth.impl.viewmodel.AuthSmsLoginViewModel
import com.brivelix.common.ui.CommonActivity
import kotlin.LazyThreadSafetyMode
import kotlin.text.isBlank

/**
 * 独立的短信登录承载页。
 *
 * Activity 只持有 transactionId 和协调器入口，登录状态仍由 AuthLoginManager 管理。
 */
internal class AuthSmsLoginActivity : CommonActivity<AuthSmsLoginViewModel>(), AuthSmsLoginNavigator {

    private lateinit var binding: AuthActivitySmsLoginBinding

    /**
     * A missing extra becomes an empty string, which the blank check in onCreate rejects.
     */
    private val transactionId: String by lazy(LazyThreadSafetyMode.NONE) {
        intent.getStringExtra(EXTRA_TRANSACTION_ID).orEmpty()
    }

    /**
     * Set by the first finishing call, so later finishLogin or cancelLogin calls neither notify
     * AuthLoginManager again nor overwrite the activity result.
     */
    private var resultHandled: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AuthActivitySmsLoginBinding.inflate(layoutInflater).also {
            binding = it
            setContentView(it.root)
        }

        if (transactionId.isBlank()) {
            finish()
            return
        }

        // Carries an agreement already accepted in this transaction into the view model, so the
        // checkbox state is not lost.
        if (AuthLoginManager.isAgreementAccepted(transactionId)) {
            viewModel.onAgreementCheckedChanged(true)
        }

        // After recreation the fragment manager restores the existing fragment, so replacing it
        // again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    R.id.auth_sms_login_container,
                    AuthSmsLoginFragment.newInstance(),
                    "AuthSmsLoginFragment"
                )
                .commit()
        }
    }

    /**
     * Runs on every resume, not only the first, so the coordinator can be told more than once for
     * the same transaction.
     */
    override fun onPostResume() {
        super.onPostResume()
        // 页面 resume 后通知协调器短信登录页已就绪。
        AuthLoginManager.onSmsLoginReady(this, transactionId)
    }

    override val viewModel: AuthSmsLoginViewModel by viewModels {
        // 以 Application 构造 ViewModel，只接受 AuthSmsLoginViewModel 类型。
        val app = application
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Rejects any requested class that AuthSmsLoginViewModel cannot be assigned to, so
                // the cast below only sees compatible types.
                check(modelClass.isAssignableFrom(AuthSmsLoginViewModel::class.java)) {
                    "Unsupported ViewModel class ${modelClass.name}."
                }
                return checkNotNull(modelClass.cast(AuthSmsLoginViewModel(app))) {
                    "Create ViewModel failed."
                }
            }
        }
    }

    override fun boundArchitectureUiStates(): Iterable<ArchitectureUiState> = emptyList()

    /**
     * Success and cancel share the resultHandled guard; whichever runs first decides the result.
     */
    override fun finishLogin() {
        if (resultHandled) return
        resultHandled = true
        AuthLoginManager.onSmsLoginSucceeded(transactionId)
        setResult(RESULT_OK)
        finish()
    }

    override fun cancelLogin() {
        if (resultHandled) return
        resultHandled = true
        AuthLoginManager.onSmsLoginCancelled(transactionId)
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Has no resultHandled guard and does not finish, so the SMS screen stays open while WeChat
     * login starts.
     */
    override fun startWechatLogin() {
        AuthLoginManager.startWechatLogin(this, transactionId)
    }

    /**
     * 由协调器关闭短信页，标记结果已处理，不再通知短信登录取消。
     */
    internal fun finishFromCoordinator() {
        // Sets the flag without notifying, so no cancel is reported; the result remains whatever
        // was set before.
        resultHandled = true
        finish()
    }

    /**
     * 判断当前页面是否属于给定的登录事务。
     */
    internal fun belongsToTransaction(targetTransactionId: String): Boolean =
        transactionId == targetTransactionId

    companion object {

        private const val EXTRA_TRANSACTION_ID =
            "com.brivelix.auth.extra.LOGIN_TRANSACTION_ID"

        /**
         * 构造携带 transactionId 的启动 Intent。
         */
        fun createIntent(context: Context, transactionId: String): Intent =
            Intent(context, AuthSmsLoginActivity::class.java)
                .putExtra(EXTRA_TRANSACTION_ID, transactionId)
    }
}
