/*
 * Text indicator inside a refresh-and-load layout that changes its label on each state change,
 * based on the role stored in its layout params. A Header child shows pull, release or loading
 * text for refreshing, and a Footer child shows the matching load-more text. Any other child,
 * including one without those layout params, keeps its current text.
 */
package com.brivelix.common.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.brivelix.common.R
import com.brivelix.kit.view.refresh.KitRefreshLoadComponent
import com.brivelix.kit.view.refresh.KitRefreshLoadLayout

/** 下拉刷新、上拉加载的状态文案。 */
class CommonRefreshLoadIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle,
) : AppCompatTextView(context, attrs, defStyleAttr), KitRefreshLoadComponent {

    override fun onRefreshLoadStateChanged(
        layout: KitRefreshLoadLayout,
        state: KitRefreshLoadLayout.RefreshLoadState,
    ) {
        when (refreshLoadRole()) {
            KitRefreshLoadLayout.ChildRole.Header -> setText(state.headerTextResId())
            KitRefreshLoadLayout.ChildRole.Footer -> setText(state.footerTextResId())
            KitRefreshLoadLayout.ChildRole.Content -> return
        }
    }

    private fun refreshLoadRole(): KitRefreshLoadLayout.ChildRole {
        // Falls back to Content when the params are null or not the refresh layout's own type.
        return (layoutParams as? KitRefreshLoadLayout.LayoutParams)?.role
            ?: KitRefreshLoadLayout.ChildRole.Content
    }

    private fun KitRefreshLoadLayout.RefreshLoadState.headerTextResId(): Int {
        return when (this) {
            KitRefreshLoadLayout.RefreshLoadState.ReleaseToRefresh ->
                R.string.common_refresh_load_header_release
            KitRefreshLoadLayout.RefreshLoadState.Refreshing ->
                R.string.common_refresh_load_header_loading
            else -> R.string.common_refresh_load_header_pull
        }
    }

    private fun KitRefreshLoadLayout.RefreshLoadState.footerTextResId(): Int {
        return when (this) {
            KitRefreshLoadLayout.RefreshLoadState.ReleaseToLoadMore ->
                R.string.common_refresh_load_footer_release
            KitRefreshLoadLayout.RefreshLoadState.LoadingMore ->
                R.string.common_refresh_load_footer_loading
            else -> R.string.common_refresh_load_footer_pull
        }
    }
}
