/*
 * Runs the app's main screen: a ViewPager2 of tab fragments loaded by class name, chosen by
 * whether the product is neighborhood, with tab buttons shown only when their fragment class is
 * present. Tab changes come from clicks, intent extras, saved state and login results, and all go
 * through selectTab, which tells the popup host and the last-tab header when the tab really
 * changes. A Mine click while logged out starts one login and opens Mine when the login state
 * later turns LoggedIn. Popup, auth, refresh and live-popup capabilities are resolved through
 * Aster and skipped when not available, and checkStartupUpdate runs its update check at most once.
 */
package com.brivelix.yuehome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brivelix.aster.runtime.Aster
import com.brivelix.auth.api.capability.AuthCapability
import com.brivelix.auth.api.model.AuthLoginState
import com.brivelix.common.appupdate.AppUpdateDialogFragment
import com.brivelix.common.appupdate.AppUpdateManager
import com.brivelix.common.appupdate.AppUpdateScene
import com.brivelix.common.config.AppProduct
import com.brivelix.common.network.header.LastActiveMainTabHeader
import com.brivelix.common.ui.font.CommonFontScaleManager
import com.brivelix.home.api.HomeHostEventCallback
import com.brivelix.home.api.HomeRefreshCapability
import com.brivelix.home.api.HomeRefreshReason
import com.brivelix.home.api.HomeRouteExtras
import com.brivelix.popup.api.LivePopupCapability
import com.brivelix.popup.api.PopupHostCapability
import com.brivelix.quill.Quill
import com.brivelix.yuehome.databinding.ActivityMainBinding
import com.brivelix.yuehome.deeplink.WechatAppLaunchCoordinator
import com.brivelix.yuehome.popup.MainPopupDeferredGate
import com.brivelix.yuehome.web.BrivelixMainTab
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * The main screen (route `/app/main`): bottom tabs over a ViewPager2. Each tab's fragment is looked
 * up by class name, so a tab whose area is not in the app stays hidden.
 */
class MainActivity : AppCompatActivity(), HomeHostEventCallback {

    lateinit var binding: ActivityMainBinding
        private set

    /**
     * The gate is built with a callback holding this activity; onCreate fires it at once when
     * there is no live popup capability.
     */
    internal val deferredGate = MainPopupDeferredGate(onDeferredFired = CheckStartupUpdateCallback(this))
    /**
     * Set when a Mine click starts a login, so a second click does not start another;
     * waitingForMineLogin makes the next LoggedIn state open Mine.
     */
    internal var mineLoginLaunchInProgress = false
    internal var waitingForMineLogin = false
    /**
     * Read by the next onResume together with the live return flag, then cleared there.
     */
    internal var liveRoomEnteredFromPopup = false

    private val loginStatePolicy = MainHomeRefreshLoginStatePolicy()
    private var tabs: List<MainTab> = emptyList()
    private var currentTab: BrivelixMainTab? = null
    /**
     * A home-tab request that came before the home fragment existed; createTabFragment hands it
     * over once and clears it.
     */
    private var pendingHomeTab: Pair<Long?, String?>? = null
    /**
     * Keeps checkStartupUpdate to one run for this activity instance.
     */
    private var startupUpdateChecked = false

