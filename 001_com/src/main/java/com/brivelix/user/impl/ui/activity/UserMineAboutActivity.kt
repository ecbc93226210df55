/*
 * Fills an about screen with the app label, version name, a registration number read from manifest
 * meta-data, an optional contact email and a row of three tappable links. onCreate styles the
 * system bars and assigns the binding before render, so every view exists when it is filled.
 * bindActions then wires the back button. Package lookups are wrapped in runCatching, so a failure
 * falls back to a default string instead of crashing. Each link is added by a private
 * SpannableStringBuilder extension that puts a color span and a click span over the same range,
 * and each click navigates through Aster with a type string.
 */
package com.brivelix.user.impl.ui.activity

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible

import com.brivelix.aster.runtime.Aster
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineAboutBinding

/**
 * 我的 - 关于页。
 */
class UserMineAboutActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineAboutBinding

    override fun attachBaseContext(newBase: Context?) {
        // Scales fonts by wrapping the base context before the activity resolves any resources; a
        // null base is passed on as null.
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        render()
        bindActions()
    }

    private fun render() {
        binding.userAboutAppName.text = applicationLabel()
        // If package info can't be read or its versionName is blank, appVersionName returns
        // DEFAULT_VERSION_NAME instead.
        binding.userAboutVersion.text = getString(R.string.user_mine_version_format, appVersionName())
        renderIcpInfo()
        // The AI model row is always hidden on this screen.
        binding.userAboutAiModel.visibility = View.GONE
        renderPrivacyLinks()
        val customerService = AppConfigManager.currentConfig().customerServiceConfig
        val email = customerService?.email.orEmpty()
        // Hidden when there is no customer service config or the email is blank. The text is still
        // set, so with an empty email the row holds the formatted string with an empty value but
        // stays invisible.
        binding.userAboutContact.isVisible = email.isNotBlank()
        binding.userAboutContact.text = getString(R.string.user_mine_about_contact_format, email)
    }

    private fun renderIcpInfo() {
        // A thrown lookup error, a missing metaData bundle or a missing key all yield "", which
        // the branch below turns into the empty-state string.
        val icpNumber = runCatching {
            val applicationInfo = packageManager.getApplicationInfo(
                packageName,
                PackageManager.GET_META_DATA,
            )
            applicationInfo.metaData?.getString(META_ICP_NUMBER).orEmpty()
        }.getOrDefault("")

        binding.userAboutIcpInfo.text = if (icpNumber.isBlank()) {
            getString(R.string.user_mine_about_icp_empty)
        } else {
            getString(R.string.user_mine_about_icp_format, icpNumber)
        }
    }

    private fun bindActions() {
        binding.userAboutBack.setOnClickListener { finish() }
    }

    private fun openAgreement(detailType: String) {
        Aster.build("/app/agreement_detail")
            .putString("detail_type", detailType)
            .navigate(this)
    }

    private fun openConfiguredWeb(webType: String) {
        Aster.build("/app/web_detail")
            .putString("web_type", webType)
            .navigate(this)
    }

    private fun renderPrivacyLinks() {
        val linkColor = ContextCompat.getColor(this, R.color.user_mine_about_link)
        binding.userAboutPrivacy.text = SpannableStringBuilder()
            .appendClickable(getString(R.string.user_mine_settings_user_agreement), linkColor) {
                openAgreement("USER_AGREEMENT")
            }
            .append(" | ")
            .appendClickable(getString(R.string.user_mine_settings_privacy), linkColor) {
                openAgreement("PRIVACY_POLICY")
            }
            .append(" | ")
            .appendClickable(getString(R.string.user_mine_about_qualification), linkColor) {
                openConfiguredWeb("PLATFORM_QUALIFICATION")
            }
        // ClickableSpan only gets taps when the TextView has LinkMovementMethod; without it, the
        // links would not respond.
        binding.userAboutPrivacy.movementMethod = LinkMovementMethod.getInstance()
        // Makes the tap highlight on a link invisible.
        binding.userAboutPrivacy.highlightColor = Color.TRANSPARENT
    }

    private fun appVersionName(): String {
        val packageInfo = runCatching {
            // API 33 and later need the PackageInfoFlags overload; older versions use the
            // deprecated int-flag overload, which is why the warning is suppressed there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
        }.getOrNull()
        return packageInfo?.versionName.orEmpty().ifBlank { DEFAULT_VERSION_NAME }
    }

    private fun applicationLabel(): String {
        return runCatching {
            // A failed or blank label falls back to the about-page title string.
            packageManager.getApplicationLabel(applicationInfo).toString()
        }.getOrDefault("").ifBlank { getString(R.string.user_mine_about_title) }
    }

    private fun SpannableStringBuilder.appendClickable(
        text: String,
        color: Int,
        onClick: () -> Unit,
    ): SpannableStringBuilder {
        // The span range covers only the newly appended text. For example, if the builder is empty
        // and "Privacy" is appended, the range is 0..7; after " | " the length is 10, so the next
        // label starts at 10.
        val start = length
        append(text)
        val end = length
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after the label, such as the separator,
        // from taking on its color or click.
        setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Runs the caller's action, then clears focus on the TextView so it does not
                    // stay focused after the tap.
                    onClick()
                    (widget as? TextView)?.clearFocus()
                }
            },
            start,
            end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return this
    }

    private companion object {
        const val DEFAULT_VERSION_NAME = "1.0"
        /**
         * Key looked up in the application's manifest meta-data by renderIcpInfo.
         */
        const val META_ICP_NUMBER = "yuehome.ICP_NUMBER"
    }
}
