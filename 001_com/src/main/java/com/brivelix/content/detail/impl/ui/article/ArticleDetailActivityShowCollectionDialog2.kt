package com.brivelix.content.detail.impl.ui.article

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Requests the next collection page once the last visible item is within two positions of the end.
 */
class ArticleDetailActivityShowCollectionDialog2 internal constructor(
    private val adapter: ArticleCollectionAdapter,
    private val activity: ArticleDetailActivity,
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Other layout managers are ignored and never load more.
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        // Runs on every scroll step near the end, so loading may be requested repeatedly. With 10
        // items, this fires from position 8.
        if (lastVisible >= adapter.itemCount - 2) {
            activity.viewModel.loadMoreCollection()
        }
    }
}
