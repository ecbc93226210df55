/*
 * Shows a confirmation dialog for switching to a tenant read from a scanned QR code, and returns
 * the scanned data when the user confirms. newInstance flattens a UserMineScannedTenantConfirm,
 * including its optional tenant detail, into the fragment arguments. render and buildContent read
 * those arguments back to build the message and the confirm label. On confirm, the same arguments
 * bundle is posted to the parent FragmentManager under REQUEST_KEY, and the receiver rebuilds the
 * QR code with readQrCode. Optional integers are written only when present, and readers check
 * containsKey so that an absent type is not mistaken for 0.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.DialogUserMineScanSwitchTenantBinding
import com.brivelix.user.impl.model.domain.UserMineScannedTenantConfirm
import com.brivelix.user.impl.model.domain.UserMineScannedTenantDetail
import com.brivelix.user.impl.model.domain.UserMineTenantQrCode

internal class UserMineScanSwitchTenantDialogFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; render and bindActions return early
     * when it is null.
     */
    private var binding: DialogUserMineScanSwitchTenantBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Tapping outside cancels the dialog without posting a result, so the listener only hears
        // about confirm clicks.
        return Dialog(requireContext()).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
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
        // Runs after super.onStart has shown the dialog. The transparent background lets the
        // layout's own background show, the width comes from a dimension resource, and the height
        // wraps the content.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(
                resources.getDimensionPixelSize(R.dimen.user_mine_scan_switch_dialog_width),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(android.view.Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        // Dropped so the fragment holds no views after they are destroyed, since the fragment
        // itself can outlive its view.
        binding = null
        super.onDestroyView()
    }

    private fun render() {
        val current = binding ?: return
        current.userScanSwitchContent.text = buildContent()
        // A missing type reads as null and takes the else branch, the same as any type other than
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
            // Posts the whole arguments bundle rather than a new one, so the receiver can decode
            // it with readQrCode using the same keys.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                requireArguments()
            )
            // Allowing state loss keeps a click that lands after the host has saved its state from
            // throwing.
            dismissAllowingStateLoss()
        }
    }

    /**
     * For example, current name "A", a blank target name, id "t1" and company "C" give: current
     * prefix + A, a blank line, target prefix + t1, a newline, then the service line formatted
     * with C. Without a current name the first block is skipped. The newline after the target is
     * appended even when no company line follows.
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
            // A blank target name falls back to the tenant id, so the bold part is empty only when
            // both are blank.
            appendBold(readArg(ARG_TENANT_NAME).ifBlank { readArg(ARG_TENANT_ID) })
            append("\n")

            val companyName = readArg(ARG_TENANT_COMPANY_NAME)
            if (companyName.isNotBlank()) {
                append(
                    getString(
                        R.string.user_mine_scan_switch_service_format,
                        companyName
                    )
                )
            }
        }
    }

    /**
     * The span starts at the length before appending; for example, length 5 plus "Acme" covers 5
     * to 9. EXCLUSIVE_EXCLUSIVE keeps text appended later from inheriting the bold.
     */
    private fun SpannableStringBuilder.appendBold(text: String) {
        val start = length
        append(text)
        setSpan(StyleSpan(Typeface.BOLD), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Missing keys, null values and whitespace all read as an empty string after orEmpty and trim,
     * so the isNotBlank checks treat them alike; requireArguments throws if no arguments were set.
     */
    private fun readArg(key: String): String = requireArguments().getString(key).orEmpty().trim()

    private fun readTenantType(): Int? {
        return if (requireArguments().containsKey(ARG_TENANT_TYPE)) {
            requireArguments().getInt(ARG_TENANT_TYPE)
        } else {
            null
        }
    }

    companion object {
        const val REQUEST_KEY = "user_mine_scan_switch_tenant_confirm"
        private const val TENANT_MAIN_REGION_TYPE = 1

        private const val ARG_TENANT_ID = "tenant_id"
        private const val ARG_STORE_ID = "store_id"
        private const val ARG_GATEWAY_URL = "gateway_url"
        private const val ARG_TENANT_NAME = "tenant_name"
        private const val ARG_TENANT_LOGO = "tenant_logo"
        private const val ARG_TENANT_TYPE = "tenant_type"
        private const val ARG_TENANT_COMPANY_NAME = "tenant_company_name"
        private const val ARG_HAS_TENANT_DETAIL = "has_tenant_detail"
        private const val ARG_DETAIL_TENANT_ID = "detail_tenant_id"
        private const val ARG_DETAIL_NAME = "detail_name"
        private const val ARG_DETAIL_LOGO_URL = "detail_logo_url"
        private const val ARG_DETAIL_TENANT_TYPE = "detail_tenant_type"
        private const val ARG_DETAIL_TENANT_COMPANY_NAME = "detail_tenant_company_name"
        private const val ARG_DETAIL_HOTLINE = "detail_hotline"
        private const val ARG_CURRENT_TENANT_NAME = "current_tenant_name"

        fun newInstance(confirmInfo: UserMineScannedTenantConfirm): UserMineScanSwitchTenantDialogFragment {
            return UserMineScanSwitchTenantDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TENANT_ID, confirmInfo.qrCode.tenantId)
                    putString(ARG_STORE_ID, confirmInfo.qrCode.storeId)
                    putString(ARG_GATEWAY_URL, confirmInfo.qrCode.gatewayUrl)
                    putString(ARG_TENANT_NAME, confirmInfo.targetTenantName)
                    putString(ARG_TENANT_LOGO, confirmInfo.qrCode.tenantLogo)
                    confirmInfo.qrCode.tenantType?.let { putInt(ARG_TENANT_TYPE, it) }
                    putString(ARG_TENANT_COMPANY_NAME, confirmInfo.targetTenantCompanyName)
                    putString(ARG_CURRENT_TENANT_NAME, confirmInfo.currentTenantName)
                    // The presence flag lets readTenantDetail return null when there was no
                    // detail, because getBoolean defaults to false.
                    confirmInfo.qrCode.tenantDetail?.let { detail ->
                        putBoolean(ARG_HAS_TENANT_DETAIL, true)
                        putString(ARG_DETAIL_TENANT_ID, detail.tenantId)
                        putString(ARG_DETAIL_NAME, detail.name)
                        putString(ARG_DETAIL_LOGO_URL, detail.logoUrl)
                        detail.tenantType?.let { putInt(ARG_DETAIL_TENANT_TYPE, it) }
                        putString(ARG_DETAIL_TENANT_COMPANY_NAME, detail.tenantCompanyName)
                        putString(ARG_DETAIL_HOTLINE, detail.hotline)
                    }
                }
            }
        }

        /**
         * Rebuilds the QR code from the result bundle. tenantName and tenantCompanyName come from
         * the confirm's target fields written by newInstance, not from the QR code's own fields. A
         * missing id, store, gateway or name becomes an empty string, while logo and company stay
         * null.
         */
        fun readQrCode(bundle: Bundle): UserMineTenantQrCode {
            return UserMineTenantQrCode(
                tenantId = bundle.getString(ARG_TENANT_ID).orEmpty(),
                storeId = bundle.getString(ARG_STORE_ID).orEmpty(),
                gatewayUrl = bundle.getString(ARG_GATEWAY_URL).orEmpty(),
                tenantName = bundle.getString(ARG_TENANT_NAME).orEmpty(),
                tenantLogo = bundle.getString(ARG_TENANT_LOGO),
                tenantType = if (bundle.containsKey(ARG_TENANT_TYPE)) {
                    bundle.getInt(ARG_TENANT_TYPE)
                } else {
                    null
                },
                tenantCompanyName = bundle.getString(ARG_TENANT_COMPANY_NAME),
                tenantDetail = readTenantDetail(bundle)
            )
        }

        private fun readTenantDetail(bundle: Bundle): UserMineScannedTenantDetail? {
            if (!bundle.getBoolean(ARG_HAS_TENANT_DETAIL)) return null
            return UserMineScannedTenantDetail(
                tenantId = bundle.getString(ARG_DETAIL_TENANT_ID).orEmpty(),
                name = bundle.getString(ARG_DETAIL_NAME),
                logoUrl = bundle.getString(ARG_DETAIL_LOGO_URL),
                tenantType = if (bundle.containsKey(ARG_DETAIL_TENANT_TYPE)) {
                    bundle.getInt(ARG_DETAIL_TENANT_TYPE)
                } else {
                    null
                },
                tenantCompanyName = bundle.getString(ARG_DETAIL_TENANT_COMPANY_NAME),
                hotline = bundle.getString(ARG_DETAIL_HOTLINE)
            )
        }
    }
}
