/*
 * Hosts a debug screen for trying out shared UI and login pieces: a refreshable list of generated
 * rows, login buttons, a WeChat auth request, sample dialogs and toasts. onCreate wires every
 * button and the refresh/load-more listener, starts collecting WeChat auth results in
 * lifecycleScope, and submits the first 40 rows. Refresh and load-more each wait two seconds in
 * lifecycleScope, then rebuild or extend debugItems and pass the whole list to the ListAdapter,
 * whose DiffUtil callback matches rows by position. The two loading-dialog fields are cleared by
 * each dialog's own dismiss listener and dismissed again in onDestroy.
 */
package com.brivelix.yuehome

import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.common.ui.dialog.CommonActionDialog
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.toast.CommonToast
import com.brivelix.common.wechat.CommonWechat
import com.brivelix.kit.recyclerview.decoration.ItemDividerDecoration
import com.brivelix.kit.recyclerview.holder.ViewBindingHolder
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout
import com.brivelix.yuehome.databinding.ActivityDebugBinding
import com.brivelix.yuehome.databinding.ItemDebugPositionBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebugActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDebugBinding
    private var debugLoadingDialog: CommonLoadingDialog? = null
    private var loginLoadingDialog: CommonLoadingDialog? = null
    /**
     * Counts completed refreshes, starting at 0; it is formatted into every row's message, so rows
     * rebuilt after a refresh compare as changed even though their positions match.
     */
    private var refreshRound = 0
    /**
     * Position where the next load-more batch starts; reset to DEBUG_ITEM_COUNT on refresh, so
     * after a refresh and one load-more the list holds positions 0 to 44.
     */
    private var nextPosition = DEBUG_ITEM_COUNT
    /**
     * Current full list, kept so load-more can append to it and submit a new list instance.
     */
    private var debugItems: List<DebugItem> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityDebugBinding.inflate(layoutInflater)
        val adapter = DebugAdapter()
        setContentView(binding.root)
        // Edge-to-edge drawing lets content run under the system bars, so the root is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(binding.debugRoot) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        binding.debugList.layoutManager = LinearLayoutManager(this)
        binding.debugList.adapter = adapter
        binding.debugList.addItemDecoration(createDividerDecoration())
        binding.debugRefreshLoad.setRefreshEnabled(true)
        binding.debugRefreshLoad.setLoadMoreEnabled(true)
        binding.debugRefreshLoad.setAutoLoadMoreEnabled(false)
        binding.debugRefreshLoad.setOnRefreshLoadListener { action ->
            when (action) {
                KitRefreshLoadLayout.RefreshLoadAction.Refresh -> refreshDebugList(binding, adapter)
                KitRefreshLoadLayout.RefreshLoadAction.LoadMore -> loadMoreDebugItems(binding, adapter)
            }
        }
        binding.debugLogin.setOnClickListener {
            // The capability is resolved at click time; if none is registered, the safe call makes
            // the click do nothing.
            lifecycleScope.launch {
                val capability = Aster.resolve(AuthCapability::class.java)
                capability?.startLogin(this@DebugActivity)
            }
        }
        binding.debugLoginWithLoading.setOnClickListener { startLoginWithConditionalLoading() }
        binding.debugWechatLogin.setOnClickListener { startDebugWechatLogin() }
        binding.debugShowSimpleDialog.setOnClickListener { showSimpleActionDialog() }
        binding.debugShowLoadingDialog.setOnClickListener { showDebugLoadingDialog() }
        binding.debugToastInfo.setOnClickListener {
            CommonToast.show(this, R.string.debug_toast_info_message)
        }
        binding.debugToastWarning.setOnClickListener {
            CommonToast.show(this, R.string.debug_toast_warning_message, UiMessageTone.WARNING)
        }
        binding.debugToastLongInfo.setOnClickListener {
            CommonToast.show(this, R.string.debug_toast_long_message)
        }
        binding.debugToastLongWarning.setOnClickListener {
            CommonToast.show(this, R.string.debug_toast_long_message, UiMessageTone.WARNING)
        }

        // Collection runs in lifecycleScope and ends when the activity is destroyed; results not
        // started here are filtered out in renderDebugWechatAuthResult.
        lifecycleScope.launch {
            CommonWechat.authResults.collect { result ->
                renderDebugWechatAuthResult(result)
            }
        }

        debugItems = createDebugItems(refreshRound, DEBUG_ITEM_COUNT)
        adapter.submitList(debugItems)
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so the status shows changes made while the activity was not in
        // front.
        updateLoginStatus()
    }

    override fun onDestroy() {
        debugLoadingDialog?.dismiss()
        debugLoadingDialog = null
        loginLoadingDialog?.dismiss()
        loginLoadingDialog = null
        super.onDestroy()
    }

    private fun updateLoginStatus() {
        val capability = Aster.resolve(AuthCapability::class.java)
        // A missing capability or a null state value both fall back to Unknown.
        val loginState = capability?.loginState()?.value ?: AuthLoginState.Unknown
        val statusText = when (loginState) {
            AuthLoginState.Unknown -> getString(R.string.debug_login_status_unknown)
            AuthLoginState.LoggedOut -> getString(R.string.debug_login_status_logged_out)
            is AuthLoginState.LoggedIn -> getString(R.string.debug_login_status_logged_in)
        }
        binding.debugLoginStatus.text = getString(R.string.debug_login_status, statusText)
    }

    private fun startLoginWithConditionalLoading() {
        val capability = Aster.resolve(AuthCapability::class.java) ?: return
        // The loading dialog is shown only when the capability reports that login cannot start
        // immediately; otherwise loadingDialog stays null and nothing is dismissed later.
        val loadingDialog = if (capability.canStartLoginImmediately(this)) {
            null
        } else {
            showLoginLoadingDialog()
        }

        // The button stays disabled while startLogin runs and is re-enabled in finally, so an
        // exception or coroutine cancellation still restores it.
        binding.debugLoginWithLoading.isEnabled = false
        lifecycleScope.launch {
            try {
                capability.startLogin(this@DebugActivity)
            } finally {
                loadingDialog?.dismiss()
                binding.debugLoginWithLoading.isEnabled = true
            }
        }
    }

    private fun showLoginLoadingDialog(): CommonLoadingDialog {
        val loadingDialog = CommonLoadingDialog(this)
        loadingDialog.setOnDismissListener {
            // The identity check stops an older dialog's dismissal from clearing a newer dialog
            // stored in the field.
            if (loginLoadingDialog === loadingDialog) {
                loginLoadingDialog = null
            }
        }
        loginLoadingDialog = loadingDialog
        loadingDialog.show()
        return loadingDialog
    }

    private fun startDebugWechatLogin() {
        // Checks run in order (configured, initialized, installed); the first one that fails picks
        // the message and no auth request is sent.
        val message = when {
            !CommonWechat.isConfigured() -> getString(R.string.debug_wechat_login_unconfigured)
            !CommonWechat.isInitialized() -> getString(R.string.debug_wechat_login_uninitialized)
            !CommonWechat.isInstalled() -> getString(R.string.debug_wechat_login_not_installed)
            else -> {
                // Prefix plus current time gives each request its own state value, which
                // renderDebugWechatAuthResult recognises by the prefix.
                val state = "$DEBUG_WECHAT_AUTH_STATE_PREFIX${System.currentTimeMillis()}"
                if (CommonWechat.requestAuth(state)) {
                    getString(R.string.debug_wechat_login_launched)
                } else {
                    getString(R.string.debug_wechat_login_launch_failed)
                }
            }
        }
        showToast(message)
    }

    private fun renderDebugWechatAuthResult(result: CommonWechat.AuthResult) {
        // Only handle auth results started from this debug screen.
        if (!result.state.orEmpty().startsWith(DEBUG_WECHAT_AUTH_STATE_PREFIX)) return

        // success is checked before cancelled; any other result shows errCode and errStr, with a
        // null errStr shown as empty.
        val message = when {
            result.success -> getString(R.string.debug_wechat_login_success, result.code.orEmpty())
            result.cancelled -> getString(R.string.debug_wechat_login_cancelled)
            else -> getString(R.string.debug_wechat_login_failed, result.errCode, result.errStr.orEmpty())
        }
        showToast(message)
    }

    private fun showSimpleActionDialog() {
        CommonActionDialog.Builder(this)
            .setTitle(getString(R.string.debug_simple_dialog_title))
            .setContent(getString(R.string.debug_simple_dialog_content))
            .setNegativeButtonText(getString(R.string.debug_simple_dialog_negative))
            .setPositiveButtonText(getString(R.string.debug_simple_dialog_positive))
            .setOnNegativeClickListener { dialog, _ -> dialog.dismiss() }
            .setOnPositiveClickListener { dialog, _ -> dialog.dismiss() }
            .build()
            .show()
    }

    private fun showDebugLoadingDialog() {
        val loadingDialog = CommonLoadingDialog(this)
        loadingDialog.setOnDismissListener {
            if (debugLoadingDialog === loadingDialog) {
                debugLoadingDialog = null
            }
        }
        debugLoadingDialog = loadingDialog
        loadingDialog.show()

        // After ten seconds the dialog is dismissed only if it is still the current one; if the
        // user closed it earlier, its listener has already cleared the field and this step is
        // skipped.
        lifecycleScope.launch {
            delay(DEBUG_LOADING_DURATION_MILLIS)
            if (debugLoadingDialog === loadingDialog) {
                loadingDialog.dismiss()
            }
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    private fun createDividerDecoration(): ItemDividerDecoration {
        return ItemDividerDecoration(
            resources.getDimensionPixelSize(R.dimen.debug_divider_size),
            resources.getDimensionPixelSize(R.dimen.debug_item_horizontal_padding),
            ContextCompat.getColor(this, R.color.debug_divider),
        )
    }

    /**
     * Builds positions 0 to count-1 for one round; for example, round 2 with count 40 gives
     * positions 0..39, each message formatted from (2, position).
     */
    private fun createDebugItems(round: Int, count: Int): List<DebugItem> {
        return List(count) { index ->
            createDebugItem(position = index, round = round)
        }
    }

    private fun createDebugItem(position: Int, round: Int): DebugItem {
        return DebugItem(
            position = position,
            message = getString(R.string.debug_item_message, round, position),
        )
    }

    private fun refreshDebugList(binding: ActivityDebugBinding, adapter: DebugAdapter) {
        lifecycleScope.launch {
            delay(REFRESH_LOAD_DELAY_MILLIS)
            // After the delay a refresh replaces the list with 40 rows of the new round, which
            // drops any rows added by load-more.
            refreshRound++
            nextPosition = DEBUG_ITEM_COUNT
            debugItems = createDebugItems(refreshRound, DEBUG_ITEM_COUNT)
            adapter.submitList(debugItems)
            binding.debugRefreshLoad.finishRefresh()
        }
    }

    private fun loadMoreDebugItems(binding: ActivityDebugBinding, adapter: DebugAdapter) {
        lifecycleScope.launch {
            delay(REFRESH_LOAD_DELAY_MILLIS)
            // start is read after the delay, so the batch continues from the current end; from 40
            // it creates positions 40 to 44 and moves nextPosition to 45.
            val start = nextPosition
            val newItems = List(LOAD_MORE_ITEM_COUNT) { offset ->
                createDebugItem(position = start + offset, round = refreshRound)
            }
            nextPosition += LOAD_MORE_ITEM_COUNT
            // Builds a new list instead of mutating the old one, so the adapter receives a new
            // list to diff against the previous one.
            debugItems = debugItems + newItems
            adapter.submitList(debugItems)
            binding.debugRefreshLoad.finishLoadMore()
        }
    }

    private data class DebugItem(
        val position: Int,
        val message: String,
    )

    private object DebugItemCallback : DiffUtil.ItemCallback<DebugItem>() {
        override fun areItemsTheSame(oldItem: DebugItem, newItem: DebugItem): Boolean {
            // Rows are matched by position only; a message that changed after a refresh is then
            // reported by areContentsTheSame as a content change.
            return oldItem.position == newItem.position
        }

        override fun areContentsTheSame(oldItem: DebugItem, newItem: DebugItem): Boolean {
            // Data-class equality compares both position and message.
            return oldItem == newItem
        }
    }

    private class DebugAdapter :
        ListAdapter<DebugItem, ViewBindingHolder<ItemDebugPositionBinding>>(
            DebugItemCallback,
        ) {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): ViewBindingHolder<ItemDebugPositionBinding> {
            return ViewBindingHolder.create(parent, ItemDebugPositionBinding::inflate)
        }

        override fun onBindViewHolder(
            holder: ViewBindingHolder<ItemDebugPositionBinding>,
            position: Int,
        ) {
            val item = getItem(position)
            holder.binding.debugPosition.text = holder.itemView.context.getString(
                R.string.debug_item_content,
                item.position,
                item.message,
            )
        }
    }

    private companion object {
        /**
         * Row count for the first load and after each refresh; it is also where the first
         * load-more batch starts.
         */
        const val DEBUG_ITEM_COUNT = 40
        const val LOAD_MORE_ITEM_COUNT = 5
        const val REFRESH_LOAD_DELAY_MILLIS = 2_000L
        const val DEBUG_LOADING_DURATION_MILLIS = 10_000L
        const val DEBUG_WECHAT_AUTH_STATE_PREFIX = "debug_wechat_auth_"
    }
}
