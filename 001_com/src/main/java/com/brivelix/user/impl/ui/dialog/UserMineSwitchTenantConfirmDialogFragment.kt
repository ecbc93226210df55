/*
 * Asks the user to confirm switching to a tenant taken from a UserMineTenant, reusing the
 * scan-switch layout and reporting the choice through the fragment result API. newInstance stores
 * the target tenant's id, name, optional type and company, plus the current tenant name, in the
 * arguments. render builds the message and the confirm label from these. A confirm click posts the
 * arguments bundle under REQUEST_KEY, and the receiver pulls the chosen id out with readTenantId;
 * cancel or an outside tap closes without a result.
 */
package com.brivelix.user.impl.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.DialogUserMineScanSwitchTenantBinding
import com.brivelix.user.impl.model.domain.UserMineTenant

class UserMineSwitchTenantConfirmDialogFragment : DialogFragment() {

    /**
     * Valid only between onCreateView and onDestroyView, and cleared there so that no destroyed
     * views are held.
     */
    private var binding: DialogUserMineScanSwitchTenantBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogUserMineScanSwitchTenantBinding.inflate(inflater, container, false)
        return requireNotNull(binding).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
        bindActions()
    }

    override fun onStart() {
        super.onStart()
        // Runs after super.onStart has shown the dialog: transparent background, a fixed width
        // from resources and a height that wraps the content.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                resources.getDimensionPixelSize(R.dimen.user_mine_scan_switch_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun render() {
        val current = binding ?: return
        current.userScanSwitchContent.text = buildContent()
        // A null from a missing type falls to the else label, like any type other than
        // TENANT_MAIN_REGION_TYPE.
        current.userScanSwitchConfirm.text = when (readTenantType()) {
            TENANT_MAIN_REGION_TYPE -> getString(R.string.user_mine_scan_switch_enter_now)
            else -> getString(R.string.user_mine_scan_switch_brand)
        }
    }

    private fun bindActions() {
        val current = binding ?: return
        current.userScanSwitchCancel.setOnClickListener {
            dismissAllowingStateLoss()
        }
        current.userScanSwitchConfirm.setOnClickListener {
            // The result is the arguments bundle itself, which is why readTenantId reads
            // ARG_TENANT_ID from it.
            parentFragmentManager.setFragmentResult(REQUEST_KEY, requireArguments())
            dismissAllowingStateLoss()
        }
    }

    /**
     * Here the newline before the service line is added only when a company name exists; for
     * example, target "B" with a blank company yields the target prefix plus a bold B with nothing
     * after it.
     */
    private fun buildContent(): CharSequence {
        return SpannableStringBuilder().apply {
            val currentTenantName = readArg(ARG_CURRENT_TENANT_NAME)
            if (currentTenantName.isNotBlank()) {
                append(getString(R.string.user_mine_scan_switch_current_prefix))
                appendBold(currentTenantName)
                append("\n\n")
            }

            append(getString(R.string.user_mine_scan_switch_target_prefix))
            appendBold(readArg(ARG_TENANT_NAME).ifBlank { readArg(ARG_TENANT_ID) })

            val companyName = readArg(ARG_TENANT_COMPANY_NAME)
            if (companyName.isNotBlank()) {
                append("\n")
                append(getString(R.string.user_mine_scan_switch_service_format, companyName))
            }
        }
    }

    private fun SpannableStringBuilder.appendBold(text: String) {
        val start = length
        append(text)
        setSpan(
            StyleSpan(Typeface.BOLD),
            start,
            length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    /**
     * Absent or null values become an empty string and are trimmed, so blank and missing values
     * are treated the same.
     */
    private fun readArg(key: String): String = requireArguments().getString(key).orEmpty().trim()

    private fun readTenantType(): Int? {
        // getInt returns 0 for an absent key, so presence is checked first.
        return if (requireArguments().containsKey(ARG_TENANT_TYPE)) {
            requireArguments().getInt(ARG_TENANT_TYPE)
        } else {
            null
        }
    }

    companion object {
        /**
         * Differs from the scan dialog's key, so the two results reach separate listeners.
         */
        const val REQUEST_KEY = "user_mine_switch_tenant_confirm"
        private const val TENANT_MAIN_REGION_TYPE = 1

        private const val ARG_TENANT_ID = "tenant_id"
        private const val ARG_TENANT_NAME = "tenant_name"
        private const val ARG_TENANT_TYPE = "tenant_type"
        private const val ARG_TENANT_COMPANY_NAME = "tenant_company_name"
        private const val ARG_CURRENT_TENANT_NAME = "current_tenant_name"

        fun newInstance(
            tenant: UserMineTenant,
            currentTenantName: String?,
        ): UserMineSwitchTenantConfirmDialogFragment {
            return UserMineSwitchTenantConfirmDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TENANT_ID, tenant.tenantId)
                    putString(ARG_TENANT_NAME, tenant.tenantName)
                    tenant.tenantType?.let { putInt(ARG_TENANT_TYPE, it) }
                    putString(ARG_TENANT_COMPANY_NAME, tenant.tenantCompanyName)
                    putString(ARG_CURRENT_TENANT_NAME, currentTenantName)
                }
            }
        }

        /**
         * Returns an empty string if the bundle lacks the id.
         */
        fun readTenantId(bundle: Bundle): String = bundle.getString(ARG_TENANT_ID).orEmpty()
    }
}
