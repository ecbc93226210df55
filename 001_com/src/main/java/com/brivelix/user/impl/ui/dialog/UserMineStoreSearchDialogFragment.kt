/*
 * A bottom-anchored dialog takes a typed keyword, waits for typing to pause, searches stores
 * through the repository and lists the results; choosing a row asks for confirmation and then
 * binds that store. Each text change goes from the watcher to searchDebounced, which cancels the
 * pending search job and starts a delayed one; searchStores then fills the list and the status
 * line. bindStore ignores new requests while a bind is running. On success it publishes the store
 * id and name as a fragment result under REQUEST_KEY, which readStoreId and readStoreName unpack,
 * and then dismisses the dialog. binding is non-null only between onCreateView and onDestroyView,
 * so the view helpers return early outside that window.
 */
package com.brivelix.user.impl.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.DialogUserMineStoreSearchBinding
import com.brivelix.user.impl.databinding.ItemUserMineStoreSearchBinding
import com.brivelix.user.impl.model.domain.UserMineStoreSearchItem
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserMineStoreSearchDialogFragment : DialogFragment() {
    private val repository = UserMineRemoteRepository()
    /**
     * Created once per fragment instance, so it can outlive the view; onDestroyView detaches it
     * from the list.
     */
    private val adapter = StoreAdapter(::confirmBindStore)
    private var binding: DialogUserMineStoreSearchBinding? = null
    /**
     * Holds only the latest pending search; each keystroke cancels and replaces it.
     */
    private var searchJob: Job? = null
    /**
     * Kept so that bindStore can reject a second bind while the first is still active.
     */
    private var bindJob: Job? = null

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
        val inflated = DialogUserMineStoreSearchBinding.inflate(inflater, container, false)
        binding = inflated
        return inflated.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureList()
        bindActions()
        renderStatus(getString(R.string.user_mine_store_search_empty), true)
        showKeyboard()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The height is a fraction of the screen, e.g. 2000 px tall × 0.73 = 1460 px.
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * DIALOG_HEIGHT_RATIO).toInt(),
            )
            setGravity(Gravity.BOTTOM)
        }
    }

    override fun onDestroyView() {
        // lifecycleScope follows the fragment rather than its view, so running jobs are cancelled
        // explicitly when the view goes away.
        searchJob?.cancel()
        bindJob?.cancel()
        // The adapter outlives the view, so it is unhooked before the binding reference is
        // dropped.
        binding?.userStoreSearchList?.adapter = null
        binding = null
        super.onDestroyView()
    }

    private fun configureList() {
        val activeBinding = binding ?: return
        activeBinding.userStoreSearchList.layoutManager = LinearLayoutManager(requireContext())
        activeBinding.userStoreSearchList.adapter = adapter
    }

    private fun bindActions() {
        val activeBinding = binding ?: return
        activeBinding.userStoreSearchClear.setOnClickListener {
            // Setting empty text fires onTextChanged with a blank keyword, which clears the list
            // and restores the empty status through searchDebounced.
            activeBinding.userStoreSearchInput.setText("")
            activeBinding.userStoreSearchInput.requestFocus()
            showKeyboard()
        }
        activeBinding.userStoreSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val keyword = s?.toString().orEmpty()
                // Whitespace-only input counts as blank and hides the clear button.
                activeBinding.userStoreSearchClear.visibility = if (keyword.isBlank()) View.GONE else View.VISIBLE
                searchDebounced(keyword)
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    private fun searchDebounced(keyword: String) {
        // Cancels before the blank check, so a pending search for an older keyword cannot refill
        // the list after the input is cleared.
        searchJob?.cancel()
        // Surrounding spaces are dropped before searching, e.g. "  tea " becomes "tea".
        val cleanKeyword = keyword.trim()
        if (cleanKeyword.isBlank()) {
            adapter.submitList(emptyList())
            renderStatus(getString(R.string.user_mine_store_search_empty), true)
            return
        }
        searchJob = lifecycleScope.launch {
            // If another keystroke arrives within 300 ms, the cancel interrupts this delay and the
            // stale keyword is never searched.
            delay(SEARCH_DEBOUNCE_MS)
            searchStores(cleanKeyword)
        }
    }

    private suspend fun searchStores(keyword: String) {
        renderStatus(getString(R.string.user_mine_store_search_loading), true)
        try {
            val list = repository.searchStores(
                keyword,
                FIRST_PAGE,
                PAGE_SIZE,
            )
            adapter.submitList(list)
            // The status line is shown only when no stores came back; any result hides it.
            renderStatus(getString(R.string.user_mine_store_search_empty), list.isEmpty())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            adapter.submitList(emptyList())
            // Shows the exception message, or the generic failure text when the message is null or
            // blank.
            Toast.makeText(
                requireContext(),
                e.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_store_search_failed),
                Toast.LENGTH_SHORT,
            ).show()
            renderStatus(getString(R.string.user_mine_store_search_failed), true)
        }
    }

    private fun renderStatus(text: String, visible: Boolean) {
        // Does nothing once the view has been destroyed.
        val activeBinding = binding ?: return
        activeBinding.userStoreSearchStatus.text = text
        activeBinding.userStoreSearchStatus.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun confirmBindStore(store: UserMineStoreSearchItem) {
        CommonActionDialog.Builder(requireContext())
            .setTitle(getString(R.string.user_mine_store_bind_confirm_title))
            .setContent(getString(R.string.user_mine_store_bind_confirm_content, store.name))
            .setNegativeButtonText(getString(R.string.user_mine_cancel))
            .setPositiveButtonText(getString(R.string.user_mine_store_bind_confirm))
            .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                // The confirmation dialog is dismissed before the bind request starts.
                bindStore(store)
            }
            .build()
            .show()
    }

    private fun bindStore(store: UserMineStoreSearchItem) {
        // Repeated taps during an in-flight request are ignored; a finished or cancelled job
        // allows a new bind.
        if (bindJob?.isActive == true) return
        bindJob = lifecycleScope.launch {
            try {
                val response = repository.bindStore(store.id.toString())
                // Any nonzero code is treated as a failure. The dialog stays open and shows the
                // server message or a fallback text.
                if (response.code != 0) {
                    Toast.makeText(
                        requireContext(),
                        response.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_store_bind_failed),
                        Toast.LENGTH_SHORT,
                    ).show()
                    return@launch
                }
                // The result goes to the parent fragment manager before dismissal; a listener
                // there registered for REQUEST_KEY receives the id as a string and the name.
                parentFragmentManager.setFragmentResult(
                    REQUEST_KEY,
                    Bundle().apply {
                        putString(KEY_STORE_ID, store.id.toString())
                        putString(KEY_STORE_NAME, store.name)
                    },
                )
                Toast.makeText(
                    requireContext(),
                    R.string.user_mine_store_bind_success,
                    Toast.LENGTH_SHORT,
                ).show()
                // Allows dismissal even if the host state has already been saved.
                dismissAllowingStateLoss()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Toast.makeText(
                    requireContext(),
                    e.message?.takeIf { it.isNotBlank() } ?: getString(R.string.user_mine_store_bind_failed),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }

    private fun showKeyboard() {
        val input = binding?.userStoreSearchInput ?: return
        // Deferred with post because this runs from onViewCreated, before the dialog window is
        // shown.
        input.post {
            input.requestFocus()
            (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .showSoftInput(input, 0)
        }
    }

    /**
     * Keeps its own copy of the items. submitList replaces the whole list and redraws every row
     * without diffing.
     */
    private class StoreAdapter(
        private val onChoose: (UserMineStoreSearchItem) -> Unit,
    ) : RecyclerView.Adapter<StoreAdapter.StoreViewHolder>() {
        private val items = mutableListOf<UserMineStoreSearchItem>()

        fun submitList(data: List<UserMineStoreSearchItem>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreViewHolder {
            val binding = ItemUserMineStoreSearchBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return StoreViewHolder(binding, onChoose)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: StoreViewHolder, position: Int) {
            holder.bind(items[position])
        }

        class StoreViewHolder(
            private val binding: ItemUserMineStoreSearchBinding,
            private val onChoose: (UserMineStoreSearchItem) -> Unit,
        ) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: UserMineStoreSearchItem) {
                binding.userStoreName.text = item.name
                binding.userStoreDistance.text = formatDistance(item.distanceMeters)
                binding.userStoreOwner.text = "店长：${item.managerName}"
                // The listener is reassigned on every bind, so a recycled holder reports the item
                // it currently shows.
                binding.userStoreChoose.setOnClickListener {
                    onChoose(item)
                }
            }

            /**
             * Examples: null gives "---", 850.4 gives "850m", 1000.0 gives "1.00km", 1234.0 gives
             * "1.23km".
             */
            private fun formatDistance(distanceMeters: Double?): String {
                return when {
                    distanceMeters == null -> "---"
                    distanceMeters < KILOMETER_METERS -> String.format(Locale.CHINA, "%.0fm", distanceMeters)
                    else -> String.format(Locale.CHINA, "%.2fkm", distanceMeters / KILOMETER_METERS)
                }
            }
        }
    }

    companion object {
        const val REQUEST_KEY = "user_mine_store_search_bind"
        private const val KEY_STORE_ID = "store_id"
        private const val KEY_STORE_NAME = "store_name"

        /**
         * Returns an empty string when the bundle lacks the key, as does readStoreName.
         */
        fun readStoreId(result: Bundle): String = result.getString(KEY_STORE_ID).orEmpty()

        fun readStoreName(result: Bundle): String = result.getString(KEY_STORE_NAME).orEmpty()

        /**
         * Only the first page of 20 results is ever requested; there is no further paging.
         */
        private const val FIRST_PAGE = 1
        private const val PAGE_SIZE = 20
        private const val SEARCH_DEBOUNCE_MS = 300L
        private const val DIALOG_HEIGHT_RATIO = 0.73f
        private const val KILOMETER_METERS = 1000.0
    }
}
