/*
 * Drives the SMS-code login screen, which switches between a mobile-number step and a code-entry
 * step according to the view model's codeInputVisible flag. Digits typed into either field go to
 * the view model; the view model's state, send-button label and login-success flows come back
 * through collectors, and render writes them onto the binding. Sending, resending and WeChat login
 * all pass through an agreement check that either runs the action at once or shows a dialog whose
 * positive button first marks the agreement as accepted. Window insets and layout-change listeners
 * adjust the bottom padding of the mobile step and the top margins of the logo and input group.
 * The binding exists only between onCreateView and onDestroyView, so every helper and posted task
 * checks it before touching views.
 */
package com.brivelix.auth.impl.ui.fragment

import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import androidx.activity.OnBackPressedCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.brivelix.auth.impl.R
import com.brivelix.auth.impl.databinding.AuthFragmentSmsLoginBinding
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.auth.impl.model.state.AuthSmsLoginUiState
import com.brivelix.auth.impl.viewmodel.AuthSmsLoginViewModel
import com.brivelix.common.function.setCheckedIfChanged
import com.brivelix.common.function.setTextIfChanged
import com.brivelix.common.ui.CommonFragment
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.kit.function.absoluteSize
import com.brivelix.kit.function.color
import com.brivelix.kit.function.onClick
import com.brivelix.web.ui.activity.BrivelixWebActivity
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import com.brivelix.common.R as CommonR

/**
 * 短信验证码登录页面。包含手机号输入、验证码输入（可选）、
 * 发送验证码按钮和微信登录按钮。
 */
internal class AuthSmsLoginFragment : CommonFragment<AuthSmsLoginViewModel>() {

