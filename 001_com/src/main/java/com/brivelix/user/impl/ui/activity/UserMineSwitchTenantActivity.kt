/*
 * Lists the user's tenants and lets them move to another one through a confirmation dialog whose
 * fragment result comes back to this activity. onCreate wires the back button, the result listener
 * and the list, then a coroutine refreshes the tenant capability before loading tenants from the
 * repository, so the list still renders when the refresh fails. A tap on an unselected row opens
 * the dialog; the confirmed id is looked up in the adapter, then the switch and auth preparation
 * run in that order, with a rollback to the previously selected tenant if either fails. The shared
 * switching flag blocks a second switch while one is in flight.
 */
package com.brivelix.user.impl.ui.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.common.function.loadAvatar
import com.brivelix.common.function.loadMedia
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.ActivityUserMineSwitchTenantBinding
import com.brivelix.user.impl.databinding.ItemUserMineSwitchTenantBinding
import com.brivelix.user.impl.model.domain.UserMineTenant
import com.brivelix.user.impl.repository.UserMineRemoteRepository
import com.brivelix.user.impl.repository.UserMineRepository
import com.brivelix.user.impl.ui.dialog.UserMineSwitchTenantConfirmDialogFragment
import kotlinx.coroutines.launch

/**
 * 切换租户页。
 *
 * 切换动作前需要二次确认；确认后切换租户并准备当前租户的鉴权，失败时回滚到原租户。
 */
class UserMineSwitchTenantActivity : AppCompatActivity() {

