/*
 * Drives the Mine screen. Taps from views, adapters and child dialogs become UserMineAction calls
 * on the view model. While the view is started, the fragment collects state and one-off effects
 * back from it. In the neighborhood product a view delegate replaces the binding, so every
 * binding-only step returns early, and each service page is a further instance of this fragment
 * added over the activity content. Effects open activities, tenant web pages, routed content and
 * dialogs, and a loading dialog covers a scan from ShowScanHandling until a result effect
 * dismisses it. The mine ad container follows the fragment's resume, pause and view destruction,
 * and tenant or login changes trigger reloads.
 */
package com.brivelix.user.impl.ui.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brivelix.architecture.ui.message.UiMessageTone
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.common.appupdate.AppUpdateDialogFragment
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.config.AppConfigManager
import com.brivelix.common.config.AppProduct
import com.brivelix.common.function.loadAvatar
import com.brivelix.common.function.loadMedia
import com.brivelix.common.scan.ScanLauncher
import com.brivelix.common.scan.ScanResult
import com.brivelix.common.ui.dialog.CommonLoadingDialog
import com.brivelix.common.ui.toast.CommonToast
import com.brivelix.iot.api.IotDeviceCapability
import com.brivelix.tenant.api.capability.TenantCapability
import com.brivelix.tenant.api.observer.TenantSubscription
import com.brivelix.user.api.capability.UserMineAdCapability
import com.brivelix.user.impl.R
import com.brivelix.user.impl.databinding.FragmentUserMineBinding
import com.brivelix.user.impl.model.domain.UserMineContentTargetType
import com.brivelix.user.impl.model.ui.UserMineAction
import com.brivelix.user.impl.model.ui.UserMineEffect
import com.brivelix.user.impl.model.ui.UserMineOrderCode
import com.brivelix.user.impl.model.ui.UserMineOrderEntry
import com.brivelix.user.impl.model.ui.UserMineStoreServiceEntry
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.brivelix.user.impl.model.ui.UserMineWebTitle
import com.brivelix.user.impl.ui.activity.UserMineBrowserHistoryActivity
import com.brivelix.user.impl.ui.activity.UserMineCollectionActivity
import com.brivelix.user.impl.ui.activity.UserMineCustomerServiceActivity
import com.brivelix.user.impl.ui.activity.UserMineProductSupplementActivity
import com.brivelix.user.impl.ui.activity.UserMineProfileActivity
import com.brivelix.user.impl.ui.activity.UserMineReservationActivity
import com.brivelix.user.impl.ui.activity.UserMineSettingsActivity
import com.brivelix.user.impl.ui.activity.UserMineSwitchTenantActivity
import com.brivelix.user.impl.ui.adapter.UserMineSmartDeviceAdapter
import com.brivelix.user.impl.ui.adapter.UserMineWatchHistoryAdapter
import com.brivelix.user.impl.ui.dialog.UserMineLiveCustomerServiceDialogFragment
import com.brivelix.user.impl.ui.dialog.UserMineOrderCodeDialogFragment
import com.brivelix.user.impl.ui.dialog.UserMineScanSwitchTenantDialogFragment
import com.brivelix.user.impl.ui.dialog.UserMineStoreSearchDialogFragment
import com.brivelix.user.impl.ui.dialog.UserMineWechatBindDialogFragment
import com.brivelix.user.impl.viewmodel.UserMineViewModel
import com.brivelix.web.auth.WebAuthMode
import com.brivelix.web.ui.activity.BrivelixWebActivity
import kotlinx.coroutines.launch

/**
 * The Mine tab. Renders [UserMineUiState] through [FragmentUserMineBinding], or through
 * [UserNeighborhoodMineView] in the neighborhood product, where the argument
 * [UserNeighborhoodMineView.ARG_PAGE] selects one of its service pages.
 */
class UserMineFragment : Fragment() {

    /**
     * Scoped to this fragment instance, so each neighborhood service page opened by
     * openNeighborhoodPage is a new fragment with its own view model, not the Mine tab's.
     */
    internal val viewModel: UserMineViewModel by viewModels()

