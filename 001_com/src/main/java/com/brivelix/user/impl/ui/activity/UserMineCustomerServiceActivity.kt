/*
 * Shows the customer service email and two hotline rows from the current app config, and lets the
 * user copy the email or dial a hotline. onCreate styles the system bars, inflates the layout,
 * attaches the click handlers and then fills the views from AppConfigManager. The copy handler
 * reads the email back from the text view rather than from the config, so it copies whatever the
 * render step wrote there. Each phone row is hidden when its number is blank; otherwise it shows a
 * formatted number and dials the unformatted one when tapped.
 */
package com.brivelix.user.impl.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.brivelix.common.config.AppConfigManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineCustomerServiceBinding

/** 个人中心展示的客服中心。 */
class UserMineCustomerServiceActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before any listener or render call touches it; reading it earlier
     * throws.
     */
    private lateinit var binding: ActivityUserMineCustomerServiceBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineCustomerServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindActions()
        renderCustomerService()
    }

    private fun bindActions() {
        binding.userCustomerServiceBack.setOnClickListener { finish() }
        binding.userCustomerServiceEmailCopy.setOnClickListener {
            // A missing or empty email from the config leaves this view empty, so the blank check
            // here shows the failure toast instead of copying an empty string.
            val email = binding.userCustomerServiceEmailValue.text?.toString().orEmpty()
            if (email.isBlank()) {
                showCopyFailed()
            } else {
                copyText(email)
            }
        }
    }

    private fun renderCustomerService() {
        // customerServiceConfig or any of its fields may be null; each falls back to an empty
        // string, which leaves the email empty and hides the phone rows.
        val config = AppConfigManager.currentConfig().customerServiceConfig
        binding.userCustomerServiceEmailValue.text = config?.email.orEmpty().trim()
        renderPhone(
            row = binding.userCustomerServiceComplaintRow.root,
            labelView = binding.userCustomerServiceComplaintRow.userInfoLabel,
            valueView = binding.userCustomerServiceComplaintRow.userInfoValue,
            labelResId = R.string.user_mine_customer_service_complaint,
            phone = config?.complaintPhone.orEmpty(),
        )
        renderPhone(
            row = binding.userCustomerServiceInvestmentRow.root,
            labelView = binding.userCustomerServiceInvestmentRow.userInfoLabel,
            valueView = binding.userCustomerServiceInvestmentRow.userInfoValue,
            labelResId = R.string.user_mine_customer_service_investment,
            phone = config?.investmentPhone.orEmpty(),
        )
    }

    /**
     * Used for both hotline rows so that they share one rule: hide the row when the trimmed number
     * is blank, otherwise set the label, the display text and the dial action.
     */
    private fun renderPhone(
        row: View,
        labelView: TextView,
        valueView: TextView,
        labelResId: Int,
        phone: String,
    ) {
        val trimmedPhone = phone.trim()
        if (trimmedPhone.isBlank()) {
            row.isVisible = false
            return
        }
        labelView.setText(labelResId)
        valueView.text = formatHotline(trimmedPhone)
        row.isVisible = true
        // The listener captures the trimmed raw number, not the formatted display text, so dashes
        // added by formatHotline never reach the dialer.
        row.setOnClickListener { dialPhone(trimmedPhone) }
    }

    private fun showCopyFailed() {
        Toast.makeText(this, R.string.user_mine_copy_failed, Toast.LENGTH_SHORT).show()
    }

    private fun copyText(text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(CLIP_LABEL_CUSTOMER_SERVICE, text))
        Toast.makeText(this, R.string.user_mine_copy_success, Toast.LENGTH_SHORT).show()
    }

    private fun dialPhone(phone: String) {
        // Whitespace is removed before building the URI, e.g. "400 123 4567" becomes
        // tel:4001234567.
        val uri = Uri.parse("tel:${phone.filterNot { it.isWhitespace() }}")
        // ACTION_DIAL only opens the dialer with the number filled in; an exception from
        // startActivity, such as when no app handles the intent, is caught and shown as a toast.
        val result = runCatching {
            startActivity(Intent(Intent.ACTION_DIAL, uri))
        }
        if (result.isFailure) {
            Toast.makeText(this, R.string.user_mine_customer_service_dial_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Counts digits only: exactly 10 digits are grouped 3-3-4, so "(400)1234567" becomes
     * "400-123-4567". Any other digit count returns the input unchanged, e.g. the 11-digit
     * "13800138000".
     */
    private fun formatHotline(phone: String): String {
        val digits = phone.filter { it.isDigit() }
        return if (digits.length == HOTLINE_DISPLAY_LENGTH) {
            "${digits.substring(0, 3)}-${digits.substring(3, 6)}-${digits.substring(6)}"
        } else {
            phone
        }
    }

    private companion object {
        /**
         * Label attached to the ClipData entry; the clipboard text itself is the email.
         */
        private const val CLIP_LABEL_CUSTOMER_SERVICE = "customer_service"
        private const val HOTLINE_DISPLAY_LENGTH = 10
    }
}