    private lateinit var binding: ActivityUserMineSwitchTenantBinding
    private val repository: UserMineRepository = UserMineRemoteRepository()
    /**
     * The row callback only opens the dialog; the actual switch starts from the fragment result
     * handled in configureSwitchTenantConfirmResult.
     */
    private val adapter = UserMineSwitchTenantAdapter { tenant ->
        switchTenant(tenant)
    }
    /**
     * Both values come from the selected row at load time: the id is the rollback target, and the
     * name is shown in the dialog.
     */
    private var currentTenantId: String? = null
    private var currentTenantName: String? = null
    /**
     * Set before the switch coroutine starts and cleared in its finally block, so taps and dialog
     * results arriving meanwhile are ignored.
     */
    private var switching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UserMineSystemBars.applySecondaryPage(this)
        binding = ActivityUserMineSwitchTenantBinding.inflate(layoutInflater)
        setContentView(binding.root)
        configureToolbar()
        // Registered with this activity as lifecycle owner on every onCreate, so a confirm dialog
        // restored after recreation still has a listener to report to.
        configureSwitchTenantConfirmResult()
        configureList()
        renderTenants()
    }

    private fun configureToolbar() {
        binding.userSwitchTenantBack.setOnClickListener {
            finish()
        }
    }

    private fun configureList() {
        binding.userSwitchTenantList.layoutManager = LinearLayoutManager(this)
        binding.userSwitchTenantList.adapter = adapter
        // Both views start hidden, so neither the empty state nor an empty list shows before the
        // first load finishes.
        binding.userSwitchTenantEmpty.isGone = true
        binding.userSwitchTenantList.isGone = true
    }

    private fun renderTenants() {
        lifecycleScope.launch {
            // The refresh result only decides the toast; tenants are loaded either way. Example:
            // refresh throws, so this is false, the repository list is still rendered, then the
            // load-failed message appears.
            val tenantRefreshed = refreshTenantCapability()
            loadAndRenderTenants()
            if (!tenantRefreshed) {
                showMessage(R.string.user_mine_switch_tenant_load_failed)
            }
        }
    }

    private suspend fun loadAndRenderTenants() {
        val tenants = repository.loadTenants()
        // If no tenant is selected, both fields stay null, which later skips rollback and passes a
        // null name to the dialog; if several are selected, the first wins.
        currentTenantId = tenants.firstOrNull(UserMineTenant::selected)?.tenantId
        currentTenantName = tenants.firstOrNull(UserMineTenant::selected)?.tenantName
        adapter.submitList(tenants)
        renderTenantState(tenants)
    }

    private fun renderTenantState(tenants: List<UserMineTenant>) {
        val empty = tenants.isEmpty()
        binding.userSwitchTenantEmpty.isGone = !empty
        binding.userSwitchTenantList.isGone = empty
    }

    private fun switchTenant(tenant: UserMineTenant) {
        // The same checks repeat in confirmSwitchTenant because the dialog result can arrive after
        // the list or the flag has changed.
        if (tenant.selected || switching) return
        showSwitchTenantDialog(tenant)
    }

    private fun showSwitchTenantDialog(tenant: UserMineTenant) {
        UserMineSwitchTenantConfirmDialogFragment.newInstance(tenant, currentTenantName)
            .show(supportFragmentManager, "UserMineSwitchTenantConfirmDialogFragment")
    }

    private fun configureSwitchTenantConfirmResult() {
        supportFragmentManager.setFragmentResultListener(
            "user_mine_switch_tenant_confirm",
            this
        ) { _, bundle ->
            val tenantId = UserMineSwitchTenantConfirmDialogFragment.readTenantId(bundle)
            // The id must still match a row in the adapter's current list; if the list is not
            // loaded yet or no longer holds it, the result is dropped silently.
            val tenant = adapter.findByTenantId(tenantId) ?: return@setFragmentResultListener
            confirmSwitchTenant(tenant)
        }
    }

    private fun confirmSwitchTenant(tenant: UserMineTenant) {
        if (tenant.selected || switching) return
        // Captured before launching so rollback targets the tenant that was selected when the user
        // confirmed, not one set by a later reload.
        val previousTenantId = currentTenantId
        switching = true
        lifecycleScope.launch {
            try {
                val switched = switchTenantSelection(tenant.tenantId)
                // Short-circuits: auth is prepared only after a successful switch.
                val authPrepared = switched && prepareCurrentTenantAuth()
                // Outcomes: switch fails, so rollback then failure toast; switch succeeds but auth
                // returns false, so rollback then failure toast; both succeed, so success toast,
                // RESULT_OK and finish.
                if (!switched || !authPrepared) {
                    rollbackTenantSelection(previousTenantId)
                }
                if (switched && authPrepared) {
                    showMessage(R.string.user_mine_switch_tenant_success)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    showMessage(R.string.user_mine_switch_tenant_failed)
                }
            } finally {
                // Runs on normal completion, on exceptions and on cancellation, so the flag cannot
                // stay stuck.
                switching = false
            }
        }
    }

    private suspend fun refreshTenantCapability(): Boolean {
        // Returns false when the capability cannot be resolved; refresh's return value is ignored,
        // only an exception counts as failure.
        val capability = runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull() ?: return false
        return runCatching {
            capability.refresh()
        }.isSuccess
    }

    private suspend fun switchTenantSelection(tenantId: String): Boolean {
        // False covers three cases: the capability cannot be resolved, switchTenant throws, or
        // switchTenant itself returns false.
        val capability = runCatching { Aster.resolve(TenantCapability::class.java) }.getOrNull() ?: return false
        return runCatching {
            capability.switchTenant(tenantId)
        }.getOrDefault(false)
    }

    private suspend fun prepareCurrentTenantAuth(): Boolean {
        val capability = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull() ?: return false
        return runCatching {
            capability.prepareCurrentTenantAuth()
        }.getOrDefault(false)
    }

    private suspend fun rollbackTenantSelection(tenantId: String?) {
        // With no previously selected tenant there is nothing to restore.
        if (tenantId.isNullOrBlank()) return
        // Both results are ignored; the caller shows the failure toast whether or not the rollback
        // succeeds.
        switchTenantSelection(tenantId)
        prepareCurrentTenantAuth()
    }

    private fun showMessage(messageRes: Int) {
        Toast.makeText(this, messageRes, Toast.LENGTH_SHORT).show()
    }

    /**
     * Keeps its own copy of the tenants; submitList replaces it wholesale and redraws every row.
     */
    private class UserMineSwitchTenantAdapter(
        private val onSwitchClick: (UserMineTenant) -> Unit
    ) : RecyclerView.Adapter<UserMineSwitchTenantAdapter.ViewHolder>() {

        private val items = mutableListOf<UserMineTenant>()

        fun submitList(data: List<UserMineTenant>) {
            items.clear()
            items.addAll(data)
            notifyDataSetChanged()
        }

        /**
         * Linear scan; the first row with an equal id wins.
         */
        fun findByTenantId(tenantId: String): UserMineTenant? {
            return items.firstOrNull { it.tenantId == tenantId }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val binding = ItemUserMineSwitchTenantBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return ViewHolder(binding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class ViewHolder(
            private val binding: ItemUserMineSwitchTenantBinding
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: UserMineTenant) {
                renderLogo(item.logoUrl)
                binding.tvTenantName.text = item.tenantName
                renderStoreInfo(item.storeInfo)
                renderAddress(item.address)
                // Set on every bind because holders are recycled and these views must not keep an
                // earlier state.
                binding.divider.isVisible = true
                binding.llManager.isVisible = true
                binding.tvManager.text = item.managerName
                renderManagerAvatar(item.managerAvatarUrl)
                renderNewBadge(item.newest)
                renderSelected(item)
            }

            private fun renderStoreInfo(storeInfo: String) {
                if (storeInfo.isBlank()) {
                    // Invisible rather than gone, so the row keeps the space of the store line.
                    binding.tvStoreInfo.isInvisible = true
                } else {
                    binding.tvStoreInfo.isVisible = true
                    binding.tvStoreInfo.text = storeInfo
                }
            }

            private fun renderAddress(address: String?) {
                binding.tvAddress.isVisible = true
                binding.tvAddress.text = address
            }

            private fun renderNewBadge(newest: Boolean) {
                // Places the badge at the end position, which flips with layout direction; passing
                // null clears a badge left by a recycled row.
                binding.tvTenantName.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    null,
                    null,
                    if (newest) {
                        ContextCompat.getDrawable(binding.root.context, R.drawable.user_ic_tenant_new)
                    } else {
                        null
                    },
                    null
                )
            }

            private fun renderLogo(logoUrl: String?) {
                if (logoUrl.isNullOrBlank()) {
                    binding.ivLogo.setImageResource(R.drawable.user_ic_avatar_default)
                } else {
                    binding.ivLogo.loadAvatar(logoUrl)
                }
            }

            private fun renderManagerAvatar(avatarUrl: String?) {
                if (avatarUrl.isNullOrBlank()) {
                    binding.ivManager.setImageResource(R.drawable.user_ic_avatar_default)
                } else {
                    binding.ivManager.loadMedia(avatarUrl)
                }
            }

            private fun renderSelected(item: UserMineTenant) {
                binding.root.setBackgroundResource(
                    if (item.selected) {
                        R.drawable.user_bg_switch_tenant_selected
                    } else {
                        R.drawable.user_bg_switch_tenant_normal
                    }
                )
                binding.ivChecked.isGone = !item.selected
                binding.btnSwitch.isGone = item.selected
                // Selected rows get null listeners so a recycled holder cannot keep a click bound
                // to another tenant; the button and the whole row call the same callback.
                binding.btnSwitch.setOnClickListener(if (item.selected) null else View.OnClickListener { onSwitchClick(item) })
                binding.root.setOnClickListener(if (item.selected) null else View.OnClickListener { onSwitchClick(item) })
                // setOnClickListener makes a view clickable even when given null, so these flags
                // come after it to turn clickability and focus off for the selected row.
                binding.root.isClickable = !item.selected
                binding.root.isFocusable = !item.selected
                binding.btnSwitch.isClickable = !item.selected
                binding.btnSwitch.isFocusable = !item.selected
            }
        }
    }
}
