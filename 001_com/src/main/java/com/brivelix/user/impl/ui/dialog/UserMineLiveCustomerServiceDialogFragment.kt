/*
 * Shows a centered customer-service dialog for a live room with the store name, address, two phone
 * rows, a feedback entry and an optional apply-store action. newInstance puts all data in string
 * arguments, and readArg reads it again at each use, so the only state the fragment holds is the
 * view binding. Rows whose argument is blank are hidden. Phone rows open the dialer, and feedback
 * opens UserMineFeedbackListActivity. Apply-store returns its URL to the parent fragment manager
 * under REQUEST_KEY, where the listener reads it with readApplyStoreUrl. Close, feedback and
 * apply-store dismiss the dialog, but the phone rows leave it open.
 */
package com.brivelix.user.impl.ui.dialog

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.DialogUserMineLiveCustomerServiceBinding
import com.brivelix.user.impl.model.ui.UserMineLiveRoomUiState
import com.brivelix.user.impl.ui.activity.UserMineFeedbackListActivity

class UserMineLiveCustomerServiceDialogFragment : DialogFragment() {

    /**
     * The binding is non-null only between onCreateView and onDestroyView. render and bindActions
     * return early when it is null.
     */
    private var binding: DialogUserMineLiveCustomerServiceBinding? = null

    /**
     * The title feature is removed so only the inflated layout is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = Dialog(requireContext()).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DialogUserMineLiveCustomerServiceBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        render()
        bindActions()
    }

    override fun onStart() {
        super.onStart()
        // This runs each time the dialog starts. The transparent background leaves the visible
        // shape to the layout, and the window fills the width while its height wraps the content.
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        // Clearing the binding drops the fragment's references to views that are being destroyed.
        binding = null
        super.onDestroyView()
    }

    private fun render() {
        val dialogBinding = binding ?: return
        // A blank store name is replaced by the empty-store placeholder instead of leaving the
        // field empty.
        dialogBinding.userLiveCustomerStoreName.text = readArg(ARG_LIVE_NAME).ifBlank {
            getString(R.string.user_mine_live_customer_store_empty)
        }
        dialogBinding.userLiveCustomerStoreAddress.text = readArg(ARG_LIVE_ADDRESS)
        dialogBinding.userLiveCustomerStoreAddressRow.isVisible = readArg(ARG_LIVE_ADDRESS).isNotBlank()
        val customerServicePhone = readArg(ARG_CUSTOMER_SERVICE_PHONE)
        dialogBinding.userLiveCustomerPhone.text = formatPhoneDisplay(customerServicePhone)
        dialogBinding.userLiveCustomerPhoneRow.isVisible = customerServicePhone.isNotBlank()
        val storeCustomerServicePhone = readArg(ARG_STORE_CUSTOMER_SERVICE_PHONE)
        dialogBinding.userLiveCustomerStorePhone.text = formatPhoneDisplay(storeCustomerServicePhone)
        dialogBinding.userLiveCustomerStorePhoneRow.isVisible = storeCustomerServicePhone.isNotBlank()
        // The apply-store button is visible only when a URL is present, and its click handler
        // checks the URL again before using it.
        dialogBinding.userLiveCustomerApplyStore.isVisible = readArg(ARG_APPLY_STORE_URL).isNotBlank()
    }

    private fun bindActions() {
        val dialogBinding = binding ?: return
        dialogBinding.userLiveCustomerClose.setOnClickListener {
            // dismissAllowingStateLoss lets the dismiss go through even if the host's state has
            // already been saved.
            dismissAllowingStateLoss()
        }
        dialogBinding.userLiveCustomerPhoneRow.setOnClickListener {
            val phone = readArg(ARG_CUSTOMER_SERVICE_PHONE)
            if (phone.isBlank()) return@setOnClickListener
            dialPhone(phone)
        }
        dialogBinding.userLiveCustomerStorePhoneRow.setOnClickListener {
            val phone = readArg(ARG_STORE_CUSTOMER_SERVICE_PHONE)
            if (phone.isBlank()) return@setOnClickListener
            dialPhone(phone)
        }
        dialogBinding.userLiveCustomerFeedback.setOnClickListener {
            startActivity(Intent(requireContext(), UserMineFeedbackListActivity::class.java))
            dismissAllowingStateLoss()
        }
        dialogBinding.userLiveCustomerApplyStore.setOnClickListener {
            val applyStoreUrl = readArg(ARG_APPLY_STORE_URL)
            if (applyStoreUrl.isBlank()) return@setOnClickListener
            // The result goes to parentFragmentManager, so the listener must be registered with
            // REQUEST_KEY on the same manager that showed this dialog.
            parentFragmentManager.setFragmentResult(
                REQUEST_KEY,
                bundleOf(RESULT_APPLY_STORE_URL to applyStoreUrl)
            )
            dismissAllowingStateLoss()
        }
    }

    private fun dialPhone(phone: String) {
        // Only whitespace is removed before the tel: URI is built. For example, "138 0013 8000"
        // becomes "13800138000", while dashes and plus signs are kept.
        val normalizedPhone = phone.filterNot { it.isWhitespace() }
        // If starting the dial activity throws, for example when no app can handle ACTION_DIAL,
        // the failure is caught and a toast is shown instead of crashing.
        val result = runCatching {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$normalizedPhone")))
        }
        if (result.isFailure) {
            Toast.makeText(
                requireContext(),
                R.string.user_mine_customer_service_dial_failed,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    // Groups 11-digit numbers as 3-4-4 and 10-digit numbers as 3-3-4; anything else is shown trimmed.
    private fun formatPhoneDisplay(phone: String): String {
        // Only digits count toward the length and appear in grouped output. For example, "(010)
        // 1234-5678" has 11 digits and becomes "010 1234 5678", while "+86 13800138000" has 13
        // digits and is shown trimmed as given.
        val digits = phone.filter { it.isDigit() }
        return when (digits.length) {
            11 -> "${digits.substring(0, 3)} ${digits.substring(3, 7)} ${digits.substring(7)}"
            10 -> "${digits.substring(0, 3)} ${digits.substring(3, 6)} ${digits.substring(6)}"
            else -> phone.trim()
        }
    }

    /**
     * A missing key or null value becomes "", and every value is trimmed. requireArguments throws
     * if the fragment was created without arguments, which newInstance always supplies.
     */
    private fun readArg(key: String): String = requireArguments().getString(key).orEmpty().trim()