    /**
     * Only tabs whose fragment class loaded get a MainTab; group is the clickable button and
     * shadow is shown only on the selected tab.
     */
    private class MainTab(
        val tab: BrivelixMainTab,
        val fragmentClass: Class<out Fragment>,
        val group: View,
        val shadow: View,
    )

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase?.let(CommonFontScaleManager::createScaledContext))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivityLifecycleState.onCreated()
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Edge-to-edge lets content draw under the navigation bar, so the tab bar takes the bottom
        // system-bar inset as padding.
        ViewCompat.setOnApplyWindowInsetsListener(binding.mainBottomTabs) { view, insets ->
            view.updatePadding(bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom)
            insets
        }
        setUpTabs()
        // Tabs must exist before one can be selected; a recreated activity reopens its saved tab,
        // and a missing or unreadable name falls back to home.
        selectTab(savedInstanceState?.getString(STATE_TAB)?.let(BrivelixMainTab::fromBridgeValue) ?: BrivelixMainTab.HOME)
        if (savedInstanceState == null) {
            // Only a fresh start reads the launch intent's tab request and signals the cold start,
            // so recreation does not repeat them.
            handleTabRequest(intent)
            popupHost()?.onColdStartReady()
        }
        lifecycleScope.launch { observeLoginState() }
        // A capability that cannot be resolved makes the call throw, which runCatching turns into
        // null.
        val livePopup = runCatching { Aster.resolve(LivePopupCapability::class.java) }.getOrNull()
        if (livePopup != null) {
            lifecycleScope.launch { observeLivePopupOutcomes(livePopup) }
        } else {
            // Without the live popup no outcome ever opens the gate.
            deferredGate.fireDeferredOnce()
        }
        // Runs on every creation, recreated or not.
        consumeWechatLaunch(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent see this one rather than the launch intent.
        setIntent(intent)
        handleTabRequest(intent)
        consumeWechatLaunch(intent)
    }

    override fun onResume() {
        super.onResume()
        // The flag is consumed, so a return from the live room counts for one resume only.
        val fromLive = deferredGate.consumeReturnFromLive()
        deferredGate.onReturnFromLiveForeground(fromLive)
        popupHost()?.onForeground(fromLive || liveRoomEnteredFromPopup)
        // Cleared so only the resume right after a popup-opened live room reports it.
        liveRoomEnteredFromPopup = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null currentTab saves nothing, and onCreate then falls back to home.
        outState.putString(STATE_TAB, currentTab?.name)
    }

    override fun onDestroy() {
        MainActivityLifecycleState.onDestroyed()
        super.onDestroy()
    }

    override fun onHomePullToRefresh() {
        popupHost()?.onPullToRefresh()
    }

    internal fun authCapability(): AuthCapability? =
        runCatching { Aster.resolve(AuthCapability::class.java) }.getOrNull()

    internal fun handleLoginStateChanged(state: AuthLoginState) {
        // The policy returns null for a change that needs no refresh; then nothing is refreshed or
        // reset.
        loginStatePolicy.onLoginStateChanged(state)?.let { reason ->
            runCatching { Aster.resolve(HomeRefreshCapability::class.java) }.getOrNull()?.requestRefresh(reason)
            // A logout also clears the popup session and the gate's session state; a changed login
            // tells the popup host the new session is ready.
            if (reason == HomeRefreshReason.LOGOUT) {
                popupHost()?.clearSession()
                deferredGate.onSessionCleared()
            } else if (reason == HomeRefreshReason.LOGIN_CHANGED) {
                popupHost()?.onNewLoginSessionReady()
            }
        }
        // Opens Mine through selectTab directly, skipping the login check that onTabClicked would
        // make again.
        if (state is AuthLoginState.LoggedIn && waitingForMineLogin) {
            waitingForMineLogin = false
            selectTab(BrivelixMainTab.MINE)
        }
    }

    /** Runs once the popup gate opens: shows the update dialog when the server offers one. */
    fun checkStartupUpdate() {
        if (startupUpdateChecked) return
        startupUpdateChecked = true
        lifecycleScope.launch {
            val info = try {
                AppUpdateManager.check(AppUpdateScene.SPLASH)
            } catch (ex: CancellationException) {
                throw ex
            } catch (ex: Exception) {
                // Any other failure is logged and the dialog skipped; the flag stays set, so there
                // is no retry.
                Quill.warn(TAG, ex) { "Startup update check failed." }
                return@launch
            }
            // The manager decides from the result whether the dialog is shown at all.
            if (AppUpdateManager.shouldPresent(this@MainActivity, info, AppUpdateScene.SPLASH)) {
                AppUpdateDialogFragment.show(supportFragmentManager, info, AppUpdateScene.SPLASH)
            }
        }
    }

    private fun setUpTabs() {
        val neighborhood = AppProduct.isNeighborhood(this)
        val b = binding
        // Four fixed slots; the second slot is GOODS in the neighborhood product and LIFE
        // otherwise, so one button serves both.
        val slots = listOf(
            Slot(BrivelixMainTab.HOME, b.mainTabHome, b.mainTabHomeShadow, b.mainTabHomeText),
            Slot(
                if (neighborhood) BrivelixMainTab.GOODS else BrivelixMainTab.LIFE,
                b.mainTabLife, b.mainTabLifeShadow, b.mainTabLifeText,
            ),
            Slot(BrivelixMainTab.ASSISTANT, b.mainTabAssistant, b.mainTabAssistantShadow, b.mainTabAssistantText),
            Slot(BrivelixMainTab.MINE, b.mainTabMine, b.mainTabMineShadow, b.mainTabMineText),
        )
        // Slots whose class is missing or not a Fragment are hidden and left out, so a pager
        // position indexes tabs, not slots: outside neighborhood ASSISTANT has no class name,
        // leaving HOME, LIFE and MINE at positions 0 to 2.
        tabs = slots.mapNotNull { slot ->
            val fragmentClass = fragmentClassName(slot.tab, neighborhood)?.let { name ->
                runCatching { Class.forName(name).asSubclass(Fragment::class.java) }.getOrNull()
            }
            slot.group.isVisible = fragmentClass != null
            slot.text.setText(tabTitle(slot.tab))
            slot.group.setOnClickListener { onTabClicked(slot.tab) }
            fragmentClass?.let { MainTab(slot.tab, it, slot.group, slot.shadow) }
        }
        // Swiping is off; pages change only through selectTab.
        binding.mainViewPager.isUserInputEnabled = false
        // Every tab stays alive, as tabs do: a page's view is never recycled while another tab shows.
        binding.mainViewPager.offscreenPageLimit = (tabs.size - 1).coerceAtLeast(1)
        binding.mainViewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = tabs.size

            override fun createFragment(position: Int): Fragment = createTabFragment(tabs[position])
        }
    }

    private class Slot(val tab: BrivelixMainTab, val group: View, val shadow: View, val text: TextView)

    private fun createTabFragment(tab: MainTab): Fragment {
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, tab.fragmentClass.name)
        if (tab.tab == BrivelixMainTab.HOME) {
            // A home fragment with no pending request gets empty arguments.
            val (tabId, tabName) = pendingHomeTab ?: (null to null)
            pendingHomeTab = null
            fragment.arguments = Bundle().apply {
                tabId?.let { putLong(HomeRouteExtras.TAB_ID, it) }
                tabName?.let { putString(HomeRouteExtras.TAB_NAME, it) }
            }
        }
        return fragment
    }

    /**
     * `home_tab_name` names a main tab, or else a tab inside home, which `home_tab_id` (a String,
     * Long or Int) may name too; a home tab request selects home and is handed to its fragment.
     */
    private fun handleTabRequest(intent: Intent?) {
        val extras = intent?.extras ?: return
        val tabName = extras.getString(HomeRouteExtras.TAB_NAME)?.trim().orEmpty()
        @Suppress("DEPRECATION")
        val tabId = extras.get(HomeRouteExtras.TAB_ID)?.toString()?.trim()?.toLongOrNull()
        // A main tab name counts only when that tab is present in this build's tabs.
        val mainTab = BrivelixMainTab.fromBridgeValue(tabName)?.takeIf { tab -> tabs.any { it.tab == tab } }
        when {
            // A main tab goes through onTabClicked, so Mine still asks for login.
            mainTab != null -> onTabClicked(mainTab)
            tabName.isNotEmpty() || tabId != null -> {
                requestHomeTab(tabId, tabName.ifEmpty { null })
                selectTab(BrivelixMainTab.HOME)
            }
        }
    }

    private fun requestHomeTab(tabId: Long?, tabName: String?) {
        val index = tabs.indexOfFirst { it.tab == BrivelixMainTab.HOME }
        // Without a home tab the request is dropped.
        if (index < 0) return
        // FragmentStateAdapter tags each fragment "f" + its item id, which is its position here.
        val fragment = supportFragmentManager.findFragmentByTag("f$index")
        if (fragment == null) {
            // A home fragment not created yet gets the request later through createTabFragment.
            pendingHomeTab = tabId to tabName
            return
        }
        runCatching {
            // requestTab is found by reflection with a boxed Long and a String; a missing method
            // or a throw from it is only logged.
            fragment.javaClass.getMethod("requestTab", java.lang.Long::class.java, String::class.java)
                .invoke(fragment, tabId, tabName)
        }.onFailure { Quill.warn(TAG, it) { "Home tab request failed." } }
    }

    private fun onTabClicked(tab: BrivelixMainTab) {
        // Only Mine looks up auth; without an auth capability Mine opens with no login check.
        val auth = if (tab == BrivelixMainTab.MINE) authCapability() else null
        if (auth != null && !auth.isLoggedIn()) {
            // Mine opens once the login that starts here ends logged in. The login page needs a resumed host, and a
            // tab request by a new intent comes before onResume.
            if (!mineLoginLaunchInProgress) {
                mineLoginLaunchInProgress = true
                waitingForMineLogin = true
                lifecycleScope.launch { withResumed {}; requestMineLogin(auth) }
            }
            return
        }
        selectTab(tab)
    }

    private fun selectTab(tab: BrivelixMainTab) {
        val index = tabs.indexOfFirst { it.tab == tab }
        // A tab not present in this build is ignored.
        if (index < 0) return
        // false switches pages without a scroll animation.
        binding.mainViewPager.setCurrentItem(index, false)
        tabs.forEachIndexed { i, mainTab ->
            mainTab.group.isSelected = i == index
            mainTab.shadow.isVisible = i == index
        }
        // Selection visuals are refreshed on every call, but the header and popup host hear only
        // of a real change.
        if (currentTab == tab) return
        currentTab = tab
        // The header holds the lowercased enum name, so MINE is sent as mine.
        LastActiveMainTabHeader.update(tab.name.lowercase())
        // The popup host gets the 1-based position in BrivelixMainTab's declaration order, not the
        // position among visible tabs.
        popupHost()?.onMainTabChanged(tab.ordinal + 1)
    }

    private fun consumeWechatLaunch(source: Intent?) {
        // Handed to the coordinator in a coroutine for each launch or new intent.
        lifecycleScope.launch { WechatAppLaunchCoordinator.consume(this@MainActivity, source) }
    }

    private fun popupHost(): PopupHostCapability? =
        runCatching { Aster.resolve(PopupHostCapability::class.java) }.getOrNull()

    private fun tabTitle(tab: BrivelixMainTab): Int = when (tab) {
        BrivelixMainTab.HOME -> R.string.main_tab_home
        BrivelixMainTab.GOODS -> R.string.main_tab_goods
        BrivelixMainTab.LIFE -> R.string.main_tab_life
        BrivelixMainTab.ASSISTANT -> R.string.main_tab_assistant
        BrivelixMainTab.MINE -> R.string.main_tab_mine
    }

    private fun fragmentClassName(tab: BrivelixMainTab, neighborhood: Boolean): String? = when (tab) {
        // Home always has a class, chosen by product; Goods and Assistant exist only in
        // neighborhood and Life only outside it, while Mine always has one.
        BrivelixMainTab.HOME -> if (neighborhood) NEIGHBORHOOD_HOME_FRAGMENT else HOME_FRAGMENT
        BrivelixMainTab.GOODS -> GOODS_FRAGMENT.takeIf { neighborhood }
        BrivelixMainTab.LIFE -> LIFE_FRAGMENT.takeUnless { neighborhood }
        BrivelixMainTab.ASSISTANT -> ASSISTANT_FRAGMENT.takeIf { neighborhood }
        BrivelixMainTab.MINE -> MINE_FRAGMENT
    }

    private companion object {
        private const val TAG = "MainActivity"
        private const val STATE_TAB = "main_tab"
        private const val HOME_FRAGMENT = "com.brivelix.home.impl.ui.fragment.HomeFragment"
        private const val NEIGHBORHOOD_HOME_FRAGMENT = "com.brivelix.home.impl.ui.fragment.NeighborhoodHomeFragment"
        private const val GOODS_FRAGMENT = "com.brivelix.home.impl.ui.fragment.GoodsFragment"
        private const val LIFE_FRAGMENT = "com.brivelix.life.impl.ui.fragment.LifeFragment"
        private const val ASSISTANT_FRAGMENT = "com.brivelix.assistant.impl.ui.AssistantFragment"
        private const val MINE_FRAGMENT = "com.brivelix.user.impl.ui.fragment.UserMineFragment"
    }
}
