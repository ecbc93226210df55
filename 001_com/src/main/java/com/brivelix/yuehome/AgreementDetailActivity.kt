/*
 * Shows the user agreement or the privacy policy, chosen by an enum name in the intent, and loads
 * the matching url from AuthLoginManager into an android.webkit WebView. Each step that cannot
 * produce a page, whether a failed or blank url lookup or a main-frame load error, ends in the
 * empty state instead of a broken view, while an unknown type closes the screen.
 */
package com.brivelix.yuehome

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.brivelix.auth.impl.login.AuthLoginManager
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.yuehome.databinding.ActivityAgreementDetailBinding

/**
 * The user agreement or the privacy policy (route `/app/agreement_detail`, extra `detail_type`) in
 * a plain WebView: it opens before consent, before the web container is set up.
 */
class AgreementDetailActivity : AppCompatActivity() {

    enum class DetailType { USER_AGREEMENT, PRIVACY_POLICY }

    private lateinit var binding: ActivityAgreementDetailBinding

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The extra holds the enum name written by start; a missing or unknown name closes the
        // screen before any view is set.
        val detailType = DetailType.entries.firstOrNull { it.name == intent.getStringExtra(EXTRA_DETAIL_TYPE) }
        if (detailType == null) {
            finish()
            return
        }
        binding = ActivityAgreementDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.agreementDetailBack.setOnClickListener { finish() }
        val userAgreement = detailType == DetailType.USER_AGREEMENT
        binding.agreementDetailTitle.setText(
            if (userAgreement) R.string.agreement_detail_user_title else R.string.agreement_detail_privacy_title
        )
        val url = runCatching {
            // Either getter may throw; runCatching turns that into null, which shows the empty
            // state just like a blank url.
            if (userAgreement) AuthLoginManager.requireUserAgreementUrl() else AuthLoginManager.requirePrivacyPolicyUrl()
        }.getOrNull()
        if (url.isNullOrBlank()) {
            showEmpty()
            return
        }
        binding.agreementDetailWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The loading indicator follows each page load, shown on start and hidden on
                // finish.
                binding.agreementDetailLoading.isVisible = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.agreementDetailLoading.isVisible = false
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Only a failed main page hides the web view; sub-resource errors leave it
                // showing.
                if (request?.isForMainFrame == true) showEmpty()
            }
        }
        binding.agreementDetailWebView.loadUrl(url)
    }

    private fun showEmpty() {
        binding.agreementDetailLoading.isVisible = false
        binding.agreementDetailWebView.isVisible = false
        binding.agreementDetailEmpty.isVisible = true
    }

    override fun onDestroy() {
        // binding is still unset when onCreate returned early on an unknown type.
        if (::binding.isInitialized) binding.agreementDetailWebView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_DETAIL_TYPE = "detail_type"

        fun start(context: Context, detailType: DetailType) {
            context.startActivity(
                Intent(context, AgreementDetailActivity::class.java).putExtra(EXTRA_DETAIL_TYPE, detailType.name)
            )
        }
    }
}