    /**
     * Scoped to the activity rather than the fragment, so the state outlives a recreated fragment
     * view. The first access needs the fragment to be attached, because requireActivity throws
     * otherwise.
     */
    override val viewModel: AuthSmsLoginViewModel by lazy(LazyThreadSafetyMode.NONE) {
        val application = requireActivity().application
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The factory builds only AuthSmsLoginViewModel and throws for any other requested
                // class.
                if (modelClass.isAssignableFrom(AuthSmsLoginViewModel::class.java)) {
                    return modelClass.cast(
                        AuthSmsLoginViewModel(application)
                    ) ?: throw IllegalStateException("Create ViewModel failed.")
                }
                throw IllegalStateException("Unsupported ViewModel class ${modelClass.name}.")
            }
        }
        ViewModelProvider(requireActivity(), factory)[AuthSmsLoginViewModel::class.java]
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every helper returns early when it is
     * null.
     */
    private var binding: AuthFragmentSmsLoginBinding? = null
    /**
     * Holds the agreement dialog that is showing, so a second request does not stack another one
     * and onDestroyView can dismiss it.
     */
    private var agreementDialog: CommonActionDialog? = null
    // 记录上一帧验证码输入区的可见状态，只在状态真正变化时触发焦点、自动填充和键盘调度。
    private var wasCodeInputVisible = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return AuthFragmentSmsLoginBinding.inflate(inflater, container, false).also {
            binding = it
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentBinding = binding ?: return
        configureMobileLayout(currentBinding)
        // 输入验证码时回退到手机号输入，否则交给 Navigator 取消登录。
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (viewModel.uiState.value.codeInputVisible) {
                    viewModel.onCodeInputBack()
                } else {
                    loginNavigator()?.cancelLogin()
                }
            }
        }
        // Registered with viewLifecycleOwner, so the callback is removed when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback)

        currentBinding.authSmsLoginBack.setOnClickListener {
            // The on-screen back button reuses the system-back logic: leave the code step first,
            // otherwise cancel login.
            backPressedCallback.handleOnBackPressed()
        }

        currentBinding.authSmsLoginCode.setOnClickListener {
            // Tapping the code field runs the full focus path again: focus, cursor at the end, an
            // autofill request and the keyboard.
            focusCodeInput()
        }

        // 在 afterTextChanged 中过滤非数字字符
        currentBinding.authSmsLoginMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // The spaces that render inserts for display are stripped here, so "138 0013 8000"
                // reaches the view model as "13800138000".
                val filtered = s?.toString().orEmpty().filter { it.isDigit() }
                viewModel.onMobileChanged(filtered)
            }
        })

        currentBinding.authSmsLoginCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val filtered = s?.toString().orEmpty().filter { it.isDigit() }
                viewModel.onCodeChanged(filtered)
            }
        })

        // render keeps this checkbox in sync with state.agreementChecked, including after the
        // dialog accepts on the user's behalf.
        currentBinding.authSmsLoginAgreement.setOnCheckedChangeListener { _, isChecked ->
            viewModel.onAgreementCheckedChanged(isChecked)
        }
        // Without LinkMovementMethod, the clickable spans in the agreement text would not respond
        // to taps.
        currentBinding.authSmsLoginAgreement.movementMethod = LinkMovementMethod.getInstance()
        currentBinding.authSmsLoginAgreement.text = buildAgreementText()

        currentBinding.authSmsLoginSendCode.setOnClickListener {
            sendLoginSmsCodeWithAgreementCheck()
        }
        currentBinding.authSmsLoginResend.setOnClickListener {
            sendLoginSmsCodeWithAgreementCheck()
        }
        currentBinding.authSmsLoginWechat.setOnClickListener {
            // 微信登录同样需要先同意协议。
            startWechatLoginWithAgreementCheck()
        }

        // The three flows are collected in parallel child coroutines while the fragment is at
        // least STARTED; they are cancelled on stop and restarted on start.
        viewLifecycleOwner.lifecycleScope.launch {
            this@AuthSmsLoginFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collect { state ->
                        render(state)
                    }
                }
                launch {
                    viewModel.sendSmsText.collect { text ->
                        renderSendSmsText(text)
                    }
                }
                launch {
                    // 登录成功后交给 Navigator 结束登录流程。
                    viewModel.loginSucceeded.collect { success ->
                        if (success) {
                            // A false value is ignored; only true ends the flow through the
                            // navigator.
                            loginNavigator()?.finishLogin()
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The dialog is dismissed before the binding is cleared.
        agreementDialog?.dismiss()
        agreementDialog = null
        // Resetting this means the first render of a new view with codeInputVisible true counts as
        // a change and focuses the code field again.
        wasCodeInputVisible = false
        binding = null
        super.onDestroyView()
    }

    /**
     * 根据窗口 inset 调整手机号组的底部留白，并按估算出的底部内容高度调整 Logo 和输入组的上边距。
     */
    private fun configureMobileLayout(currentBinding: AuthFragmentSmsLoginBinding) {
        // Converts the dp constants below to pixels.
        val density = resources.displayMetrics.density

        // 输入法弹出时让出键盘空间，否则保留最小留白并避开导航栏。
        ViewCompat.setOnApplyWindowInsetsListener(currentBinding.root) { _, insets ->
            val systemInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
            // With the keyboard up, the padding is the IME height plus 16dp, for example 900 + 48
            // = 948px at density 3. Without it, the padding is max(52dp, navigation bar + 16dp);
            // with a 63px bar that is max(156, 111) = 156px.
            val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
            val groupPadding = currentBinding.authSmsLoginMobileGroup
            groupPadding.setPadding(
                groupPadding.paddingLeft,
                groupPadding.paddingTop,
                groupPadding.paddingRight,
                if (imeInsets.bottom > 0) {
                    imeInsets.bottom + (MOBILE_BOTTOM_IME_GAP_DP * density).roundToInt()
                } else {
                    maxOf(
                        (MOBILE_BOTTOM_MIN_PADDING_DP * density).roundToInt(),
                        systemInsets.bottom + (MOBILE_BOTTOM_MIN_GAP_DP * density).roundToInt(),
                    )
                },
            )
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        // 按底部内容超出可用高度的部分计算位移量，分摊到 Logo 和输入组的上边距上。
        val mobileLayoutListener = object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                // The bottom padding set by the insets listener is excluded, so the keyboard
                // height does not feed into the shift.
                val groupContentHeight = currentBinding.authSmsLoginMobileGroup.let {
                    it.height - it.paddingBottom
                }
                // Only agreement height beyond 40dp counts. At density 3, a 150px agreement gives
                // 150 - 120 = 30px, and anything shorter gives 0.
                val agreementExtraHeight = (currentBinding.authSmsLoginAgreement.height -
                    MOBILE_AGREEMENT_BASE_HEIGHT_DP * density).roundToInt().coerceAtLeast(0)
                // Converted back to dp. At density 3 with 30px extra and a 1200px group: (1650 +
                // 30 - 1200) / 3 = 160dp.
                val estimatedBottomContentHeightDp = (
                    (MOBILE_BOTTOM_EXPANDED_CONTENT_BASE_DP * density + agreementExtraHeight) - groupContentHeight
                    ) / density
                // Clamped to 0..144dp, so the 160dp example becomes 144.
                val layoutShiftDp = estimatedBottomContentHeightDp
                    .roundToInt()
                    .coerceIn(0, MAX_MOBILE_LAYOUT_SHIFT_DP)
                // The input group takes half the shift, up to 64dp; 144 / 2 = 72 is capped to 64.
                val inputGroupShiftDp = (layoutShiftDp / 2).coerceAtMost(MAX_MOBILE_INPUT_GROUP_SHIFT_DP)
                // Logo margin = 96 - shift + inputShift: 96 - 144 + 64 = 16dp. Across the whole
                // clamp range it stays between 16 and 96dp, and the input margin (88 - inputShift)
                // stays between 24 and 88dp.
                val logoTopMarginPx = ((MOBILE_LAYOUT_LOGO_BASE_TOP_DP - layoutShiftDp + inputGroupShiftDp) * density).roundToInt()
                val inputGroupTopMarginPx = ((MOBILE_LAYOUT_INPUT_BASE_TOP_DP - inputGroupShiftDp) * density).roundToInt()
                val appIconParams = currentBinding.authSmsLoginLogo.layoutParams as ViewGroup.MarginLayoutParams
                // Assigning layoutParams requests another layout, which would call this listener
                // again. Writing only when the margin changes stops that repeat.
                if (appIconParams.topMargin != logoTopMarginPx) {
                    appIconParams.topMargin = logoTopMarginPx
                    currentBinding.authSmsLoginLogo.layoutParams = appIconParams
                }
                val inputGroupParams = currentBinding.authSmsLoginMobileInputGroup.layoutParams as ViewGroup.MarginLayoutParams
                if (inputGroupParams.topMargin != inputGroupTopMarginPx) {
                    inputGroupParams.topMargin = inputGroupTopMarginPx
                    currentBinding.authSmsLoginMobileInputGroup.layoutParams = inputGroupParams
                }
            }
        }
        // The listener runs after every layout of the mobile group, including those caused by the
        // padding changes above.
        currentBinding.authSmsLoginMobileGroup.addOnLayoutChangeListener(mobileLayoutListener)

        // Insets are dispatched only to an attached view, so the request waits for the first
        // attach when needed. The one-shot listener then removes itself.
        if (currentBinding.root.isAttachedToWindow) {
            ViewCompat.requestApplyInsets(currentBinding.root)
        } else {
            currentBinding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    currentBinding.root.removeOnAttachStateChangeListener(this)
                    ViewCompat.requestApplyInsets(v)
                }

                override fun onViewDetachedFromWindow(v: View) = Unit
            })
        }
    }

    /**
     * Both the send and resend buttons come here.
     */
    private fun sendLoginSmsCodeWithAgreementCheck() {
        if (viewModel.uiState.value.agreementChecked) {
            viewModel.sendLoginSmsCode()
        } else {
            // If the user accepts in the dialog, the same send call runs after the agreement is
            // marked as checked.
            showAgreementDialog(viewModel::sendLoginSmsCode)
        }
    }

    private fun startWechatLoginWithAgreementCheck() {
        // Without a navigator, the WeChat button does nothing, not even the dialog.
        val navigator = loginNavigator() ?: return
        if (viewModel.uiState.value.agreementChecked) {
            navigator.startWechatLogin()
        } else {
            showAgreementDialog(navigator::startWechatLogin)
        }
    }

    private fun showAgreementDialog(onAccepted: () -> Unit) {
        // While a dialog is showing, another request returns at once and its action is dropped.
        agreementDialog?.takeIf { it.isShowing }?.let { return }
        val titleTextSize = resources.getDimensionPixelSize(R.dimen.auth_text_size_agreement_dialog_title)
        val buttonTextSize = resources.getDimensionPixelSize(CommonR.dimen.common_text_size_normal)
        CommonActionDialog.Builder(requireContext())
            .setTitle(
                getString(R.string.auth_login_agreement_dialog_title)
                    .absoluteSize(titleTextSize)
                    .color(requireContext().getColor(CommonR.color.common_text_dark_high)),
            )
            .setContent(buildAgreementDialogText())
            .setNegativeButtonText(
                getString(R.string.auth_login_agreement_dialog_negative).absoluteSize(buttonTextSize)
            )
            .setPositiveButtonText(
                getString(R.string.auth_login_agreement_dialog_positive).absoluteSize(buttonTextSize)
            )
            .setActionButtonEccentricity(AGREEMENT_DIALOG_NEGATIVE_BUTTON_RATIO)
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                // The agreement state is set before the pending action runs, so the state and the
                // checkbox already show acceptance when it starts.
                viewModel.onAgreementCheckedChanged(true)
                onAccepted()
            }
            .build().also { dialog ->
                dialog.setOnDismissListener {
                    // The identity check stops a dismissed older dialog from clearing a newer
                    // dialog stored in the field.
                    if (agreementDialog === dialog) {
                        agreementDialog = null
                    }
                }
                // Stored before show, so the showing check at the top sees it right away.
                agreementDialog = dialog
            }
            .show()
    }

    /**
     * Applies the whole state on every emission. The code step hides the mobile group, background
     * and nav title, and shows the code group.
     */
    private fun render(state: AuthSmsLoginUiState) {
        val currentBinding = binding ?: return
        // The mobile number is shown grouped with spaces; the watcher strips them again before
        // they reach the view model.
        currentBinding.authSmsLoginMobile.setTextIfChanged(formatMobileForDisplay(state.mobile))
        currentBinding.authSmsLoginCode.setTextIfChanged(state.code)
        currentBinding.authSmsLoginAgreement.setCheckedIfChanged(state.agreementChecked)
        currentBinding.authSmsLoginMobileGroup.visibility = if (state.codeInputVisible) View.GONE else View.VISIBLE
        currentBinding.authSmsLoginBackground.visibility = if (state.codeInputVisible) View.GONE else View.VISIBLE
        currentBinding.authSmsLoginCodeGroup.visibility = if (state.codeInputVisible) View.VISIBLE else View.GONE
        currentBinding.authSmsLoginNavTitle.visibility = if (state.codeInputVisible) View.GONE else View.VISIBLE
        // The subtitle is rebuilt on every render from the current mobile number.
        currentBinding.authSmsLoginCodeSubtitle.text = buildCodeSubtitle(state.mobile)
        currentBinding.authSmsLoginSendCode.isEnabled = state.sendSmsEnabled
        currentBinding.authSmsLoginResend.isEnabled = state.sendSmsEnabled
        // Focus and keyboard changes happen only when visibility actually flips, not on every
        // state emission.
        renderCodeInputVisibility(state.codeInputVisible)
    }

    /**
     * The send and resend buttons always show the same label.
     */
    private fun renderSendSmsText(text: String) {
        val currentBinding = binding ?: return
        currentBinding.authSmsLoginSendCode.text = text
        currentBinding.authSmsLoginResend.text = text
    }

    private fun renderCodeInputVisibility(codeInputVisible: Boolean) {
        // Repeated states with the same visibility do nothing here.
        if (wasCodeInputVisible == codeInputVisible) return
        wasCodeInputVisible = codeInputVisible
        if (codeInputVisible) {
            focusCodeInput()
        } else {
            hideCodeInput()
        }
    }

    private fun focusCodeInput() {
        val currentBinding = binding ?: return
        // Posted so focus and keyboard requests run after the pending visibility change is
        // handled.
        currentBinding.authSmsLoginCode.post {
            binding?.takeIf { currentBinding === it }?.let {
                // post 执行时视图可能已重建或已退出验证码输入，需再次确认后再聚焦、请求自动填充和弹出键盘。
                if (!viewModel.uiState.value.codeInputVisible) return@post
                it.authSmsLoginCode.apply {
                    requestFocus()
                    // Puts the cursor after any code that is already entered.
                    setSelection(text?.length ?: 0)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // AutofillManager exists only from API 26, so older devices skip the
                        // autofill request.
                        requireContext().getSystemService(AutofillManager::class.java)?.requestAutofill(this)
                    }
                    // Requests the soft keyboard through the window's insets controller, with the
                    // code field as the target view.
                    WindowCompat.getInsetsController(requireActivity().window, this)
                        .show(WindowInsetsCompat.Type.ime())
                }
            }
        }
    }

    /**
     * Returning to the mobile step drops focus from the code field and hides the keyboard.
     */
    private fun hideCodeInput() {
        val currentBinding = binding ?: return
        currentBinding.authSmsLoginCode.run {
            clearFocus()
            WindowCompat.getInsetsController(requireActivity().window, this)
                .hide(WindowInsetsCompat.Type.ime())
        }
    }

    private fun formatMobileForDisplay(mobile: String): String {
        // Keeps at most 11 digits and inserts a space before the 4th and 8th digits: "13800138000"
        // becomes "138 0013 8000", "1234" becomes "123 4", and empty input gives an empty string.
        val digits = mobile.filter { it.isDigit() }.take(11)
        return buildString {
            digits.forEachIndexed { index, char ->
                if (index == 3 || index == 7) {
                    append(' ')
                }
                append(char)
            }
        }
    }

    /**
     * Joins a prefix in the primary text color with the formatted mobile number, passed through a
     * format string and drawn in its own color. The result is copied into an immutable
     * SpannedString.
     */
    private fun buildCodeSubtitle(mobile: String): CharSequence {
        val primaryColor = requireContext().getColor(CommonR.color.common_text_dark_high)
        val mobileColor = requireContext().getColor(R.color.auth_login_code_mobile)
        return SpannableStringBuilder().apply {
            append(
                getString(R.string.auth_sms_login_code_subtitle_prefix).color(primaryColor)
            )
            append(
                getString(
                    R.string.auth_sms_login_code_mobile,
                    formatMobileForDisplay(mobile),
                ).color(mobileColor)
            )
        }.run {
            SpannedString(this)
        }
    }

    /**
     * Four segments: prefix, user-agreement name, a joining word and privacy-policy name. The two
     * names are wrapped in 《》 and carry click spans that open the URL from AuthLoginManager.
     */
    private fun buildAgreementText(): CharSequence {
        val primaryColor = requireContext().getColor(R.color.auth_login_text_primary)
        val linkColor = requireContext().getColor(R.color.auth_login_text_link)
        return SpannableStringBuilder().apply {
            append(
                getString(R.string.auth_login_privacy_prefix).color(primaryColor)
            )
            append(
                "《${getString(R.string.auth_login_user_agreement_name)}》"
                    .color(linkColor)
                    .onClick {
                        openAgreement(
                            url = AuthLoginManager.requireUserAgreementUrl(),
                            title = getString(R.string.auth_login_user_agreement_name),
                        )
                    }
            )
            append(
                getString(R.string.auth_login_privacy_and).color(primaryColor)
            )
            append(
                "《${getString(R.string.auth_login_privacy_policy_name)}》"
                    .color(linkColor)
                    .onClick {
                        openAgreement(
                            url = AuthLoginManager.requirePrivacyPolicyUrl(),
                            title = getString(R.string.auth_login_privacy_policy_name),
                        )
                    }
            )
        }.run {
            SpannedString(this)
        }
    }

    /**
     * Same four segments as the checkbox text, with the dialog's absolute text size and common
     * colors, so the links also work inside the dialog.
     */
    private fun buildAgreementDialogText(): CharSequence {
        val textSize = resources.getDimensionPixelSize(CommonR.dimen.common_text_size_normal)
        val primaryColor = requireContext().getColor(CommonR.color.common_text_dark_content)
        val linkColor = requireContext().getColor(CommonR.color.common_text_link)
        return SpannableStringBuilder().apply {
            append(
                getString(R.string.auth_login_agreement_dialog_prefix)
                    .absoluteSize(textSize)
                    .color(primaryColor)
            )
            append(
                "《${getString(R.string.auth_login_user_agreement_name)}》"
                    .absoluteSize(textSize)
                    .color(linkColor)
                    .onClick {
                        openAgreement(
                            url = AuthLoginManager.requireUserAgreementUrl(),
                            title = getString(R.string.auth_login_user_agreement_name),
                        )
                    }
            )
            append(
                getString(R.string.auth_login_privacy_and)
                    .absoluteSize(textSize)
                    .color(primaryColor)
            )
            append(
                "《${getString(R.string.auth_login_privacy_policy_name)}》"
                    .absoluteSize(textSize)
                    .color(linkColor)
                    .onClick {
                        openAgreement(
                            url = AuthLoginManager.requirePrivacyPolicyUrl(),
                            title = getString(R.string.auth_login_privacy_policy_name),
                        )
                    }
            )
        }.run {
            SpannedString(this)
        }
    }

    /**
     * Opens the document in BrivelixWebActivity with the segment's name as title and requireLogin
     * set to false.
     */
    private fun openAgreement(url: String, title: String) {
        BrivelixWebActivity.enter(
            context = requireContext(),
            url = url,
            title = title,
            requireLogin = false,
        )
    }

    /**
     * Returns null when the host activity does not implement AuthSmsLoginNavigator; callers then
     * skip cancel, finish and WeChat.
     */
    private fun loginNavigator(): AuthSmsLoginNavigator? {
        return requireActivity() as? AuthSmsLoginNavigator
    }

    companion object {
        private const val AGREEMENT_DIALOG_NEGATIVE_BUTTON_RATIO = 0.44f
        /**
         * The layout shift is clamped to 0..144dp; the input group takes at most 64dp of it, and
         * the rest moves the logo.
         */
        private const val MAX_MOBILE_LAYOUT_SHIFT_DP = 144
        private const val MAX_MOBILE_INPUT_GROUP_SHIFT_DP = 64
        private const val MOBILE_LAYOUT_LOGO_BASE_TOP_DP = 96
        private const val MOBILE_LAYOUT_INPUT_BASE_TOP_DP = 88
        /**
         * Used only when the keyboard is hidden: the mobile group's bottom padding is at least
         * 52dp, and at least 16dp above the navigation bar.
         */
        private const val MOBILE_BOTTOM_MIN_PADDING_DP = 52
        private const val MOBILE_BOTTOM_MIN_GAP_DP = 16
        /**
         * Gap kept between the keyboard and the mobile group while the keyboard is showing.
         */
        private const val MOBILE_BOTTOM_IME_GAP_DP = 16
        // 协议区超出该高度的部分计入底部内容高度。
        private const val MOBILE_AGREEMENT_BASE_HEIGHT_DP = 40
        // 估算底部内容高度时使用的基准高度，用于判断底部是否会侵入标题和输入组可视区域。
        private const val MOBILE_BOTTOM_EXPANDED_CONTENT_BASE_DP = 550
        const val FRAGMENT_TAG = "AuthSmsLoginFragment"

        /**
         * Takes no arguments; all state comes from the activity-scoped view model.
         */
        fun newInstance(): AuthSmsLoginFragment = AuthSmsLoginFragment()
    }
}