    /** Last user-data completion version for which the mine ad was (re)loaded. */
    internal var handledMineAdRequestVersion: Long = 0L
        /**
         * Written only by reloadMineAd, which records the version even when no ad container or
         * activity exists, so such a version still counts as handled.
         */
        private set

    /**
     * Non-null only between onCreateView and onDestroyView, and only outside the neighborhood
     * product; every binding-based method returns early while it is null.
     */
    private var binding: FragmentUserMineBinding? = null
    /**
     * Set only in the neighborhood product, so at most one of binding and neighborhoodView is
     * non-null at a time.
     */
    private var neighborhoodView: UserNeighborhoodMineView? = null
    /**
     * Holds at most one dialog at a time; showLoading reuses a showing one and dismissLoading
     * clears the reference.
     */
    private var loadingDialog: CommonLoadingDialog? = null
    /**
     * Cancelled and cleared in onDestroyView, so tenant-change callbacks stop once the view they
     * post to is gone.
     */
    private var tenantSubscription: TenantSubscription? = null
    /**
     * The adapters are fields, so they outlive each view; onDestroyView detaches them from their
     * RecyclerViews. The click index goes to the view model unchanged, which resolves it against
     * its own state.
     */
    private val smartDeviceAdapter = UserMineSmartDeviceAdapter { index ->
        viewModel.onAction(UserMineAction.OpenSmartDevice(index))
    }
    private val watchHistoryAdapter = UserMineWatchHistoryAdapter { index ->
        viewModel.onAction(UserMineAction.OpenWatchHistory(index))
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is
     * constructed, which the Activity Result API requires. Any result other than RESULT_OK, such
     * as a back press, leaves the current tenant data as it is.
     */
    private val switchTenantLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) viewModel.reloadAfterTenantChanged()
    }

    /**
     * Null for the Mine tab itself; non-null only for the service pages that openNeighborhoodPage
     * creates with this argument.
     */
    private val page: String?
        get() = arguments?.getString(UserNeighborhoodMineView.ARG_PAGE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The product check picks the layout once per view. The neighborhood view takes the view
        // model's onAction directly and opens its own pages through openNeighborhoodPage; its back
        // pops this fragment's back-stack entry.
        if (AppProduct.isNeighborhood(inflater.context)) {
            val view = UserNeighborhoodMineView(
                inflater = inflater,
                container = container,
                page = page,
                onAction = viewModel::onAction,
                openPage = ::openNeighborhoodPage,
                back = { parentFragmentManager.popBackStack() },
                customerService = { viewModel.onAction(UserMineAction.CustomerService) },
            )
            neighborhoodView = view
            return view.root
        }
        // bindActions runs before the view is returned, so click listeners and adapters are in
        // place before any state is rendered.
        return FragmentUserMineBinding.inflate(inflater, container, false).also {
            binding = it
            bindActions(it)
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are tied to viewLifecycleOwner, so they are registered again for each new view
        // and removed with it.
        listenDialogResults()
        // Runs once per view creation and outside repeatOnLifecycle, so a cached overview is
        // restored at most once per view and not on every restart.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.restoreCachedOverviewIfAvailable()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The five collectors run concurrently as children of this block. They are cancelled
            // when the view drops below STARTED and relaunched when it starts again, so no state
            // or effect is handled while stopped.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { collectUiState() }
                launch { collectEffects() }
                launch { collectUserDataRequestCompletion() }
                launch { collectCustomerServiceConfig() }
                launch { collectLoginState() }
            }
        }
        // If the tenant capability cannot be resolved or throws, the subscription stays null and
        // tenant changes are not observed.
        tenantSubscription = runCatching {
            Aster.resolve(TenantCapability::class.java)?.observeTenantChange {
                // The callback is posted to the view's queue, and isAdded is rechecked when it
                // runs, because the fragment may be removed between the change and the posted run.
                view.post { if (isAdded) viewModel.reloadAfterTenantChanged() }
            }
        }.getOrNull()
    }

    override fun onResume() {
        super.onResume()
        // The WeChat hook runs before the resume refresh, then the ad container is resumed.
        viewModel.onWechatResumed()
        viewModel.refreshWhenResumed()
        mineAdContainer()?.let { container -> mineAdCapability()?.resume(container) }
    }

    override fun onPause() {
        // The view model and ad are paused before super.onPause, while the fragment is still
        // resumed.
        viewModel.onWechatPaused()
        mineAdContainer()?.let { container -> mineAdCapability()?.pause(container) }
        super.onPause()
    }

    override fun onDestroyView() {
        // Cancelled first so no tenant callback posts to a view being torn down.
        tenantSubscription?.cancel()
        tenantSubscription = null
        // The ad must be destroyed before binding and neighborhoodView are cleared, since
        // mineAdContainer reads the container through them.
        mineAdContainer()?.let { container -> mineAdCapability()?.destroy(container) }
        // A loading dialog still showing from an unfinished scan is dismissed with the view, not
        // left attached to the window.
        dismissLoading()
        // Detaching the adapters lets the old RecyclerViews be released while the adapter fields
        // live on with the fragment.
        binding?.mineDeviceList?.adapter = null
        binding?.mineWatchHistoryList?.adapter = null
        binding = null
        neighborhoodView = null
        super.onDestroyView()
    }

    private fun bindActions(binding: FragmentUserMineBinding) {
        // Pull-to-refresh only sends Refresh; the spinner stops when a rendered state has
        // refreshing false.
        binding.mineRefreshLayout.setOnRefreshListener { viewModel.onAction(UserMineAction.Refresh) }
        // Both lists scroll horizontally; each gets its own layout manager, since a RecyclerView
        // cannot share one.
        binding.mineDeviceList.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
        binding.mineDeviceList.adapter = smartDeviceAdapter
        binding.mineWatchHistoryList.layoutManager = LinearLayoutManager(binding.root.context, RecyclerView.HORIZONTAL, false)
        binding.mineWatchHistoryList.adapter = watchHistoryAdapter
        // Each pair binds a view to a fixed action; several views share an action, such as both
        // profile views sending EditProfile and the bind-store row sending Scan.
        listOf(
            binding.mineSettings to UserMineAction.Settings,
            binding.mineScan to UserMineAction.Scan,
            binding.mineHeaderProfile to UserMineAction.EditProfile,
            binding.mineEditProfile to UserMineAction.EditProfile,
            binding.mineAppIdCopy to UserMineAction.CopyAppId,
            binding.mineWechat to UserMineAction.Wechat,
            binding.mineSwitchLiveRoom to UserMineAction.SwitchLiveRoom,
            binding.mineCollect to UserMineAction.Collect,
            binding.mineReservation to UserMineAction.Reservation,
            binding.mineCoupon to UserMineAction.Coupon,
            binding.mineIntegral to UserMineAction.Integral,
            binding.mineWelfareMall to UserMineAction.WelfareMall,
            binding.mineLiveSearchStore to UserMineAction.SearchStore,
            binding.mineLiveBindStore to UserMineAction.Scan,
            binding.mineCustomerService to UserMineAction.CustomerService,
            binding.mineComplaintHotlineLayout to UserMineAction.ComplaintHotline,
            binding.mineVersionLayout to UserMineAction.CheckUpdate,
            binding.mineWatchHistoryMore to UserMineAction.WatchHistoryMore,
            binding.mineOrderAll to UserMineAction.OpenOrderEntry(UserMineOrderEntry.ALL),
            binding.mineOrderToSend to UserMineAction.OpenOrderEntry(UserMineOrderEntry.TO_SEND),
            binding.mineOrderPreparing to UserMineAction.OpenOrderEntry(UserMineOrderEntry.PREPARING),
            binding.mineOrderDelivering to UserMineAction.OpenOrderEntry(UserMineOrderEntry.DELIVERING),
            binding.mineOrderToPickup to UserMineAction.OpenOrderEntry(UserMineOrderEntry.TO_PICKUP),
            binding.mineCodePickup to UserMineAction.OpenOrderCode(UserMineOrderCode.PICKUP),
            binding.mineCodeWelfare to UserMineAction.OpenOrderCode(UserMineOrderCode.WELFARE),
            binding.mineCodeDuration to UserMineAction.OpenOrderCode(UserMineOrderCode.DURATION),
            binding.mineStoreManage to UserMineAction.OpenStoreService(UserMineStoreServiceEntry.STORE_MANAGER),
            binding.mineProductSupplement to UserMineAction.OpenStoreService(UserMineStoreServiceEntry.PRODUCT_SUPPLEMENT),
            binding.mineBranchManage to UserMineAction.OpenStoreService(UserMineStoreServiceEntry.BRANCH_MANAGER),
            binding.mineBossManage to UserMineAction.OpenStoreService(UserMineStoreServiceEntry.BOSS_MANAGER),
            binding.mineSupervisorManage to UserMineAction.OpenStoreService(UserMineStoreServiceEntry.SUPERVISOR_MANAGER),
        ).forEach { (view, action) -> view.setOnClickListener { viewModel.onAction(action) } }
        // "All devices" opens the device at index 0, the same action as tapping the first card.
        binding.mineAllDevices.setOnClickListener { viewModel.onAction(UserMineAction.OpenSmartDevice(0)) }
        // The version label is set once per view; a failed package lookup fills the format with an
        // empty name.
        binding.mineVersion.text = getString(R.string.user_mine_version_format, appVersionName())
        // The hotline text is read from the current app config at bind time only; call
        // renderComplaintHotline again to show a changed config.
        renderComplaintHotline()
    }

    /**
     * Called with each collected state. The neighborhood view renders first, then the method stops
     * when there is no binding.
     */
    internal fun render(state: UserMineUiState) {
        neighborhoodView?.render(state)
        val binding = binding ?: return
        binding.mineRefreshLayout.isRefreshing = state.refreshing
        val profile = state.profile
        // A null or blank avatar URL shows the bundled default image instead of calling the
        // loader.
        if (profile.avatarUrl.isNullOrBlank()) {
            binding.mineAvatar.setImageResource(R.drawable.user_ic_avatar_default)
        } else {
            binding.mineAvatar.loadAvatar(profile.avatarUrl)
        }
        binding.mineNickname.text = profile.nickname
        binding.mineAppId.text = profile.appIdText
        binding.mineWechat.setText(if (profile.wechatBound) R.string.user_mine_sync_wechat else R.string.user_mine_bind_wechat)
        binding.mineWechat.isEnabled = state.wechatActionEnabled

        val room = state.liveRoom
        binding.mineLiveRoom.isVisible = room.bound
        // The unbound prompt also shows for a bound room without a store id, so both the room card
        // and the prompt can be visible together.
        binding.mineLiveUnbound.isVisible = !room.bound || room.storeId == null
        binding.mineLiveName.text = room.name
        binding.mineLiveStore.text = room.storeInfo
        binding.mineLiveAddress.text = room.address
        binding.mineLiveUid.text = room.uidText
        binding.mineRole.text = room.roleText
        // Role and member rows hide when their text is blank, not just empty.
        binding.mineRole.isVisible = room.roleText.isNotBlank()
        binding.mineMemberText.text = room.memberText
        binding.mineMember.isVisible = room.memberText.isNotBlank()
        binding.mineLiveLogo.loadMedia(room.logoUrl)
        binding.mineCouponValue.text = room.couponText
        binding.mineIntegralValue.text = room.integralText

        // Order entries appear only for a bound live room.
        binding.mineOrderLayout.isVisible = room.bound
        listOf(
            binding.mineOrderToSendBadge to state.orderBadges.waitShipmentCount,
            binding.mineOrderPreparingBadge to state.orderBadges.stockCount,
            binding.mineOrderDeliveringBadge to state.orderBadges.deliveryingCount,
            binding.mineOrderToPickupBadge to state.orderBadges.waitDeliveryCount,
        ).forEach { (badge, count) ->
            badge.isVisible = count > 0
            // A count of 0 or less hides the badge, 7 shows "7", and 150 is capped to "99+".
            badge.text = if (count > 99) "99+" else count.toString()
        }

        val service = state.storeService
        binding.mineStoreServiceLayout.isVisible = service.visible
        binding.mineStoreManage.isVisible = service.storeManagerVisible
        binding.mineProductSupplement.isVisible = service.productSupplementVisible
        binding.mineBranchManage.isVisible = service.branchManagerVisible
        binding.mineBossManage.isVisible = service.bossManagerVisible
        binding.mineSupervisorManage.isVisible = service.supervisorManagerVisible

        // Device floor visibility comes from the state flag, not from whether the item list is
        // empty.
        binding.mineDeviceLayout.isVisible = state.smartDeviceFloor.visible
        binding.mineDeviceTitle.text = state.smartDeviceFloor.title
        smartDeviceAdapter.submitList(state.smartDeviceFloor.items)

        watchHistoryAdapter.submitList(state.watchHistory)
        // The empty hint and the list are mutually exclusive, both chosen from the same watch
        // history list.
        binding.mineWatchHistoryEmpty.isVisible = state.watchHistory.isEmpty()
        binding.mineWatchHistoryList.isVisible = state.watchHistory.isNotEmpty()

        // The hint's text is reset on every render; only its visibility depends on state.
        binding.mineVersionUpdateHint.isVisible = state.hasNewVersion
        binding.mineVersionUpdateHint.setText(R.string.user_mine_version_has_update)
    }

    internal fun renderComplaintHotline() {
        val binding = binding ?: return
        // A missing customer service config or phone becomes an empty string after trimming, so "
        // " or null shows the placeholder text.
        val phone = AppConfigManager.currentConfig().customerServiceConfig?.complaintPhone.orEmpty().trim()
        binding.mineComplaintHotline.text = phone.ifBlank { getString(R.string.user_mine_complaint_hotline_empty) }
    }

    internal fun handleEffect(effect: UserMineEffect) {
        // Without an attached context the effect is dropped, not queued.
        val context = context ?: return
        // A neighborhood service page shows its rows; only Mine itself prompts.
        if (page != null && (effect is UserMineEffect.ShowWechatBindPrompt || effect is UserMineEffect.ShowUpdateDialog)) return
        when (effect) {
            // Plain screens start without extras; the view model supplies no data to them here.
            UserMineEffect.OpenSettings -> start(UserMineSettingsActivity::class.java)
            UserMineEffect.OpenEditProfile -> start(UserMineProfileActivity::class.java)
            UserMineEffect.OpenCollection -> start(UserMineCollectionActivity::class.java)
            UserMineEffect.OpenProductSupplement -> start(UserMineProductSupplementActivity::class.java)
            UserMineEffect.OpenReservation -> start(UserMineReservationActivity::class.java)
            UserMineEffect.OpenCustomerService -> start(UserMineCustomerServiceActivity::class.java)
            UserMineEffect.OpenBrowserHistory -> start(UserMineBrowserHistoryActivity::class.java)
            // Goes through the result launcher so that a RESULT_OK return reloads tenant data.
            UserMineEffect.OpenSwitchTenant ->
                switchTenantLauncher.launch(Intent(context, UserMineSwitchTenantActivity::class.java))
            UserMineEffect.OpenScan -> openScan()
            UserMineEffect.ShowStoreSearch ->
                UserMineStoreSearchDialogFragment().show(childFragmentManager, UserMineStoreSearchDialogFragment.REQUEST_KEY)
            is UserMineEffect.OpenStoreService -> openTenantWeb(
                effect.url,
                if (effect.fixedTitle == UserMineWebTitle.SUPERVISOR_MANAGER) getString(R.string.user_mine_supervisor_manage) else null,
            )
            is UserMineEffect.OpenOrderEntry -> openTenantWeb(effect.url)
            is UserMineEffect.OpenIntegral -> openTenantWeb(effect.url)
            is UserMineEffect.OpenWelfareMall -> openTenantWeb(effect.url)
            is UserMineEffect.OpenCoupon -> openTenantWeb(effect.url)
            is UserMineEffect.OpenScannedBusinessCode -> {
                // A scanned business code ends the scan flow, so the loading dialog is closed
                // before the web page opens.
                dismissLoading()
                openTenantWeb(effect.url)
            }
            is UserMineEffect.OpenContentDetail -> openContent(effect)
            is UserMineEffect.OpenSmartDevice -> openSmartDevice(effect)
            is UserMineEffect.ShowOrderCode -> UserMineOrderCodeDialogFragment
                .newInstance(effect.code, effect.userId, effect.storeId)
                .show(childFragmentManager, ORDER_CODE_TAG)
            is UserMineEffect.ShowLiveCustomerService -> UserMineLiveCustomerServiceDialogFragment
                .newInstance(effect.liveRoom, effect.applyStoreUrl)
                .show(childFragmentManager, UserMineLiveCustomerServiceDialogFragment.REQUEST_KEY)
            // Tones default to INFO unless WARNING is passed, as for the refresh failure.
            UserMineEffect.ShowNoNewVersion -> toast(getString(R.string.user_mine_version_latest))
            is UserMineEffect.ShowUpdateDialog ->
                AppUpdateDialogFragment.show(childFragmentManager, effect.updateInfo, AppUpdateScene.SETTING)
            UserMineEffect.ShowRefreshSuccess -> toast(getString(R.string.user_mine_refreshed))
            UserMineEffect.ShowRefreshFailure -> toast(getString(R.string.user_mine_refresh_failed), UiMessageTone.WARNING)
            is UserMineEffect.ConfirmScannedTenant -> {
                // The scan flow pauses here for user confirmation; the dialog's result returns
                // through the listener in listenDialogResults.
                dismissLoading()
                UserMineScanSwitchTenantDialogFragment.newInstance(effect.confirmInfo)
                    .show(childFragmentManager, UserMineScanSwitchTenantDialogFragment.REQUEST_KEY)
            }
            // Starts the scan loading dialog that the later scan effects close.
            UserMineEffect.ShowScanHandling -> showLoading()
            // Both outcomes close the loading dialog and show the same success text.
            UserMineEffect.ShowScanTenantSwitched, UserMineEffect.ShowScanHandled -> {
                dismissLoading()
                toast(getString(R.string.user_mine_scan_bind_success))
            }
            is UserMineEffect.ShowWechatBindPrompt -> view?.post(WechatBindPromptAction(this, effect))
            is UserMineEffect.ShowWechatMessage -> toast(
                effect.message ?: getString(effect.messageResId),
                if (effect.warning) UiMessageTone.WARNING else UiMessageTone.INFO,
            )
            is UserMineEffect.CopyAppId -> {
                // The clip label is "app_id" and the content is the raw id from the effect.
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText("app_id", effect.appId))
                toast(getString(R.string.user_mine_copy_app_id_success))
            }
            is UserMineEffect.DialComplaintHotline ->
                runCatching { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${effect.phone}"))) }
            is UserMineEffect.ShowMessage -> {
                // Also closes a loading dialog left over from the scan flow.
                dismissLoading()
                toast(effect.message)
            }
        }
    }

    /**
     * Called when a posted prompt runs. It skips when the fragment is not resumed or a dialog with
     * that tag already exists, so two posted prompts show one dialog.
     */
    internal fun showWechatBindPromptDialog(centerUserId: Long) {
        if (!isResumed || childFragmentManager.findFragmentByTag(UserMineWechatBindDialogFragment.REQUEST_KEY) != null) return
        // Re-checked at show time: the prompt may have become pointless while it was posted.
        if (!viewModel.canShowWechatBindPrompt(centerUserId)) return
        UserMineWechatBindDialogFragment().show(childFragmentManager, UserMineWechatBindDialogFragment.REQUEST_KEY)
        // Marked only after the dialog is shown, so a skipped prompt does not count as shown.
        viewModel.markWechatBindPromptShown(centerUserId)
    }

    /**
     * Reloads the ad into whichever container the current layout has; without a container or
     * activity only the version is recorded.
     */
    internal fun reloadMineAd(version: Long) {
        handledMineAdRequestVersion = version
        val container = mineAdContainer() ?: return
        val activity = activity ?: return
        mineAdCapability()?.load(activity, container)
    }

    private fun listenDialogResults() {
        // The WeChat bind dialog answers only when binding was requested; the fragment then runs
        // the same Wechat action as the button.
        childFragmentManager.setFragmentResultListener(UserMineWechatBindDialogFragment.REQUEST_KEY, viewLifecycleOwner) { _, result ->
            if (UserMineWechatBindDialogFragment.readBindRequested(result)) viewModel.onAction(UserMineAction.Wechat)
        }
        // The confirm dialog returns the QR code, which the view model uses to switch tenant.
        childFragmentManager.setFragmentResultListener(UserMineScanSwitchTenantDialogFragment.REQUEST_KEY, viewLifecycleOwner) { _, result ->
            viewModel.confirmScannedTenant(UserMineScanSwitchTenantDialogFragment.readQrCode(result))
        }
        // The store search dialog returns the chosen store id and name to the view model.
        childFragmentManager.setFragmentResultListener(UserMineStoreSearchDialogFragment.REQUEST_KEY, viewLifecycleOwner) { _, result ->
            viewModel.handleStoreSearchBound(
                UserMineStoreSearchDialogFragment.readStoreId(result),
                UserMineStoreSearchDialogFragment.readStoreName(result),
            )
        }
        // A blank apply-store URL, such as when the dialog closed without choosing, opens nothing.
        childFragmentManager.setFragmentResultListener(UserMineLiveCustomerServiceDialogFragment.REQUEST_KEY, viewLifecycleOwner) { _, result ->
            UserMineLiveCustomerServiceDialogFragment.readApplyStoreUrl(result).takeIf { it.isNotBlank() }?.let(::openTenantWeb)
        }
    }

    /**
     * Runs only while STARTED. If the auth capability is missing or throws, login changes are not
     * tracked here.
     */
    private suspend fun collectLoginState() {
        val auth = runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull() ?: return
        auth.loginState().collect { state ->
            if (state is AuthLoginState.LoggedOut) viewModel.clearAfterLogout()
            // A login that ends while Mine is already resumed (WeChat's, after its login page closed) loads its user.
            if (state is AuthLoginState.LoggedIn && isResumed) viewModel.refreshWhenResumed()
        }
    }

    /**
     * Needs a live activity to host the scanner; with none, nothing is launched.
     */
    private fun openScan() {
        val activity = activity ?: return
        ScanLauncher.launch(activity) { result ->
            when (result) {
                is ScanResult.Success -> viewModel.handleScanContent(result.content)
                // Failure messages go through toast, which skips blank ones; a cancelled scan does
                // nothing.
                ScanResult.PermissionDenied -> toast(activity.getString(R.string.user_mine_scan_permission_denied), UiMessageTone.WARNING)
                is ScanResult.Failed -> toast(result.message, UiMessageTone.WARNING)
                ScanResult.Cancelled -> Unit
            }
        }
    }

    /**
     * Every tenant page opens in TENANT auth mode; the title is null unless the caller passes one.
     */
    private fun openTenantWeb(url: String, title: String? = null) {
        val context = context ?: return
        BrivelixWebActivity.enter(context, url, title = title, authMode = WebAuthMode.TENANT)
    }

    private fun openContent(effect: UserMineEffect.OpenContentDetail) {
        val target = effect.target
        // Branch order matters: COURSE and VIDEO types are matched first, videoArticle is checked
        // only for other types, and anything else opens the article detail.
        val postcard = when {
            target.type == UserMineContentTargetType.COURSE -> Aster.build("/content_detail/course_detail")
                .putLong("course_id", target.contentId)
                .putString("content_type", "course")
            target.type == UserMineContentTargetType.VIDEO -> Aster.build("/content_detail/video_play")
                .putLong("video_id", target.contentId)
                .putString("content_type", "video")
                .putString("entry_mode", "single_video")
            // A video article reuses the video player route but sends the id as article_id with
            // entry_mode video_article.
            target.videoArticle -> Aster.build("/content_detail/video_play")
                .putLong("article_id", target.contentId)
                .putString("content_type", "article")
                .putString("entry_mode", "video_article")
            else -> Aster.build("/content_detail/article_detail")
                .putLong("article_id", target.contentId)
                .putString("content_type", "article")
        }
        // A false return or an exception from navigate both show the failure toast.
        if (!runCatching { postcard.navigate(requireContext()) }.getOrDefault(false)) {
            toast(getString(R.string.user_mine_content_open_failed))
        }
    }

    /**
     * Copies the device into the IoT capability's item type, with the icon text and color fields
     * passed as null.
     */
    private fun openSmartDevice(effect: UserMineEffect.OpenSmartDevice) {
        val device = effect.device
        val item = IotDeviceCapability.MyDevicesFloorItem(
            productId = device.productId,
            deviceType = device.deviceType,
            displayName = device.displayName,
            iconUrl = device.iconUrl,
            iconText = null,
            iconBgColor = null,
            iconColor = null,
            comingSoon = device.comingSoon,
            comingSoonText = device.comingSoonText,
            clickToast = device.clickToast,
            bindingState = device.bindingState,
            bound = device.bound,
            clickable = device.clickable,
        )
        // Opened only when the capability resolves and returns true; null, false or an exception
        // falls back to a toast.
        val opened = runCatching {
            Aster.resolve(IotDeviceCapability::class.java)?.openDeviceEntry(requireContext(), item)
        }.getOrNull() == true
        // The click toast wins over the coming-soon text; toast skips a blank message.
        if (!opened) toast(device.clickToast ?: device.comingSoonText)
    }

    /** A neighborhood service page opens over the whole screen; its back pops it again. */
    private fun openNeighborhoodPage(page: String) {
        // Added, not replaced, into the activity content with a back-stack entry named after the
        // page, so popBackStack from the page's back returns to the screen beneath.
        requireActivity().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, UserMineFragment().apply { arguments = bundleOf(UserNeighborhoodMineView.ARG_PAGE to page) })
            .addToBackStack(page)
            .commit()
    }

    /**
     * Starts nothing when the fragment has no context.
     */
    private fun start(activityClass: Class<out Activity>) {
        val context = context ?: return
        startActivity(Intent(context, activityClass))
    }

    /**
     * The binding container wins; the neighborhood view's container is the fallback, and both are
     * null once the view is destroyed.
     */
    private fun mineAdContainer(): ViewGroup? = binding?.rlMineAdView ?: neighborhoodView?.adContainer

    /**
     * Resolution failures become null, so ad calls are skipped silently when the ad capability is
     * missing.
     */
    private fun mineAdCapability(): UserMineAdCapability? =
        runCatching { Aster.resolve(UserMineAdCapability::class.java) }.getOrNull()

    private fun showLoading() {
        val context = context ?: return
        // A dialog already showing is kept, so repeated ShowScanHandling effects do not stack
        // dialogs.
        if (loadingDialog?.isShowing == true) return
        loadingDialog = CommonLoadingDialog(context).also { it.show() }
    }

    private fun dismissLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    private fun toast(message: CharSequence, tone: UiMessageTone = UiMessageTone.INFO) {
        val context = context ?: return
        // Blank messages are dropped, so callers can pass optional texts as they stand.
        if (message.isNotBlank()) CommonToast.show(context, message, tone)
    }

    /**
     * Any lookup failure or a null versionName gives an empty string.
     */
    private fun appVersionName(): String = runCatching {
        requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
    }.getOrNull().orEmpty()

    private companion object {
        // Tag for the order code dialog, which sends no result to this fragment.
        const val ORDER_CODE_TAG = "user_mine_order_code"
    }
}
