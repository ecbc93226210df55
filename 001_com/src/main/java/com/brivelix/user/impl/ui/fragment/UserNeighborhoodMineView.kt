/*
 * Builds the neighborhood "mine" screen, or one of its store, codes or benefits sub-pages, and
 * redraws it from successive UserMineUiState values. The constructor's page argument picks the
 * mode once: null inflates the main layout and wires its fixed controls, and any other value
 * inflates the sub-page layout and sets its title. render compares each state with the last one
 * drawn and rebuilds only the sections whose part of the state changed. Every list entry comes
 * from the shared row helper, which styles rows by mode. User input never changes state here; it
 * leaves only through the onAction, openPage, back and customerService callbacks.
 */
package com.brivelix.user.impl.ui.fragment

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brivelix.common.function.loadAvatar
import com.brivelix.common.function.loadMedia
import com.brivelix.user.impl.R
import com.brivelix.user.impl.model.ui.UserMineAction
import com.brivelix.user.impl.model.ui.UserMineOrderCode
import com.brivelix.user.impl.model.ui.UserMineOrderEntry
import com.brivelix.user.impl.model.ui.UserMineStoreServiceEntry
import com.brivelix.user.impl.model.ui.UserMineUiState
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

import kotlin.math.roundToInt

/**
 * The page argument is fixed for the object's lifetime, so every branch on it picks the same side
 * on every call. Callers supply all behaviour through the callbacks and feed state back in through
 * render.
 */