    companion object {
        const val REQUEST_KEY: String = "UserMineLiveCustomerServiceDialog"
        private const val RESULT_APPLY_STORE_URL: String = "apply_store_url"

        private const val ARG_LIVE_NAME = "live_name"
        private const val ARG_LIVE_ADDRESS = "live_address"
        private const val ARG_CUSTOMER_SERVICE_PHONE = "customer_service_phone"
        private const val ARG_STORE_CUSTOMER_SERVICE_PHONE = "store_customer_service_phone"
        // This key shares its string with RESULT_APPLY_STORE_URL, but one is read from the
        // arguments and the other from the result bundle, so they do not clash.
        private const val ARG_APPLY_STORE_URL = "apply_store_url"

        fun newInstance(
            liveRoom: UserMineLiveRoomUiState,
            applyStoreUrl: String?,
        ): UserMineLiveCustomerServiceDialogFragment {
            // A null applyStoreUrl is stored as null and read back as "", which hides the
            // apply-store button.
            return UserMineLiveCustomerServiceDialogFragment().apply {
                arguments = bundleOf(
                    ARG_LIVE_NAME to liveRoom.name,
                    ARG_LIVE_ADDRESS to liveRoom.address,
                    ARG_CUSTOMER_SERVICE_PHONE to liveRoom.customerServicePhone,
                    ARG_STORE_CUSTOMER_SERVICE_PHONE to liveRoom.storeCustomerServicePhone,
                    ARG_APPLY_STORE_URL to applyStoreUrl,
                )
            }
        }

        // This is the counterpart of the setFragmentResult call. It returns the trimmed URL, or ""
        // when the bundle has none.
        fun readApplyStoreUrl(result: Bundle): String = result.getString(RESULT_APPLY_STORE_URL).orEmpty().trim()
    }
}
