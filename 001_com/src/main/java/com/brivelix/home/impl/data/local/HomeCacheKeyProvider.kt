/*
 * Keeps the active home cache key and scope for the current identity and exposes the key and a
 * FeedScope as state flows. Construction reads the identity once to seed all three values. After
 * that, each switch goes through updateIdentity, which rebuilds the key, recomputes the scope and
 * publishes a FeedScope with remoteRefreshReady set to true. replaceIdentityReader swaps the
 * source and switches to its identity at once.
 */
package com.brivelix.home.impl.data.local

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class HomeCacheKeyProvider(
    private var identityReader: HomeIdentityReader = PlaceholderHomeIdentityReader,
    private val keyBuilder: HomeCacheKeyBuilder = HomeCacheKeyBuilder()
) {

    data class FeedScope(
        val cacheKey: String,
        val remoteRefreshReady: Boolean
    )

    private val initialIdentity = identityReader.currentIdentity()
    private var activeScope: HomeCacheScope = keyBuilder.resolveScope(initialIdentity)
    private val mutableActiveCacheKey = MutableStateFlow(keyBuilder.build(initialIdentity))
    private val mutableFeedScope = MutableStateFlow(
        FeedScope(
            cacheKey = keyBuilder.build(initialIdentity),
            remoteRefreshReady = true
        )
    )

    fun observeCacheKey(): StateFlow<String> = mutableActiveCacheKey.asStateFlow()

    internal fun observeFeedScope(): StateFlow<FeedScope> = mutableFeedScope.asStateFlow()

    fun currentCacheKey(): String = mutableActiveCacheKey.value

    fun currentScope(): HomeCacheScope = activeScope

    /**
     * Asks the reader directly, so the result can differ from the identity behind currentScope
     * until a switch is made.
     */
    fun currentIdentity(): HomeIdentitySnapshot = identityReader.currentIdentity()

    fun scopeOf(identity: HomeIdentitySnapshot): HomeCacheScope = keyBuilder.resolveScope(identity)

    fun replaceIdentityReader(reader: HomeIdentityReader) {
        identityReader = reader
        switchToCurrentIdentity()
    }

    fun switchToCurrentIdentity(): String {
        return switchToIdentity(identityReader.currentIdentity())
    }

    fun switchToIdentity(identity: HomeIdentitySnapshot): String = updateIdentity(identity)

    internal fun switchToResolvedIdentity(identity: HomeIdentitySnapshot): String = updateIdentity(identity)

    private fun updateIdentity(identity: HomeIdentitySnapshot): String {
        val updatedCacheKey = keyBuilder.build(identity)
        activeScope = keyBuilder.resolveScope(identity)
        mutableActiveCacheKey.value = updatedCacheKey
        // FeedScope is a data class and StateFlow skips equal values, so switching to an identity
        // with the same key emits nothing new on either flow.
        mutableFeedScope.value = FeedScope(
            cacheKey = updatedCacheKey,
            remoteRefreshReady = true
        )
        return updatedCacheKey
    }

    companion object {
        const val CENTER_PUBLIC_CACHE_KEY = "guest/center"
    }
}
