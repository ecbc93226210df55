/*
 * Supplies a paged feed for one fixed home tab and turns product clicks into one-shot UI effects.
 * When the provider returns no repository, the feed is an empty PagingData flow and
 * isRepositoryAvailable is false, so the UI can tell an empty feed from an unavailable one. Click
 * handling runs in viewModelScope and sends effects through a buffered channel that is exposed as
 * a flow.
 */
package com.brivelix.home.impl.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.brivelix.common.viewmodel.CommonViewModel
import com.brivelix.home.impl.R
import com.brivelix.home.impl.data.repository.HomeRepository
import com.brivelix.home.impl.data.repository.HomeRepositoryProvider
import com.brivelix.home.impl.model.domain.HomeFeedItem
import com.brivelix.home.impl.model.domain.HomeTab
import com.brivelix.home.impl.model.effect.HomeEffect
import com.brivelix.home.impl.tracker.HomeTrackEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

class GoodsViewModel(
    private val application: Application
) : CommonViewModel() {
    /**
     * Nullable: a missing repository is not treated as an error here, and products falls back to
     * an empty flow.
     */
    private val repository: HomeRepository? = HomeRepositoryProvider.create()
    private val effectChannel = Channel<HomeEffect>(Channel.BUFFERED)

    val isRepositoryAvailable = repository != null
    /**
     * receiveAsFlow hands each effect to only one collector, and effects sent while nobody
     * collects wait in the buffer.
     */
    val effect = effectChannel.receiveAsFlow()

    /**
     * cachedIn keeps loaded pages for as long as the ViewModel lives, so a collector that
     * re-subscribes gets them without reloading.
     */
    val products: Flow<PagingData<HomeFeedItem>> = repository
        ?.observeTabContent(HomeTab(0L, "\u597d\u7269", true))
        ?.cachedIn(viewModelScope)
        ?: flowOf(PagingData.empty())

    fun onProductClicked(item: HomeFeedItem) {
        // Takes the text after the first underscore as a positive id: "goods_42" gives 42, while
        // "goods_0" and "goods_x" give null. An id without an underscore is parsed whole.
        val productId = item.id.substringAfter('_').toLongOrNull()?.takeIf { it > 0L }
        viewModelScope.launch {
            // Any other content type, or a missing id, produces only the message, with no route
            // and no tracking effect.
            if (item.contentType != 6 || productId == null) {
                effectChannel.send(
                    HomeEffect.ShowMessage(
                        application.getString(R.string.home_feed_detail_unavailable)
                    )
                )
                return@launch
            }
            effectChannel.send(
                HomeEffect.OpenOpsRoute(
                    request = productRouteRequest(productId),
                    failureMessage = application.getString(R.string.home_product_detail_failed)
                )
            )
            // Sent after the route effect, and it reports the raw item.id rather than the parsed
            // number.
            effectChannel.send(
                HomeEffect.TrackEvent(
                    HomeTrackEvent(
                        name = "home_feed_click",
                        params = mapOf(
                            "content_type" to item.contentType.toString(),
                            "target_id" to item.id
                        )
                    )
                )
            )
        }
    }
}