internal class UserNeighborhoodMineView(
    private val inflater: LayoutInflater,
    container: ViewGroup?,
    private val page: String?,
    private val onAction: (UserMineAction) -> Unit,
    private val openPage: (String) -> Unit,
    private val back: () -> Unit,
    private val customerService: () -> Unit,
) {
    /**
     * Inflated with attachToRoot false, so the caller must add root to its own hierarchy.
     */
    val root: View = inflater.inflate(
        if (page == null) R.layout.user_neighborhood_mine else R.layout.user_neighborhood_service,
        container,
        false,
    )
    /**
     * Null in sub-page mode, because the ad view is only looked up in the main layout.
     */
    val adContainer: ViewGroup? =
        if (page == null) root.findViewById(R.id.user_neighborhood_mine_ad_view) else null
    private val refresh = root.findViewById<SwipeRefreshLayout>(R.id.user_neighborhood_refresh)

    /**
     * Last state drawn, used by render to skip unchanged sections. It starts null, so the first
     * render draws every section.
     */
    private var renderedState: UserMineUiState? = null

    init {
        // A swipe only requests a refresh. The spinner is stopped only when render receives a
        // state whose refreshing flag is false.
        refresh.setOnRefreshListener { onAction(UserMineAction.Refresh) }
        refresh.setColorSchemeResources(com.brivelix.common.R.color.common_theme_primary)
        if (page == null) {
            root.findViewById<View>(R.id.user_neighborhood_settings)
                .setOnClickListener { onAction(UserMineAction.Settings) }
            root.findViewById<View>(R.id.user_neighborhood_wechat_touch)
                .setOnClickListener { onAction(UserMineAction.Wechat) }
            root.findViewById<View>(R.id.user_neighborhood_scan)
                .setOnClickListener { onAction(UserMineAction.Scan) }
            // The shadows are built once here, not in render. The radius and offset are in dp and
            // are converted by applyWarmShadow.
            applyWarmShadow(R.id.user_neighborhood_profile, Color.rgb(255, 179, 0), 29.077f, 14.538f)
            applyWarmShadow(R.id.user_neighborhood_store_container, Color.rgb(240, 165, 0), 24.923f, 10.385f)
            applyWarmShadow(R.id.user_neighborhood_services_container, Color.rgb(240, 165, 0), 24.923f, 10.385f)
            root.findViewById<View>(R.id.user_neighborhood_profile).setOnClickListener {
                onAction(UserMineAction.EditProfile)
            }
            root.findViewById<View>(R.id.user_neighborhood_account).setOnClickListener {
                onAction(UserMineAction.CopyAppId)
            }
            // Gives the account view's click action a spoken label for accessibility services.
            // Performing that action runs the same click listener, which copies the app id.
            ViewCompat.replaceAccessibilityAction(
                root.findViewById(R.id.user_neighborhood_account),
                AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK,
                string(R.string.user_mine_copy_app_id),
            ) { view, _ -> view.performClick() }
            // A long press also copies. Returning true consumes the event, so the click does not
            // fire as well.
            root.findViewById<View>(R.id.user_neighborhood_account).setOnLongClickListener {
                onAction(UserMineAction.CopyAppId)
                true
            }
            // Ties each order shortcut view to its entry. All five shortcuts send OpenOrderEntry
            // with their own entry.
            listOf(
                R.id.mine_order_all to UserMineOrderEntry.ALL,
                R.id.mine_order_to_send to UserMineOrderEntry.TO_SEND,
                R.id.mine_order_preparing to UserMineOrderEntry.PREPARING,
                R.id.mine_order_delivering to UserMineOrderEntry.DELIVERING,
                R.id.mine_order_to_pickup to UserMineOrderEntry.TO_PICKUP,
            ).forEach { (id, entry) ->
                root.findViewById<View>(id).setOnClickListener { onAction(UserMineAction.OpenOrderEntry(entry)) }
            }
        } else {
            root.findViewById<View>(R.id.user_neighborhood_back).setOnClickListener { back() }
            // Any page value other than store or codes gets the benefits title.
            root.findViewById<TextView>(R.id.user_neighborhood_title).setText(
                when (page) {
                    PAGE_STORE -> R.string.user_neighborhood_store
                    PAGE_CODES -> R.string.user_neighborhood_codes_title
                    else -> R.string.user_neighborhood_benefits_title
                },
            )
        }
    }

    fun render(state: UserMineUiState) {
        // Set before the equality check. Otherwise a spinner started by a swipe would keep
        // spinning when an otherwise identical state arrives with refreshing false.
        refresh.isRefreshing = state.refreshing
        if (state == renderedState) return
        val previous = renderedState
        renderedState = state
        if (page != null) {
            // Sub-pages depend only on liveRoom. The previous null check makes the first render
            // always draw.
            if (previous?.liveRoom == state.liveRoom && previous != null) return
            renderService(state)
            return
        }
        // The avatar, nickname and account line are reset only when the profile changes, which
        // avoids reloading the avatar on every render.
        if (previous?.profile != state.profile) {
            root.findViewById<ImageView>(R.id.user_neighborhood_avatar).apply {
                if (state.profile.avatarUrl.isNullOrBlank()) {
                    setImageResource(R.drawable.user_ic_avatar_default)
                } else {
                    loadAvatar(state.profile.avatarUrl)
                }
            }
            root.findViewById<TextView>(R.id.user_neighborhood_nickname).text = state.profile.nickname
            root.findViewById<TextView>(R.id.user_neighborhood_account).text = root.context.getString(
                R.string.user_neighborhood_account_format,
                state.profile.userId?.toString() ?: "---",
            )
        }
        // The WeChat label and its enabled state are applied on every render, whether or not the
        // profile changed.
        val wechatText = if (state.profile.wechatBound) {
            R.string.user_mine_sync_wechat
        } else {
            R.string.user_mine_bind_wechat
        }
        root.findViewById<TextView>(R.id.user_neighborhood_wechat).apply {
            setText(wechatText)
            isEnabled = state.wechatActionEnabled
        }
        root.findViewById<View>(R.id.user_neighborhood_wechat_touch).apply {
            isEnabled = state.wechatActionEnabled
            contentDescription = string(wechatText)
        }
        // The orders section appears only while a live room is bound.
        root.findViewById<View>(R.id.user_neighborhood_orders).isVisible = state.liveRoom.bound
        listOf(
            R.id.mine_order_to_send_badge to state.orderBadges.waitShipmentCount,
            R.id.mine_order_preparing_badge to state.orderBadges.stockCount,
            R.id.mine_order_delivering_badge to state.orderBadges.deliveryingCount,
            R.id.mine_order_to_pickup_badge to state.orderBadges.waitDeliveryCount,
        ).forEach { (id, count) ->
            root.findViewById<TextView>(id).apply {
                // A count of zero or less hides the badge. Counts above 99 are capped, so 5 shows
                // "5" and 120 shows "99+".
                isVisible = count > 0
                text = if (count > 99) "99+" else count.toString()
            }
        }
        // The store card is cleared and rebuilt only when liveRoom changes, so it always holds a
        // single row.
        if (previous?.liveRoom != state.liveRoom) {
            root.findViewById<LinearLayout>(R.id.user_neighborhood_store_container).apply {
                removeAllViews()
                // The title drops the " (ID: ...)" suffix; the IDs are shown in the subtitle instead.
                row(
                    this,
                    storeName(state).substringBeforeLast(" (ID: "),
                    if (state.liveRoom.bound) root.context.getString(
                        R.string.user_neighborhood_store_ids_format,
                        state.liveRoom.storeId?.takeIf(String::isNotBlank) ?: "---",
                        state.liveRoom.userId?.toString() ?: "---",
                    ) else "",
                    R.drawable.user_neighborhood_store,
                ) { openPage(PAGE_STORE) }.apply {
                    // These sizes override the ones styleMainRow set inside row. They must come
                    // after the row call.
                    minimumHeight = dp(72)
                    setPaddingRelative(dp(12), dp(14.47f), dp(14.538f), dp(14.47f))
                    findViewById<ImageView>(R.id.user_neighborhood_row_icon).layoutParams.apply {
                        width = dp(57.92f)
                        height = dp(43.06f)
                    }
                    (findViewById<View>(R.id.user_neighborhood_row_text).layoutParams as LinearLayout.LayoutParams)
                        .marginStart = dp(13)
                }
            }
        }
        // Each section has its own comparison. A change in one part of the state leaves the other
        // sections untouched.
        if (previous?.smartDeviceFloor != state.smartDeviceFloor) renderServices(state)
        if (previous?.storeService != state.storeService) renderManagement(state)
    }

    /**
     * Rebuilds the services card from scratch: smart-device rows if the floor is visible, then the
     * fixed codes, benefits and help rows. Dividers between rows are added by row.
     */
    private fun renderServices(state: UserMineUiState) {
        val container = root.findViewById<LinearLayout>(R.id.user_neighborhood_services_container)
        container.removeAllViews()
        if (state.smartDeviceFloor.visible) {
            // The index sent with OpenSmartDevice is the device's position in items.
            state.smartDeviceFloor.items.forEachIndexed { index, device ->
                row(container, device.displayName, "", R.drawable.user_neighborhood_scale) {
                    onAction(UserMineAction.OpenSmartDevice(index))
                }.takeIf {
                    !device.productId.equals("body_fat_scale_v1", ignoreCase = true)
                }?.findViewById<ImageView>(R.id.user_neighborhood_row_icon)?.apply {
                    if (device.iconUrl.isNullOrBlank()) isVisible = false else loadMedia(device.iconUrl)
                }
            }
        }
        row(container, string(R.string.user_neighborhood_codes), "", R.drawable.user_neighborhood_codes) {
            openPage(PAGE_CODES)
        }
        row(container, string(R.string.user_neighborhood_benefits), "", R.drawable.user_neighborhood_benefits) {
            openPage(PAGE_BENEFITS)
        }
        // The help title and its hint share one TextView, styled with spans below.
        val help = string(R.string.user_neighborhood_help)
        val helpBody = string(R.string.user_neighborhood_help_hint)
        row(
            container,
            help,
            "",
            R.drawable.user_neighborhood_service,
            customerService,
        ).findViewById<TextView>(R.id.user_neighborhood_row_title).apply {
            // Undoes the single-line, ellipsized, bold style from styleMainRow so the combined
            // text can wrap.
            typeface = Typeface.DEFAULT
            maxLines = Int.MAX_VALUE
            ellipsize = null
            // The text is help, then one space, then helpBody. With help "Help", bold covers 0–4
            // and the space at index 4 stays plain. The smaller secondary-coloured style runs from
            // 5 to the end.
            text = SpannableString("$help $helpBody").apply {
                setSpan(StyleSpan(android.graphics.Typeface.BOLD), 0, help.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(0.778875f), help.length + 1, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(
                    ForegroundColorSpan(root.context.getColor(R.color.user_neighborhood_main_secondary)),
                    help.length + 1,
                    length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
    }

    /**
     * Shows the management card only when storeService.visible is set. Each entry's visibility is
     * set from its own flag, and each call replaces the click listeners.
     */
    private fun renderManagement(state: UserMineUiState) {
        root.findViewById<View>(R.id.user_neighborhood_manager_container).isVisible = state.storeService.visible
        listOf(
            Triple(state.storeService.storeManagerVisible, R.id.mine_store_manage, UserMineStoreServiceEntry.STORE_MANAGER),
            Triple(state.storeService.productSupplementVisible, R.id.mine_product_supplement, UserMineStoreServiceEntry.PRODUCT_SUPPLEMENT),
            Triple(state.storeService.branchManagerVisible, R.id.mine_branch_manage, UserMineStoreServiceEntry.BRANCH_MANAGER),
            Triple(state.storeService.bossManagerVisible, R.id.mine_boss_manage, UserMineStoreServiceEntry.BOSS_MANAGER),
            Triple(state.storeService.supervisorManagerVisible, R.id.mine_supervisor_manage, UserMineStoreServiceEntry.SUPERVISOR_MANAGER),
        ).forEach { (visible, id, entry) ->
            root.findViewById<View>(id).apply {
                isVisible = visible
                setOnClickListener { onAction(UserMineAction.OpenStoreService(entry)) }
            }
        }
    }

    /**
     * Clears and refills the sub-page list for the current page. An unmatched page value leaves
     * the list empty.
     */
    private fun renderService(state: UserMineUiState) {
        val container = root.findViewById<LinearLayout>(R.id.user_neighborhood_service_content)
        container.removeAllViews()
        when (page) {
            PAGE_STORE -> {
                // The store card is one row restyled in place. A vertical orientation stacks the
                // icon above the title block, which gets an 18dp top margin.
                row(container, storeName(state), state.liveRoom.address, R.drawable.user_neighborhood_store).apply {
                    setBackgroundResource(R.drawable.user_neighborhood_store_card)
                    minimumHeight = dp(158)
                    findViewById<TextView>(R.id.user_neighborhood_row_title).textSize = 22f
                    (this as LinearLayout).apply {
                        orientation = LinearLayout.VERTICAL
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(dp(20), dp(24), dp(20), dp(24))
                    }
                    (findViewById<View>(R.id.user_neighborhood_row_title).parent as View).layoutParams =
                        LinearLayout.LayoutParams(-1, -2).apply { topMargin = dp(18) }
                }
                // A bound room offers contact, orders and switching. An unbound one offers only
                // scanning to bind a store.
                if (state.liveRoom.bound) {
                    row(container, string(R.string.user_neighborhood_contact_store), string(R.string.user_neighborhood_contact_hint)) {
                        onAction(UserMineAction.CustomerService)
                    }
                    row(container, string(R.string.user_neighborhood_view_orders), string(R.string.user_neighborhood_orders_hint)) {
                        onAction(UserMineAction.OpenOrderEntry(UserMineOrderEntry.ALL))
                    }
                    row(container, string(R.string.user_mine_switch_live_room)) {
                        onAction(UserMineAction.SwitchLiveRoom)
                    }
                } else {
                    row(container, string(R.string.user_neighborhood_scan_store)) {
                        onAction(UserMineAction.Scan)
                    }
                }
            }
            PAGE_CODES -> listOf(
                R.string.user_mine_code_pickup to UserMineOrderCode.PICKUP,
                R.string.user_mine_code_welfare to UserMineOrderCode.WELFARE,
                R.string.user_mine_code_duration to UserMineOrderCode.DURATION,
            ).forEach { (title, code) ->
                row(container, string(title), string(R.string.user_neighborhood_view)) {
                    onAction(UserMineAction.OpenOrderCode(code))
                }
            }
            PAGE_BENEFITS -> listOf(
                R.string.user_neighborhood_coupon to UserMineAction.Coupon,
                R.string.user_neighborhood_points to UserMineAction.Integral,
                R.string.user_neighborhood_mall to UserMineAction.WelfareMall,
            ).forEach { (title, action) ->
                row(container, string(title), string(R.string.user_neighborhood_view)) { onAction(action) }
            }
        }
    }

    /**
     * For a bound room, storeInfo is used unless it is blank, in which case the room name is used.
     * An unbound room shows the empty-store text.
     */
    private fun storeName(state: UserMineUiState): String {
        return when {
            state.liveRoom.bound -> state.liveRoom.storeInfo.takeIf { it.isNotBlank() } ?: state.liveRoom.name
            else -> string(R.string.user_neighborhood_empty_store)
        }
    }

    /**
     * Inflates one row, fills it, styles it for the current mode, appends it to parent and returns
     * it so callers can adjust it further. A blank subtitle hides that line. A null icon hides the
     * icon and removes the text's start margin. A null onClick hides the arrow and leaves the row
     * unfocusable.
     */
    private fun row(
        parent: LinearLayout,
        title: String,
        subtitle: String = "",
        iconRes: Int? = null,
        onClick: (() -> Unit)? = null,
    ): View {
        // Inflating against parent without attaching gives the row LinearLayout.LayoutParams,
        // which the casts below depend on.
        val row = inflater.inflate(R.layout.user_neighborhood_service_row, parent, false)
        row.findViewById<TextView>(R.id.user_neighborhood_row_title).text = title
        row.findViewById<TextView>(R.id.user_neighborhood_row_subtitle).apply {
            text = subtitle
            isVisible = subtitle.isNotBlank()
            setTextColor(root.context.getColor(R.color.user_neighborhood_secondary))
        }
        row.findViewById<ImageView>(R.id.user_neighborhood_row_icon).apply {
            isVisible = iconRes != null
            if (iconRes != null) setImageResource(iconRes)
        }
        row.findViewById<View>(R.id.user_neighborhood_row_arrow).isVisible = onClick != null
        if (iconRes == null) {
            (row.findViewById<View>(R.id.user_neighborhood_row_title).parent as View).layoutParams
                .let { it as LinearLayout.LayoutParams }.marginStart = 0
        }
        if (onClick != null) {
            row.isFocusable = true
            row.setOnClickListener { onClick() }
        }
        if (page == null) {
            styleMainRow(row)
            // Rows in the services card are separated by a thin divider.
            if (parent.id == R.id.user_neighborhood_services_container && parent.childCount > 0) {
                // The divider is added only when the services card already has a child, so it sits
                // between rows and never before the first one.
                parent.addView(View(root.context).apply {
                    // Kept at least one pixel thick. At density 0.5, dp(0.7f) rounds to 0 and is
                    // raised to 1.
                    layoutParams = LinearLayout.LayoutParams(-1, dp(0.7f).coerceAtLeast(1))
                    setBackgroundColor(root.context.getColor(R.color.user_neighborhood_divider))
                })
            }
        } else {
            // Sub-page rows become separate cards with a 28dp gap below each.
            row.setBackgroundResource(R.drawable.user_neighborhood_service_card)
            row.minimumHeight = dp(76)
            row.setPadding(dp(16), dp(13), dp(16), dp(13))
            (row.layoutParams as LinearLayout.LayoutParams).bottomMargin = dp(28)
        }
        parent.addView(row)
        return row
    }

    /**
     * Applies the main screen's fixed row sizes, in dp. The title and subtitle are limited to one
     * ellipsized line. Callers such as the store card and help row change some of these
     * afterwards.
     */
    private fun styleMainRow(row: View) {
        row.minimumHeight = dp(70.6f)
        val padding = dp(14.538f)
        row.setPaddingRelative(padding, padding, padding, padding)
        row.findViewById<ImageView>(R.id.user_neighborhood_row_icon).layoutParams.apply {
            width = dp(41.538f)
            height = dp(41.538f)
        }
        (row.findViewById<View>(R.id.user_neighborhood_row_text).layoutParams as LinearLayout.LayoutParams)
            .marginStart = dp(12.462f)
        row.findViewById<TextView>(R.id.user_neighborhood_row_title).apply {
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
        }
        row.findViewById<TextView>(R.id.user_neighborhood_row_subtitle).apply {
            textSize = 12.462f
            setTextColor(root.context.getColor(R.color.user_neighborhood_main_secondary))
            includeFontPadding = false
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            (layoutParams as LinearLayout.LayoutParams).topMargin = 0
        }
        row.findViewById<ImageView>(R.id.user_neighborhood_row_arrow).apply {
            setImageResource(R.drawable.user_neighborhood_arrow)
            layoutParams.width = dp(16.615f)
            layoutParams.height = dp(21.462f)
        }
    }

    /**
     * Wraps the view's existing background in a layer list over a white, 12dp-rounded shadow
     * drawable in the given colour. A view with no background is left unchanged.
     */
    private fun applyWarmShadow(id: Int, color: Int, radiusDp: Float, offsetDp: Float) {
        val view = root.findViewById<View>(id)
        val base = view.background ?: return
        // The padding is saved first because replacing the background can apply the new drawable's
        // padding. It is restored right after.
        val startPadding = view.paddingStart
        val topPadding = view.paddingTop
        val endPadding = view.paddingEnd
        val bottomPadding = view.paddingBottom
        val shadow = MaterialShapeDrawable(
            ShapeAppearanceModel.builder().setAllCornerSizes(dp(12).toFloat()).build(),
        ).apply {
            fillColor = ColorStateList.valueOf(Color.WHITE)
            setShadowCompatibilityMode(MaterialShapeDrawable.SHADOW_COMPAT_MODE_ALWAYS)
            setShadowColor(color)
            shadowRadius = dp(radiusDp)
            shadowVerticalOffset = dp(offsetDp)
        }
        view.background = LayerDrawable(arrayOf(shadow, base))
        view.setPaddingRelative(startPadding, topPadding, endPadding, bottomPadding)
        // Elevation and translationZ are cleared so no system shadow is drawn in addition to the
        // painted one.
        view.elevation = 0f
        view.translationZ = 0f
        // Let the drawn shadow extend past the view's ancestors up to the scroll container.
        var parent = view.parent as? ViewGroup
        // Turns off clipping on each ancestor up to, but not including, the first NestedScrollView
        // or root. This lets the shadow painted outside the view's bounds stay visible.
        while (parent != null && parent !is NestedScrollView && parent !== root) {
            parent.clipChildren = false
            parent.clipToPadding = false
            parent = parent.parent as? ViewGroup
        }
    }

    private fun string(resId: Int): String = root.context.getString(resId)

    private fun dp(value: Int): Int = dp(value.toFloat())

    /**
     * Rounds to the nearest pixel. For example, 12dp at density 2.75 is 33px.
     */
    private fun dp(value: Float): Int =
        (value * root.resources.displayMetrics.density).roundToInt()

    /**
     * The PAGE_ values are the page strings this class recognises. Any other non-null value gets
     * the benefits title and an empty list.
     */
    companion object {
        const val ARG_PAGE = "neighborhood_page"
        const val PAGE_STORE = "store"
        const val PAGE_BENEFITS = "benefits"
        const val PAGE_CODES = "codes"
    }
}
